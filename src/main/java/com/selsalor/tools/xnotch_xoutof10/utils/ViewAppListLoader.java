/*
 * Loads every launcher activity on a background thread into a list of AppInfo items, each numbered
 * by its position in the query result. The constructor shows the given view. When the list reaches
 * the main thread, onLoaded hides that view, and subclasses can override onLoaded to use the list.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewAppListLoader extends AsyncTask {

    private Context context;
    private View view;

    public ViewAppListLoader(Context context,View view) {
        this.context = context;
        this.view = view;
        // The view is shown at construction, so it stays visible until onLoaded hides it. A null
        // view fails here.
        this.view.setVisibility(View.VISIBLE);
    }

    public void onLoaded(ArrayList<AppInfo> appList) {
        super.onPostExecute(appList);
        if(view != null){
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        ArrayList<AppInfo> appInfoArrayList = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Matches activities declared with MAIN and LAUNCHER, which are the entries a home screen
        // lists.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        for (int i = 0; i < list.size(); i++) {
            AppInfo appInfo = new AppInfo(list.get(i).activityInfo.packageName, list.get(i).activityInfo.loadLabel(manager).toString(), list.get(i).activityInfo.loadIcon(context.getPackageManager()));
            // order is the zero-based query position, so the first result gets 0.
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
