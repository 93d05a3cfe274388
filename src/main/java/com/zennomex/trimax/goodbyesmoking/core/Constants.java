/*
 * Shared keys and defaults: the preferences file name, intent action and extra names, the fallback
 * pack size, and the life each cigarette costs.
 */
package com.zennomex.trimax.goodbyesmoking.core;

public class Constants {
    public static final String PREFS_NAME = "quit_smoking_prefs";
    public static final String INTENT_ACTION_SUCCESS_NOTIF_FIRED = "intentActionSuccessNotifFired";
    public static final String INTENT_EXTRA_GO_TO_SUCCESS = "goToSuccess";
    public static final String INTENT_EXTRA_NAV_FROM_WELCOME = "navFromWelcome";
    public static final int CIGARETTES_IN_A_PACK = 20; //default pack size
    /**
     * 300000 ms is five minutes; Time.getSavedLife multiplies whole cigarettes not smoked by it.
     */
    public static final int LIFE_LOST_PER_CIGARETTE = 300000; //millisecs
}
