/*
 * Robolectric tests of the milestone alarms. They check that each future milestone gets an alarm
 * whose intent carries its text, and that a later save replaces those texts. They check that a
 * fired alarm posts a notification with a channel and broadcasts the success action, and that
 * tapping it opens MainActivity on the third tab. They also check that boot schedules or cancels
 * according to the notifications setting. Each test saves settings through TestSupport, then
 * compares the shadow AlarmManager's queue with texts taken from AlarmScheduler.getNotifs.
 */
package com.zennomex.trimax.goodbyesmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.core.MainActivity;
import com.zennomex.trimax.goodbyesmoking.core.Time;
import com.zennomex.trimax.goodbyesmoking.settings.AlarmScheduler;
import com.zennomex.trimax.goodbyesmoking.settings.AlarmScheduler.Notif;
import com.zennomex.trimax.goodbyesmoking.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow records each alarm the app sets through the platform AlarmManager, so tests
        // can list and fire them without waiting.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void everyFutureMilestoneGetsAnAlarmWithItsText() {
        // Quit an hour ago, 20 a day, a pack costing 5, notifications on. Every later milestone is
        // still ahead and needs an alarm.
        TestSupport.save(System.currentTimeMillis() - Time.ONE_HOUR, 20, 5f, true);
        AlarmScheduler.prepareNotifications();
        AlarmScheduler.schedule();

        assertAlarmsCarry(futureMessages());
    }

    @Test
    public void afterAnotherSaveAFiredAlarmShowsTheNewText() {
        TestSupport.save(System.currentTimeMillis() - Time.ONE_HOUR, 20, 5f, true);
        AlarmScheduler.prepareNotifications();
        AlarmScheduler.schedule();
        // as the settings screen saves: cancel, store, prepare, schedule
        AlarmScheduler.cancel();
        // A new count and cost change the figures in the texts, so an alarm still carrying the
        // first save's text fails the check.
        TestSupport.save(System.currentTimeMillis() - Time.ONE_HOUR, 10, 8f, true);
        AlarmScheduler.prepareNotifications();
        AlarmScheduler.schedule();
        Map<Long, String> expected = futureMessages();
        assertAlarmsCarry(expected);

        // The earliest alarm; its trigger time is the key into expected.
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(next);
        // The fired PendingIntent reaches the receiver through the main looper, which must run
        // before the notification exists.
        TestSupport.settle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is read under id 1, the id this test and the next expect the receiver
        // to use.
        Notification notification = shadowOf(manager).getNotification(1);
        // from Android 8 a notification without a channel is dropped
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(expected.get(next.triggerAtTime), notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        boolean broadcast = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= Constants.INTENT_ACTION_SUCCESS_NOTIF_FIRED.equals(sent.getAction());
        }
        // The receiver must also send the fired action so that a resumed success tab rebuilds its
        // list.
        assertTrue(broadcast);
    }

    @Test
    public void tappingTheNotificationOpensTheSuccessTab() {
        TestSupport.save(System.currentTimeMillis() - Time.ONE_HOUR, 20, 5f, true);
        // Built with just the two extras the receiver reads, so the receiver can be called
        // directly without an alarm.
        Intent fired = new Intent().putExtra(AlarmScheduler.NOTIFICATION_CONTENT_TEXT, "text")
                .putExtra(AlarmScheduler.NOTIFICATION_ICON_RES_ID, R.drawable.ic_money_saved);
        new com.zennomex.trimax.goodbyesmoking.settings.AlarmBroadcastReceiver().onReceive(app, fired);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // The intent wrapped in the notification's PendingIntent, which a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity started = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Index 2 is the Success tab; a fresh start from the tap must land there.
        assertEquals(2, ((ViewPager) started.findViewById(R.id.pager)).getCurrentItem());

        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ((ViewPager) open.get().findViewById(R.id.pager)).getCurrentItem());
        // An activity already open on tab 0 gets the tap as a new intent and must switch to tab 2
        // as well.
        open.newIntent(tap);
        assertEquals(2, ((ViewPager) open.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void bootSchedulesWhenNotificationsAreOnAndCancelsWhenOff() {
        TestSupport.save(System.currentTimeMillis() - Time.ONE_HOUR, 20, 5f, true);
        // Sent to this package only, so the app's own boot receiver handles it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        TestSupport.settle();
        assertAlarmsCarry(futureMessages());

        TestSupport.save(System.currentTimeMillis() - Time.ONE_HOUR, 20, 5f, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        TestSupport.settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The default of true makes the check fail if the stored false were missing, not only if
        // it were true.
        assertFalse(Settings.getBooleanValue(Settings.CONFIG_NOTIFICATION_ENABLED, true));
    }

    /** The text of each milestone still ahead, by its time. */
    private static Map<Long, String> futureMessages() {
        Map<Long, String> messages = new HashMap<>();
        for (Notif notif : AlarmScheduler.getNotifs()) {
            // Past milestones are left out, as only future ones receive alarms.
            if (notif.time > System.currentTimeMillis()) {
                messages.put(notif.time, notif.message);
            }
        }
        return messages;
    }

    private void assertAlarmsCarry(Map<Long, String> expected) {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // The counts are compared first, so a missing or extra alarm fails even when each alarm
        // present has the right text.
        assertEquals(expected.size(), scheduled.size());
        for (ScheduledAlarm alarm : scheduled) {
            // Each alarm is matched to its milestone by trigger time; a time not in the map gives
            // null and fails.
            assertEquals(expected.get(alarm.triggerAtTime),
                    shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmScheduler.NOTIFICATION_CONTENT_TEXT));
        }
    }
}
