package com.selsalor.tools.xnotch_xoutof10.b;

/**
 * One bus instance shared by the whole process.
 */
public final class BusHolder {
    private static final com.b.a.b bus = new com.b.a.b();

    public static com.b.a.b getBus() {
        return bus;
    }
}
