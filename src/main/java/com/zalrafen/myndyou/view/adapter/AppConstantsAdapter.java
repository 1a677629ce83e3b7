/*
 * Shows AppConstant entries as key and value rows in a RecyclerView, with data storage left to
 * BaseRecyclerAdapter. Each row colors its value with gradient G, and a tap passes that row's
 * AppConstant to the listener given to the constructor.
 */
package com.zalrafen.myndyou.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.models.AppConstant;
import com.zalrafen.myndyou.util.ViewUtils;

public class AppConstantsAdapter extends BaseRecyclerAdapter<AppConstantsAdapter.ConstantViewHolder, AppConstant> {
    /**
     * Fixed at construction and called on every row tap.
     */
    private OnConstantClickListener onConstantClickListener;

    public AppConstantsAdapter(OnConstantClickListener onConstantClickListener) {
        this.onConstantClickListener = onConstantClickListener;
    }

    /**
     * Tells BaseRecyclerAdapter that its elements are AppConstant objects.
     */
    @Override protected Class<AppConstant> getDataType() {
        return AppConstant.class;
    }

    @Override public ConstantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters, with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_app_constant, parent, false);
        return new ConstantViewHolder(itemView);
    }

    public interface OnConstantClickListener {
        void onClick(AppConstant constant);
    }

    public class ConstantViewHolder extends BaseViewHolder<AppConstant> {
        private TextView key;
        private TextView value;

        public ConstantViewHolder(View itemView) {
            super(itemView);
            key = (TextView) itemView.findViewById(R.id.text_key);
            value = (TextView) itemView.findViewById(R.id.text_value);
        }

        @Override protected void bind(AppConstant constant, int position) {
            key.setText(constant.key);
            value.setText(constant.value);
            // The gradient is applied again on every bind, because holders are reused for other
            // rows.
            ViewUtils.setTextGradient(value, ViewUtils.Gradient.G);

            // The click listener is set again on each bind, so a reused holder reports the
            // constant it shows now and not the first one it showed.
            itemView.setOnClickListener(v -> outerAdapter().onConstantClickListener.onClick(constant));
        }

        /**
         * Gives the inner holder a plain reference to the adapter that encloses it.
         */
        private AppConstantsAdapter outerAdapter() {
            return AppConstantsAdapter.this;
        }
    }
}
