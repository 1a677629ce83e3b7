/*
 * Gives every presenter its view, network manager, preferences and a Realm instance. The
 * constructor wires these in a fixed order, and release closes the Realm.
 */
package com.zalrafen.myndyou.presenter;

import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.network.NetworkManager;
import com.zalrafen.myndyou.view.MyndYouView;

import io.realm.Realm;

/**
 * super class for the presenter of mvp pattern
 */
public abstract class Presenter<V extends MyndYouView> {

    protected V mView;
    protected Realm mRealm;
    protected NetworkManager mNetworkManager;
    protected MyndYouPreferences mPrefs;

    public Presenter(V view) {
        this.mView = view;
        // Both singletons are obtained through the view's context, so mView must be assigned
        // first.
        mNetworkManager = NetworkManager.getInstance(mView.getMyndYouContext());
        mPrefs = MyndYouPreferences.getInstance(mView.getMyndYouContext());
        // init runs before onBind so an onBind override can already use mRealm. Because both run
        // inside this constructor, a subclass override runs before that subclass's own field
        // initializers.
        init();
        onBind();
    }

    public void release(){
        // Closes the Realm that init opened; call this once, when the presenter is no longer used.
        mRealm.close();
    }

    protected void onBind() {
    }

    public void init (){
        mRealm = Realm.getDefaultInstance();
    }
}
