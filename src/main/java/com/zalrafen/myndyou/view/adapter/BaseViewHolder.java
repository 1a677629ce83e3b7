/*
 * Base for RecyclerView holders that get a model of type T and its position through bind.
 */
package com.zalrafen.myndyou.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    abstract protected void bind(T model, int position);
}
