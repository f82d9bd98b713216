/*
 * Acts as the app's home screen. It leads the user through choosing, cropping and editing a photo,
 * and offers help, inspiration and a one-time Instagram follow prompt. Incoming share or view
 * intents jump directly into cropping, or into editing when the source extra marks them as coming
 * from this app. A chosen photo moves through two activity results: choose, then crop, then the
 * editor.
 */
package com.tornelix.fragment.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.common.inspiration.activities.InspirationActivity;
import com.tornelix.common.util.AppRater;
import com.tornelix.fragment.Constants;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;
import com.tornelix.imagechooser.ImageChooserActivity;

public class DashboardActivity extends BaseActivity {
  /**
   * An intent extra naming the sender. Only the value "com.tornelix.fragment" skips the crop step.
   */
  public static final String EXTRA_SOURCE = "source";

  /**
   * These request codes route results in onActivityResult. CHOOSE results lead to cropping and
   * CROP results lead to the editor.
   */
  private static final int REQUEST_CHOOSE_PHOTO = 1;
  private static final int REQUEST_CROP_PHOTO = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dashboard);
    ButterKnife.inject(this);

    AppRater.trackAppLaunch(this);

    // This only runs on a fresh launch, so a recreated activity does not start the crop or editor
    // a second time.
    if (savedInstanceState == null) {
      if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
        // A share intent carries its image in EXTRA_STREAM. If that is absent, the intent's data
        // URI is used, for example for a VIEW intent. If neither is present, nothing is launched.
        Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri == null) {
          imageUri = getIntent().getData();
        }

        if (imageUri != null) {
          String source = getIntent().getStringExtra(EXTRA_SOURCE);
          if (!TextUtils.isEmpty(source)
              && "com.tornelix.fragment".equals(source)) {
            loadImage(imageUri);
          } else {
            cropImage(imageUri);
          }
        }

      } else {
        // The prompt is marked "don't show again" before the dialog opens, so dismissing it does
        // not bring it back.
        if (AppRater.shouldPrompt(this, "follow", 8, 0)) {
          AppRater.dontShowAgain(this, "follow");
          displayInstagramFollowDialog();
        }
        // A launcher tap that lands on top of an existing task finishes this extra copy, so the
        // user returns to the task already running.
        if (!isTaskRoot()
            && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
          finish();
        }
      }
    }
  }

  /**
   * Both buttons record an "instagram_prompt" event, tagged "cancelled" or "clicked". Only the
   * positive button opens the Instagram profile with ACTION_VIEW.
   */
  private void displayInstagramFollowDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.follow_fragment);
    builder.setMessage(R.string.follow_fragment_message);
    builder.setNegativeButton(R.string.rate_no_thanks,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Tracker t = FragmentApp.getInstance().getTracker();
            t.send(new HitBuilders.EventBuilder("instagram_prompt",
                "cancelled").build());
            dialog.dismiss();
          }
        });
    builder.setPositiveButton(R.string.sure,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Tracker t = FragmentApp.getInstance().getTracker();
            t.send(new HitBuilders.EventBuilder("instagram_prompt",
                "clicked").build());
            dialog.dismiss();

            Intent i = new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://instagram.com/_u/exampleapp"));
            startActivity(i);
          }
        });
    builder.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CHOOSE_PHOTO:
        if (resultCode == RESULT_OK) {
          // The URI of the picked image goes straight on to cropping.
          cropImage(data.getData());
        }
        break;
      case REQUEST_CROP_PHOTO:
        if (resultCode == RESULT_OK) {
          loadImage(data.getData());
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }  @OnClick(R.id.info)

  protected void onInfoClicked() {
    // Opens the help screen without expecting a result.
    Intent i = new Intent(this, HelpActivity.class);
    startActivity(i);
  }  @OnClick(R.id.photo)

  protected void onPhotoClicked() {
    // Its result comes back as REQUEST_CHOOSE_PHOTO and is then passed to cropImage.
    Intent i = new Intent(this, ImageChooserActivity.class);
    startActivityForResult(i, REQUEST_CHOOSE_PHOTO);
  }  @OnClick(R.id.inspiration)

  protected void onInspirationClicked() {
    Intent i = new Intent(this, InspirationActivity.class);
    // Passes the account values from Constants under the keys the inspiration screen reads.
    i.putExtra("access_token", Constants.INSP_ACCESS_TOKEN);
    i.putExtra("user_id", Constants.INSP_USER_ID);
    i.putExtra("username", Constants.INSP_USERNAME);
    i.putExtra("skip_tag", Constants.INSP_SKIP_TAG);
    startActivity(i);
  }

  /**
   * The cropped image comes back under REQUEST_CROP_PHOTO and is then opened in the editor through
   * loadImage.
   */
  private void cropImage(Uri imageUri) {
    Intent i = new Intent(this, ImageCropActivity.class);
    i.putExtra("image_uri", imageUri);
    startActivityForResult(i, REQUEST_CROP_PHOTO);
  }

  /**
   * Starts the editor with the image under the key "image_uri" and expects no result.
   */
  private void loadImage(Uri imageUri) {
    Intent i = new Intent(this, EditActivity.class);
    i.putExtra("image_uri", imageUri);
    startActivity(i);
  }
}
