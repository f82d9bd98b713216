/*
 * Lays out one pack's models framed by a previous-pack header and a next-pack footer: position 0
 * is the header, positions 1 to n map to models at index position - 1, and position n + 1 is the
 * footer. The constructor looks up the pack by its position, works out whether neighbouring packs
 * exist, and eagerly decodes every model's active and inactive icon files into ModelHolder
 * entries. getItemViewType drives creation, binding and ids alike. The header and footer swap
 * between a navigation arrow and a more image depending on the neighbour flags, and clicks go to
 * an optional listener as prev, next or a fragment's row view.
 */
package com.tornelix.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tornelix.fragment.R;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.widget.RevealDrawable;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends RecyclerView.Adapter {

    private static final String TAG = FragmentAdapter.class.getSimpleName();

    public static final int ITEM_TYPE_PREV = 0;
    public static final int ITEM_TYPE_ITEM = 1;
    public static final int ITEM_TYPE_NEXT = 2;

    Context context;

    PackManager packManager;

    OnItemClickListener onItemClickListener;

    /**
     * One entry per model of the pack, in pack order, built once in the constructor; adapter
     * positions are offset by one from these indexes.
     */
    List<ModelHolder> models;

    Pack pack;

    /**
     * True unless the pack is the first; the header shows prev when true and more otherwise.
     */
    boolean hasPackBefore;

    /**
     * True unless the pack is the last; the footer shows next when true and more otherwise.
     */
    boolean hasPackAfter;

    /**
     * Pixel widths applied to the header and footer at bind time; the default of 0 keeps the width
     * from the row layout.
     */
    int headerWidth;

    int footerWidth;

    /**
     * This padding and the three colours below are read once from resources for the drawable
     * builders in ModelHolder.
     */
    int inactivePadding;

    int inactiveBackground;

    int activeBackground;

    int activeTint;

    public FragmentAdapter(Context context, PackManager packManager, int packPosition, OnItemClickListener onItemClickListener) {
        // Must run before the adapter is attached, since RecyclerView refuses it once observers
        // exist.
        setHasStableIds(true);

        this.context = context;
        this.packManager = packManager;
        this.onItemClickListener = onItemClickListener;
        this.pack = packManager.getPack(packPosition);
        this.hasPackBefore = packPosition != 0;
        // Example: with 3 packs, position 0 has a pack only after it, position 1 has packs on both
        // sides, and position 2 has one only before it.
        this.hasPackAfter = packPosition < packManager.size() - 1;

        Resources res = context.getResources();

        inactivePadding = res.getDimensionPixelSize(R.dimen.inactive_fragment_icon);
        inactiveBackground = res.getColor(R.color.primary_light);
        activeBackground = res.getColor(R.color.primary_dark);
        activeTint = res.getColor(R.color.accent);

        // Every icon is decoded from its file synchronously here, so construction cost grows with
        // the pack's model count and is paid on the calling thread.
        models = loadModels(pack);
    }

    public void setHeaderViewSize(int size) {
        // Takes effect only when the header is next bound; a value of 0 or less leaves its layout
        // width unchanged.
        headerWidth = size;
    }

    public void setFooterViewSize(int size) {
        // Like the header width, this is read only when the footer binds.
        footerWidth = size;
    }

    private List<ModelHolder> loadModels(Pack pack) {
        List<ModelHolder> models = new ArrayList<>(pack.models().size());
        for (Model model : pack.models()) {
            ModelHolder holder = new ModelHolder();
            holder.model = model;

            // BitmapFactory.decodeFile returns null for a file it cannot open or decode, and that
            // null is passed on into the drawable.
            Bitmap active = BitmapFactory.decodeFile(packManager.getActiveIcon(pack, model));
            Bitmap inactive = BitmapFactory.decodeFile(packManager.getInactiveIcon(pack, model));

            holder.setIconBitmap(context, active, inactive);
            models.add(holder);
        }
        return models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than the three constants, but getItemViewType yields
        // only those.
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case ITEM_TYPE_PREV:
                v = LayoutInflater.from(context).inflate(R.layout.row_prev, parent, false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is optional; clicks are dropped when none was given.
                        if (onItemClickListener != null) {
                            onItemClickListener.onPrevClick();
                        }
                    }
                });
                holder = new HeaderViewHolder(v);
                break;
            case ITEM_TYPE_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.row_fragment, parent, false);
                holder = new FragmentViewHolder(v);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onFragmentClick(v);
                        }
                    }
                });
                break;
            case ITEM_TYPE_NEXT:
                v = LayoutInflater.from(context).inflate(R.layout.row_next, parent, false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onNextClick();
                        }
                    }
                });
                holder = new FooterViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type function used for creation, so each cast matches the holder
        // built for that position; ITEM takes the default branch.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_PREV:
                onBindPreviousViewHolder((HeaderViewHolder) holder, position);
                break;
            case ITEM_TYPE_NEXT:
                onBindNextViewHolder((FooterViewHolder) holder, position);
                break;
            default:
                onBindFragmentViewHolder((FragmentViewHolder) holder, position);
                break;
        }
    }

    private void onBindFragmentViewHolder(FragmentViewHolder holder, int position) {
        // ImageView keeps its level and applies it to the next drawable it receives, so resetting
        // it first makes the new icon start at level 0 rather than at whatever level a recycled
        // row last used.
        holder.icon.setImageLevel(0);
        // Subtracts the header slot, so position 1 reads model index 0.
        ModelHolder model = models.get(position - 1);

        // Binds the result of icon.copy() rather than the ModelHolder's own icon object.
        holder.icon.setImageDrawable(model.icon.copy());
    }

    private void onBindNextViewHolder(FooterViewHolder holder, int position) {
        if (footerWidth > 0) holder.itemView.getLayoutParams().width = footerWidth;

        // Exactly one of the arrow and the more image is shown, chosen by whether a later pack
        // exists.
        holder.next.setVisibility(hasPackAfter ? View.VISIBLE : View.GONE);
        holder.more.setVisibility(hasPackAfter ? View.GONE : View.VISIBLE);
    }

    private void onBindPreviousViewHolder(HeaderViewHolder holder, int position) {
        if (headerWidth > 0) holder.itemView.getLayoutParams().width = headerWidth;

        // Mirrors the footer: the arrow when an earlier pack exists, the more image otherwise.
        holder.prev.setVisibility(hasPackBefore ? View.VISIBLE : View.GONE);
        holder.more.setVisibility(hasPackBefore ? View.GONE : View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        // Header and footer ids are their type constants, 0 and 2, while model rows use
        // Model.hashCode, so stable ids hold only while those hashes stay fixed and distinct
        // within the pack.
        int type = getItemViewType(position);

        if (type != ITEM_TYPE_ITEM) {
            return type;
        } else {
            return models.get(position - 1).model.hashCode();
        }
    }

    @Override
    public int getItemCount() {
        // Always at least 2: an empty pack still yields a header at position 0 and a footer at
        // position 1.
        return models.size() + 2;// prev + next
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_PREV;
        } else {
            // Example with 3 models: positions 1 to 3 give indexes 0 to 2 and are items, while
            // position 4 gives index 3, which is not below 3, so it is the footer.
            return (position - 1) < models.size() ? ITEM_TYPE_ITEM : ITEM_TYPE_NEXT;
        }
    }

    /**
     * Non-static, so its drawable builders can read the outer adapter's colours and padding.
     */
    private class ModelHolder {
        public Model model;

        public RevealDrawable icon;

        /**
         * The inactive bitmap goes first and the active one second, the same off-then-on order
         * BlendAdapter passes to RevealDrawable.
         */
        public void setIconBitmap(Context context, Bitmap active, Bitmap inactive) {
            final Resources res = context.getResources();
            icon = new RevealDrawable(
                    new BitmapDrawable(res, inactive),
                    new BitmapDrawable(res, active),
                    1);
        }

        /**
         * Paints the inactive background colour under the bitmap, then insets the pair by
         * inactivePadding on every side.
         */
        private Drawable createInactiveDrawable(Resources res, Bitmap bitmap) {
            final LayerDrawable layer = new LayerDrawable(new Drawable[]{
                    new ColorDrawable(inactiveBackground),
                    new BitmapDrawable(res, bitmap),
            });
            return new InsetDrawable(layer, inactivePadding, inactivePadding, inactivePadding,
                    inactivePadding);
        }

        /**
         * MULTIPLY tints the icon by multiplying its colour channels with the accent colour, and
         * the tinted icon is then stacked over the active background colour.
         */
        private Drawable createActiveDrawable(Resources res, Bitmap bitmap) {
            final Drawable icon = new BitmapDrawable(res, bitmap);
            icon.setColorFilter(activeTint, PorterDuff.Mode.MULTIPLY);
            final Drawable background = new ColorDrawable(activeBackground);
            return new LayerDrawable(new Drawable[]{background, icon});
        }
    }

    /**
     * Holds the header's prev arrow and more image, of which each bind shows exactly one.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView more;
        public ImageView prev;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            prev = (ImageView) itemView.findViewById(R.id.prev);
            more = (ImageView) itemView.findViewById(R.id.more);
        }
    }

    /**
     * Holds the footer's next arrow and more image, of which each bind shows exactly one.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public ImageView more;
        public ImageView next;

        public FooterViewHolder(View itemView) {
            super(itemView);
            next = (ImageView) itemView.findViewById(R.id.next);
            more = (ImageView) itemView.findViewById(R.id.more);
        }
    }

    public static class FragmentViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public FragmentViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Each click handler above checks the listener for null first, so an adapter built without one
     * still works and ignores taps.
     */
    public interface OnItemClickListener {
        void onPrevClick();

        void onNextClick();

        void onFragmentClick(View view);
    }
}
