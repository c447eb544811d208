/*
 * Lists winners in a RecyclerView, each row showing one WinnerTo's name and phone number; rows are
 * read from whatever list setWinners last supplied.
 */
package com.lanravik.crbt2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.crbt2.R;
import com.lanravik.crbt2.models.WinnerTo;

import java.util.ArrayList;

public class AdapterWinners extends RecyclerView.Adapter<AdapterWinners.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 before setWinners is called.
     */
    private ArrayList<WinnerTo> winners = new ArrayList<>();

    @Override
    public AdapterWinners.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_crbt_winner_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.textviewName.setText(winners.get(position).getName());
        holder.textviewPhoneNumber.setText(winners.get(position).getPhone());
    }


    @Override
    public int getItemCount() {
        return winners.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textviewName, textviewPhoneNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            textviewName = (TextView) itemView.findViewById(R.id.txtview_winner_name);
            textviewPhoneNumber = (TextView) itemView.findViewById(R.id.txtview_winner_phone_number);
        }
    }

    public void setWinners(ArrayList<WinnerTo> winners) {
        // Keeps the caller's list reference itself, so later binds read that same list object.
        this.winners = winners;
    }
}
