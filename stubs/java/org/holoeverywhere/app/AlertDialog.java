// Stand-in for HoloEverywhere 2's AlertDialog: here AppCompat's AlertDialog and its Builder.
package org.holoeverywhere.app;

import android.content.Context;

public class AlertDialog extends android.support.v7.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.support.v7.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
