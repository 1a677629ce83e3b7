/*
 * Fills a list of moment event names from an Observable supplied by a DataManager. Both the
 * constructor and refresh subscribe, and each emission replaces the adapter data with that
 * response's items. The new subscription is passed to DataManager.unRegister right after
 * subscribing. Completion and errors leave the current data as it is.
 */
package com.zalrafen.myndyou.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.network.lorvivel.response.MomentsListResponse;
import com.zalrafen.myndyou.model.network.lorvivel.response.MomentsResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MomentsListAdapter extends BaseRecyclerAdapter<MomentsListAdapter.MomentsListViewHolder, MomentsResponse> {

    /**
     * Holds the most recent subscription and is overwritten on each load.
     */
    Subscription subscription;
    DataManager dataManagerListener;

    /**
     * Loading starts inside the constructor, so the DataManager must be able to give its
     * Observable at that moment. A null DataManager means nothing is loaded.
     */
    public MomentsListAdapter(DataManager dataManagerListener) {
        this.dataManagerListener = dataManagerListener;
        loadData();
    }

    @Override protected Class<MomentsResponse> getDataType() {
        return MomentsResponse.class;
    }

    @Override public MomentsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_moements_item, parent, false);
        return new MomentsListViewHolder(itemView);
    }

    private void loadData() {
        if (dataManagerListener != null) {
            subscription = dataManagerListener.getDataManger().subscribe(new Subscriber<MomentsListResponse>() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable throwable) {

                }

                @Override public void onNext(MomentsListResponse momentsListResponse) {
                    // Each emission replaces the whole list, so a second response fully replaces
                    // the first rather than adding to it.
                    MomentsListAdapter.this.setData(momentsListResponse.items);
                }
            });

            if (dataManagerListener != null) {
                // Passes the subscription just made to the DataManager, which decides what to do
                // with it.
                dataManagerListener.unRegister(subscription);
            }
        }
    }

    public void refresh() {
        // Subscribes again, so each call asks getDataManger for a new Observable.
        loadData();
    }

    class MomentsListViewHolder extends BaseViewHolder<MomentsResponse> {
        TextView text;

        public MomentsListViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }

        @Override protected void bind(MomentsResponse model, int position) {
            // Only the event name of each response is shown.
            text.setText(model.eventName);
        }
    }

    public interface DataManager {
        Observable<MomentsListResponse> getDataManger();

        void unRegister(Subscription subscription);
    }
}
