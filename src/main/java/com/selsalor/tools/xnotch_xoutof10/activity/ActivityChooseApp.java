package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.adapter.AppListAdapter;
import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.service.HomeButtonAccessibility;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.InterstitialAdManager;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.RecyclerTouchListener;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;

import java.util.ArrayList;

/**
 * Lets the user choose the applications shown in the quick app list.
 */
public class ActivityChooseApp extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Preference key for the currently selected apps, written by the save button and read by
     * LoadAppsTask.
     */
    public static String appsKey = "arr_app";
    /**
     * The installed applications together with their selection state.
     */
    ArrayList<AppInfo> apps;

    AppListAdapter adapter;

    RecyclerView recyclerView;

    Context context;

    private LinearLayout progressBar;
    private InterstitialAdManager adController;
    private String className = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcenter_activity_choose_app);
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_app);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        // Layout manager for the RecyclerView.
        recyclerView.setLayoutManager(
                new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        // Load the installed applications.
        new LoadAppsTask(this, this, progressBar).execute();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new AppClickListener(this)));
        // If this toolbar setup fails, the stack trace is printed and the ad manager is still
        // created.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_quick_app));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adController = new InterstitialAdManager(context);
        adController.loadAd();
    }

    /**
     * Merges the selected applications into the saved state. When fewer
     * applications are selected than saved, saved application entries that
     * are no longer selected are dropped.
     */
    public final void saveAppState(String strSelect, String strSaveState) {
        ArrayList<AppItem> arrSelect = AppUtils.parseItems(context,
                "-_-", "___", strSelect);
        ArrayList<AppItem> arrSaveState = AppUtils.parseItems(context,
                "-_-", "___", strSaveState);
        ArrayList<Integer> arrOutLimit = new ArrayList<>();
        String strNewState = "";
        // Counts the saved entries whose package name is not empty.
        int selectCount = 0;
        for (int i = 0; i < arrSaveState.size(); i++) {
            if (!arrSaveState.get(i).packageName.equals("")) {
                selectCount++;
            }
        }
        // Pruning runs only when more entries are saved than selected, for example 3 saved against
        // 1 selected.
        if (selectCount > arrSelect.size()) {
            if (arrSelect.size() == 0) {
                // With nothing selected, every saved entry whose package name contains a dot is
                // dropped; entries without a dot are kept.
                for (int i = 0; i < arrSaveState.size(); i++) {
                    if (arrSaveState.get(i).packageName.contains(".")) {
                        arrSaveState.remove(i);
                        // Steps back so the element that shifted into slot i is checked too.
                        i--;
                    }
                }
            } else {
                // An index is collected only when the inner loop reaches the last selection
                // without a match and the package name has a dot.
                for (int i = 0; i < arrSaveState.size(); i++) {
                    for (int j = 0; j < arrSelect.size(); j++) {
                        if (arrSaveState.get(i).packageName.equals(arrSelect.get(j).packageName)) {
                            break;
                        }
                        if (j == arrSelect.size() - 1 && arrSaveState.get(i).packageName.contains(".")) {
                            arrOutLimit.add(i);
                        }
                    }
                }
                // Indices were collected in ascending order, and each removal shifts later ones
                // left by one. For example, indices [1, 3] remove 1, then 3 - 1 = 2.
                int position = 0;
                for (int i = 0; i < arrOutLimit.size(); i++) {
                    arrSaveState.remove(arrOutLimit.get(i) - position);
                    position++;
                }
            }
            // Written as "i-_-title-_-versionCode-_-packageName___", with i renumbered from 0
            // after removals.
            for (int i = 0; i < arrSaveState.size(); i++) {
                AppItem item = arrSaveState.get(i);
                String str = i + "-_-" + item.title + "-_-" + item.versionCode
                        + "-_-" + item.packageName + "___";
                strNewState += str;
            }
            PreferenceHelper.putString(this, "save_state", strNewState);
        } else {
            // With no pruning, the saved entries are only renumbered and written back.
            for (int i = 0; i < arrSaveState.size(); i++) {
                AppItem item = arrSaveState.get(i);
                String str = i + "-_-" + item.title + "-_-" + item.versionCode
                        + "-_-" + item.packageName + "___";
                strNewState += str;
            }
            PreferenceHelper.putString(this, "save_state", strNewState);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition applies only when set right after the activity finishes, which
        // super.onBackPressed does.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        adController.showAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem menuSettings = menu.findItem(R.id.menu_settings_sellect);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        TextView btnSave = (TextView) MenuItemCompat.getActionView(menuSettings).findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    String strSelect = "";
                    // The selection prefix counts from 101, so the first selected app is written
                    // as "101-_-package-_-label".
                    int i = 100;
                    String strSaveState = AppUtils.getStringPreference(context, "save_state", "");
                    for (AppInfo info : apps) {
                        if (info.selected) {
                            i++;
                            String str = i + "-_-"
                                    + info.packageName + "-_-"
                                    + info.label;
                            // An app counts as already present when a saved entry ends with its
                            // label field.
                            if (!strSaveState.contains("-_-" + info.label + "___")) {
                                strSaveState += str + "___";
                            }
                            strSelect += str + "___";
                        }
                    }
                    // The selection is stored before saveAppState, which reads the same selection
                    // passed in as strSelect.
                    PreferenceHelper.putString(context, appsKey, strSelect);
                    saveAppState(strSelect, strSaveState);
                    Toast.makeText(context, "Save sucess !", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Save error ! Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                // The service is told to update whether or not the save succeeded.
                Intent intentUpdate = new Intent(context, HomeButtonAccessibility.class);
                intentUpdate.setAction(XNotchConstants.updateKey);
                startService(intentUpdate);
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                adController.showAd();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
