/*
 * Detects the soft keyboard from the window's geometry, not from input-method events. On each
 * global layout of the activity's content view it recomputes the covered height, and it fires a
 * callback only when the shown/hidden state flips. KeyboardStateListener callers are wrapped in an
 * OnKeyboardChangeListener, so both kinds share one watch routine. Each registration keeps its own
 * state inside its own layout listener.
 */
package com.drasalor.tdwt.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes. It watches the layout of the activity's
 * content view and compares the visible part of the window with the height of the root view: when
 * more than a quarter of it is covered, the keyboard is taken as shown. Listeners hear only the
 * changes, with the keyboard height in pixels (0 on hide when the height was never seen).
 */
public class KeyboardListenerHelper {

    /**
     * The screens override either the Show/Hide pair or the Shown/Hidden pair; the helper calls
     * onKeyboardShown/onKeyboardHidden, whose defaults forward to onKeyboardShow/onKeyboardHide.
     */
    public interface KeyboardStateListener {
        default void onKeyboardShow(int height) {
        }

        default void onKeyboardHide(int height) {
        }

        default void onKeyboardShown(int height) {
            onKeyboardShow(height);
        }

        default void onKeyboardHidden(int height) {
            onKeyboardHide(height);
        }
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    /**
     * register is another name for the KeyboardStateListener overload of setListener.
     */
    public static void register(Activity activity, KeyboardStateListener listener) {
        setListener(activity, listener);
    }

    public static void setListener(Activity activity, final KeyboardStateListener listener) {
        watch(activity, new OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
                listener.onKeyboardShown(height);
            }

            @Override
            public void onKeyboardHide(int height) {
                listener.onKeyboardHidden(height);
            }
        });
    }

    public static void setListener(Activity activity, OnKeyboardChangeListener listener) {
        watch(activity, listener);
    }

    /**
     * A null activity or listener, or an activity whose content view is not there yet, is ignored
     * without error. Each call adds a new layout listener and none is removed here, so registering
     * twice on one activity gives two independent watchers.
     */
    private static void watch(Activity activity, final OnKeyboardChangeListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as hidden, so a keyboard that is already up at registration is reported as
            // shown on the first layout.
            private boolean shown = false;
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                contentView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = contentView.getRootView().getHeight();
                // Before the root view has been measured its height is 0; returning here keeps the
                // state from flipping on that reading.
                if (rootHeight <= 0) {
                    return;
                }
                // Example: a root height of 1920 and a visible bottom of 1100 give 820, which is
                // above 1920 / 4 = 480, so the keyboard counts as shown. A visible bottom of 1800
                // gives 120, which counts as hidden.
                int keyboardHeight = rootHeight - visible.bottom;
                boolean nowShown = keyboardHeight > rootHeight / 4;
                if (nowShown == shown) {
                    return;
                }
                shown = nowShown;
                if (nowShown) {
                    lastHeight = keyboardHeight;
                    listener.onKeyboardShow(keyboardHeight);
                } else {
                    // Hide reports the height saved when the keyboard was last shown, because the
                    // visible frame no longer holds it.
                    listener.onKeyboardHide(lastHeight);
                }
            }
        });
    }
}
