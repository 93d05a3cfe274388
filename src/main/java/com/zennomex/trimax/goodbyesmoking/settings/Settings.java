/*
 * Static access to one private SharedPreferences file named "quit_smoking_prefs". The static block
 * opens it the first time the class is used, through StopSmokingApplication's context, so that
 * context must already be available by then. Each getter returns its default when the key is
 * absent. saveAll writes all five user values together with the submitted flag in one editor.
 */
package com.zennomex.trimax.goodbyesmoking.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennomex.trimax.goodbyesmoking.core.StopSmokingApplication;

public class Settings {
    private static final SharedPreferences settings;

    /**
     * Only saveAll sets this flag, and it always sets it to true.
     */
    public static final String CONFIG_SETTINGS_ALREADY_SUBMITTED = "setSettings";
    public static final String CONFIG_CIGS_A_DAY = "cigADay";
    public static final String CONFIG_CIGARETTES_IN_A_PACK = "pref_cigarettes_in_a_pack";
    public static final String CONFIG_STOP_DATE = "stopDate";
    public static final String CONFIG_NOTIFICATION_ENABLED = "notifEnabled";
    /**
     * The pack cost is stored as a float, so readers must use getFloatValue. SharedPreferences
     * throws ClassCastException when a key is read as a different type from the one stored.
     */
    public static final String CONFIG_COST_OF_A_PACK = "cigPackCost";

    static {
        settings = StopSmokingApplication.getAppContext().getSharedPreferences("quit_smoking_prefs", Context.MODE_PRIVATE);
    }

    public static int getIntValue(String configName, int defaultValue) {
        return settings.getInt(configName, defaultValue);
    }

    public static float getFloatValue(String configName, float defaultValue) {
        return settings.getFloat(configName, defaultValue);
    }

    public static long getLongValue(String configName, long defaultValue) {
        return settings.getLong(configName, defaultValue);
    }

    public static boolean getBooleanValue(String configName, boolean defaultValue) {
        return settings.getBoolean(configName, defaultValue);
    }

    public static void saveAll(float cost, int cigsADay, int cigsInPack,
                              long stopDate, boolean notifEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putFloat(CONFIG_COST_OF_A_PACK, cost);
        edit.putInt(CONFIG_CIGS_A_DAY, cigsADay);
        edit.putInt(CONFIG_CIGARETTES_IN_A_PACK, cigsInPack);
        edit.putLong(CONFIG_STOP_DATE, stopDate);
        edit.putBoolean(CONFIG_NOTIFICATION_ENABLED, notifEnabled);
        edit.putBoolean(CONFIG_SETTINGS_ALREADY_SUBMITTED,true);
        // apply updates the in-memory values at once and writes to disk in the background, so
        // reads in this process see the new values immediately.
        edit.apply();
    }
}
