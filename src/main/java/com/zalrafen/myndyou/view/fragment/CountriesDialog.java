/*
 * Shows the country codes from Utils.getCountryCodes in a scrolling list and passes the user's
 * pick to the listener given to newInstance. The layout root itself is the RecyclerView. The
 * adapter gets the listener, is cleared and is then filled. attach replaces the inherited dialog
 * size with a fixed width and a height that depends on the screen.
 */
package com.zalrafen.myndyou.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.util.Utils;
import com.zalrafen.myndyou.view.adapter.CountriesAdapter;

public class CountriesDialog extends BaseDialog {

    public static final String TAG = "CountriesDialog";

    private OnCountrySelected onCountrySelected;

    /**
     * Adds nothing to the adapter's listener type, so the object a caller passes here can be
     * handed to the adapter directly.
     */
    interface OnCountrySelected extends CountriesAdapter.OnCountrySelectedListener {
    }

    public void setOnCountrySelected(OnCountrySelected onCountrySelected) {
        this.onCountrySelected = onCountrySelected;
    }

    public static CountriesDialog newInstance(OnCountrySelected onCountrySelected) {

        Bundle args = new Bundle();

        CountriesDialog fragment = new CountriesDialog();
        fragment.setOnCountrySelected(onCountrySelected);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.countries_dialog, container, false);

        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        CountriesAdapter adapter = new CountriesAdapter();
        // The inflated root is cast straight to RecyclerView, so the countries_dialog layout must
        // have a RecyclerView as its root element.
        RecyclerView recycler = (RecyclerView) rootView;
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.line_divider));
        recycler.addItemDecoration(divider);
        // The listener goes to the adapter as given; if none was set, the adapter receives null.
        adapter.setOnCountrySelectedListener(onCountrySelected);
        adapter.clear();
        adapter.setData(Utils.getCountryCodes(getActivity()));
    }

    @Override
    protected void attach(Context context) {
        super.attach(context);


        DIALOG_WIDTH = Utils.dpToPx(context, 167);
        // Height is the screen height minus 420 dp. For example, if 420 dp is 1260 px on a 1920 px
        // screen, the dialog is 660 px tall.
        DIALOG_HEIGHT = Utils.getScreenHeight(context) - Utils.dpToPx(context, 420);
    }
}
