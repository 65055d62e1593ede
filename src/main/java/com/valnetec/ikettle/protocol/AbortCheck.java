package com.valnetec.ikettle.protocol;

/**
 * Cooperative abort hook used during the connection search routine.
 */
public interface AbortCheck {
    /**
     * Query whether the ongoing connection attempt should be cancelled.
     *
     * @return {@code true} when the caller requested an abort, {@code false} otherwise
     */
    public boolean isAborted();
}
