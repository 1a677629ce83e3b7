/*
 * Loads event names from a DataManager's Observable and shows each one as a button. Loading runs
 * in the constructor and again on each refresh. Every emitted list replaces the data, and each new
 * subscription is passed to DataManager.unRegister right after subscribing. A simulation's outcome
 * is only written to the log.
 */
package com.zalrafen.myndyou.view.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.lorvivel.services.LorvivelManager;
import com.lorvivel.sdk.service.SimulateEventCallBack;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Lists event names; tapping one asks the Lorvivel client to simulate that event.
 */
public class SimulationListAdapter extends BaseRecyclerAdapter<SimulationListAdapter.SimulationListViewHolder, String> {
    /**
     * Holds the most recent subscription and is replaced on each load.
     */
    Subscription subscription;
    DataManager dataManagerListener;

    public SimulationListAdapter(DataManager dataManagerListener) {
        this.dataManagerListener = dataManagerListener;
        // Starts loading at once, so the DataManager must be ready during construction. A null
        // DataManager skips loading.
        loadData();
    }

    @Override protected Class<String> getDataType() {
        return String.class;
    }

    @Override public SimulationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_simulate_item, parent, false);
        return new SimulationListViewHolder(itemView);
    }

    private void loadData() {
        if (dataManagerListener != null) {
            subscription = dataManagerListener.getDataManger().subscribe(new Subscriber<List<String>>() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable throwable) {

                }

                @Override public void onNext(List<String> list) {
                    // Each emitted list becomes the full data set, and each string becomes one
                    // button's label.
                    SimulationListAdapter.this.setData(list);
                }
            });

            if (dataManagerListener != null) {
                // Passes the new subscription to the DataManager, which decides how it is handled.
                dataManagerListener.unRegister(subscription);
            }
        }
    }

    private void simulateEvent(String eventName) {
        // The simulation runs asynchronously and reports through the callback. Both outcomes are
        // logged at info level with only the event name, and the failure's error text is not
        // written.
        LorvivelManager.getInstance().getClient().simulateAnEvent(eventName, new SimulateEventCallBack() {
            @Override public void onSuccess(String simulatedEventName) {
                Log.i(getClass().getSimpleName(), "Successfully simulatvcs.xmled: " + simulatedEventName);
            }

            @Override public void onFailure(String simulatedEventName, String error) {
                Log.i(getClass().getSimpleName(), "Not successfully simulated: " + simulatedEventName);
            }
        });
    }


    public void refresh() {
        // Subscribes again, so each call asks getDataManger for a new Observable.
        loadData();
    }

    class SimulationListViewHolder extends BaseViewHolder<String> {
        Button text;

        public SimulationListViewHolder(View itemView) {
            super(itemView);

            text = (Button) itemView.findViewById(R.id.text);

            // Set once when the holder is created, not on each bind. It reads the button's label
            // at click time, so a reused holder still sends the name it was last bound to.
            text.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    simulateEvent(text.getText().toString());
                }
            });
        }

        @Override protected void bind(String model, int position) {
            // The label set here is the event name that the click listener later sends.
            text.setText(model);
        }
    }

    /**
     * Supplied by the owner of the list: getDataManger provides the names, and unRegister receives
     * each subscription the adapter creates.
     */
    public interface DataManager {
        Observable<List<String>> getDataManger();

        void unRegister(Subscription subscription);
    }
}
