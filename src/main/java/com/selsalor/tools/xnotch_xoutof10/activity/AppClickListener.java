package com.selsalor.tools.xnotch_xoutof10.activity;

import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;
import com.selsalor.tools.xnotch_xoutof10.utils.RecyclerTouchListener;

final class AppClickListener implements RecyclerTouchListener.OnItemClickListener {
    final ActivityChooseApp activity;

    AppClickListener(ActivityChooseApp activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position) {
        // The row's order field, not the adapter position, indexes activity.apps, so a click on a
        // filtered list toggles the matching entry in the full list.
        int appIndex = activity.adapter.getItem(position)
                .order;
        AppInfo appInfo = activity.apps.get(appIndex);
        if (activity.apps.get(appIndex).selected) {
            appInfo.selected = false;
        } else {
            appInfo.selected = true;
        }
        activity.adapter.notifyDataSetChanged();
    }
}
