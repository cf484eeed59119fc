// Stand-in for Google Analytics v3's MapBuilder: the fields of an event hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // Plain keys are used here, not the library's &-prefixed fields, and no hit type is set.
        builder.mMap.put("category", category);
        builder.mMap.put("action", action);
        builder.mMap.put("label", label);
        builder.mMap.put("value", value != null ? value.toString() : null);
        return builder;
    }

    public Map<String, String> build() {
        return mMap;
    }
}
