/*
 * Turns an alarm broadcast into a user notification. onReceive takes the message text and a
 * drawable resource id from the intent extras and uses the app name as the title. showNotification
 * builds a notification that opens MainActivity with a "goToSuccess" extra when tapped. It posts
 * that notification, creating the notification channel first on Android 8 and later. Last, it
 * sends a broadcast with the action "intentActionSuccessNotifFired".
 */
package com.zennomex.trimax.goodbyesmoking.settings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.MainActivity;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationContentText = intent.getStringExtra("notifContentText");
        // If the "icon" extra is missing, this is 0, and that value goes unchanged to the
        // large-icon decode.
        int imageRes = intent.getIntExtra("icon", 0);
        String title = context.getResources().getString(R.string.app_name);
        showNotification(context, title, notificationContentText, imageRes);

    }

    private void showNotification(Context context, String title, String message, int imageRes) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("goToSuccess", 1);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task has the activities
        // above it removed and receives this intent through onNewIntent instead of being
        // recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same constant serves as the PendingIntent request code and the notification id.
        // Because the id is fixed, each new alarm replaces a notification that is still shown.
        final int ALARM_REQUEST_CODE = 1;
        // FLAG_IMMUTABLE stops the receiver of the PendingIntent from changing its extras, and
        // Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ALARM_REQUEST_CODE,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // From Android 8 a notification is shown only on a channel, created below.
        final String CHANNEL_ID = "milestones";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        imageRes))
                .setContentTitle(title)
                .setContentText(message);

        builder.setContentIntent(pendingIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not replace it, so calling this on every
            // alarm is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(ALARM_REQUEST_CODE, builder.build());

        // This broadcast carries only an action and no extras.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("intentActionSuccessNotifFired");
        context.sendBroadcast(broadcastIntent);
    }
}
