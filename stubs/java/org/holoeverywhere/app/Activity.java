// Stand-in for HoloEverywhere 2's Activity: here simply an AppCompat activity.
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

public class Activity extends AppCompatActivity {
}
