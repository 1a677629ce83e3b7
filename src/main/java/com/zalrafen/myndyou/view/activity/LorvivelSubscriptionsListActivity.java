/*
 * Shows the Lorvivel moment subscriptions in a list, with buttons to create, delete and refresh
 * them, and a second list of event names for simulation. MomentsListAdapter pulls its rows through
 * getDataManger, which returns the presenter's subscription-list observable. The adapter passes
 * each Rx Subscription back through unRegister, so it ends up in the inherited mSubscriptions. The
 * presenter reports back through onSuccess and onError. A success shows a snackbar and makes the
 * adapter reload, so a delete is followed by a fresh list.
 */
package com.zalrafen.myndyou.view.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.network.lorvivel.response.MomentsListResponse;
import com.zalrafen.myndyou.presenter.LorvivelMomentsPresenter;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.view.adapter.MomentsListAdapter;
import com.zalrafen.myndyou.view.adapter.SimulationListAdapter;
import com.zalrafen.myndyou.view.fragment.CreateMomentSubscriptionDialog;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * Lists Lorvivel moment subscriptions; the adapter gets its data through this activity as its
 * DataManager.
 */
public class LorvivelSubscriptionsListActivity extends BaseInnerActivity implements LorvivelMomentsPresenter.LorvivelMomentsView, MomentsListAdapter.DataManager {
    MomentsListAdapter mAdapter;
    LorvivelMomentsPresenter mPresenter;
    RecyclerView recyclerView;

    @Override
    protected int getTitleRes() {
        return R.string.lorvivel_moments_list;
    }

    @Override
    protected int getView() {
        return R.layout.activity_lorvivel_subscriptions_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before initView so the delete button handler and getDataManger,
        // which both dereference mPresenter, never see it null.
        mPresenter = new LorvivelMomentsPresenter(this);
        initView();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter gets this activity as its DataManager, so it loads data and registers its
        // subscriptions through the methods at the end of this class.
        mAdapter = new MomentsListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // This drawable replaces the decoration's default divider.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        findViewById(R.id.btn_create_subscription).setOnClickListener(v -> CreateMomentSubscriptionDialog.newInstance().show(getFragmentManager(), "CreateMomentSubscriptionDialog"));
        findViewById(R.id.btn_delete_subscriptions).setOnClickListener(v -> mPresenter.deleteSubscriptions());
        // Refresh only asks the adapter to reload; the adapter then reaches the presenter again
        // through getDataManger.
        findViewById(R.id.btn_refresh_subscriptions).setOnClickListener(v -> mAdapter.refresh());

        // One button per SDK event name; a tap simulates that event.
        RecyclerView simulationRecycler = (RecyclerView) findViewById(R.id.recycler_simulation);
        simulationRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        simulationRecycler.setAdapter(new SimulationListAdapter(new SimulationListAdapter.DataManager() {
            @Override
            public Observable<List<String>> getDataManger() {
                // Emits the resource array once, as a single list, and then completes.
                return Observable.just(Arrays.asList(getResources().getStringArray(R.array.lorvivel_event_names)));
            }

            @Override
            public void unRegister(Subscription subscription) {
                // Subscriptions from the simulation list go into the same mSubscriptions as those
                // of the moment list.
                mSubscriptions.add(subscription);
            }
        }));

    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onError(String string) {
        createSnackBar(string);
    }

    @Override
    public void onSuccess() {
        createSnackBar("Success");
        // After a successful presenter call the list is reloaded so it reflects the change.
        mAdapter.refresh();
    }

    @Override
    public void unRegister(Subscription s) {
        mSubscriptions.add(s);
    }

    @Override
    public Observable<MomentsListResponse> getDataManger() {
        return mPresenter.getMomentsSubscriptionList();
    }

    @Override
    public Context getMyndYouContext() {
        return this;
    }
}
