/*
 * Robolectric tests of MainActivity, with stored settings of a quit 36 hours ago, 20 a day and a
 * pack cost of 5. They cover the toolbar, its menu and the three named tabs, and the share
 * intent's text and image. They check that ads load only while the Purchases paid flag is off and
 * that the remove-ads item thanks the user only once paid. They also cover the refresh of the
 * success tab when the settings screen returns, and back moving the task to the background. The
 * paid flag is reset before and after each test, so no test starts with another's state.
 */
package com.zennomex.trimax.goodbyesmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.revenuecat.purchases.Purchases;
import com.zennomex.trimax.goodbyesmoking.core.MainActivity;
import com.zennomex.trimax.goodbyesmoking.core.Time;
import com.zennomex.trimax.goodbyesmoking.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Purchases.setPaid(false);
        // These settings give 36 h / 24 × 20 = 30 cigarettes and 1.5 packs × 5 = 7.5 in money.
        // They also give 150 minutes of life won, that is 5 minutes per cigarette, which the share
        // test reads as 2 hours and 30 minutes.
        TestSupport.save(System.currentTimeMillis() - 36 * Time.ONE_HOUR, 20, 5f, true);
    }

    @After
    public void tearDown() {
        Purchases.setPaid(false);
    }

    @Test
    public void mainScreenShowsToolbarMenuAndTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_noads));
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_settings));
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_share));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertNotNull(TestSupport.find(pager, PagerTabStrip.class));
        // Three pages in this order; index 2, the Success tab, is the one the notification tap
        // selects.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Summary", pager.getAdapter().getPageTitle(0));
        assertEquals("Health", pager.getAdapter().getPageTitle(1));
        assertEquals("Success", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void shareSendsTheFiguresAsTextAndImage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        clickMenu(activity, R.id.menu_item_share);

        // The share goes through a chooser whose EXTRA_INTENT is the actual ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // A PNG stream is attached besides the text.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Time without smoking: 1 day and 12 hours."));
        assertTrue(text, text.contains("Cigarettes not smoked: 30."));
        assertTrue(text, text.contains("Life won: 2 hours and 30 minutes."));
    }

    @Test
    public void adsLoadOnlyWhileProIsInactive() throws Exception {
        MainActivity withAds = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read through reflection; non-null means the banner and the interstitial were set up.
        assertNotNull(TestSupport.field(MainActivity.class, "mAdView").get(withAds));
        assertNotNull(TestSupport.field(MainActivity.class, "mInterstitialAd").get(withAds));
        // a tab change shows the interstitial
        ((ViewPager) withAds.findViewById(R.id.pager)).setCurrentItem(1);

        Purchases.setPaid(true);
        // With the flag on before creation, neither ad object is made.
        MainActivity pro = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(TestSupport.field(MainActivity.class, "mAdView").get(pro));
        assertNull(TestSupport.field(MainActivity.class, "mInterstitialAd").get(pro));
    }

    @Test
    public void removeAdsThanksOnlyWhenProBecomesActive() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(activity, R.id.menu_item_noads);
        // While not paid, the remove-ads item shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        Purchases.setPaid(true);
        clickMenu(activity, R.id.menu_item_noads);
        // After the flag turns on, the same item shows the thanks text.
        assertEquals(activity.getString(R.string.noadsok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsFromTheMenuRefreshTheSuccessTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
        // Lets the pager build the success tab's view so its list exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertSettingsRefreshTheSuccessTab(controller.get());

        // after recreation, the success tab that the pager restored is the one refreshed
        TestSupport.save(System.currentTimeMillis() - 36 * Time.ONE_HOUR, 20, 5f, true);
        // The helper left a 3-hour quit stored, so the 36-hour save above makes reachedBefore
        // large again before the second check.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSettingsRefreshTheSuccessTab(controller.get());
    }

    private static void assertSettingsRefreshTheSuccessTab(MainActivity activity) {
        ListView successList = activity.findViewById(R.id.success_list);
        // Milestones reached under the quit moment stored now.
        int reachedBefore = successList.getAdapter().getCount();

        clickMenu(activity, R.id.menu_item_settings);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The quit is moved to 3 hours ago before the result arrives, so fewer milestones are
        // reached and a refresh must shrink the list.
        TestSupport.save(System.currentTimeMillis() - 3 * Time.ONE_HOUR, 20, 5f, true);
        // Delivers RESULT_OK from the settings screen, which must make the shown success tab
        // rebuild.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        // Fewer rows than before proves the list on screen was rebuilt from the new quit moment.
        assertTrue(successList.getAdapter().getCount() < reachedBefore);
    }

    @Test
    public void backMovesTheTaskToTheBackground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.get().onBackPressed();

        // isTaskMovedToBack records a moveTaskToBack call made by back.
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
    }

    private static void clickMenu(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item's action as a tap would; idling the looper lets
        // the work it posts finish.
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
