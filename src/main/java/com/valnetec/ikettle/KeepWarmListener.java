/*
 * Handles a choice in the keep-warm dialog. Items 0, 1 and 2 send the 5, 10 and 20 minute
 * keep-warm commands through the shared controller, and the given Callback receives the response.
 */
package com.valnetec.ikettle;

import android.content.DialogInterface;

import com.valnetec.ikettle.protocol.Callback;
import com.valnetec.ikettle.protocol.KettleController;

class KeepWarmListener implements DialogInterface.OnClickListener {

    final ControlPanelActivity panel;

    private final Callback listener;

    KeepWarmListener(ControlPanelActivity instance, Callback listener) {
        this.panel = instance;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cases follow the order of R.array.control_panel_keep_warm_entries; any other index
        // sends nothing.
        switch (which) {
            case 0:

                KettleController.getInstance().keepWarm5Min(listener);
                break;

            case 1:

                KettleController.getInstance().keepWarm10Min(listener);
                break;

            case 2:

                KettleController.getInstance().keepWarm20Min(listener);
                break;
            default:
                break;
        }
    }

}
