/*
 * Binds an array of colour strings to a RecyclerView, giving each item a square TextView whose
 * background is the parsed colour. A click on an item passes the view and its string to the
 * listener given to setOnItemClickListener. Subclasses override only bind, so they reuse the same
 * item creation and click wiring for other string lists, such as FontAdapter's font paths.
 */
package com.solrodor.cutpastephotoeffect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The colour list of the text dialog: each item shows its colour, and a click hands the colour's
 * string to the listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    private final String[] items;
    /**
     * Set after construction and read only when an item is clicked, so it has to be set before
     * items are tapped.
     */
    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String s);
    }

    public ColorAdapter(String[] colors, Context context) {
        this.items = colors;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(this.context);
        // 48 dp in pixels, so on a density of 2.0 each item is 96 px square.
        int size = (int) (48 * this.context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the anonymous listener can capture the string of this position.
        final String item = this.items[position];
        this.bind((TextView) holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorAdapter.this.listener.onItemClick(view, item);
            }
        });
    }

    public int getItemCount() {
        return this.items.length;
    }

    protected void bind(TextView view, String color) {
        view.setBackgroundColor(Color.parseColor(color));
    }
}
