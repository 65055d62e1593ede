/*
 * Sends the HELLOKETTLE line over the scanner's socket from a thread of its own.
 */
package com.valnetec.ikettle.protocol;

/** 別スレッドでケトルに HELLOKETTLE を送る */
final class HelloSender
    implements Runnable
{
    final KettleScanner scanner;

    HelloSender( KettleScanner s )
    {
        scanner = s;
    }

    @Override
    public void run()
    {
        scanner.link.sendLine( "HELLOKETTLE", false );
    }
}
