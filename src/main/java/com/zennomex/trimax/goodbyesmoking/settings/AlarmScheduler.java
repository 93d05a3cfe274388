/*
 * Builds a fixed list of milestone notifications measured from the saved quit time: cigarettes not
 * smoked, money saved, time elapsed and life regained. It keeps them in one shared static TreeSet
 * ordered latest-first, and registers or removes them as AlarmManager broadcasts to
 * AlarmBroadcastReceiver. Each Notif adds itself to the set when it is constructed, and entries
 * with equal times collapse to one. prepareNotifications or getNotifs fills the set, and schedule
 * then walks it handing out request codes from 1. cancel rebuilds the set and walks the same codes
 * to remove the alarms.
 */
package com.zennomex.trimax.goodbyesmoking.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.core.StopSmokingApplication;
import com.zennomex.trimax.goodbyesmoking.core.Time;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/**
 * All members are static, so every caller shares one set of notifications and one request-code
 * counter.
 */
public class AlarmScheduler {

    /**
     * Ordered by Notif.compareTo, which puts later times first, and deduplicated by that same
     * comparison. A Notif whose time equals one already present is not added, so the first entry
     * built for a given instant keeps its place.
     */
    private static final TreeSet<Notif> notifs = new TreeSet<>();
    /**
     * Extra key under which setAlarm puts the formatted message into the broadcast Intent for
     * AlarmBroadcastReceiver.
     */
    public static final String NOTIFICATION_CONTENT_TEXT = "notifContentText";
    /**
     * Extra key for the drawable resource id of the notification icon, sent alongside the message.
     */
    public static final String NOTIFICATION_ICON_RES_ID = "icon";
    /**
     * Next PendingIntent request code. setAlarm and cancelAlarm each take the current value and
     * increment it, so codes go 1, 2, 3 and on in set order. Every entry point resets it to 1, so
     * scheduling and cancelling walk the same sequence.
     */
    private static int requestCode = 1;

