/*
 * Turns a tap on a queue row into a broadcast asking playback to jump to that entry's queueId.
 * Positions index into the controller's shared queueItems list.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.content.Intent;

import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.RecyclerTouchListener;

final class QueueItemClickListener implements RecyclerTouchListener.OnItemClickListener {
    final ControlPanelController controller;

    QueueItemClickListener(ControlPanelController controller)
    {
        this.controller = controller;
    }

    public void onItemClick(int position)
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(AppUtils.MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY);
            // The position must line up with queueItems, the list last passed to the adapter; the
            // catch collapses the panel.
            intent.putExtra(AppUtils.MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY, controller.queueItems.get(position).queueId);
            controller.service.sendBroadcast(intent);
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            controller.collapsePanel();
        }
    }
}
