package com.lanravik.crbt2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.crbt2.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterSimpleList extends RecyclerView.Adapter<AdapterSimpleList.ViewHolder> {

    private List<String> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    @Override
    public AdapterSimpleList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_crbt_simple_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.textviewItem.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int clickedPosition = holder.getAdapterPosition();
                    onItemClickListener.onClick(clickedPosition, items.get(clickedPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position, String item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textviewItem;

        ViewHolder(View itemView) {
            super(itemView);
            textviewItem = (TextView) itemView.findViewById(R.id.txtview_simple_list_item);
        }
    }
}
