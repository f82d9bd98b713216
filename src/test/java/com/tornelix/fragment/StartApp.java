package com.tornelix.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelix.fragment.activities.DashboardActivity;
import com.tornelix.stubs.server.InstagramServer;
import com.tornelix.stubs.server.SourceServer;
import com.tornelix.stubs.server.StoreServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do here: the stand-in servers, then the launcher intent through
 * FragmentApp and DashboardActivity under Robolectric; prints what the home screen shows. Kept out
 * of the normal test run; the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test public void start() throws Exception {
    new InstagramServer(new File("stubs/data/instagram"), 20).start();
    SourceServer.start();
    new StoreServer(new File("stubs/data/store")).start(true);
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("com.tornelix.fragment", DashboardActivity.class.getName());
    DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class, launcher).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("== " + home.getApplication().getClass().getSimpleName() + " started "
        + home.getClass().getSimpleName() + "; the screen shows:");
    print(home.getWindow().getDecorView());
  }

  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println((view.isClickable() ? "button: " : "text: ") + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
