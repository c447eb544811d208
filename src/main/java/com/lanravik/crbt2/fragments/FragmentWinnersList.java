/*
 * Loads the winners list from the server and shows it in a RecyclerView, with a progress bar while
 * waiting and an error text on any failure. The request is kept in callGetWinners so onDestroyView
 * can cancel it. A progress bar that is still visible is how onCreateView tells that a reused view
 * never got its answer. While the fragment is alive it hides the activity's
 * R.id.txtview_ad_viewer_disable view, and it shows that view again when destroyed.
 */
package com.lanravik.crbt2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravik.crbt2.BaseFragment;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.adapters.AdapterWinners;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.models.WinnerTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.ConnectionDetect;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentWinnersList extends BaseFragment {
    /**
     * Kept across view recreations, so a loaded list is still there when the fragment's view is
     * shown again.
     */
    View view;
    AdapterWinners adapter;
    RecyclerView recyclerviewWinners;
    TextView textviewError;
    ProgressBar progressbarLoading;

    RestManager restManager;

    /**
     * Last request started; null until initData first finds a connection.
     */
    private Call<ResponseTo<ArrayList<WinnerTo>>> callGetWinners;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_crbt_winners_list, container, false);
            Utils.overrideFonts(getContext(), view, Typefaces.get(getContext(), "iransans"));
            // Made only with the first view and reused by any later reload.
            restManager = new RestManager(getContext());
            findViews(view);
            initViews();
            initData();
        } else if (progressbarLoading.getVisibility() == View.VISIBLE) {
            // The request was cancelled with the old view before it answered: load again.
            initData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume and restored only in onDestroy, so it stays hidden while this
        // fragment is paused but not destroyed.
        getActivity().findViewById(R.id.txtview_ad_viewer_disable).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().findViewById(R.id.txtview_ad_viewer_disable).setVisibility(View.VISIBLE);
    }

    private void findViews(View view) {
        recyclerviewWinners = (RecyclerView) view.findViewById(R.id.recyclerview_winners_list);
        textviewError = (TextView) view.findViewById(R.id.txtview_winners_list_error);
        progressbarLoading = (ProgressBar) view.findViewById(R.id.prgbar_winners_loading);
    }

    private void initViews() {
        adapter = new AdapterWinners();
        recyclerviewWinners.setAdapter(adapter);
        recyclerviewWinners.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Starts the request when connected. Every outcome except cancellation hides the progress bar.
     */
    private void initData() {

        if (ConnectionDetect.isConnected(getContext())) {
            callGetWinners = restManager.getWinners();
            callGetWinners.enqueue(new Callback<ResponseTo<ArrayList<WinnerTo>>>() {
                @Override
                public void onResponse(Call<ResponseTo<ArrayList<WinnerTo>>> call, Response<ResponseTo<ArrayList<WinnerTo>>> response) {
                    // Both the HTTP status and the response's own success flag must pass before
                    // the data is shown; if either fails, the same error text appears.
                    if (response.isSuccessful()) {
                        if (response.body().isSuccessful()) {
                            adapter.setWinners(response.body().getData());
                            // Tells the RecyclerView that the data changed, so the new list is
                            // drawn.
                            adapter.notifyDataSetChanged();
                            progressbarLoading.setVisibility(View.GONE);
                        } else {
                            progressbarLoading.setVisibility(View.GONE);
                            textviewError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressbarLoading.setVisibility(View.GONE);
                        textviewError.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseTo<ArrayList<WinnerTo>>> call, Throwable t) {
                    // onDestroyView's cancel is reported here as a failure. Skipping it keeps the
                    // progress bar visible, so the reused view knows to load again.
                    if (!call.isCanceled()) {
                        progressbarLoading.setVisibility(View.GONE);
                        textviewError.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Offline, no request is made and the error shows at once.
            progressbarLoading.setVisibility(View.GONE);
            textviewError.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cancelled call ends in onFailure, which ignores it.
        if (callGetWinners != null) callGetWinners.cancel();
    }
}
