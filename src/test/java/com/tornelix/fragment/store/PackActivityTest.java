/*
 * Checks that PackActivity shows the pack passed in its intent extra, and that tapping buy while
 * no billing service can be bound logs the failure and leaves the screen open. Each test works on
 * a freshly set-up activity from the field initializer. idle() lets the main looper run work that
 * is posted to it while the test waits.
 */
package com.tornelix.fragment.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelix.fragment.R;
import com.tornelix.fragment.model.Pack;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.solovyev.android.checkout.BillingException;
import org.solovyev.android.checkout.ResponseCodes;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {

  /**
   * JUnit builds a new test instance for each test method, so every test gets its own activity,
   * already taken through setup(), for a pack with two image URIs.
   */
  private final PackActivity activity = Robolectric.buildActivity(PackActivity.class,
      new Intent(RuntimeEnvironment.getApplication(), PackActivity.class).putExtra(
          PackActivity.EXTRA_PACK, Pack.builder().identifier("crystal").title("Crystal")
              .subtitle("Twelve glass shapes").description("Clear, refracting models.")
              .images(Arrays.asList(image("post1.jpg"), image("post2.jpg"))).build()))
      .setup().get();

  /**
   * Gives a file: URI for a test image under the working directory; for example, post1.jpg becomes
   * a URI ending in /images/post1.jpg.
   */
  private static String image(String name) {
    return new File("stubs/data/instagram/images", name).toURI().toString();
  }

  /**
   * Sleeps 20 ms before each idle so results posted to the main looper from elsewhere have time to
   * arrive; 50 rounds take at least a second.
   */
  private static void idle(int times) throws InterruptedException {
    for (int n = 0; n < times; n++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void showsThePackItsImagesAndABuyButton() throws Exception {
    ViewPager images = (ViewPager) activity.findViewById(R.id.images);
    idle(50);

    assertEquals("Crystal", text(R.id.title));
    assertEquals("Twelve glass shapes", text(R.id.subtitle));
    assertEquals("Clear, refracting models.", text(R.id.description));
    assertEquals(2, images.getAdapter().getCount());
    // Passes only if the first page's image finished loading during the idling above; the cast
    // assumes each page view of the pager is an ImageView.
    assertNotNull(((ImageView) images.getChildAt(0)).getDrawable());
    assertEquals("Buy", text(R.id.purchase));
  }

  @Test
  public void buyingReportsThatBillingIsUnavailable() throws Exception {
    activity.findViewById(R.id.purchase).performClick();
    idle(50);

    // Google Play's billing service is not there to bind to
    ShadowLog.LogItem failure = ShadowLog.getLogsForTag("PackActivity").get(0);
    // The first log line under the activity's tag must be this message, and its throwable must be
    // a BillingException whose response code says the service is not connected.
    assertEquals("Failed to purchase item.", failure.msg);
    assertEquals(ResponseCodes.SERVICE_NOT_CONNECTED,
        ((BillingException) failure.throwable).getResponse());
    // A refused purchase must not close the screen.
    assertFalse(activity.isFinishing());
  }
}
