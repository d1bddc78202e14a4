/*
 * Application subclass that holds two app-wide lists. Both are created empty in onCreate, so they
 * exist before any component runs.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.app.Application;

import java.util.ArrayList;

public class MyApp extends Application {
    public ArrayList<Object> objectList;
    public ArrayList<Integer> integerList;

    @Override
    public void onCreate() {
        super.onCreate();
        objectList = new ArrayList<>();
        integerList = new ArrayList<>();
    }

}
