/*
 * Writes raw strings into preferences with PreferenceHelper and reads them back through the three
 * AppUtils loaders. The tests pin the field separator "-_-", the item terminator "___", and which
 * field lands in which AppItem member.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selsalor.tools.xnotch_xoutof10.model.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The stored formats that the pickers write and the panel reads back through AppUtils. */
@RunWith(RobolectricTestRunner.class)
public class StoredAppItemsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void quickAppsListKeepsOrderAndFields() {
        // Each item is installTime, title and package joined by "-_-" and ended by "___"; the
        // trailing terminator adds no extra item.
        PreferenceHelper.putString(context, "arr_app", "101-_-Mail-_-com.example.mail___102-_-Gone-_-com.example.gone___");

        ArrayList<AppItem> items = AppUtils.loadItems(context, "-_-", "___", "arr_app");
        assertEquals(2, items.size());
        assertEquals(101, items.get(0).installTime);
        assertEquals("Mail", items.get(0).title);
        assertEquals("com.example.mail", items.get(0).packageName);
        // An app that is no longer installed stays in the list.
        assertEquals("com.example.gone", items.get(1).packageName);
        // A key that was never written gives an empty list rather than null.
        assertTrue(AppUtils.loadItems(context, "-_-", "___", "never_stored").isEmpty());
    }

    @Test
    public void indexedItemsCountPositionsOfEmptyEntriesToo() {
        // The leading "___" makes an empty first entry; it is dropped from the list but still
        // counted, so Mail is at position 1 and Camera at 2.
        PreferenceHelper.putString(context, "arr_app", "___5-_-Mail-_-a___6-_-Camera-_-b___");

        ArrayList<AppItem> items = AppUtils.loadIndexedItems(context, "-_-", "___", "arr_app");
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).position);
        assertEquals("Camera", items.get(1).title);
        assertEquals(2, items.get(1).position);
    }

    @Test
    public void singleItemReadsFourFieldsOrNothing() {
        // Four fields in one string with no terminator: 1, Player, the receiver class and the
        // package.
        PreferenceHelper.putString(context, "arr_app_audio", "1-_-Player-_-com.example.player.ButtonReceiver-_-com.example.player");

        // The second field goes to versionName, the third to title and the fourth to packageName;
        // the first is not checked.
        AppItem item = AppUtils.loadSingleItem(context, "-_-", "arr_app_audio").get(0);
        assertEquals("Player", item.versionName);
        assertEquals("com.example.player.ButtonReceiver", item.title);
        assertEquals("com.example.player", item.packageName);
        // A cleared choice is stored as "" and reads back as no app.
        PreferenceHelper.putString(context, "arr_app_audio", "");
        assertTrue(AppUtils.loadSingleItem(context, "-_-", "arr_app_audio").isEmpty());
    }
}
