/*
 * Tracks named tasks in a concurrent map: registerTask marks a task pending, taskCompleted marks
 * it done, and once no task is pending each registered observer gets onComplete. Registering an
 * observer runs the same check at once, so an observer added after every task has finished is
 * notified immediately. Observers can be called more than once, since any later register or
 * taskCompleted call with nothing pending notifies them again.
 */
package com.torterex.common;

import android.util.Log;

import com.torterex.common.contract.ICompletable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observable base class with support for observing multiple subjects before notifying registered
 * observers.
 *
 */
public class MultiSubjectObservable {
    public static final String TAG = MultiSubjectObservable.class.toString();
    private final CopyOnWriteArrayList<ICompletable> mObservers;
    private final ConcurrentHashMap<String, Boolean> mTasksCompleted;
    private final Object MUTEX = new Object();
    private final String mLogTag;
    /**
     * When true, taskCompleted notifies only if the task was registered and still pending, and it
     * ignores repeated or unknown names.
     */
    private final boolean mIsOnlyNotifyOnChange;

    public MultiSubjectObservable(String logTag, boolean onlyNotifyOnChange) {
        mLogTag = logTag;
        mObservers = new CopyOnWriteArrayList<>();
        mTasksCompleted = new ConcurrentHashMap<>();
        mIsOnlyNotifyOnChange = onlyNotifyOnChange;
    }

    public MultiSubjectObservable() {
        this(TAG, false);
    }

    public MultiSubjectObservable(String logTag) {
        this(logTag, false);
    }

    public MultiSubjectObservable(boolean onlyNotifyWhenTaskChanges) {
        this(TAG, onlyNotifyWhenTaskChanges);
    }

    public void register(ICompletable observer) {
        if (observer == null) {
            throw new NullPointerException("Null Observer");
        }
        // addIfAbsent keeps a duplicate registration from producing two onComplete calls per
        // notification.
        mObservers.addIfAbsent(observer);
        notifyObservers();
    }

    public void unregister(ICompletable observer) {
        mObservers.remove(observer);
    }

    public void registerTask(String name) {
        Log.d(mLogTag, "Waiting for: " + name);
        mTasksCompleted.put(name, false);
    }

    public void notifyObservers() {
        List<ICompletable> toBeNotified;

        // The finished check and the copy of the observer list happen under MUTEX, but onComplete
        // runs after the lock is released, so observer callbacks never run while MUTEX is held.
        synchronized (MUTEX) {
            if (!areTasksFinished())
                return;
            toBeNotified = new ArrayList<>(mObservers);
        }

        for (ICompletable observer : toBeNotified) {
            observer.onComplete();
        }
    }

    /**
     * Stops at the first pending task it finds; an empty map counts as finished, so with no
     * registered tasks every notifyObservers call reaches the observers.
     */
    public boolean areTasksFinished() {
        for (String key : mTasksCompleted.keySet()) {
            Boolean isDone = mTasksCompleted.get(key);
            if (!isDone) {
                Log.d(mLogTag, "still waiting for: " + key);
                return false;
            }
        }
        return true;
    }

    public void taskCompleted(String task) {
        // Only notify when the task actually changed from not done to done.
        if(mIsOnlyNotifyOnChange) {
            // replace succeeds only when the key exists with value false: after registerTask("a"),
            // the first taskCompleted("a") notifies, while a second call, or a name never
            // registered, does not.
            if (mTasksCompleted.replace(task, false, true)) {
                Log.d(mLogTag, "Task Complete: " + task + "\nNotify");
                notifyObservers();
            } else {
                Log.d(mLogTag, "Task Complete: " + task + "\nNot notifying. False is still False");
            }
        } else {
            // In this mode any name is stored as done, even one never registered, and each call
            // notifies once nothing is pending.
            mTasksCompleted.put(task, true);
            Log.d(mLogTag, "Task Complete: " + task + "\nNotify");
            notifyObservers();
        }
    }
}
