/*
 * Collects the broadcast receivers that handle media button intents on a background thread. Each
 * one is wrapped as an AppInfo with its package name, class name, label and icon. The constructor
 * shows the given view, and onLoaded hides it once the list reaches the main thread. Subclasses
 * override onLoaded to use the list.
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

public class ReceiverListLoader extends AsyncTask {

    private Context context;
    private View view;

    public ReceiverListLoader(Context context, View view) {
        this.context = context;
        this.view = view;
        // The view is shown at construction, so it stays visible from before execute until
        // onLoaded hides it. Passing a null view fails here, even though onLoaded checks for null.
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
        ArrayList<AppInfo> receiverList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        int flags = 96;
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, flags);

        for (int i = 0; i < receivers.size(); i++) {
            String packageName = receivers.get(i).activityInfo.packageName;
            // The class name is kept along with the package because one package may declare
            // several media button receivers.
            String className = receivers.get(i).activityInfo.name;

            AppInfo appInfo = new AppInfo(packageName,className,
                    receivers.get(i).activityInfo.loadLabel(packageManager).toString(),
                    receivers.get(i).activityInfo.loadIcon(context.getPackageManager()));

            // order is the zero-based position in the query result.
            appInfo.order = i;
            receiverList.add(appInfo);
        }
        return receiverList;
    }

    @Override
    public void onPostExecute(Object appInfoArrayList) {
        onLoaded((ArrayList<AppInfo>) appInfoArrayList);
    }
}
