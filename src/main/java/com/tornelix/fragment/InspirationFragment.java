/*
 * Fetches a user's recent media page by page through InstagramApi and shows each post as an image
 * with the first line of its caption, below a header row that opens a follow link.
 * onActivityCreated prepares the list, adds the header, builds the API client and asks for the
 * first page. mMediaListCallback then stores the next-page cursor, drops posts carrying SKIP_TAG,
 * and either creates the adapter or appends to it. The scroll listener asks for the next page near
 * the end of the list, and mLoading together with mNextMaxId keeps paging to one request at a
 * time. Tapping a row opens that post's link.
 */
package com.tornelix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.tornelix.fragment.service.InstagramApi;
import com.tornelix.common.inspiration.service.model.Image;
import com.tornelix.common.inspiration.service.model.ImageMedia;
import com.tornelix.common.inspiration.service.model.MediaList;
import com.tornelix.common.inspiration.view.SquaredColorDrawable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a paged list of recent Instagram posts as inspiration.
 */
public class InspirationFragment extends TrackedListFragment {

    private static final String TAG = "InspirationFragment";

    private static final String USER_ID = "677849068";
    private static final String ACCESS_TOKEN = "INSTAGRAM_ACCESS_TOKEN";

    /**
     * Posts whose tag list contains exactly this string are left out of the list.
     */
    private static final String SKIP_TAG = "fragmentpromo";

    /**
     * Null until the first page arrives; the callback creates it then and only appends to it
     * afterwards, and onListItemClick reads items from it.
     */
    private InspirationAdapter mAdapter;

    private InstagramApi mApi;

    /**
     * Cursor for the next page, taken from the last response's pagination; null once the last
     * page is loaded. Empty or null makes loadImages fetch the first page.
     */
    private String mNextMaxId;
    /**
     * Set by loadImages before each request and cleared once a page is shown, so the scroll
     * listener, which fires on every scroll step, starts no second request meanwhile.
     */
    private boolean mLoading;

    /**
     * Pages that arrive while the fragment is added are shown, even while it is paused; failures
     * that arrive after it stops being resumed are ignored. So no adapter or dialog is touched on
     * a detached fragment.
     */
    private Callback<MediaList> mMediaListCallback = new Callback<MediaList>() {
        @Override
        public void success(MediaList mediaList, Response response) {
            if (isAdded()) {
                // The cursor is taken before filtering, so a page whose posts are all skipped
                // still moves paging forward.
                mNextMaxId = mediaList.getPagination().getNextMaxId();

                // Collections2.filter returns a filtered view, not a List; copying it into an
                // ArrayList gives the adapter a list of its own that later addAll calls can grow.
                List<ImageMedia> filtered = new ArrayList<>(Collections2.filter(mediaList.getData(), new Predicate<ImageMedia>() {
                    @Override
                    public boolean apply(ImageMedia input) {
                        return !input.getTags().contains(SKIP_TAG);
                    }
                }));

                // The first page builds and sets the adapter; later pages are appended, which
                // keeps the rows already on screen.
                if (mAdapter == null) {
                    mAdapter = new InspirationAdapter(getActivity(), filtered);
                    setListAdapter(mAdapter);
                } else {
                    mAdapter.addAll(filtered);
                }

                mLoading = false;
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (isResumed()) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(R.string.loading_inspiration_error)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes this screen by popping the back stack entry that opened
                                // it.
                                getActivity().getFragmentManager().popBackStack();
                            }
                        })
                        .create()
                        .show();
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads more once the first visible row passes three quarters of the list; with 40
            // rows that is any first row above 30. The count includes the header row. After the
            // last page there is no cursor and nothing more to load.
            if (!mLoading && mNextMaxId != null && firstVisibleItem > (int) (totalItemCount * 0.75)) {
                // Each call asks for the page after the last one received, using the stored
                // cursor.
                loadImages(mNextMaxId);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setDividerHeight(0);
        getListView().setDrawSelectorOnTop(true);
        getListView().setOnScrollListener(mOnScrollListener);

        // The header is added before any adapter is set, which ListView requires on older platform
        // versions; it takes position 0 and is counted by getHeaderViewsCount.
        getListView().addHeaderView(createHeaderView());

        // The client must exist before loadImages runs, because loadImages uses it directly.
        mApi = new InstagramApi.Builder()
                .accessToken(ACCESS_TOKEN)
                .build();

        // A null cursor selects the newest page.
        loadImages(null);
    }

    private View createHeaderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.row_inspiration_follow, getListView(), false);
        Button button = (Button) v.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap is logged as an analytics event before the follow link is opened.
                Tracker t = FragmentApp.getInstance().getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Inspiration")
                        .setAction("button_press")
                        .setLabel("follow_us")
                        .build());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/exampleapp"));
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // With one header, a tap at position 1 maps to item 0 of the adapter.
        int index = position - l.getHeaderViewsCount();
        // The header row has no image behind it
        if (index < 0) {
            return;
        }
        ImageMedia image = mAdapter.getItem(index);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(image.getLink()));
        startActivity(intent);
    }

    private void loadImages(String maxId) {
        mLoading = true;
        // TextUtils.isEmpty treats null and the empty string alike, so either one fetches the
        // first page.
        if (TextUtils.isEmpty(maxId)) {
            mApi.getUsersMediaRecent(USER_ID, mMediaListCallback);
        } else {
            mApi.getUsersMediaRecent(USER_ID, maxId, mMediaListCallback);
        }
    }

    static class InspirationAdapter extends ArrayAdapter<ImageMedia> {

        private static final int ITEM_TYPE_NORMAL = 0;
        private static final int ITEM_TYPE_LOADING = 1;

        private LayoutInflater mLayoutInflater;

        /**
         * getView is overridden and inflates its own layout, so the resource id 0 passed to
         * ArrayAdapter is not used for rows.
         */
        public InspirationAdapter(Context context, List<ImageMedia> objects) {
            super(context, 0, objects);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // A recycled row already carries its ViewHolder in its tag, so the views are looked up
            // only when a row is first inflated.
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.row_inspiration, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            ImageMedia image = getItem(position);
            // A post without a caption shows an empty line.
            String caption = image.getCaption() == null ? "" : image.getCaption().getText();

            // Only the text before the first newline is shown, so "Sunset\n#beach" becomes
            // "Sunset". A newline at index 0 fails the > 0 test, and such a caption is kept whole.
            int newLine = caption.indexOf('\n');
            if (newLine > 0) {
                caption = caption.substring(0, newLine);
            }
            holder.text.setText(caption);

            // The placeholder is a colour drawable given the image's width and height, shown until
            // Picasso has loaded the standard-resolution image into the row.
            Image resolution = image.getImages().getStandardResolution();
            int placeholderColor = getContext().getResources().getColor(R.color.inspiration_placeholder);

            Picasso.with(getContext())
                    .load(resolution.getUrl())
                    .placeholder(new SquaredColorDrawable(
                            placeholderColor,
                            resolution.getWidth(),
                            resolution.getHeight()))
                    .into(holder.image);

            return v;
        }

        static class ViewHolder {
            @InjectView(R.id.image) ImageView image;
            @InjectView(R.id.text) TextView text;

            /**
             * Fills image and text from the row view through the generated injector, which fails
             * if either id is missing from the layout.
             */
            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
