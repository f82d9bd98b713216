/*
 * Shows a user's recent Instagram posts in a list, optionally dropping posts that carry a given
 * tag, between a header and a footer row whose buttons both open the user's Instagram page.
 * onCreate reads the user id, access token, skip tag and username from the launching Intent and
 * builds the API client. Each onResume starts a fetch on the IO scheduler and delivers the result
 * on the main thread, and onPause cancels it. A result rebuilds the adapter and shows the list,
 * while a failure is logged and shows the error view; tapping a post row opens that post's link.
 */
package com.tornelix.common.inspiration.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelix.common.inspiration.R;
import com.tornelix.common.inspiration.service.InstagramApi;
import com.tornelix.common.inspiration.service.model.Image;
import com.tornelix.common.inspiration.service.model.ImageMedia;
import com.tornelix.common.inspiration.service.model.MediaList;
import com.tornelix.common.inspiration.view.SquaredColorDrawable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InspirationActivity extends Activity implements AdapterView.OnItemClickListener {

  private static final String TAG = InspirationActivity.class.getSimpleName();

  public static final String EXTRA_USER_ID = "user_id";
  public static final String EXTRA_ACCESS_TOKEN = "access_token";
  public static final String EXTRA_SKIP_TAG = "skip_tag";
  public static final String EXTRA_USERNAME = "username";

  private String userId;
  private String accessToken;
  private String skipTag;
  private String username;
  private InstagramApi api;
  /**
   * Starts as an empty subscription so that onPause can unsubscribe even before any load has
   * begun.
   */
  private Subscription subscription = Subscriptions.empty();

  private InspirationAdapter adapter;

  private ListView list;
  private ProgressBar loading;
  private TextView error;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_inspiration);

    // Any extra missing from the Intent reads as null here.
    userId = getIntent().getStringExtra(EXTRA_USER_ID);
    accessToken = getIntent().getStringExtra(EXTRA_ACCESS_TOKEN);
    skipTag = getIntent().getStringExtra(EXTRA_SKIP_TAG);
    username = getIntent().getStringExtra(EXTRA_USERNAME);
    api = new InstagramApi.Builder().accessToken(accessToken).build();

    list = (ListView) findViewById(android.R.id.list);
    // The ProgressBar is looked up under the platform's empty id, next to the list's platform list
    // id.
    loading = (ProgressBar) findViewById(android.R.id.empty);
    error = (TextView) findViewById(R.id.error);

    list.setOnItemClickListener(this);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with Calligraphy so that views inflated by this activity go through
    // its font handling.
    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Because loading starts here, every return to the activity fetches again and rebuilds the
    // list.
    loadImages();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancelling drops a pending result, so no callback updates the views while the activity is
    // paused; onResume starts a fresh request.
    subscription.unsubscribe();
  }

  /**
   * Each of these three helpers leaves exactly one of the loading, list and error views visible.
   */
  private void setLoadingVisible() {
    loading.setVisibility(View.VISIBLE);
    list.setVisibility(View.GONE);
    error.setVisibility(View.GONE);
  }

  private void setListVisible() {
    list.setVisibility(View.VISIBLE);
    loading.setVisibility(View.GONE);
    error.setVisibility(View.GONE);
  }

  private void setErrorVisible() {
    error.setVisibility(View.VISIBLE);
    list.setVisibility(View.GONE);
    loading.setVisibility(View.GONE);
  }

  private View createHeaderView() {
    // Inflated against the list for its layout params but not attached; addHeaderView attaches it
    // later.
    View v = getLayoutInflater().inflate(R.layout.row_inspiration_follow, list, false);
    Button button = (Button) v.findViewById(R.id.button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://instagram.com/_u/" + username));
        startActivity(intent);
      }
    });
    return v;
  }

  /**
   * Same as the header except for its layout; its button opens the same profile page.
   */
  private View createFooterView() {
    View v = getLayoutInflater().inflate(R.layout.row_inspiration_more, list, false);
    Button button = (Button) v.findViewById(R.id.button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://instagram.com/_u/" + username));
        startActivity(intent);
      }
    });
    return v;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // list positions include the header rows, the adapter's do not
    position = position - list.getHeaderViewsCount();
    // the header and footer rows are no posts; their buttons act on their own
    if (position < 0 || position >= adapter.getCount()) {
      return;
    }
    // Example: with one header row, tapping list position 3 opens adapter item 2.
    ImageMedia image = adapter.getItem(position);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(image.getLink()));
    startActivity(intent);
  }

  private void loadImages() {
    setLoadingVisible();
    // The field is replaced by the newest request, so onPause always cancels the latest one.
    subscription = api
        .getUsersMediaRecent(userId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<MediaList>() {
          @Override
          public void call(MediaList mediaList) {
            onImagesLoaded(mediaList);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            onError(throwable);
          }
        });
  }

  private void onImagesLoaded(MediaList mediaList) {
    List<ImageMedia> images = new ArrayList<>();
    // An empty or null skip tag keeps every post. Otherwise a post is dropped when its tag list
    // holds an exact match, e.g. tags ["sea", "ad"] with skip tag "ad".
    if (!TextUtils.isEmpty(skipTag)) {
      for (ImageMedia media : mediaList.getData()) {
        if (!media.getTags().contains(skipTag)) {
          images.add(media);
        }
      }
    } else {
      images.addAll(mediaList.getData());
    }

    // Detaches the previous result's adapter so the list is rebuilt only from the new data.
    if (adapter != null) {
      list.setAdapter(null);
      adapter = null;
    }

    // The count checks keep repeated loads on each resume from stacking extra header and footer
    // rows; both are added before setAdapter, which older Android releases require.
    if (list.getHeaderViewsCount() == 0) {
      list.addHeaderView(createHeaderView());
    }

    if (list.getFooterViewsCount() == 0) {
      list.addFooterView(createFooterView());
    }

    adapter = new InspirationAdapter(this, images);
    list.setAdapter(adapter);
    setListVisible();
  }

  private void onError(Throwable throwable) {
    // The list stays hidden until the next onResume retries the load.
    Log.e(TAG, "Failed to load feed: " + throwable.getMessage(), throwable);
    setErrorVisible();
  }

  /**
   * Builds each row from the post's first caption line and its standard-resolution image, reusing
   * recycled rows through a ViewHolder.
   */
  static class InspirationAdapter extends ArrayAdapter<ImageMedia> {

    private LayoutInflater mLayoutInflater;

    public InspirationAdapter(Context context, List<ImageMedia> objects) {
      super(context, 0, objects);
      mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      ViewHolder holder;
      // A null convertView means a new row whose views are looked up once; a recycled row returns
      // them from its tag.
      if (v == null) {
        v = mLayoutInflater.inflate(R.layout.row_inspiration, parent, false);
        holder = new ViewHolder();
        holder.image = (ImageView) v.findViewById(R.id.image);
        holder.text = (TextView) v.findViewById(R.id.text);
        v.setTag(holder);
      } else {
        holder = (ViewHolder) v.getTag();
      }

      ImageMedia image = getItem(position);
      // A missing caption shows as empty text, and only the first line is kept: "Sunset\nat the
      // beach" shows "Sunset". A caption starting with a newline has index 0 and is kept whole.
      String caption = image.getCaption() != null ? image.getCaption().getText() : "";
      int newLine = caption.indexOf('\n');
      if (newLine > 0) {
        caption = caption.substring(0, newLine);
      }
      holder.text.setText(caption);

      Image standardImage = image.getImages().getStandardResolution();
      // Picasso cancels any earlier load into the same recycled ImageView, so a reused row won't
      // end up with the previous post's image.
      Picasso.with(getContext())
          .load(standardImage.getUrl())
          .placeholder(new SquaredColorDrawable(0x333333, standardImage.getWidth(),
              standardImage.getHeight()))
          .into(holder.image);

      return v;
    }

    /**
     * Caches a row's image and text views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {

      ImageView image;
      TextView text;
    }
  }
}
