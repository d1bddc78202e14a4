package com.selsalor.tools.xnotch_xoutof10.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public final class RearrangeAdapter extends DragItemAdapter<AppItem, RearrangeAdapter.RearrangeViewHolder> {
    /**
     * These fields are read by the holder constructor. Instance initialisers run before any holder
     * is created, so their values are already set by then.
     */
    private int layoutResId = R.layout.rearrange_item;
    int dragHandleId = R.id.icon_drag;
    // Whether an item starts dragging on a long press.
    boolean dragOnLongPress = false;

    private RearrangeListener listener;

    public RearrangeAdapter(ArrayList<AppItem> items, RearrangeListener listener) {
        super();
        setItemList(items);
        this.listener = listener;
    }

    /**
     * The base class binding runs first, and the row fields are filled in afterwards.
     */
    private void bindItem(RearrangeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).title;
        holder.titleText.setText(text);
        holder.iconView.setImageDrawable(mItemList.get(position).icon);
        holder.summaryText.setText(mItemList.get(position).packageName);
        // A new listener is set on every bind and replaces the one left from the row's previous
        // item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
    }

    @Override
    public final RearrangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new RearrangeViewHolder(view);
    }


    @Override
    public final long getUniqueItemId(int position) {
        // Returns the item's size field widened to long, so two items of equal size give the same
        // value.
        return mItemList.get(position).position;
    }


    public final class RearrangeViewHolder extends DragItemAdapter.ViewHolder {
        View rootView;
        TextView titleText;
        TextView summaryText;
        ImageView iconView;

        public RearrangeViewHolder(final View view) {
            // Passes the icon_drag view id as the drag handle, together with the long-press flag
            // from the adapter.
            super(view, dragHandleId, dragOnLongPress);
            rootView = view;
            titleText = (TextView) view.findViewById(R.id.text);
            summaryText = (TextView) view.findViewById(R.id.text_summary);
            iconView = (ImageView) view.findViewById(R.id.app_icon);
        }

    }

    @Override
    public final void onBindViewHolder(RearrangeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface RearrangeListener {
    }
}
