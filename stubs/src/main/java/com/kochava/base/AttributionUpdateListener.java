/* Stand-in for the Kochava tracker (com.kochava.base): listener for attribution data (the stand-in has none). */
package com.kochava.base;

public interface AttributionUpdateListener {

    void onAttributionUpdated(String json);
}
