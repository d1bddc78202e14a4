package com.selsalor.tools.xnotch_xoutof10.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.model.AppInfo;

import java.util.ArrayList;

/**
 * The adapter class for the RecyclerView, contains the list of applications
 * shown with a radio button and can filter it by a search query.
 */
public final class AudioAppAdapter
        extends RecyclerView.Adapter
        implements Filterable {

    /**
     * The rows currently shown. Each filter pass replaces this list, and binding and counting read
     * it.
     */
    private ArrayList<AppInfo> items;
    /**
     * The complete list from the constructor. Every filter pass searches it, and an empty query
     * restores it.
     */
    private ArrayList<AppInfo> allItems;
    private Context context;

    /**
     * @param items   incoming data.
     * @param context context used to inflate the item views.
     */
    public AudioAppAdapter(ArrayList<AppInfo> items, Context context) {
        this.items = items;
        // Both fields start as the caller's list object, so selection flags changed through either
        // one are seen by the other.
        this.allItems = items;
        this.context = context;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates the row without attaching it; the parent only supplies layout parameters.
        return new AudioAppViewHolder(LayoutInflater.from(context).inflate(
                R.layout.fcenter_item_app_audio, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                        final int position) {

        final AudioAppViewHolder mHolder = (AudioAppViewHolder) holder;
        mHolder.title.setText(items.get(position).activityName);
        mHolder.packet.setText(items.get(position).label);
        mHolder.icon.setImageDrawable(items.get(position).icon);
        // Both branches set the radio button so that a recycled row never keeps the checked state
        // of its previous item.
        if (items.get(position).selected) {
            mHolder.radio.setChecked(true);
        } else mHolder.radio.setChecked(false);

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {

                // The query matches the package name or the label, not the activityName shown as
                // the title.
                String charString = constraint.toString().toLowerCase();
                ArrayList<AppInfo> matches;

                if (charString.isEmpty()) {

                    // An empty query shows every item again.
                    matches = allItems;
                } else {

                    ArrayList<AppInfo> filteredList = new ArrayList<>();

                    for (AppInfo applicationItem : allItems) {

                        if (applicationItem.packageName.toLowerCase().contains(charString)
                                || applicationItem.packageName.toLowerCase().contains(charString)
                                || applicationItem.label.toLowerCase().contains(charString)
                                ) {

                            filteredList.add(applicationItem);
                        }
                    }

                    matches = filteredList;
                }

                // Only publishResults, on the UI thread, replaces the shown rows.
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<AppInfo>) results.values;
                AudioAppAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Represents the view holder for each application item.
     */
    final class AudioAppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView packet;
        LinearLayout clickArea;
        AppCompatRadioButton radio;

        /**
         * @param view the view to be mapped.
         */
        public AudioAppViewHolder(final View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.im_item_app);
            title = (TextView) view.findViewById(R.id.tv_item_app);
            packet = (TextView) view.findViewById(R.id.tv_item_app_packet);
            clickArea = (LinearLayout) view.findViewById(R.id.liner_item_app_click);
            radio = (AppCompatRadioButton) view.findViewById(R.id.switchButton);
        }
    }


}
