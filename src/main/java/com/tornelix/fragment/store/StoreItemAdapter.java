/*
 * Renders store items as list rows, each showing a pack's banner, its title, an optional subtitle
 * and either its price or an installed label. Rows are recycled. A new row is inflated only when
 * no convertView is given, and its ViewHolder is kept in the view's tag so later binds skip the
 * view lookups.
 */
package com.tornelix.fragment.store;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tornelix.fragment.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StoreItemAdapter extends ArrayAdapter<StoreItem> {

	private static final String TAG = StoreItemAdapter.class.getSimpleName();

	public StoreItemAdapter(Context context) {
    // Passing 0 as the layout resource works because getView inflates its own row layout instead
    // of using ArrayAdapter's default view.
    super(context, 0);
  }

  public StoreItemAdapter(Context context, List<StoreItem> items) {
		super(context, 0, items);
	}

  class ViewHolder {
    @InjectView(R.id.image) ImageView image;
    @InjectView(R.id.title) TextView title;
    @InjectView(R.id.subtitle) TextView subtitle;
    @InjectView(R.id.price) TextView price;

    ViewHolder(View v) {
      ButterKnife.inject(this, v);
    }
  }

	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;
		if(v == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.row_store_item, parent, false);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		StoreItem item = getItem(position);

		// Activated state is set from the item's selection on every bind, including for recycled
		// rows.
		v.setActivated(item.isSelected());

    holder.title.setText(item.getPack().title());

    if (TextUtils.isEmpty(item.getPack().subtitle())) {
      holder.subtitle.setVisibility(View.GONE);
    } else {
      // Visibility is set in both branches because a recycled row may have had its subtitle
      // hidden, and GONE removes it from the layout entirely.
      holder.subtitle.setVisibility(View.VISIBLE);
      holder.subtitle.setText(item.getPack().subtitle());
    }

		if (item.isInstalled()) {
			holder.price.setText(R.string.installed);
			holder.price.setBackgroundResource(R.color.store_item_price_bg_installed);
		} else {
			// Each branch sets both the text and the background, so a recycled row never keeps the
			// other state's colour.
			holder.price.setText(item.getPrice());
			holder.price.setBackgroundResource(R.color.store_item_price_bg);
		}

		// The banner URI string is parsed on each bind, and the placeholder is shown until the
		// image has loaded.
		Picasso.with(getContext())
						.load(Uri.parse(item.getPack().bannerUri()))
						.placeholder(R.drawable.ph_banner)
						.into(holder.image);

		return v;
	}
}
