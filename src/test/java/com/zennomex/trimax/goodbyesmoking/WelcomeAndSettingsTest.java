/*
 * Robolectric tests of the first run and the settings screen, each starting from cleared stored
 * settings. With nothing stored, MainActivity sends the user to WelcomeActivity, whose button
 * opens SettingsActivity marked as coming from welcome. Further tests drive the pickers, the cost
 * field and the save button, then check the stored values, the scheduled alarms, the result and
 * the next screen. They also check that a future date or an empty cost is refused, and that an
 * open picker dialog survives recreation. Dialog buttons and saving finish through the main
 * looper, so the helpers idle it.
 */
package com.zennomex.trimax.goodbyesmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.core.MainActivity;
import com.zennomex.trimax.goodbyesmoking.settings.Settings;
import com.zennomex.trimax.goodbyesmoking.settings.SettingsActivity;
import com.zennomex.trimax.goodbyesmoking.welcome.WelcomeActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Clearing every stored value makes each test start as a first launch.
        TestSupport.clear();
    }

    @Test
    public void firstLaunchGoesToWelcome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With nothing stored, MainActivity finishes and starts WelcomeActivity.
        assertTrue(activity.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeOpensSettingsAndBackReturns() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_start).performClick();

        Intent toSettings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        // The default here is 0, so reading 1 proves the extra was set.
        assertEquals(1, toSettings.getIntExtra(Constants.INTENT_EXTRA_NAV_FROM_WELCOME, 0));
        assertTrue(welcome.isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        // Back from settings reached through welcome starts WelcomeActivity again.
        settings.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveStoresPickedValuesAndSchedulesAlarms() throws Exception {
        // Marked as from welcome, so a successful save goes on to MainActivity.
        Intent fromWelcome = new Intent().putExtra(Constants.INTENT_EXTRA_NAV_FROM_WELCOME, 1);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, fromWelcome).setup().get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        pickDate(activity, yesterday);
        activity.findViewById(R.id.btn_count).performClick();
        // The dialog's NumberPicker is found by walking its view tree.
        TestSupport.find(latestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(10);
        pressFinish();
        activity.findViewById(R.id.btn_count_in_pack).performClick();
        TestSupport.find(latestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(25);
        pressFinish();
        ((EditText) activity.findViewById(R.id.txt_cost)).setText("$4,50");
        // The cost typed as "$4,50" must be stored as 4.5.
        activity.findViewById(R.id.btn_save).performClick();
        // Saving finishes on the main thread after work on its own thread, so the test waits for
        // the activity to finish.
        waitUntilFinishing(activity);

        assertEquals(4.5f, Settings.getFloatValue(Settings.CONFIG_COST_OF_A_PACK, 0), 0.0001);
        assertEquals(10, Settings.getIntValue(Settings.CONFIG_CIGS_A_DAY, 0));
        assertEquals(25, Settings.getIntValue(Settings.CONFIG_CIGARETTES_IN_A_PACK, 0));
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(Settings.getLongValue(Settings.CONFIG_STOP_DATE, 0));
        // Compared by day of year only, since just the date was picked.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertTrue(Settings.getBooleanValue(Settings.CONFIG_NOTIFICATION_ENABLED, false));
        // The notifications setting was left as it was and is stored on, so alarms must exist.
        assertFalse(shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().isEmpty());
        // RESULT_OK is the result the main screen's refresh test delivers as well.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.toast_settings_saved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void futureQuitMomentAndUnreadableCostAreRefused() {
        // Built without the welcome extra.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        pickDate(activity, tomorrow);
        activity.findViewById(R.id.btn_save).performClick();
        // Idling runs whatever the click posted before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
        // The submitted flag stays false and the screen stays open, so nothing was saved.
        assertFalse(Settings.getBooleanValue(Settings.CONFIG_SETTINGS_ALREADY_SUBMITTED, false));
        assertFalse(activity.isFinishing());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(activity, yesterday);
        ((EditText) activity.findViewById(R.id.txt_cost)).setText("");
        // With a valid date, the empty cost alone is refused with its own message.
        activity.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.invalid_cost), ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.getBooleanValue(Settings.CONFIG_SETTINGS_ALREADY_SUBMITTED, false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openPickerSurvivesRecreation() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.btn_count_in_pack).performClick();
        // 42 is set but never confirmed; recreation must bring the dialog back open with that
        // value.
        TestSupport.find(latestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(42);

        controller.recreate();

        AlertDialog reopened = latestDialog();
        assertTrue(reopened.isShowing());
        assertEquals(42, TestSupport.find(reopened.getWindow().getDecorView(), NumberPicker.class).getValue());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog hands the button's click on through the main looper. */
    private static void pressFinish() {
        // The neutral button confirms the picker.
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(SettingsActivity activity, Calendar date) {
        activity.findViewById(R.id.btn_quit_date).performClick();
        // The DatePicker inside the dialog is set directly, then confirmed.
        TestSupport.find(latestDialog().getWindow().getDecorView(), DatePicker.class)
                .updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        pressFinish();
    }

    /** The save runs on its own thread and comes back to the main thread to finish. */
    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds in all. Sleeping lets the save's own thread
        // run, and idling runs what it posts back to the main looper.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the save never came back within the wait.
        assertTrue(activity.isFinishing());
    }
}
