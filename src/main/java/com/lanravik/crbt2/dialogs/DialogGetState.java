/*
 * Bottom sheet that lists the CRBT_states string array in a vertical RecyclerView and reports the
 * tapped position and text to a listener. The array is read in the constructor and the list is
 * built in onCreate. Clicks pass through a wrapper to whatever listener was set last.
 */
package com.lanravik.crbt2.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanravik.crbt2.R;
import com.lanravik.crbt2.adapters.AdapterSimpleList;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

import java.util.Arrays;

public class DialogGetState extends BottomSheetDialog {
    AdapterSimpleList.OnItemClickListener onItemClickListener;
    RecyclerView recyclerviewStates;
    /**
     * The empty array keeps the field non-null until the constructor loads the resource.
     */
    String[] states  = {};
    AdapterSimpleList adapter;

    public DialogGetState(@NonNull Context context) {
        super(context);
        // Loaded here rather than in onCreate, so the items are ready when the list is built.
        states = context.getResources().getStringArray(R.array.CRBT_states);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crbt_get_state);
        Utils.overrideFonts(getContext(), findViewById(android.R.id.content), Typefaces.get(getContext(), "iransans"));
        initViews();
    }

    private void initViews() {
        recyclerviewStates = findViewById(R.id.recyclerview_states);
        AdapterSimpleList adapter = new AdapterSimpleList();
        adapter.setItems(Arrays.asList(states));
        adapter.setOnItemClickListener(new AdapterSimpleList.OnItemClickListener() {
            @Override
            public void onClick(int position, String item) {
                // The listener field is read at click time, so it can be set before or after the
                // dialog is shown; if none is set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position, item);
                }
            }
        });
        recyclerviewStates.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerviewStates.setAdapter(adapter);
    }

    /**
     * set onItemClickListener
     *
     * @param onItemClickListener onItemClickListener
     */
    public void setOnItemClickListener(AdapterSimpleList.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
