/*
 * Checks that two entry points open WebActivity on the expected page: the customer service row of
 * the My tab and the rule button of the points screen. The loaded URL is read from the WebView's
 * Robolectric shadow.
 */
package com.valbeno.activity;

import android.webkit.WebView;

import com.valbeno.R;
import com.valbeno.ReadingTest;
import com.valbeno.fragment.MyFragment;
import com.valbeno.fragment.PointsFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends ReadingTest {

    private static String loadedUrl(WebActivity web) {
        // Robolectric's shadow records the last URL given to the WebView, so the assertion needs
        // no page fetch.
        return shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void customerServicePageOpensFromTheMyTab() {
        // No sign-in here; the service row is expected without an account.
        MainActivity main = mainScreenOn(R.id.my_button);
        MyFragment my = fragment(main, MyFragment.class, 0);
        waitFor(() -> rowWith(my, "客服") >= 0);
        clickRow(my, rowWith(my, "客服"));
        WebActivity web = openNext(main, WebActivity.class);
        assertEquals("http://www.shop.example//mart.php?id=70&share=0", loadedUrl(web));
        // The title shown must be the bs_service string resource.
        assertEquals(main.getString(R.string.bs_service), web.mTitleText.getText().toString());
    }

    @Test
    public void pointsRulePageOpensFromThePointsScreen() {
        login("demo", "demo123");
        PointsActivity points = open(PointsActivity.class, null);
        fragment(points, PointsFragment.class, 0).getView().findViewById(R.id.rule_button).performClick();
        WebActivity web = openNext(points, WebActivity.class);
        assertEquals("http://www.points-shop.example//mart.php?id=671&share=0", loadedUrl(web));
    }
}
