/*
 * Shows a two-column staggered grid of videos fetched from the video service, with a loading view
 * shown whenever no list is available. reload runs the request on an IO thread, handles the result
 * on the main thread and toggles which of the two views is visible. The returned subscription is
 * kept in a field so onDestroy can cancel it.
 */
package com.dalsara.box.h3box.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.databinding.ActivityHelpBinding;
import com.dalsara.box.h3box.dialog.AppointmentDialog;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.VideoService;
import com.dalsara.box.h3box.widget.RecyclerItemAdapter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HelpActivity extends BaseActivity {
    private ActivityHelpBinding binding;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View loadingView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHandlers passes this activity to the layout binding; reload and onAppointment both
        // take a View argument.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_help);
        binding.setHandlers(this);
        final BGATitleBar mTitlebar = (BGATitleBar) this.findViewById(R.id.title);
        mTitlebar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        // The left title button closes this screen.
        mTitlebar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.activity_help_recyclerView);
        loadingView = findViewById(R.id.activity_help_load);
        // Two spans.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The first load starts as soon as the views exist; reload never reads its View argument,
        // so null is passed here.
        reload(null);
    }

    public void onAppointment(final View view) {
        new AppointmentDialog(context).show();
    }

    public void reload(final View view) {
        // Each call stores the subscription of the newest request, and that is the one onDestroy
        // cancels.
        subscription = RetrofitManager.builder().getService(VideoService.class)
                .video()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoList -> {
                    // A list that ListUtil reports as empty gets the same treatment as a failed
                    // request: the grid is hidden and the loading view is shown in its place.
                    if (!ListUtil.isEmpty(videoList)) {
                        recyclerView.setAdapter(new RecyclerItemAdapter(videoList));
                        recyclerView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }, e -> {
                    recyclerView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Set by reload, which onCreate calls, so it is assigned before onDestroy can run.
     */
    private Subscription subscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A list still on its way is not shown on a closed screen.
        subscription.unsubscribe();
    }


}
