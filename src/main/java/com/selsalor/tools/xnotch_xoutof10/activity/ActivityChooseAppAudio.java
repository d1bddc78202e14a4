/*
 * Lets the user pick one app from a list loaded by ReceiverListLoader and saves that pick as the
 * audio app. When loading finishes, entries already saved under the arr_app_audio preference mark
 * their matching rows as selected, and the list is handed to AudioAppAdapter. A tap either clears
 * the tapped row or makes it the only selected one. It then writes the choice and the active media
 * values to preferences and refreshes the adapter, which shows the same AppInfo objects the
 * handler changes.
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
import com.selsalor.tools.xnotch_xoutof10.adapter.AudioAppAdapter;
import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.ReceiverListLoader;
import com.selsalor.tools.xnotch_xoutof10.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class ActivityChooseAppAudio extends AppCompatActivity {
    AudioAppAdapter audioAdapter;
    RecyclerView recyclerView;
    Context context;
    private String tag = this.getClass().getSimpleName();
    private Toolbar toolbar;
    private LinearLayout progressBar;
    /**
     * Set only in onLoaded; the click handler reads and changes the same objects the adapter
     * displays.
     */
    ArrayList<AppInfo> appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcenter_activity_choose_app);
        context = this;
        recyclerView = findViewById(R.id.rv_choose_app);
        progressBar = findViewById(R.id.progressBar);

        // A grid with a span count of one lays the apps out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        new ReceiverListLoader(this, progressBar) {
            @Override
            public void onLoaded(ArrayList<AppInfo> items) {
                super.onLoaded(items);

                appList = items;
                // Saved entries are read from the arr_app_audio preference with -_- passed as the
                // separator; an empty result skips the matching below.
                ArrayList<AppItem> arr = AppUtils.loadSingleItem(context, "-_-", "arr_app_audio");
                if (arr.size() > 0) {
                    for (int i = 0; i < arr.size(); i++) {
                        for (int o = 0; o < appList.size(); o++) {
                            // A saved entry matches when the app's label equals the entry's
                            // packageName and the app's packageName equals the entry's title;
                            // break stops at the first matching app, so each entry marks at most
                            // one row.
                            if (appList.get(o).label.equals(arr.get(i).packageName) && appList.get(o).packageName.equals(arr.get(i).title)) {
                                appList.get(o).selected = true;
                                break;
                            }
                        }
                    }
                }
                // The adapter is only attached here, so the list stays blank until the loader
                // delivers its items.
                audioAdapter = new AudioAppAdapter(appList, ActivityChooseAppAudio.this);
                recyclerView.setAdapter(audioAdapter);

            }
        }.execute();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final AppInfo app = appList.get(position);
                // Tapping a selected row clears it; tapping any other row selects it and clears
                // all others, so with row 1 selected a tap on row 3 leaves only row 3 selected,
                // and a second tap on row 3 leaves none.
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
                    // The preference holds one entry, 1, activityName, packageName and label
                    // joined by -_-, or an empty string when the tap cleared the selection.
                    PreferenceHelper.putString(ActivityChooseAppAudio.this, "arr_app_audio",
                            app.selected ? "1-_-" + app.activityName + "-_-" + app.packageName + "-_-" + app.label : "");

                    // These three values are written on every tap, whether it selected or cleared
                    // the row, with the label stored as the media packet and the packageName as
                    // the media component.
                    AppUtils.setStringPreference(context, AppUtils.FIRST_CHOOSE_PLAYER_KEY, "1");
                    AppUtils.setStringPreference(context, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, app.label);
                    AppUtils.setStringPreference(context, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, app.packageName);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // update recyclerview
                audioAdapter.notifyDataSetChanged();
            }
        }));

        // A missing toolbar or action bar only logs here instead of ending onCreate;
        // setSupportActionBar must run before getSupportActionBar can return it.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_app_music));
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
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen; other items
        // get the default handling.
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
