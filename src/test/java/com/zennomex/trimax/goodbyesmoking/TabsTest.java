/*
 * Robolectric tests of the three tabs of MainActivity, each against settings saved at a chosen
 * quit moment. They cover the summary figures, the health rings and their countdown dialog,
 * sharing a reached milestone, and a dialog coming back after recreation. They also check the
 * success list's order and its refreshes. Each test saves through TestSupport before building the
 * activity, then switches the pager to the tab. It settles the main looper so that views and
 * posted work are in place before anything is read.
 */
package com.zennomex.trimax.goodbyesmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.core.MainActivity;
import com.zennomex.trimax.goodbyesmoking.core.Time;
import com.zennomex.trimax.goodbyesmoking.health.HealthCountDownDialog;
import com.zennomex.trimax.goodbyesmoking.settings.AlarmScheduler.Notif;
import com.zennomex.trimax.goodbyesmoking.success.SuccessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void summaryShowsTheFiguresForTheQuitMoment() {
        long quit = System.currentTimeMillis() - 36 * Time.ONE_HOUR;
        TestSupport.save(quit, 20, 5f, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets the summary's first posted update run.
        TestSupport.settle();

        assertEquals(Time.getQuitDateFormatted(), text(activity, R.id.txt_quit_date));
        assertEquals("1 day and 12 hours", text(activity, R.id.txt_time_not_smoked));
        assertEquals("30", text(activity, R.id.txt_cigs_not_smoked));
        // Compared through the default locale's currency format: 30 cigarettes are 1.5 packs of 20
        // at 5, that is 7.5.
        assertEquals(NumberFormat.getCurrencyInstance(Locale.getDefault()).format(7.5), text(activity, R.id.txt_money_saved));
        // 150 minutes of life for 30 cigarettes.
        assertEquals("2 hours and 30 minutes", text(activity, R.id.txt_life_saved));
    }

    @Test
    public void healthRingsShowThePercentReached() {
        // Quit 10 minutes ago, so the first milestone, twenty minutes, is halfway reached.
        TestSupport.save(System.currentTimeMillis() - 10 * Time.ONE_MINUTE, 20, 5f, true);
        ListView list = openHealth(Robolectric.buildActivity(MainActivity.class).setup().get());

        // Fifteen health milestones are listed.
        assertEquals(15, list.getAdapter().getCount());
        // 10 of 20 minutes is 50 percent.
        assertEquals(50, ring(list.getChildAt(0)).getProgress(), 0);
        // Row 1 is the eight-hour milestone: 10 of 480 minutes is about 2.08 percent, shown as 2.
        assertEquals(2, ring(list.getChildAt(1)).getProgress(), 0);

        // a row whose list is gone stops ticking
        DonutProgress gone = ring(list.getChildAt(0));
        ((ViewGroup) list.getParent()).removeView(list);
        // Fifteen minutes would make the first ring 75. The row is detached, so it must still read
        // 50 after the ticks below.
        TestSupport.save(System.currentTimeMillis() - 15 * Time.ONE_MINUTE, 20, 5f, true);
        // Two seconds of looper time lets any per-second ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(50, gone.getProgress(), 0);
    }

    @Test
    public void countdownShowsTheTimeLeft() {
        // 10 minutes and 30 seconds are left
        TestSupport.save(System.currentTimeMillis() - 9 * Time.ONE_MINUTE - 30000, 20, 5f, true);
        // 9 minutes 30 seconds of 20 have passed, which is 47.5 percent and a little more as the
        // clock runs; the ring shows 47.
        ListView list = openHealth(Robolectric.buildActivity(MainActivity.class).setup().get());

        HealthCountDownDialog dialog = tap(list, 0);

        assertEquals(list.getContext().getString(R.string.twenty_minutes), dialogText(dialog, R.id.desc));
        // The minutes field shows 10 of the 10 minutes 30 seconds left.
        assertEquals("10", dialogText(dialog, R.id.minute_field));
        // With under an hour left, the container holding the hours field is hidden.
        assertEquals(View.GONE, ((View) dialog.findViewById(R.id.hour_field).getParent()).getVisibility());
        // Sharing is not offered while the milestone is still ahead.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_share).getVisibility());
        assertEquals(47, ((DonutProgress) dialog.findViewById(R.id.progress)).getProgress(), 0);
    }

    @Test
    public void countdownCountsYearsOf360DaysAndLabelsByTheNumberShown() {
        // Taking row 11 as five years of 360 days, as the test name has it, 1800 − 355 leaves 1445
        // days. That is 4 years and 5 days, so years read 4 and months 0.
        TestSupport.save(System.currentTimeMillis() - 355 * Time.ONE_DAY, 20, 5f, true);
        ListView list = openHealth(Robolectric.buildActivity(MainActivity.class).setup().get());
        HealthCountDownDialog fiveYears = tap(list, 11);
        assertEquals("4", dialogText(fiveYears, R.id.year_field));
        assertEquals("0", dialogText(fiveYears, R.id.month_field));
        // Dismissed so that the next tap's dialog is the latest one read.
        fiveYears.dismiss();

        // two days less 90,061 s and a little more: 1 day, 1 hour, 1 minute and 1 second are left
        TestSupport.save(System.currentTimeMillis() - (2 * Time.ONE_DAY - 90061900L), 20, 5f, true);
        // The same list is tapped again after the new save.
        HealthCountDownDialog twoDays = tap(list, 3);
        for (String unit : new String[]{"day", "hour", "minute", "second"}) {
            // Field and label ids are looked up by name, such as day_field and day_label.
            int field = list.getResources().getIdentifier(unit + "_field", "id", list.getContext().getPackageName());
            int label = list.getResources().getIdentifier(unit + "_label", "id", list.getContext().getPackageName());
            assertEquals("1", dialogText(twoDays, field));
            // A count of 1 must get the singular unit as its label.
            assertEquals(unit, dialogText(twoDays, label));
        }
    }

    @Test
    public void reachedMilestoneIsSharedFromItsCountdown() {
        // Two days after the quit, the twenty-minute milestone in row 0 is reached.
        TestSupport.save(System.currentTimeMillis() - 2 * Time.ONE_DAY, 20, 5f, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HealthCountDownDialog dialog = tap(openHealth(activity), 0);

        // A reached milestone hides the countdown fields and shows the share button instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.count_down_field_container).getVisibility());
        View share = dialog.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();

        // The chooser's inner send intent must carry the milestone's description.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.twenty_minutes)));
    }

    @Test
    public void openCountdownIsOpenAgainAfterRecreation() {
        TestSupport.save(System.currentTimeMillis() - 10 * Time.ONE_MINUTE, 20, 5f, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Row 1, the eight-hour milestone, is left open across recreation.
        HealthCountDownDialog before = tap(openHealth(controller.get()), 1);

        controller.recreate();
        TestSupport.settle();

        // After recreation the latest dialog must be a new instance, shown, for the same
        // milestone.
        HealthCountDownDialog after = (HealthCountDownDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertTrue(after.isShowing());
        assertEquals(controller.get().getString(R.string.eight_hours), dialogText(after, R.id.desc));
    }

    @Test
    public void successListsReachedMilestonesAndRefreshes() {
        long now = System.currentTimeMillis();
        // Quit exactly 3 days before now, so the three-day milestone falls on now itself.
        TestSupport.save(now - 3 * Time.ONE_DAY, 20, 5f, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.settle();
        ListView list = activity.findViewById(R.id.success_list);

        int reached = list.getAdapter().getCount();
        Notif latest = (Notif) list.getAdapter().getItem(0);
        // The top row is the three-day milestone at the very millisecond now, so the reached list
        // includes a milestone due at the current time.
        assertEquals(now, latest.time);
        assertEquals("You have not smoked for 3 days.", latest.message);
        // Each following row is strictly earlier, so the list runs latest first with no equal
        // times.
        for (int i = 1; i < reached; i++) {
            assertTrue(((Notif) list.getAdapter().getItem(i)).time < ((Notif) list.getAdapter().getItem(i - 1)).time);
        }
        View row = list.getChildAt(0);
        // The date column shows Notif.toString.
        assertEquals(latest.toString(), ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(latest.message, ((TextView) row.findViewById(R.id.message)).getText().toString());

        TestSupport.save(now - Time.ONE_DAY, 20, 5f, true);
        // With the quit one day back, a direct settingsChanged call must drop the milestones
        // beyond one day.
        successFragment(activity).settingsChanged();
        assertTrue(list.getAdapter().getCount() < reached);

        TestSupport.save(now - 3 * Time.ONE_DAY, 20, 5f, true);
        // sent as the alarm receiver sends it, after its notification
        activity.sendBroadcast(new Intent(Constants.INTENT_ACTION_SUCCESS_NOTIF_FIRED));
        // settle lets the registered receiver handle the broadcast, bringing the list back to the
        // three-day count.
        TestSupport.settle();
        assertEquals(reached, list.getAdapter().getCount());
    }

    private static SuccessFragment successFragment(MainActivity activity) {
        // The pager creates the tab itself, so it is found among the activity's fragments.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SuccessFragment) {
                return (SuccessFragment) f;
            }
        }
        throw new AssertionError("no success tab");
    }

    private static ListView openHealth(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.settle();
        return activity.findViewById(R.id.list_view);
    }

    private static HealthCountDownDialog tap(ListView list, int position) {
        // Passing the row's view fires the list's item listener as a tap would.
        list.performItemClick(list.getChildAt(position), position, position);
        TestSupport.settle();
        // The dialog the tap opened is read back as the latest one shown.
        return (HealthCountDownDialog) ShadowDialog.getLatestDialog();
    }

    private static DonutProgress ring(View row) {
        return row.findViewById(R.id.progress);
    }

    private static String dialogText(HealthCountDownDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
