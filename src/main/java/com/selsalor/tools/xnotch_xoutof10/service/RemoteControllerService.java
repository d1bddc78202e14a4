package com.selsalor.tools.xnotch_xoutof10.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.service.notification.NotificationListenerService;

import com.selsalor.tools.xnotch_xoutof10.model.MusicInfo;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the active media session (the notification-listener grant lets it see the sessions) and
 * tells the control panels about it: the track (UPDATE_SONG_NAME_ACTION), the queue
 * (MUSIC_LIST_QUEUE_KEY) and the play state (MUSIC_PLAYBACK_STATE_KEY). A tapped queue row
 * (MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY) reaches the session through its transport controls.
 */
public class RemoteControllerService extends NotificationListenerService
        implements MediaSessionManager.OnActiveSessionsChangedListener {

    private MediaSessionManager sessionManager;
    private MediaController controller;

    private final MediaController.Callback sessionCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            sendTrack(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            sendPlaybackState(state);
        }

        @Override
        public void onQueueChanged(List<MediaSession.QueueItem> queue) {
            sendQueue(queue);
        }

        @Override
        public void onSessionDestroyed() {
            follow(null);
        }
    };

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (controller == null) {
                return;
            }
            controller.getTransportControls().skipToQueueItem(intent.getLongExtra(AppUtils.MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY, -1));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        registerReceiver(commandReceiver, new IntentFilter(AppUtils.MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY));
    }

    /**
     * The sessions can be read only once the system has bound this service as a granted listener.
     */
    @Override
    public void onListenerConnected() {
        ComponentName listener = new ComponentName(this, RemoteControllerService.class);
        sessionManager.addOnActiveSessionsChangedListener(this, listener);
        onActiveSessionsChanged(sessionManager.getActiveSessions(listener));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        sessionManager.removeOnActiveSessionsChangedListener(this);
        follow(null);
        super.onDestroy();
    }

    /**
     * The list comes most recently active first, so the first session is the one followed.
     */
    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        follow(controllers == null || controllers.isEmpty() ? null : controllers.get(0));
    }

    private void follow(MediaController next) {
        if (controller != null) {
            controller.unregisterCallback(sessionCallback);
            // The followed player is gone: the panels show the stopped state.
            if (next == null) {
                sendPlaybackState(null);
            }
        }
        controller = next;
        if (controller != null) {
            controller.registerCallback(sessionCallback);
            sendTrack(controller.getMetadata());
            sendQueue(controller.getQueue());
            sendPlaybackState(controller.getPlaybackState());
        }
    }

    private void sendTrack(MediaMetadata metadata) {
        if (metadata == null) {
            return;
        }
        String track = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        // The panels find the playing row of the queue by this name.
        AppUtils.setStringPreference(this, AppUtils.TRACK_NAME_KEY, track);
        Intent intent = new Intent(AppUtils.UPDATE_SONG_NAME_ACTION);
        intent.putExtra(AppUtils.TRACK_NAME_KEY, track);
        intent.putExtra(AppUtils.ARTIST_NAME_KEY, metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        intent.putExtra(AppUtils.ALBUM_NAME_KEY, metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
        intent.putExtra(AppUtils.ALBUM_ARTIST_NAME_KEY, metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST));
        intent.putExtra(AppUtils.ALBUM_ART_URI_KEY, saveAlbumArt(metadata));
        sendBroadcast(intent);
    }

    /**
     * The art is kept in one file that the panels load; a new signature makes Glide read it again.
     * Returns the file's path, or null when the track has no art.
     */
    private String saveAlbumArt(MediaMetadata metadata) {
        try {
            Bitmap art = AppUtils.getAlbumArt(this, metadata);
            if (art == null) {
                return null;
            }
            File file = new File(getFilesDir(), "album_art.png");
            FileOutputStream out = new FileOutputStream(file);
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            AppUtils.setStringPreference(this, AppUtils.STRING_SIGNATURE_KEY, String.valueOf(System.currentTimeMillis()));
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendQueue(List<MediaSession.QueueItem> queue) {
        ArrayList<MusicInfo> items = new ArrayList<>();
        if (queue != null) {
            for (MediaSession.QueueItem item : queue) {
                MediaDescription description = item.getDescription();
                MusicInfo info = new MusicInfo();
                info.title = description.getTitle() == null ? null : description.getTitle().toString();
                info.artist = description.getSubtitle() == null ? null : description.getSubtitle().toString();
                info.queueId = item.getQueueId();
                items.add(info);
            }
        }
        Intent intent = new Intent(AppUtils.MUSIC_LIST_QUEUE_KEY);
        intent.putParcelableArrayListExtra(AppUtils.MUSIC_LIST_QUEUE_KEY, items);
        sendBroadcast(intent);
    }

    private void sendPlaybackState(PlaybackState state) {
        Intent intent = new Intent(AppUtils.MUSIC_PLAYBACK_STATE_KEY);
        intent.putExtra(AppUtils.MUSIC_PLAYBACK_STATE_KEY,
                state == null ? PlaybackState.STATE_NONE : state.getState());
        sendBroadcast(intent);
    }
}
