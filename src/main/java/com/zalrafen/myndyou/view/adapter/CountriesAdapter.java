/*
 * Lists country names as plain text rows, and a tap reports the row's shown text to a listener.
 * That listener is set through setOnCountrySelectedListener, not the constructor, and must be set
 * before any tap because the click handler calls it directly.
 */
package com.zalrafen.myndyou.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrafen.myndyou.R;

public class CountriesAdapter extends BaseRecyclerAdapter<CountriesAdapter.CountryViewHolder, String> {
    private OnCountrySelectedListener onCountrySelectedListener;

    @Override protected Class<String> getDataType() {
        return String.class;
    }

    @Override public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of countries_layout must be a TextView, because the holder casts itemView to
        // TextView.
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.countries_layout, parent, false));
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener onCountrySelectedListener) {
        this.onCountrySelectedListener = onCountrySelectedListener;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(String country);
    }

    public class CountryViewHolder extends BaseViewHolder<String> {
        private TextView countryText;

        public CountryViewHolder(View itemView) {
            super(itemView);
            countryText = (TextView) itemView;
        }

        @Override protected void bind(String country, int position) {
            countryText.setText(country);
            // The name is read back from the tapped view's text rather than the bound string. It
            // is the same value, set just above.
            countryText.setOnClickListener(v -> outerAdapter().onCountrySelectedListener.onCountrySelected(((TextView) v).getText().toString()));
        }

        private CountriesAdapter outerAdapter() {
            return CountriesAdapter.this;
        }
    }
}
