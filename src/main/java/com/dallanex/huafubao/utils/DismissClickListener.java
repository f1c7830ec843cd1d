/*
 * Closes whichever dialog its button was pressed in and keeps no state, so a single instance can
 * be shared.
 */
package com.dallanex.huafubao.utils;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener{

    @Override
    public void onClick(DialogInterface dlg, int w) {
        dlg.dismiss();
    }
}
