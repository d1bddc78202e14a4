/*
 * Drives RemoteControllerService against a fake player: a dynamic proxy of ISessionController is
 * wrapped in a MediaController, added to the shadowed MediaSessionManager, and given metadata and
 * a playback state through the controller's shadow. The first test connects the service and reads
 * the broadcasts it sends for track, queue and state. It then pushes changes through the shadow
 * and checks each new broadcast. The second test builds HomeButtonAccessibility and connects the
 * service. It checks that the landscape panel shows those values, and that its queue rows and next
 * button reach the player through the proxy's skipToQueueItem and through a media-button
 * broadcast.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.hardware.camera2.CameraManager;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.model.MusicInfo;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The music job: a player's media session, RemoteControllerService, and the landscape panel. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What reached the player's session through its transport controls. */
    private final List<String> playerCalls = new ArrayList<>();
    /**
     * Built on the proxy in setup; its shadow is how the tests change metadata and state and end
     * the session.
     */
    private MediaController player;
    /**
     * Created fresh for each test but not connected; each test calls onListenerConnected itself.
     */
    private RemoteControllerService remote;

    /** The player's session as another app holds it: its binder records the calls it gets. */
    @Before
    public void playerSession() {
        // Returned on every asBinder call, so the session keeps one binder identity.
        final Binder binder = new Binder();
        // Two rows whose ids, 11 and 12, are what skipToQueueItem receives; the panel test taps
        // row 1 and expects 12.
        final List<MediaSession.QueueItem> queue = Arrays.asList(
                new MediaSession.QueueItem(new MediaDescription.Builder().setTitle("One").setSubtitle("A").build(), 11),
                new MediaSession.QueueItem(new MediaDescription.Builder().setTitle("Two").setSubtitle("B").build(), 12));
        ISessionController session = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        case "getPackageName": return "com.example.player";
                        case "getQueue": return new ParceledListSlice<>(queue);
                        // The queue id is the second argument, so a tap on row 1 is recorded as
                        // "item 12".
                        case "skipToQueueItem": playerCalls.add("item " + args[1]); return null;
                        default:
                            // Every other call gets a zero, false or null that fits its return
                            // type, because a proxy that returns null for a primitive return type
                            // throws NullPointerException on unboxing.
                            Class<?> type = method.getReturnType();
                            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L
                                    : type == boolean.class ? (Object) false : null;
                    }
                });
        player = new MediaController(app, new MediaSession.Token(Process.myUid(), session));
        // Title "Two" and artist "B" match the second queue row, so the current track is row 1.
        shadowOf(player).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Two")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "B")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album").build());
        shadowOf(player).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        // Registers the controller with the shadow session manager, so the service finds this
        // session among the active ones.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        remote = Robolectric.buildService(RemoteControllerService.class).create().get();
    }

    /**
     * Returns the last broadcast with that action, or null when there is none; a missing broadcast
     * then fails the test with a NullPointerException at the first read.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void followsActiveSessionAndBroadcastsTrackQueueAndState() {
        // The test calls the connection callback itself, and every check below reads what the
        // service broadcast or stored after it.
        remote.onListenerConnected();

        Intent track = lastBroadcast(AppUtils.UPDATE_SONG_NAME_ACTION);
        assertEquals("Two", track.getStringExtra(AppUtils.TRACK_NAME_KEY));
        assertEquals("B", track.getStringExtra(AppUtils.ARTIST_NAME_KEY));
        assertEquals("Album", track.getStringExtra(AppUtils.ALBUM_NAME_KEY));
        // The title also lands in preferences, not only in the broadcast.
        assertEquals("Two", AppUtils.getStringPreference(app, AppUtils.TRACK_NAME_KEY, ""));
        // The queue travels under an action equal to its extra key, as a list of MusicInfo built
        // from the proxy's two rows.
        ArrayList<MusicInfo> queue = lastBroadcast(AppUtils.MUSIC_LIST_QUEUE_KEY)
                .getParcelableArrayListExtra(AppUtils.MUSIC_LIST_QUEUE_KEY);
        assertEquals(2, queue.size());
        assertEquals("One", queue.get(0).title);
        // queueId carries the QueueItem id, 12 for the second row.
        assertEquals(12, queue.get(1).queueId);
        assertEquals(PlaybackState.STATE_PLAYING, lastBroadcast(AppUtils.MUSIC_PLAYBACK_STATE_KEY)
                .getIntExtra(AppUtils.MUSIC_PLAYBACK_STATE_KEY, -1));

        // the player moves on, then pauses
        shadowOf(player).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Three").build());
        ControlPanelControllerTest.idle(0);
        // The new metadata holds only a title, so only the title is checked.
        assertEquals("Three", lastBroadcast(AppUtils.UPDATE_SONG_NAME_ACTION).getStringExtra(AppUtils.TRACK_NAME_KEY));
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        ControlPanelControllerTest.idle(0);
        assertEquals(PlaybackState.STATE_PAUSED, lastBroadcast(AppUtils.MUSIC_PLAYBACK_STATE_KEY)
                .getIntExtra(AppUtils.MUSIC_PLAYBACK_STATE_KEY, -1));
        // the session goes away: the panels show nothing playing
        shadowOf(player).executeOnSessionDestroyed();
        ControlPanelControllerTest.idle(0);
        // After the session is destroyed, the state broadcast carries STATE_NONE rather than the
        // last PAUSED.
        assertEquals(PlaybackState.STATE_NONE, lastBroadcast(AppUtils.MUSIC_PLAYBACK_STATE_KEY)
                .getIntExtra(AppUtils.MUSIC_PLAYBACK_STATE_KEY, -1));
    }

    @Test
    public void panelShowsTheTrackAndItsButtonsReachThePlayer() {
        // A camera with id 0 is registered before the accessibility service is built, because its
        // landscape controller holds a torch controller that is released at the end.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        HomeButtonAccessibility service = Robolectric.buildService(HomeButtonAccessibility.class).create().get();
        // Both fields are private and read by reflection; the panel exists before the music
        // service connects, so it is already there when the track, queue and state are sent.
        ControlPanelController controller = ReflectionHelpers.getField(service, "landscapeController");
        View panel = ReflectionHelpers.getField(service, "landscapePanel");
        remote.onListenerConnected();
        ControlPanelControllerTest.idle(0);

        // The artist, "B", shows in albumSongSecond.
        assertEquals("Two", controller.songNameSecond.getText().toString());
        assertEquals("B", controller.albumSongSecond.getText().toString());
        assertFalse((Boolean) ReflectionHelpers.getField(panel.findViewById(R.id.im_play), "isPlay"));
        // One row for each queue item the proxy returned.
        assertEquals(2, controller.queueItems.size());

        // tapping a queue row skips the player to it
        new QueueItemClickListener(controller).onItemClick(1);
        ControlPanelControllerTest.idle(0);
        assertEquals(Arrays.asList("item 12"), playerCalls);

        // next goes to the chosen player as a media button
        AppUtils.setStringPreference(app, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "com.example.player");
        AppUtils.setStringPreference(app, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "com.example.player.MediaButtonReceiver");
        panel.findViewById(R.id.im_next_2).performClick();
        // The last media-button broadcast that the tap sent, hence the name up.
        Intent up = lastBroadcast(Intent.ACTION_MEDIA_BUTTON);
        assertEquals(new ComponentName("com.example.player", "com.example.player.MediaButtonReceiver"), up.getComponent());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, ((KeyEvent) up.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        // Releases the torch controller that the service built for this test.
        controller.torchController.release();
    }
}
