/*
 * Shared RecyclerView adapter base: subclasses create and bind the rows, while this class owns the
 * list, the click and long-click wiring, the routing of payload updates and the ways of changing
 * the data. Each change method edits the shared list and sends the matching RecyclerView
 * notification.
 */
package com.wt.yc.probability.base;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xin.lv.yang.utils.adapter.AdapterCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * list is the caller's own ArrayList: the update methods change it in place, never replace it. A click on a row's
 * itemView goes to the ItemClickListener with the row's position.
 */
public abstract class ProBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<T> list;
    public LayoutInflater inflater;
    private ItemClickListener listener;

    public ProBaseAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    /** Called instead of onBindViewHolder(holder, position) when the change carries payloads. */
    public abstract void onUpdateHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateView(parent, viewType);
        // Wired once per holder; the position is read at tap time, so it follows inserts and
        // moves. During a pending removal it is RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onLongClick(holder.getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, as after notifyDataSetChanged or
        // notifyItemInserted.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onUpdateHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Sets the listener, exactly like setItemClickListener.
     */
    public void getListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /** Appends. */
    @SuppressWarnings("unchecked")
    public void updateData(List newList) {
        // Raw List: elements are not checked against T here; the cast happens where a subclass
        // reads the row.
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void updateDataClear(ArrayList<T> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void updateDataInfo(T info) {
        list.add(info);
        // Only the new last row is announced, so the other rows are not rebound.
        notifyItemInserted(list.size() - 1);
    }

    /**
     * The difference callBack finds between list and newList is dispatched here (payloads are asked for while
     * list still holds the old rows); list then equals newList.
     */
    public void update(ArrayList<T> newList, AdapterCallBack<T> callBack) {
        // The diff is computed synchronously on the calling thread, so a long list costs
        // main-thread time when this is called from the UI.
        DiffUtil.calculateDiff(callBack).dispatchUpdatesTo(this);
        list.clear();
        list.addAll(newList);
    }

    public int getW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public String secondToMinute(long second) {
        return ProActivity.secondToMinute((float) second);
    }

    public String secondToMinute(float second) {
        return ProActivity.secondToMinute(second);
    }
}
