package com.selsalor.tools.xnotch_xoutof10.activity;

import android.support.v7.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ActivityChooseApp activity;

    SearchQueryListener(ActivityChooseApp activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        activity.adapter.getFilter().filter(query);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        activity.adapter.getFilter().filter(newText);
        return true;
    }
}
