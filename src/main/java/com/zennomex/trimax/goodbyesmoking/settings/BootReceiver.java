/*
 * On any broadcast it receives, reads the saved notification flag, which counts as enabled when
 * unset. If enabled, it prepares notifications and then schedules them, in the same order
 * SettingsActivity.save uses. If not, it cancels the alarms.
 */
package com.zennomex.trimax.goodbyesmoking.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Settings.getBooleanValue(Settings.CONFIG_NOTIFICATION_ENABLED, true)) {
            AlarmScheduler.prepareNotifications();
            AlarmScheduler.schedule();
        } else
            AlarmScheduler.cancel();
    }
}
