/*
 * A RecyclerView adapter that shows one row per pack taken from a PackManager. Each row has a
 * cover image, a title and an optional subtitle, and the row of the current pack is marked
 * activated. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder. A tap reports
 * the bound Pack to the listener given at construction.
 */
package com.tornelix.fragment.store;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tornelix.fragment.R;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.packs.PackManager;
import com.squareup.picasso.Picasso;

public class PackAdapter extends RecyclerView.Adapter<PackAdapter.ViewHolder> {

    private static final String TAG = PackAdapter.class.getSimpleName();

    private final PackManager packManager;
    private final OnPackClickListener packClickListener;

    public PackAdapter(PackManager packManager, OnPackClickListener packClickListener) {
        this.packManager = packManager;
        this.packClickListener = packClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The adapter position is used directly as the pack index, so item order follows
        // PackManager.
        final Pack pack = packManager.getPack(position);

        // The listener captures this bind's pack, and rebinding a recycled row replaces it, so a
        // tap always reports the pack currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packClickListener.onPackClick(pack);
            }
        });
        // The activated state is set on every bind, because a recycled row may still carry the
        // highlight of another position.
        holder.itemView.setActivated(packManager.getCurrentPackIndex() == position);

        holder.title.setText(pack.title());
        // Null or empty subtitles hide the view. The else branch restores VISIBLE because the
        // recycled view may have been hidden earlier.
        if (TextUtils.isEmpty(pack.subtitle())) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(pack.subtitle());
        }

        // The placeholder shows until the cover file loads into the image view.
        Picasso.with(holder.itemView.getContext()).load(packManager.getCoverImageFile(pack))
                .placeholder(R.drawable.ph_banner).into(holder.image);

    }

    @Override
    public int getItemCount() {
        return packManager.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.subtitle)
        TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated fields from this row's views.
            ButterKnife.inject(this, itemView);
        }
    }

    public interface OnPackClickListener {
        void onPackClick(Pack pack);
    }
}
