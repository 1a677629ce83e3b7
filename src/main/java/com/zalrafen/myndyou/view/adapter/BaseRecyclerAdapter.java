package com.zalrafen.myndyou.view.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of T whose rows are filled by BaseViewHolder.bind.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder<T>, T> extends RecyclerView.Adapter<VH> {

    private List<T> mData = new ArrayList<>();

    protected abstract Class<T> getDataType();

    /**
     * Replaces the rows with a copy of the given list; null gives no rows.
     */
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * Shows the given list itself, so a live list (RealmResults) keeps its changes.
     */
    public void replaceData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Replaces the row equal to the item.
     */
    public void update(T item) {
        int index = mData.indexOf(item);
        if (index >= 0) {
            mData.set(index, item);
            notifyItemChanged(index);
        }
    }

    public void clear() {
        mData = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(mData.get(position), position);
    }
}
