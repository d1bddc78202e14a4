package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Context;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.adapter.AppListAdapter;
import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.ViewAppListLoader;

import java.util.ArrayList;

final class LoadAppsTask extends ViewAppListLoader {
    final ActivityChooseApp activity;

    LoadAppsTask(ActivityChooseApp activity, Context context, View progressBar) {
        super(context, progressBar);
        this.activity = activity;
    }

    @Override
    public void onLoaded(ArrayList<AppInfo> items) {
        // The base handling runs first, and then the activity list and the adapter are set up.
        super.onLoaded(items);
        activity.apps = items;
        ArrayList<AppItem> appItems = AppUtils.loadItems(activity.context
                , "-_-"
                , "___"
                , ActivityChooseApp.appsKey);
        // Mark the applications that were selected before as selected.
        if (appItems.size() > 0) {
            for (int i = 0; i < appItems.size(); i++) {
                for (int j = 0; j < activity.apps.size(); j++) {
                    // Entries are written as index-_-packageName-_-label by the save button. This
                    // crosswise comparison must stay in step with how AppUtils.loadItems splits
                    // them into fields.
                    if (activity.apps.get(j).label.equals(appItems.get(i).packageName)
                            && activity.apps.get(j).packageName.equals(appItems.get(i).title)) {
                        activity.apps.get(j).selected = true;
                        // Only the first matching app is marked for each saved entry.
                        break;
                    }
                }
            }
        }
        // The adapter wraps the same list just marked, so rows show those selections.
        activity.adapter = new AppListAdapter(activity.apps, activity);
        activity.recyclerView.setAdapter(activity.adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(Object object) {
        // The loader's result must be an ArrayList of AppInfo, or the cast throws.
        onLoaded((ArrayList<AppInfo>) object);
    }

}
