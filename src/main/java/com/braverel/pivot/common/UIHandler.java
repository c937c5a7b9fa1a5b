/*
 * Routes work onto the main thread and tracks the app's activities through one lazily created
 * instance. Activities register and unregister themselves. The foreground and home activities are
 * held by weak references, and unregisterActivity clears either one when it points at the
 * departing activity. getForegroundActivity prefers the last activity passed to
 * activityToForeground and falls back to the newest registered one. postToMainThread runs inline
 * only after setMainThreadId has supplied the main thread's id.
 */
package com.braverel.pivot.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.home.HomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts work to the main thread and keeps track of the live activities and which one is in the
 * foreground.
 */
public class UIHandler {

    private static UIHandler sInstance;

    /**
     * Bound to the main looper, so posted runnables run on the main thread whatever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in registration order and held strongly until unregisterActivity. Its last entry is the
     * fallback foreground activity.
     */
    private final List<BaseActivity> mActivities = new ArrayList<BaseActivity>();
    private WeakReference<BaseActivity> mForegroundActivity;
    private WeakReference<HomeActivity> mHomeActivity;
    /**
     * -1 matches no thread id, so until setMainThreadId is called every postToMainThread(Runnable)
     * call goes through the handler.
     */
    private long mMainThreadId = -1;

    private UIHandler() {}

    public static synchronized UIHandler getInstance() {
        if (sInstance == null) {
            sInstance = new UIHandler();
        }
        return sInstance;
    }

    public void setMainThreadId(long threadId) {
        mMainThreadId = threadId;
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void postToMainThread(Runnable runnable) {
        if (Thread.currentThread().getId() == mMainThreadId) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void postToMainThread(Runnable runnable, long delayMillis) {
        // Always posts, even on the main thread, so the runnable runs no sooner than delayMillis
        // later.
        mHandler.postDelayed(runnable, delayMillis);
    }

    public synchronized void registerActivity(BaseActivity activity) {
        // contains uses equals, so registering the same activity twice keeps one entry.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void unregisterActivity(BaseActivity activity) {
        mActivities.remove(activity);
        if (mForegroundActivity != null && mForegroundActivity.get() == activity) {
            mForegroundActivity = null;
        }
        if (mHomeActivity != null && mHomeActivity.get() == activity) {
            mHomeActivity = null;
        }
    }

    public synchronized void activityToForeground(BaseActivity activity) {
        mForegroundActivity = new WeakReference<BaseActivity>(activity);
    }

    /** The last resumed live activity; else the most recently created one still alive. */
    public synchronized BaseActivity getForegroundActivity() {
        BaseActivity activity = mForegroundActivity == null ? null : mForegroundActivity.get();
        if (activity == null && !mActivities.isEmpty()) {
            activity = mActivities.get(mActivities.size() - 1);
        }
        return activity;
    }

    public synchronized void registerHomeActivity(HomeActivity activity) {
        mHomeActivity = new WeakReference<HomeActivity>(activity);
    }

    public synchronized boolean isHomeActivity(Activity activity) {
        return activity != null && mHomeActivity != null && mHomeActivity.get() == activity;
    }
}
