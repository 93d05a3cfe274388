package com.zennomex.trimax.goodbyesmoking;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.settings.Settings;

import java.lang.reflect.Field;
import java.time.Duration;

/** Puts the app's stored settings into the state a test starts from, and finds views. */
final class TestSupport {
    /** Saves the settings as the settings screen does: 20 in a pack. */
    static void save(long stopDate, int cigsADay, float cost, boolean notifEnabled) {
        Settings.saveAll(cost, cigsADay, Constants.CIGARETTES_IN_A_PACK, stopDate, notifEnabled);
    }

    /** Removes every stored setting, as on a first launch. */
    static void clear() throws Exception {
        ((SharedPreferences) field(Settings.class, "settings").get(null)).edit().clear().commit();
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs what the main looper has due within the next frames, layout included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
