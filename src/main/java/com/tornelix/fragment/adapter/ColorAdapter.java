/*
 * Shows a fixed palette as RecyclerView rows, one row per entry of the static sColors array, and
 * paints each row's background with its colour. Position in the array is the only ordering, and
 * the colour value itself, widened without sign, serves as the row's stable id. On bind the colour
 * is also stored on the holder. Clicks hand only the row view to the listener, which has to work
 * out the colour from there.
 */
package com.tornelix.fragment.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornelix.fragment.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    /**
     * Color.parseColor on a six-digit hex string sets full alpha, so each value here is a negative
     * int. The array is static and shared by every adapter instance, and its order fixes the row
     * positions. Since the colour values are also the stable ids, ids stay distinct only while no
     * colour is listed twice.
     */
    static Integer[] sColors = new Integer[]{
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#000000"),

            Color.parseColor("#680081"),
            Color.parseColor("#9b00c5"),
            Color.parseColor("#ce00fe"),

            Color.parseColor("#f900e2"),
            Color.parseColor("#c90080"),
            Color.parseColor("#f700a7"),

            Color.parseColor("#f70086"),
            Color.parseColor("#DB0065"),
            Color.parseColor("#980047"),

            Color.parseColor("#B50032"),
            Color.parseColor("#EA013F"),
            Color.parseColor("#F71C68"),

            Color.parseColor("#b71010"),
            Color.parseColor("#d60707"),
            Color.parseColor("#9d0909"),

            Color.parseColor("#F87D3E"),
            Color.parseColor("#B3400C"),
            Color.parseColor("#a15e0a"),

            Color.parseColor("#ec8714"),
            Color.parseColor("#fac33a"),
            Color.parseColor("#edac17"),

            Color.parseColor("#9c720d"),
            Color.parseColor("#94830d"),
            Color.parseColor("#bab090"),

            Color.parseColor("#7c755f"),
            Color.parseColor("#ebce19"),
            Color.parseColor("#fbe239"),

            Color.parseColor("#fcfc3a"),
            Color.parseColor("#eded1b"),
            Color.parseColor("#afda15"),

            Color.parseColor("#d6ff2b"),
            Color.parseColor("#43ff42"),
            Color.parseColor("#30cf29"),

            Color.parseColor("#1e8b1b"),
            Color.parseColor("#186f4d"),
            Color.parseColor("#2aa977"),

            Color.parseColor("#43feb2"),
            Color.parseColor("#45fccc"),
            Color.parseColor("#2ba98b"),

            Color.parseColor("#1A705C"),
            Color.parseColor("#1b6d72"),
            Color.parseColor("#2ea4ab"),

            Color.parseColor("#47effc"),
            Color.parseColor("#43d7fe"),
            Color.parseColor("#2b93ae"),

            Color.parseColor("#196376"),
            Color.parseColor("#2881b2"),
            Color.parseColor("#3dbafd"),

            Color.parseColor("#3995fe"),
            Color.parseColor("#266abe"),
            Color.parseColor("#16457b"),

            Color.parseColor("#06123a"),
            Color.parseColor("#5b00b2"),
            Color.parseColor("#7f02f8"),

            Color.parseColor("#9a14fe"),
            Color.parseColor("#ebebeb"),
            Color.parseColor("#d7d7d7"),

            Color.parseColor("#c2c2c2"),
            Color.parseColor("#959595"),
            Color.parseColor("#636363"),

            Color.parseColor("#363636")
    };

    private final OnItemClickListener listener;

    public ColorAdapter(OnItemClickListener listener) {
        // Must run before the adapter is attached, since RecyclerView refuses it once observers
        // exist; the ids it enables come from getItemId.
        setHasStableIds(true);

        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context means the adapter needs no Context of its own.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_color, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onColorClick(v);
            }
        });
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The same array index drives both the painted background and the stored value, so the two
        // always match for a given position.
        holder.itemView.setBackgroundColor(sColors[position]);
        // The colour is kept on the holder as well as drawn, so code that has the holder can read
        // it without inspecting the background drawable.
        holder.color = sColors[position];
    }

    @Override
    public long getItemId(int position) {
        // A colour int is widened to long without its sign, so no colour, white included, gives
        // the reserved no-id value -1.
        return sColors[position] & 0xFFFFFFFFL;
    }

    @Override
    public int getItemCount() {
        return sColors.length;
    }

    /**
     * Declared non-static, so each holder keeps a reference to its adapter; the top and bottom
     * views are looked up once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View top;
        public View bottom;
        public int color;

        public ViewHolder(View itemView) {
            super(itemView);

            top = itemView.findViewById(R.id.top);
            bottom = itemView.findViewById(R.id.bottom);
        }
    }

    public interface OnItemClickListener {
        void onColorClick(View view);
    }
}
