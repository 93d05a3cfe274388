/*
 * Works out quitting statistics from stored settings and formats spans of time. The quit moment
 * "stopDate" and the daily count "cigADay" give the cigarettes not smoked so far. From that count
 * come the money saved, using pack size and pack cost, and the life gained, at five minutes per
 * whole cigarette. formatDuration turns milliseconds into a localized phrase such as "2 days, 5
 * hours and 3 minutes", dropping the smaller units as the span grows. The constants are fixed
 * spans, with 30-day months and 12-month, 360-day years.
 */
package com.zennomex.trimax.goodbyesmoking.core;

import android.content.Context;
import android.content.res.Resources;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.settings.Settings;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Time {
    public static final long ONE_MINUTE = 1000*60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long EIGHT_HOURS = ONE_HOUR * 8;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long THREE_DAYS = ONE_DAY * 3;
    public static final long TWO_DAYS = ONE_DAY * 2;
    public static final long TWO_WEEKS = ONE_DAY * 14;
    /**
     * A fixed 30 days, unlike the calendar months that formatDuration counts.
     */
    public static final long ONE_MONTH = ONE_DAY * 30;
    public static final long THREE_MONTHS = ONE_MONTH * 3;
    public static final long TWO_MONTHS = ONE_MONTH * 2;
    public static final long SIX_MONTHS = ONE_MONTH * 6;
    /**
     * 12 × 30 days = 360 days, not a calendar year.
     */
    public static final long ONE_YEAR = ONE_MONTH * 12;
    public static final long FIVE_YEARS = ONE_YEAR * 5;
    public static final long TEN_YEARS = ONE_YEAR * 10;
    public static final long FIFTEEN_YEARS = ONE_YEAR * 15;
    public static final long THIRTEEN_YEARS = ONE_YEAR * 13;
    public static final long TWENTY_MINUTES = ONE_MINUTE * 20;

    public static long calculateDurationForNotSmokedCigs(final int cig){
        // The time it takes to smoke cig cigarettes at the daily rate, e.g. 10 × 86,400,000 / 20 =
        // 43,200,000 ms, which is 12 hours; cig × ONE_DAY is computed as a long, and the division
        // truncates.
        return (cig*ONE_DAY)/ Settings.getIntValue("cigADay", Constants.CIGARETTES_IN_A_PACK);
    }

    public static String getDurationNotSmokedSoFar(Context context){
        // Defaulting to now makes a missing quit date give zero elapsed time, which formatDuration
        // shows as "-".
        long quitDateMillis = Settings.getLongValue("stopDate", new Date().getTime());
        long timeNotSmokedMillis = System.currentTimeMillis() - quitDateMillis;
        return formatDuration(context, timeNotSmokedMillis, false);
    }

    public static double getNumCigarettesNotSmoked(){
        long quitDateMillis = Settings.getLongValue("stopDate", new Date().getTime());
        long timeNotSmokedMillis = System.currentTimeMillis() - quitDateMillis;
        // The result keeps its fraction: 36 hours elapsed is 1.5 days, and at 20 a day that gives
        // 30.0 cigarettes.
        double seconds = ((double)timeNotSmokedMillis) / 1000;
        double minutes = seconds / 60f;
        double hours = minutes / 60f;
        double days = hours / 24f;
        return Settings.getIntValue("cigADay", Constants.CIGARETTES_IN_A_PACK) * days;
    }

    public static String getSavedMoney(){
        double numCigsNotSmoked = getNumCigarettesNotSmoked();
        // Pack size comes from "pref_cigarettes_in_a_pack", not "cigADay", though both default to
        // 20; for example 30 cigarettes / 20 = 1.5 packs, × a cost of 8.0 = 12.0, formatted in the
        // default locale's currency, or zero when no cost is stored.
        double numPacksNotSmoked = numCigsNotSmoked / Settings.getIntValue("pref_cigarettes_in_a_pack", Constants.CIGARETTES_IN_A_PACK);
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(numPacksNotSmoked * Settings.getFloatValue("cigPackCost", 0f));
    }

    public static long getSavedLife(){
        double numCigsNotSmoked = getNumCigarettesNotSmoked();
        // The cast applies to numCigsNotSmoked before the multiplication, so 30.9 becomes 30, and
        // 30 × 300000 = 9,000,000 ms, which is 2.5 hours.
        return (long)numCigsNotSmoked * Constants.LIFE_LOST_PER_CIGARETTE;
    }

    public static String getQuitDateFormatted(){
        long quitDateMillis = Settings.getLongValue("stopDate", System.currentTimeMillis() );
        Date date=new Date();
        date.setTime(quitDateMillis);
        // Medium date style and short time style, in the default locale.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String formatDuration(Context context, long millis, boolean short_form){
        String timeNotSmoked = "";
        //the duration is read as an offset from the epoch, so the calendar must not shift it by a time zone
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(millis);
        // A UTC calendar reads the span as a date counted from 1970-01-01, so these are calendar
        // parts: 40 days lands on 10 February, giving 0 years, 1 month (MONTH is zero-based) and 9
        // days.
        int numYears = cal.get(Calendar.YEAR) - 1970;
        int numMonths = cal.get(Calendar.MONTH);
        int numDays = cal.get(Calendar.DAY_OF_MONTH) - 1;
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        int days = hours / 24;
        // These remainders are the clock parts within a day, while the totals days, hours and
        // minutes decide which parts appear at all.
        int numSecs = seconds % 60;
        int numMins = minutes % 60;
        int numHours = hours % 24;
        List<String> temp = new ArrayList<String>();
        String yearStr = null, yearsStr = null, monthStr = null, monthsStr = null, dayStr = null, daysStr = null, hourStr = null, hoursStr = null, minStr = null, minsStr = null, secStr = null, secsStr = null;
        Resources res = context.getResources();
        // The short form uses one unit string for singular and plural, with no space before it.
        if(short_form){
            yearStr = res.getString(R.string.years_short);
            yearsStr = yearStr;
            monthStr = res.getString(R.string.months_short);
            monthsStr = monthStr;
            dayStr = res.getString(R.string.days_short);
            daysStr = dayStr;
            hourStr = res.getString(R.string.hours_short);
            hoursStr = hourStr;
            minStr = res.getString(R.string.minutes_short);
            minsStr = minStr;
            secStr = res.getString(R.string.seconds_short);
            secsStr = secStr;

        } else{
            // The long form puts a space before the unit and uses the singular only when the count
            // is exactly 1.
            yearStr = " " + res.getString(R.string.year);
            yearsStr = " " + res.getString(R.string.years);
            monthStr = " " + res.getString(R.string.month);
            monthsStr = " " + res.getString(R.string.months);
            dayStr = " " + res.getString(R.string.day);
            daysStr = " " + res.getString(R.string.days);
            hourStr = " " + res.getString(R.string.hour);
            hoursStr = " " + res.getString(R.string.hours);
            minStr = " " + res.getString(R.string.minute);
            minsStr = " " + res.getString(R.string.minutes);
            secStr = " " + res.getString(R.string.second);
            secsStr = " " + res.getString(R.string.seconds);
        }
        if(numYears > 0){
            temp.add(String.valueOf(numYears) + (short_form ? yearsStr : (numYears == 1) ? yearStr : yearsStr));
        }
        // A negative duration lands in 1969, whose month must not show.
        if(numYears >= 0 && numMonths > 0){
            temp.add(String.valueOf(numMonths) + (short_form ? monthsStr : (numMonths == 1) ? monthStr : monthsStr));
        }
        if(days > 0 && numDays > 0){
            temp.add(String.valueOf(numDays) + (short_form ? daysStr : (numDays == 1) ? dayStr : daysStr));
        }
        //only show hours, minutes, seconds if less than a week
        if(days < 7){
            // Example: 2 days, 5 hours and 3 minutes shows all three parts, but no seconds,
            // because days is at least 1; from 7 days on, only years, months and days remain.
            if(hours > 0 && numHours > 0){
                temp.add(String.valueOf(numHours) + (short_form ? hoursStr : (numHours == 1) ? hourStr : hoursStr));
            }if(minutes > 0 && numMins > 0){
                temp.add(String.valueOf(numMins) + (short_form ? minsStr : (numMins == 1) ? minStr : minsStr));
            }
            //only show seconds if less than a day
            if(days < 1 && numSecs > 0){
                temp.add(String.valueOf(numSecs) + (short_form ? secsStr : (numSecs == 1) ? secStr : secsStr));
            }
        }
        String conjuction = "";
        String conjWord = res.getString(R.string.and_connector_for_time_string);
        StringBuilder fin = new StringBuilder();
        for(int i=0; i<temp.size(); i++){
            // The first part gets no prefix and the middle parts get ", ". The last of two or more
            // gets the localized connector with spaces around it, or just ", " when that connector
            // is a comma, so three parts read as "2 days, 5 hours and 3 minutes".
            if(temp.size() > 1 && i == temp.size()-1){
                if(conjWord.equals(",")){
                    conjuction = ", ";
                } else{
                    conjuction = " " + conjWord + " ";
                }
            }
            String str = temp.get(i);
            fin.append(conjuction).append(str);
            if(conjuction.equals("")) conjuction = ", ";
        }
        timeNotSmoked = fin.toString();
        // A zero or negative span, or one whose parts are all zero, leaves nothing to join and is
        // shown as "-".
        if(timeNotSmoked.isEmpty()) timeNotSmoked = "-";
        return timeNotSmoked;
    }
}
