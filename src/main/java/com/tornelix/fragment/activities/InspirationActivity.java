/*
 * Shows a paged feed of recent media for one Instagram user in a list below a follow header, one
 * row per item with its caption's first line and its standard-resolution image. onCreate builds
 * the API client and asks for the first page. The scroll listener asks for the next page near the
 * end of the list, and mMediaListCallback filters out promo-tagged items and fills or extends the
 * adapter. Results and errors that arrive while paused are held in the pending fields and replayed
 * by onResume. Tapping a row opens that item's link.
 */
package com.tornelix.fragment.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;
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

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InspirationActivity extends ListActivity {

    private static final String TAG = "InspirationFragment";

    private static final String ACCESS_TOKEN = "YOUR_INSTAGRAM_ACCESS_TOKEN";
    private static final String USER_ID = "677849068";
    private static final String SKIP_TAG = "fragmentpromo";

    private InspirationAdapter mAdapter;
    private InstagramApi mApi;
    private String mNextMaxId;
    /**
     * True from each request until a successful page arrives, which stops the scroll listener from
     * asking again meanwhile.
     */
    private boolean mLoading;
    /**
     * A page or an error that came while paused, handed to the callback again on resume.
     */
    private MediaList mPendingMediaList;
    private RetrofitError mPendingError;

    /**
     * Tracks onResume and onPause so callbacks do not update the list or show a dialog while
     * paused.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font that the Calligraphy wrapper from attachBaseContext applies to
        // inflated text.
        CalligraphyConfig.initDefault("fonts/helvetica_neue.otf", R.attr.fontpath);

        getListView().setDividerHeight(0);
        getListView().setDrawSelectorOnTop(true);
        getListView().setOnScrollListener(mOnScrollListener);

        // Added before any adapter is set, which happens later in the callback; older ListView
        // versions reject headers added after setAdapter.
        getListView().addHeaderView(createHeaderView());

        mApi = new InstagramApi.Builder()
                .accessToken(ACCESS_TOKEN)
                .build();

        loadImages(null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;

        // Replays go through the same callback now that isResumed is true, so a held page is added
        // to the list and a held error shows its dialog.
        if (mPendingMediaList != null) {
            mMediaListCallback.success(mPendingMediaList, null);
            mPendingMediaList = null;
        }
        if (mPendingError != null) {
            mMediaListCallback.failure(mPendingError);
            mPendingError = null;
        }
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    private View createHeaderView() {

        // Inflated with the list as parent so its layout params fit a list row, but not attached,
        // since addHeaderView adds it.
        View v = getLayoutInflater().inflate(R.layout.row_inspiration_follow, getListView(), false);

        Button button = (Button)v.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {

                // Logs the follow button press as an analytics event before opening the account
                // page.
                Tracker t = FragmentApp.getInstance().getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Inspiration")
                        .setAction("button_press")
                        .setLabel("follow_us")
                        .build());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/exampleaccount"));
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Positions count the header row, so with one header, position 3 is adapter item 2.
        int index = position - l.getHeaderViewsCount();
        // The header row has no image behind it
        if (index < 0) {
            return;
        }
        ImageMedia image = mAdapter.getItem(index);
        // The item's link is opened with ACTION_VIEW in whichever app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(image.getLink()));
        startActivity(intent);

    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
        }

        @Override
        public void onScroll(@NonNull AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Loads the next page once the first visible row passes three quarters of the total.
            // With 20 rows that is row 16 or later. mLoading blocks repeat requests while one is
            // pending; without a next max id the last page is already shown.
            if(!mLoading && mNextMaxId != null && firstVisibleItem > (int) (totalItemCount * 0.75)) {
                loadImages(mNextMaxId);
            }
        }
    };

    private Callback<MediaList> mMediaListCallback = new Callback<MediaList>() {

        @Override
        public void success(MediaList mediaList, Response response) {
            // Results that arrive while paused are kept until onResume.
            if(isResumed) {
                // A null next max id marks the last page and stops the scroll listener from
                // loading more.
                mNextMaxId = mediaList.getPagination().getNextMaxId();

                // The filtered view is copied into an ArrayList because ArrayAdapter keeps the
                // list it is given and addAll appends to it later.
                List<ImageMedia> filtered = new ArrayList<ImageMedia>(Collections2.filter(mediaList.getData(), new Predicate<ImageMedia>() {
                    @Override
                    public boolean apply(ImageMedia input) {
                        // Exclude any tagged 'fragmentpromo'
                        return !input.getTags().contains(SKIP_TAG);
                    }
                }));

                // The first page creates and sets the adapter; later pages are appended, and
                // ArrayAdapter refreshes the list on addAll.
                if (mAdapter == null) {
                    mAdapter = new InspirationAdapter(InspirationActivity.this, filtered);
                    setListAdapter(mAdapter);

                } else {
                    mAdapter.addAll(filtered);
                }

                // Cleared only on success; after a failure the screen closes instead of retrying.
                mLoading = false;
            } else {
                // Only the latest page is held; a newer one replaces it.
                mPendingMediaList = mediaList;
            }

        }

        @Override
        public void failure(RetrofitError error) {

            // Errors are only shown while resumed, those that arrive while paused on resume;
            // dismissing the dialog closes the whole screen.
            if(isResumed) {
                new AlertDialog.Builder(InspirationActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.loading_inspiration_error)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            } else {
                mPendingError = error;
            }
        }

    };

    private void loadImages(String maxId) {
        mLoading = true;

        // An empty or null id selects the call without a max id: the first page.
        if(TextUtils.isEmpty(maxId)) {
            mApi.getUsersMediaRecent(USER_ID, mMediaListCallback);
        } else {
            mApi.getUsersMediaRecent(USER_ID, maxId, mMediaListCallback);
        }
    }

    static class InspirationAdapter extends ArrayAdapter<ImageMedia> {

        private LayoutInflater mLayoutInflater;
        
        public InspirationAdapter(Context context, List<ImageMedia> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the default.
            super(context, 0, objects);
            
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // New rows inflate a layout and store a ViewHolder in the tag; recycled rows reuse
            // their holder so views are not looked up again.
            if(v == null) {
                v = mLayoutInflater.inflate(R.layout.row_inspiration, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            ImageMedia image = getItem(position);

            String caption = image.getCaption() == null ? "" : image.getCaption().getText();
            int newLine = caption.indexOf('\n');

            // Only the first line is shown, for example "Sunset\nat the beach" becomes "Sunset"; a
            // caption that starts with a newline, at index 0, is kept whole.
            if(newLine > 0) {
                caption = caption.substring(0, newLine);
            }

            holder.text.setText(caption);

            Image standardImage = image.getImages().getStandardResolution();
            int placeholderColor = getContext().getResources().getColor(R.color.inspiration_placeholder);
            // The placeholder is built from the image's width and height and is shown until the
            // standard-resolution image loads into the row.
            Picasso.with(getContext()).load(standardImage.getUrl())
                    .placeholder(new SquaredColorDrawable(placeholderColor, standardImage.getWidth(), standardImage.getHeight()))
                    .into(holder.image);

            return v;
        }

        static class ViewHolder {
            @InjectView(R.id.image)
            ImageView image;

            @InjectView(R.id.text)
            TextView text;

            public ViewHolder(View view) {
                // Fills image and text through the generated ViewInjector.
                ButterKnife.inject(this, view);
            }
        }
    }


}
