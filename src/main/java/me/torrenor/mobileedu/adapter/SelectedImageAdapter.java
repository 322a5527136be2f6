/*
 * Holds the picked pictures for a RecyclerView strip, in an order the user can change. setDatas
 * replaces the whole list, while onItemMove and onItemDismiss, the ItemTouchHelperAdapter methods,
 * change it in place and report only the moved or removed row so the view can animate it. getDatas
 * hands out the current order, and each bound holder receives the click listener.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.interfaces.ItemTouchHelperAdapter;
import me.torrenor.mobileedu.adapter.viewholder.SelectedImageViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.SelectedImageViewHolder_;
import me.torrenor.mobileedu.model.ImageCell;

/**
 * The strip of picked pictures; a picture can be tapped, dragged to another place or swiped away.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageViewHolder>
        implements ItemTouchHelperAdapter {

    public interface OnItemClickListener {
        void onItemClicked(ImageCell data);
    }

    private final Context context;
    private final List<ImageCell> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public SelectedImageAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the given cells, so later changes to the caller's list don't reach the adapter; an
     * empty list clears the strip.
     */
    public void setDatas(List<ImageCell> cells) {
        datas.clear();
        datas.addAll(cells);
        notifyDataSetChanged();
    }

    /**
     * The pictures in their current order.
     */
    public List<ImageCell> getDatas() {
        // A copy, so a caller can't reorder or empty the adapter's list without the view being
        // notified.
        return new ArrayList<>(datas);
    }

    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_image, parent, false);
        return new SelectedImageViewHolder_(view);
    }

    @Override
    public void onBindViewHolder(SelectedImageViewHolder holder, int position) {
        // The listener in effect at bind time is passed; setting a new one reaches rows already
        // shown only when they are bound again.
        holder.bind(datas.get(position), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries; for adjacent positions, e.g. 1 and 2, that is the same as moving
        // the picture one place.
        Collections.swap(datas, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removing before notifying keeps getItemCount in step with the removal the RecyclerView
        // is told about.
        datas.remove(position);
        notifyItemRemoved(position);
    }
}
