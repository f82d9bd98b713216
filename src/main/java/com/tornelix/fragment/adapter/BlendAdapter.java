/*
 * Feeds a RecyclerView with one icon per blend mode, taken from either the full or the reduced
 * mode list in Blendable, depending on a single flag. That flag drives the item count, the item
 * ids and the position lookup alike, so toggling it through setAllItemsEnabled reshapes the whole
 * list and triggers a full rebind. Each row's id is the blend mode value itself, and getDrawable
 * maps that id to an inactive and an active icon pair wrapped in a RevealDrawable. Clicks are
 * forwarded as the clicked row view, not as a position.
 */
package com.tornelix.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tornelix.fragment.Blendable;
import com.tornelix.fragment.R;
import com.tornelix.fragment.widget.RevealDrawable;

public class BlendAdapter extends RecyclerView.Adapter<BlendAdapter.ViewHolder> {

    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Picks Blendable.ALL_ITEMS when true and Blendable.REDUCED_ITEMS when false; every count, id
     * and lookup below reads it, so all of them always agree on one list.
     */
    private boolean allItemsEnabled = true;

    public BlendAdapter(Context context, OnItemClickListener listener) {
        // RecyclerView rejects this call once the adapter has observers, so it must run here,
        // before the adapter can be attached; the ids it enables come from getItemId.
        setHasStableIds(true);

        this.context = context;
        this.listener = listener;
    }

    public void setAllItemsEnabled(boolean enabled) {
        allItemsEnabled = enabled;
        // A full refresh is needed because the two lists can differ in length and order, so no
        // single range notification describes the switch.
        notifyDataSetChanged();
    }

    /**
     * Linear search of the active list; returns -1 when the mode is absent from it, for example a
     * mode found only in ALL_ITEMS while the reduced list is showing.
     */
    public int getBlendPosition(int blendMode) {
        int[] items = allItemsEnabled ? Blendable.ALL_ITEMS : Blendable.REDUCED_ITEMS;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == blendMode) return i;
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_blend, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver gets only the row view and has to resolve its position or id
                // itself.
                listener.onBlendClick(v);
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageDrawable(getDrawable(position));
    }

    @Override
    public long getItemId(int position) {
        // The blend mode constant doubles as the stable id, which getDrawable casts back to int to
        // choose the icons.
        return allItemsEnabled ? Blendable.ALL_ITEMS[position] : Blendable.REDUCED_ITEMS[position];
    }

    @Override
    public int getItemCount() {
        return allItemsEnabled ? Blendable.ALL_ITEMS.length : Blendable.REDUCED_ITEMS.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public interface OnItemClickListener {
        void onBlendClick(View view);
    }

    public Drawable getDrawable(int position) {
        final int id = (int) getItemId(position);

        int offId = 0;
        int onId = 0;

        // A mode with no case below leaves both ids at 0, which names no resource, so
        // Resources.getDrawable throws; every mode in either list needs a case here.
        switch (id) {
            case Blendable.BLEND_BRIGHTNESS:
                offId = R.drawable.brightness_icon_inactive;
                onId = R.drawable.brightness_icon_active;
                break;
            case Blendable.BLEND_CONTRAST:
                offId = R.drawable.contrast_icon_inactive;
                onId = R.drawable.contrast_icon_active;
                break;
            case Blendable.BLEND_ADDITIVE:
                offId = R.drawable.add_icon_inactive;
                onId = R.drawable.add_icon_active;
                break;
            case Blendable.BLEND_BLUR:
                offId = R.drawable.blur_icon_inactive;
                onId = R.drawable.blur_icon_active;
                break;
            case Blendable.BLEND_DIFFERENCE:
                offId = R.drawable.difference_icon_inactive;
                onId = R.drawable.difference_icon_active;
                break;
            case Blendable.BLEND_SATURATION:
                offId = R.drawable.saturation_icon_inactive;
                onId = R.drawable.saturation_icon_active;
                break;
            case Blendable.BLEND_REDBLUE:
                offId = R.drawable.threedee_icon_inactive;
                onId = R.drawable.threedee_icon_active;
                break;
            case Blendable.BLEND_OUTLINE:
                offId = R.drawable.outline_icon_inactive;
                onId = R.drawable.outline_icon_active;
                break;
            case Blendable.BLEND_GLOW:
                offId = R.drawable.glow_icon_inactive;
                onId = R.drawable.glow_icon_active;
                break;
        }

        // New drawables are built on every call, so each bind gets its own instances rather than
        // sharing one between rows.
        Resources res = context.getResources();
        Drawable off = res.getDrawable(offId);
        Drawable on = res.getDrawable(onId);
        return new RevealDrawable(off, on, 1);
    }
}
