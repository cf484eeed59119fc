// Stand-in for HoloEverywhere 2's Toast: here simply the framework Toast (makeText, LENGTH_SHORT).
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
