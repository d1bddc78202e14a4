package com.selsalor.tools.xnotch_xoutof10.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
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
 * The adapter class for the RecyclerView, contains the list of installed
 * applications and can filter it by a search query.
 */
public final class AppListAdapter
        extends RecyclerView.Adapter
        implements Filterable {

    /**
     * The rows currently shown. Each filter pass replaces this list, and binding, counting and
     * getItem all read it.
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
    public AppListAdapter(ArrayList<AppInfo> items, Context context) {
        this.items = items;
        // Both fields start as the same list object as the caller's, so selection flags changed
        // through any of them show up in all.
        this.allItems = items;
        this.context = context;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(
                R.layout.fcenter_item_app, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                        final int position) {

        final AppViewHolder mHolder = (AppViewHolder) holder;
        mHolder.title.setText(items.get(position).packageName);
        mHolder.packet.setText(items.get(position).label);
        mHolder.icon.setImageDrawable(items.get(position).icon);
        // Both branches set the switch so that a recycled row never keeps the checked state of the
        // item it showed before.
        if (items.get(position).selected) {
            mHolder.toggle.setChecked(true);
        } else mHolder.toggle.setChecked(false);

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    /**
     * @param position position of the selected item.
     * @return the item.
     */
    public final AppInfo getItem(final int position) {
        // Indexes the shown list, so a position refers to the filtered rows, not to the complete
        // list.
        return items.get(position);
    }


    @Override
    public final Filter getFilter() {
        return new Filter() {

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {

                // Matching is a case-insensitive substring test on the package name or the label.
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
                AppListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Represents the view holder for each application item.
     */
    final class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView packet;
        LinearLayout clickArea;
        SwitchCompat toggle;

        /**
         * @param view the view to be mapped.
         */
        public AppViewHolder(final View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.im_item_app);
            title = (TextView) view.findViewById(R.id.tv_item_app);
            packet = (TextView) view.findViewById(R.id.tv_item_app_packet);
            clickArea = (LinearLayout) view.findViewById(R.id.liner_item_app_click);
            toggle = (SwitchCompat) view.findViewById(R.id.switchButton);
        }
    }


}
