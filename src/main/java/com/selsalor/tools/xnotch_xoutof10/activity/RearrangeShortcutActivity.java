/*
 * Lets the user reorder saved shortcuts by dragging them in a vertical list, then saves the result
 * and notifies the accessibility service. Items are loaded from preferences as AppItem objects,
 * and their position field, not their list index, records where each one sits. When a drag ends,
 * the listener renumbers positions, writes every item back to the shared apps preference, starts
 * HomeButtonAccessibility with the update action, and rebuilds the adapter.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.adapter.RearrangeAdapter;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.service.HomeButtonAccessibility;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class RearrangeShortcutActivity extends AppCompatActivity
{
    protected DragListView dragListView;
    RearrangeAdapter adapter;
    /**
     * Items loaded from the apps preference; drag handling changes their position fields in place,
     * and each adapter is built over this same list.
     */
    ArrayList<AppItem> shortcuts;
    RearrangeAdapter.RearrangeListener adapterCallback;

    // Returns the shortcut currently placed at the given position, or null if there is none
    AppItem findShortcutAtPosition(int position)
    {
        for (int i = 0; i < shortcuts.size(); i++)
        {
            if (position == shortcuts.get(i).position)
            {
                return shortcuts.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_rearrange_shortcut);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            invalidateOptionsMenu();
            dragListView = (DragListView) findViewById(R.id.rearrange_list_view);

            dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
            dragListView.setDragListListener(new DragListView.DragListListenerAdapter()
            {
                @Override
                public void onItemDragEnded(int fromPosition, int toPosition)
                {
                    // Dropping an item where it started changes nothing, so no save, service start
                    // or refresh happens.
                    if(fromPosition != toPosition)
                    {
                        try
                        {
                            // The dragged item is looked up before any renumbering, because
                            // afterwards a neighbour may already hold fromPosition.
                            AppItem app = null;
                            for (int i = 0; i < shortcuts.size(); i++)
                            {
                                if (fromPosition == shortcuts.get(i).position)
                                {
                                    app = shortcuts.get(i);
                                    break;
                                }
                            }

                            //like prepend (up 1 step)
                            if (fromPosition > toPosition)
                            {
                                for (int i = fromPosition - 1; i >= toPosition; i--)
                                {
                                    findShortcutAtPosition(i).position = i + 1;
                                }

                            }
                            //like append (down 1 step)
                            else
                            {
                                for (int i = fromPosition + 1; i <= toPosition; i++)
                                {
                                    findShortcutAtPosition(i).position = i - 1;
                                }
                            }

                            app.position = toPosition;
                            final Context context = RearrangeShortcutActivity.this;

                            // Each item is stored as installTime, title and packageName joined by
                            // "-_-", with "___" after every item; these are the separators passed
                            // to loadIndexedItems. Entries are written in the list's current
                            // order, and the position field is not stored.
                            String appList = "";
                            {
                                for (int i = 0; i < shortcuts.size(); i++)
                                {
                                    AppItem item = shortcuts.get(i);
                                    String itemStr = item.installTime + "-_-" + item.title + "-_-" + item.packageName;
                                    appList += itemStr + "___";
                                }
                                PreferenceHelper.putString(context, ActivityChooseApp.appsKey, appList);
                            }

                            // Every saved reorder is followed by a service start carrying
                            // XNotchConstants.updateKey, so HomeButtonAccessibility is told the
                            // stored list changed.
                            Intent intent = new Intent(context, HomeButtonAccessibility.class);
                            intent.setAction(XNotchConstants.updateKey);
                            context.startService(intent);

                            //forced refresh
                            adapter = new RearrangeAdapter(shortcuts, adapterCallback);
                            dragListView.setAdapter(adapter, true);
                            adapter.notifyDataSetChanged();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The drag listener above reads shortcuts only when a drag ends, and no drag can start
            // before the adapter is attached below.
            shortcuts = AppUtils.loadIndexedItems(this, "-_-", "___", ActivityChooseApp.appsKey);

            // The callback overrides nothing, so the adapter gets an empty listener.
            adapterCallback = new RearrangeAdapter.RearrangeListener()
            {
            };

            dragListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            adapter = new RearrangeAdapter(shortcuts, adapterCallback);

            // attach the adapter with a fixed item size
            dragListView.setAdapter(adapter, true);

            dragListView.setDisableReorderWhenDragging(true);
            // Dragged rows stay on the vertical axis.
            dragListView.setCanDragHorizontally(false);
            dragListView.setCustomDragItem(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up in the toolbar closes this screen with a fade rather than opening a parent
            // activity.
            case android.R.id.home:
            {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
