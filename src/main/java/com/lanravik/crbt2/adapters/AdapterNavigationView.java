/*
 * Shows the items of an inflated menu resource as a RecyclerView list, one row per menu item, with
 * each title drawn in a named typeface. The list stays empty until setMenu inflates a menu. After
 * that, tapping a row passes the matching MenuItem to the listener registered with
 * setOnMenuItemClickListener, if one is set.
 */
package com.lanravik.crbt2.adapters;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.crbt2.R;
import com.lanravik.crbt2.utils.Typefaces;

public class AdapterNavigationView extends RecyclerView.Adapter<AdapterNavigationView.ViewHolder> {

    Context context;
    /**
     * Null until setMenu runs; getItemCount treats null as an empty list, so onBindViewHolder is
     * never reached without a menu.
     */
    Menu menu;
    OnMenuItemClickListener onMenuItemClickListener;

    public AdapterNavigationView(Context context) {
        this.context = context;
    }

    @Override
    public AdapterNavigationView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_crbt_navigationview_item_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Rows map one-to-one to menu items by index, so position n shows menu.getItem(n).
        holder.textViewItem.setText(menu.getItem(position).getTitle());
        holder.textViewItem.setTypeface(Typefaces.get(context, "iransans"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuItemClickListener != null) {
                    // Reads the holder's adapter position at click time rather than the position
                    // it was bound with, so a row that has moved since binding still reports the
                    // item it now shows.
                    onMenuItemClickListener.onClick(menu.getItem(holder.getAdapterPosition()));
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return menu != null ? menu.size() : 0;
    }

    public void setMenu(@MenuRes int menuId) {
        // Each call builds a fresh MenuBuilder, so a second menu replaces the first rather than
        // being appended to it.
        menu = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(menuId, menu);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public interface OnMenuItemClickListener {
        void onClick(MenuItem menuItem);

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewItem;

        ViewHolder(View itemView) {

            super(itemView);
            textViewItem = (TextView) itemView.findViewById(R.id.txtview_navigation_view_item);
        }

    }
}
