// Stand-in for HoloEverywhere 2's Application: here simply the framework Application.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
