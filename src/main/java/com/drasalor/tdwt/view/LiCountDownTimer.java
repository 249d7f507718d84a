package com.drasalor.tdwt.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 参数设置 millisInFuture 最大倒计时数字   countDownInterval 每次递减数字
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.
 */

public abstract class LiCountDownTimer {
    /**
     * Not final, because setMaxNum changes it. The change takes effect at the next start or
     * restart.
     */
    private long mMillisInFuture;//最大倒计时
    private final long mCountdownInterval;//每次递减数字
    private long mStopTimeInFuture;//结束时间
    private static final int MSG = 1;
    private boolean mCancelled = false;

    /**
     * @param millisInFuture    The number of millis in the future from the call to
     *                          {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public LiCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        // The flag also stops a message that is already being handled, which removeMessages cannot
        // reach.
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final LiCountDownTimer start() {
        mCancelled = false;
        // A zero or negative duration calls onFinish at once, on the calling thread, with no
        // onTick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // Sent without delay, so the first onTick comes almost at once with nearly the full
        // duration.
        Message msg = mHandler.obtainMessage(MSG);
        mHandler.sendMessage(msg);
        return this;
    }

    /**
     * 重新开始倒计时
     */
    public synchronized final LiCountDownTimer restart() {
        // start resets mCancelled, so after restart the timer runs again from the full duration.
        if (!mCancelled) {
            cancel();
        }
        return start();
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * 初始化最大时间数字
     * @param millisInFuture
     */
    public void setMaxNum(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }


    /**
     * Created without a Looper, so it binds to the constructing thread's Looper. The timer must be
     * built on such a thread, and callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (LiCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                // Measured against elapsedRealtime, so wall-clock changes do not shift ticks.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;
                    // E.g. interval 1000 and onTick takes 2500 ms: delay goes -1500, then -500,
                    // then 500. Missed ticks are dropped rather than queued.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }

            }
        }
    };
}
