/*
 * Shows one ImageView per URL in the list. Each page's view is created on demand, added to the
 * container and returned as that page's key. The view is removed again when the pager drops the
 * page.
 */
package com.tornelix.fragment.store;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages through a pack's preview images, one image per page, loaded from the given URLs.
 */
public class PackImageAdapter extends PagerAdapter {

  private final List<String> images;

  public PackImageAdapter(List<String> images) {
    // The list is kept as given. getCount reads its size on every call, so a change to the list
    // must be followed by notifyDataSetChanged.
    this.images = images;
  }

  @Override public int getCount() {
    return images.size();
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    // This matches because instantiateItem returns the view itself as the page key.
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    ImageView image = new ImageView(container.getContext());
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Picasso loads the image asynchronously, so the page shows an empty view until the image
    // arrives.
    Picasso.with(container.getContext()).load(images.get(position)).into(image);
    container.addView(image);
    return image;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
