/*
 * Lets the user pick one app from a list loaded by ViewAppListLoader and saves that pick under a
 * preference key supplied by the launching intent. When loading finishes, entries saved under that
 * key mark their matching rows as selected before the list goes to AppListAdapter. A tap clears
 * the tapped row or makes it the only selected one, then stores the result under the same key and
 * refreshes the adapter.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.adapter.AppListAdapter;
import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.RecyclerTouchListener;
import com.selsalor.tools.xnotch_xoutof10.utils.ViewAppListLoader;

import java.util.ArrayList;

public class ActivityChooseAppDefault extends AppCompatActivity {
    AppListAdapter defaultAdapter;
    RecyclerView recyclerView;
    Context context;
    private Toolbar toolbar;
    private PreferenceHelper settings;
    private LinearLayout progressBar;
    ArrayList<AppInfo> appList;
    /**
     * Name of the intent extra whose string value becomes settingKey, the one preference this
     * screen reads and writes.
     */
    private String extrasKey = "choose_app_default";
    String settingKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcenter_activity_choose_app);
        context = this;

        settings = new PreferenceHelper(this);

        Bundle extras = getIntent().getExtras();
        // Without extras settingKey stays null and is passed as it is to both the load and the
        // save below.
        if (extras != null) {
            settingKey = extras.getString(extrasKey);
        }


        recyclerView = findViewById(R.id.rv_choose_app);
        progressBar = findViewById(R.id.progressBar);


        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        new ViewAppListLoader(this, progressBar) {
            @Override
            public void onLoaded(ArrayList<AppInfo> items) {
                super.onLoaded(items);
                appList = items;
                // Entries saved under settingKey are read with -_- as the separator; an empty
                // result skips the matching.
                ArrayList<AppItem> arr = AppUtils.loadSingleItem(context, "-_-", settingKey);
                if (arr.size() > 0) {
                    for (int i = 0; i < arr.size(); i++) {
                        for (int o = 0; o < appList.size(); o++) {
                            // A row matches when its label equals the entry's packageName and its
                            // packageName equals the entry's title; break stops at the first
                            // match, so each entry marks at most one row.
                            if (appList.get(o).label.equals(arr.get(i).packageName) && appList.get(o).packageName.equals(arr.get(i).title)) {
                                appList.get(o).selected = true;
                                break;
                            }
                        }
                    }
                }
                // The adapter exists only after loading, so the list is empty until then.
                defaultAdapter = new AppListAdapter(appList, ActivityChooseAppDefault.this);
                recyclerView.setAdapter(defaultAdapter);

            }
        }.execute();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final AppInfo app = appList.get(position);
                // Tapping the selected row clears it; any other tap selects that row and clears
                // every other, so with row 0 selected a tap on row 2 leaves only row 2 selected.
                if (appList.get(position).selected) {
                    app.selected = false;
                } else {


                    for (int o = 0; o < appList.size(); o++) {
                        if (o != position) {
                            appList.get(o).selected = false;
                        } else {
                            appList.get(o).selected = true;
                        }
                    }

                }

                try {
                    // Only settingKey is written, as one entry of 1, activityName, packageName and
                    // label joined by -_-, or as an empty string once the selection is cleared.
                    PreferenceHelper.putString(ActivityChooseAppDefault.this, settingKey,
                            app.selected ? "1-_-" + app.activityName + "-_-" + app.packageName + "-_-" + app.label : "");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // update recyclerview
                defaultAdapter.notifyDataSetChanged();
            }
        }));

        // Toolbar setup failures only log; setSupportActionBar must come before
        // getSupportActionBar.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_app_default));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and closes the screen; other items use the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