    /**
     * Rebuilds the whole milestone set from current settings. Nothing is added explicitly here:
     * each new Notif registers itself in notifs from its constructor, so the value of each
     * expression is discarded. AlarmManager is not touched; alarms change only through schedule or
     * cancel.
     */
    public static void prepareNotifications() {
        Context c = StopSmokingApplication.getAppContext();
        // Clearing first keeps milestones built from an earlier stop date or price from mixing
        // with the new ones.
        AlarmScheduler.notifs.clear();
        requestCode = 1;
        // Quit time in epoch milliseconds. When none is stored, the current time is used, so every
        // milestone is measured from the moment of this call.
        long d = Settings.getLongValue("stopDate", System.currentTimeMillis());

        Resources res = c.getResources();
        String notSmokedCigs = res.getString(R.string.not_smoked_n_cigs);
        String savedDollarSign = res.getString(R.string.saved_dollar_sign);
        // Money amounts are formatted as currency in the device's default locale, so the symbol
        // and decimals follow the phone's settings.
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Price of one cigarette. The float pack cost is divided by the int count in float
        // arithmetic, then widened to double. Example: a pack cost of 10.0 with 20 per pack gives
        // 0.5, so the 100-cigarette entry shows 50 in local currency. A count of 0 yields infinity
        // rather than an exception.
        double dollarsInCig = (Settings.getFloatValue("cigPackCost", 1f) / Settings.getIntValue("pref_cigarettes_in_a_pack", Constants.CIGARETTES_IN_A_PACK));

        // cigarete not smoked notifications
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(5), notSmokedCigs, 5, null, R.drawable.ic_cigs_not_smoked);
        // Each entry's offset from the quit time comes from Time.calculateDurationForNotSmokedCigs
        // for that count. The int count reaches the message as plain digits through the int
        // constructor.
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(10), notSmokedCigs, 10, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(20), notSmokedCigs, 20, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(50), notSmokedCigs, 50, null, R.drawable.ic_cigs_not_smoked);
        // At counts 100, 500, 1000, 3000, 5000, 10000, 65000 and 600000, a money message is shown
        // instead. The trigger rule is the same, but the parameter is the formatted amount (count
        // times price per cigarette) and the icon differs.
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(100), savedDollarSign, nf.format(dollarsInCig * 100), null, R.drawable.ic_money_saved);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(200), notSmokedCigs, 200, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(300), notSmokedCigs, 300, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(400), notSmokedCigs, 400, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(500), savedDollarSign, nf.format(dollarsInCig * 500), null, R.drawable.ic_money_saved);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(600), notSmokedCigs, 600, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(700), notSmokedCigs, 700, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(800), notSmokedCigs, 800, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(900), notSmokedCigs, 900, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(1000), savedDollarSign, nf.format(dollarsInCig * 1000), null, R.drawable.ic_money_saved);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(1500), notSmokedCigs, 1500, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(2000), notSmokedCigs, 2000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(2500), notSmokedCigs, 2500, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(3000), savedDollarSign, nf.format(dollarsInCig * 3000), null, R.drawable.ic_money_saved);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(3500), notSmokedCigs, 3500, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(4000), notSmokedCigs, 4000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(4500), notSmokedCigs, 4500, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(5000), savedDollarSign, nf.format(dollarsInCig * 5000), null, R.drawable.ic_money_saved);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(6000), notSmokedCigs, 6000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(7000), notSmokedCigs, 7000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(8000), notSmokedCigs, 8000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(10000), savedDollarSign, nf.format(dollarsInCig * 10000), null, R.drawable.ic_money_saved);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(15000), notSmokedCigs, 15000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(20000), notSmokedCigs, 20000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(25000), notSmokedCigs, 25000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(30000), notSmokedCigs, 30000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(35000), notSmokedCigs, 35000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(40000), notSmokedCigs, 40000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(45000), notSmokedCigs, 45000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(50000), notSmokedCigs, 50000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(60000), notSmokedCigs, 60000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(65000), savedDollarSign, nf.format(dollarsInCig * 65000), null, R.drawable.ic_money_saved);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(70000), notSmokedCigs, 70000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(80000), notSmokedCigs, 80000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(90000), notSmokedCigs, 90000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(100000), notSmokedCigs, 100000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(150000), notSmokedCigs, 150000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(200000), notSmokedCigs, 200000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(250000), notSmokedCigs, 250000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(300000), notSmokedCigs, 300000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(350000), notSmokedCigs, 350000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(400000), notSmokedCigs, 400000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(450000), notSmokedCigs, 450000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(500000), notSmokedCigs, 500000, null, R.drawable.ic_cigs_not_smoked);
        new Notif(c, d + Time.calculateDurationForNotSmokedCigs(600000), savedDollarSign, nf.format(dollarsInCig * 600000), null, R.drawable.ic_money_saved);


        // time not smoked notifications
        String hour = res.getString(R.string.hour).toLowerCase();
        // Unit words are lower-cased with the default locale so they read naturally mid-sentence.
        // Singular or plural is picked per entry by hand rather than by a plural rule.
        String hours = res.getString(R.string.hours).toLowerCase();
        String day = res.getString(R.string.day).toLowerCase();
        String days = res.getString(R.string.days).toLowerCase();
        String month = res.getString(R.string.month).toLowerCase();
        String months = res.getString(R.string.months).toLowerCase();
        String year = res.getString(R.string.year).toLowerCase();
        String years = res.getString(R.string.years).toLowerCase();
        // Pattern taking the count as {0} and the unit word as {1}. Both arguments are passed, so
        // the constructor's two-argument branch is used.
        String notSmokedForUnits = res.getString(R.string.not_smoked_for_n_units);

        // offsets are given in hours; a month counts as 30 days, a year as 360 days
        new Notif(c, d + Time.ONE_HOUR * 24, notSmokedForUnits, 1, day, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 48, notSmokedForUnits, 2, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 72, notSmokedForUnits, 3, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 96, notSmokedForUnits, 4, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 120, notSmokedForUnits, 5, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 144, notSmokedForUnits, 6, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 168, notSmokedForUnits, 7, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 240, notSmokedForUnits, 10, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 336, notSmokedForUnits, 14, days, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 480, notSmokedForUnits, 20, days, R.drawable.ic_time_not_smoked);

        // Months are multiples of 720 hours; for example, 3 months is 2160 hours, or 90 days.
        new Notif(c, d + Time.ONE_HOUR * 720, notSmokedForUnits, 1, month, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 1440, notSmokedForUnits, 2, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 2160, notSmokedForUnits, 3, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 2880, notSmokedForUnits, 4, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 3600, notSmokedForUnits, 5, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 4320, notSmokedForUnits, 6, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 5040, notSmokedForUnits, 7, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 5760, notSmokedForUnits, 8, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 6480, notSmokedForUnits, 9, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 7200, notSmokedForUnits, 10, months, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 7920, notSmokedForUnits, 11, months, R.drawable.ic_time_not_smoked);

        // Years step by 8640 hours. The list goes yearly up to 20 years, then in steps of five up
        // to 30 years (259200 hours).
        new Notif(c, d + Time.ONE_HOUR * 8640, notSmokedForUnits, 1, year, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 17280, notSmokedForUnits, 2, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 25920, notSmokedForUnits, 3, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 34560, notSmokedForUnits, 4, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 43200, notSmokedForUnits, 5, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 51840, notSmokedForUnits, 6, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 60480, notSmokedForUnits, 7, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 69120, notSmokedForUnits, 8, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 77760, notSmokedForUnits, 9, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 86400, notSmokedForUnits, 10, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 95040, notSmokedForUnits, 11, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 103680, notSmokedForUnits, 12, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 112320, notSmokedForUnits, 13, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 120960, notSmokedForUnits, 14, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 129600, notSmokedForUnits, 15, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 138240, notSmokedForUnits, 16, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 146880, notSmokedForUnits, 17, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 155520, notSmokedForUnits, 18, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 164160, notSmokedForUnits, 19, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 172800, notSmokedForUnits, 20, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 216000, notSmokedForUnits, 25, years, R.drawable.ic_time_not_smoked);
        new Notif(c, d + Time.ONE_HOUR * 259200, notSmokedForUnits, 30, years, R.drawable.ic_time_not_smoked);

        // life saved
        double life_ms = ((Time.ONE_HOUR * 24) / Settings.getIntValue("cigADay", Constants.CIGARETTES_IN_A_PACK)) * 12;
        // life_ms, set just above, is one day divided by the daily cigarette count and multiplied
        // by 12. That is the time needed to skip 12 cigarettes at the user's usual rate, and each
        // such span is reported as one hour of life saved. Example: 24 a day gives half a day per
        // hour saved, and 12 a day gives exactly one day. If Time.ONE_HOUR is an integer type, the
        // division truncates before the result becomes a double.
        String savedLife = res.getString(R.string.saved_life);
        // The (long) cast drops any fraction after the multiplication, so each trigger time is a
        // whole millisecond count.
        new Notif(c, d + (long) life_ms, savedLife, 1, hour, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 2), savedLife, 2, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 3), savedLife, 3, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 4), savedLife, 4, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 5), savedLife, 5, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 6), savedLife, 6, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 7), savedLife, 7, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 8), savedLife, 8, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 9), savedLife, 9, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 10), savedLife, 10, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 11), savedLife, 11, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 12), savedLife, 12, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 13), savedLife, 13, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 14), savedLife, 14, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 15), savedLife, 15, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 16), savedLife, 16, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 17), savedLife, 17, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 18), savedLife, 18, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 19), savedLife, 19, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 20), savedLife, 20, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 21), savedLife, 21, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 22), savedLife, 22, hours, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 23), savedLife, 23, hours, R.drawable.ic_life_saved);

        // Each day of life saved is 24 hour-units, so day n fires at life_ms × 24 × n. The daily
        // list runs to 10 days, then jumps to 20.
        new Notif(c, d + (long) (life_ms * 24), savedLife, 1, day, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 2), savedLife, 2, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 3), savedLife, 3, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 4), savedLife, 4, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 4), savedLife, 4, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 5), savedLife, 5, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 6), savedLife, 6, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 7), savedLife, 7, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 8), savedLife, 8, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 9), savedLife, 9, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 10), savedLife, 10, days, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 20), savedLife, 20, days, R.drawable.ic_life_saved);

        // A month here is 30 day-units, matching the 720-hour month of the elapsed-time list.
        new Notif(c, d + (long) (life_ms * 24 * 30), savedLife, 1, month, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 60), savedLife, 2, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 90), savedLife, 3, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 120), savedLife, 4, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 150), savedLife, 5, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 180), savedLife, 6, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 210), savedLife, 7, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 240), savedLife, 8, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 270), savedLife, 9, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 300), savedLife, 10, months, R.drawable.ic_life_saved);
        new Notif(c, d + (long) (life_ms * 24 * 330), savedLife, 11, months, R.drawable.ic_life_saved);

        // This year uses 365 day-units, not the 360-day year of the elapsed-time list, and it is
        // the only yearly milestone for life saved.
        new Notif(c, d + (long) (life_ms * 24 * 365), savedLife, 1, year, R.drawable.ic_life_saved);

    }

    /**
     * Removes every alarm that schedule may have set. getNotifs first rebuilds the set, which
     * resets requestCode to 1 again; then request codes 1 up to the set's size are cancelled in
     * order. setAlarm only uses codes for future entries, so its codes are a prefix of these as
     * long as the set has not shrunk in between. The set is emptied at the end, so schedule does
     * nothing until the set is prepared again.
     */
    public static void cancel() {
        requestCode = 1;
        // Iteration follows the TreeSet's latest-first order, the same order schedule uses.
        for (Notif n : getNotifs()) {
            n.cancelAlarm();
        }
        notifs.clear();
    }

    /**
     * Registers one alarm per entry that is still in the future. It reads the set as it stands,
     * without rebuilding it, so prepareNotifications or getNotifs must run first; after cancel the
     * set is empty and nothing is scheduled.
     */
    public static void schedule() {
        // Restarting at 1 makes each reschedule reuse the same codes. The PendingIntents carry
        // FLAG_UPDATE_CURRENT, and AlarmManager.set replaces any alarm for the same PendingIntent,
        // so earlier alarms under those codes are overwritten rather than duplicated.
        requestCode = 1;
        for (Notif n : AlarmScheduler.notifs) {
            n.setAlarm();
        }
    }

    /**
     * Always rebuilds before returning, so each call resets requestCode and refills the set from
     * current settings. The returned set is the shared static instance, and later calls here or to
     * cancel change it.
     */
    public static TreeSet<Notif> getNotifs() {
        prepareNotifications();
        return notifs;
    }


    /**
     * One milestone: a trigger time, a finished message and an icon id. Equality, hash and order
     * all depend on time alone, which is what lets the TreeSet collapse equal instants.
     */
    public static class Notif implements Comparable<Notif>, Parcelable {
        public final long time;
        /**
         * Needed to reach AlarmManager. Only the message constructor sets it, so Notifs made from
         * a Parcel or from a bare time carry none.
         */
        private Context context;
        public String message;
        public int icon;

        /**
         * Reads the fields in the same order writeToParcel writes them: long, String, int. The
         * context is not carried across, and the result is not added to notifs.
         */
        private Notif(Parcel source) {
            time = source.readLong();
            message = source.readString();
            icon = source.readInt();
        }

        /**
         * Creates Notification object and Adds it to notifs TreeSet
         */
        public Notif(Context c, long time, String messageFormat, String messageParam, String messageParam2, int icon) {
            this.context = c;
            this.time = time;
            // With a second parameter the pattern receives {0} and {1}, otherwise only {0}.
            // MessageFormat treats single quotes in the pattern as quoting, so a literal
            // apostrophe in a localized string has to be doubled.
            if (messageParam2 != null) {
                message = MessageFormat.format(messageFormat, messageParam, messageParam2);
            } else {
                message = MessageFormat.format(messageFormat, messageParam);
            }

            this.icon = icon;
            // Registration is the last step, so the object is fully set up before the TreeSet
            // compares it. If an entry with the same time is already present, add returns false
            // and this one is left out.
            notifs.add(this);
        }

        /**
         * Carries only a time, with no message, icon or context, and does not join notifs. Because
         * comparison and equality use time alone, it can act as a key for searching the set.
         */
        public Notif(long time) {
            this.time = time;
        }

        /**
         * String.valueOf hands MessageFormat plain digits. An Integer argument would be formatted
         * with locale grouping, so 1000 would show as "1,000".
         */
        public Notif(Context c, long time, String messageFormat, int messageParam, String messageParam2, int icon) {
            this(c, time, messageFormat, String.valueOf(messageParam), messageParam2, icon);
        }

        /**
         * Times at or before now are skipped without using a request code, so codes stay dense
         * from 1 across the future entries only.
         */
        public void setAlarm() {
            if (time > System.currentTimeMillis()) {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, AlarmBroadcastReceiver.class);
                // Message and icon travel as extras under the two public keys declared at the top
                // of the class.
                i.putExtra(NOTIFICATION_CONTENT_TEXT, message);
                i.putExtra(NOTIFICATION_ICON_RES_ID, icon);
                // Each call takes the next code. Two PendingIntents match when their code and
                // Intent match apart from extras, so FLAG_UPDATE_CURRENT lets a reused code carry
                // the new message and icon. FLAG_IMMUTABLE stops the sent Intent from being
                // changed by whoever fires it.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode++, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP uses wall-clock epoch time, the same clock as the stored time, and
                // can wake the device. On newer Android versions set is inexact, so delivery may
                // be deferred and batched.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
            }
        }

        /**
         * Builds an Intent with no extras under the next request code. Matching ignores extras, so
         * this hits the PendingIntent setAlarm created with that code, which AlarmManager.cancel
         * then removes. Unlike setAlarm, it uses a code whatever the time is.
         */
        private void cancelAlarm() {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmBroadcastReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode++, i, PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.cancel(alarmIntent);
        }

        @Override
        public int hashCode() {
            // Hashes the decimal text of time, which depends only on time, so it stays consistent
            // with equals.
            return String.valueOf(this.time).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Only the time is compared; message and icon are ignored. This agrees with compareTo
            // returning 0 for equal times.
            if (obj instanceof Notif) {
                return this.time == ((Notif) obj).time;
            }
            return false;
        }


        /**
         * Reversed order: the later time sorts first. Example: a Notif at 100 compared with one at
         * 200 returns 1, so the 200 entry comes first in iteration and is TreeSet.first().
         */
        @Override
        public int compareTo(Notif o) {
            if (this.time < o.time) {
                return 1;
            } else if (this.time > o.time) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            // Shows the trigger time in the device's default locale and time zone; the message is
            // not included.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            date.setTime(time);
            return sdf.format(date);
        }

        /**
         * Required by Parcelable to rebuild Notifs; it delegates to the private Parcel
         * constructor.
         */
        public static final Creator<Notif> CREATOR = new Creator<Notif>() {
            @Override
            public Notif createFromParcel(Parcel source) {
                return new Notif(source);
            }

            @Override
            public Notif[] newArray(int size) {
                return new Notif[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order must stay in step with the reads in the Parcel constructor.
            dest.writeLong(time);
            dest.writeString(message);
            dest.writeInt(icon);
        }
    }
}
