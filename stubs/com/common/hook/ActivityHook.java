/*
 * Stand-in for com.common.hook.ActivityHook, a class of unknown origin (no artifact, no public source).
 * BaseActivity calls beforeCreate(activity) just before super.onCreate; what the original did there is
 * unknown, so this does nothing.
 */
package com.common.hook;

import android.app.Activity;

public final class ActivityHook {
    private ActivityHook() {
    }

    public static void beforeCreate(Activity activity) {
    }
}
