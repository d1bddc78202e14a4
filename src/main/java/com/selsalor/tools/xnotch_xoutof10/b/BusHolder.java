/*
 * Holds one process-wide Otto event bus that every caller of getBus shares.
 */
package com.selsalor.tools.xnotch_xoutof10.b;

public final class BusHolder {
    private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getBus() {
        return bus;
    }
}
