/*
 * Loads every launcher activity on a background thread into a list of AppInfo items, each numbered
 * by its position in the query result. When the work ends, onPostExecute runs on the main thread
 * and hands the list to onLoaded, which cancels the progress dialog if one is set. Subclasses can
 * override onLoaded to use the list.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader extends AsyncTask {

    private ProgressDialog progressDialog;
    private Context context;

    public AppListLoader(Context context) {
        this.context = context;

    }

    /**
     * Runs on the main thread after doInBackground. It cancels the progress dialog only when one
     * exists, so a null dialog does nothing.
     */
    public void onLoaded(ArrayList<AppInfo> appList) {
        super.onPostExecute(appList);
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        ArrayList<AppInfo> appInfoArrayList = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Matches activities declared with MAIN and LAUNCHER, which are the entries a home screen
        // lists. A flag value of 0 asks for no extra data.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        for (int i = 0; i < list.size(); i++) {
            AppInfo appInfo = new AppInfo(list.get(i).activityInfo.packageName, list.get(i).activityInfo.loadLabel(manager).toString(), list.get(i).activityInfo.loadIcon(context.getPackageManager()));
            // order records the zero-based position in the query result, so the third result gets
            // 2.
            appInfo.order = i;
            appInfoArrayList.add(appInfo);
        }
        return appInfoArrayList;
    }

    @Override
    public void onPostExecute(Object appInfoArrayList) {
        // The cast holds because doInBackground always returns an ArrayList of AppInfo.
        onLoaded((ArrayList<AppInfo>) appInfoArrayList);
    }
}
