package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView adapter over a list of T: every item is the layout given to the constructor, filled in by
 * bindData.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {
    private final Context context;
    private final int layoutRes;
    private List<T> data;

    public BaseAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /** Replaces the items; call notifyDataSetChanged afterwards to show them. */
    public void setData(List<T> data) {
        this.data = data;
    }

    protected abstract void bindData(BaseViewHolder holder, T obj, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent for its layout params but not attached, because RecyclerView
        // attaches item views itself.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // data is not null here: getItemCount gives 0 until setData has been given a list, so no
        // position is bound before that.
        bindData(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be set before any data arrives.
        return data == null ? 0 : data.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public TextView getTextView(int viewId) {
            // The id must name a TextView in the item; an id that is not found gives null.
            return itemView.findViewById(viewId);
        }
    }
}
