package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Record of one connection set-up: where it started, each step with its result, and how it
 * ended. Built step by step with the Builder while a connect runs, then broadcast inside the app.
 */
public class ConnectionSetupLog {

    public static final String ACTION_CONNECTION_SETUP_LOG = "gopro.intent.action.evt.CONNECTION_SETUP_LOG";
    public static final String EXTRA_CONNECTION_SETUP_LOG = "connection_setup_log";

    private final String mStart;
    private final String mEnd;
    private final long mDurationMs;
    private final List<Event> mEvents;

    private ConnectionSetupLog(Builder builder) {
        mStart = builder.mStart;
        mEnd = builder.mEnd;
        mDurationMs = SystemClock.elapsedRealtime() - builder.mStartTimeMs;
        mEvents = Collections.unmodifiableList(new ArrayList<>(builder.mEvents));
    }

    /**
     * Sends the log as a local broadcast of this app, the text under EXTRA_CONNECTION_SETUP_LOG.
     */
    public void sendBroadcast(Context context) {
        Intent intent = new Intent(ACTION_CONNECTION_SETUP_LOG);
        intent.putExtra(EXTRA_CONNECTION_SETUP_LOG, toLogString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * One line for the start, one per step at its offset from the start, one for the end.
     */
    public String toLogString() {
        StringBuilder sb = new StringBuilder();
        sb.append("START: ").append(mStart).append('\n');
        for (Event event : mEvents) {
            sb.append(String.format(Locale.US, "+%dms %s: %s %s", event.mOffsetMs, event.mName,
                    event.mResult, event.mDetail)).append('\n');
        }
        sb.append("END: ").append(mEnd).append(" after ").append(mDurationMs).append("ms");
        return sb.toString();
    }

    private static class Event {
        final String mName;
        final String mResult;
        final String mDetail;
        final long mOffsetMs;

        Event(String name, String result, String detail, long offsetMs) {
            mName = name;
            mResult = result;
            mDetail = detail == null ? "" : detail;
            mOffsetMs = offsetMs;
        }
    }

    public static class Builder {
        private final long mStartTimeMs = SystemClock.elapsedRealtime();
        private final List<Event> mEvents = new ArrayList<>();
        private String mStart = "";
        private String mEnd = "";

        public Builder setStart(String start) {
            mStart = start;
            return this;
        }

        public Builder setEnd(String end) {
            mEnd = end;
            return this;
        }

        /**
         * A step that succeeded or failed; the result is written as SUCCESS or FAIL.
         */
        public Builder addEvent(String name, boolean success, String detail) {
            return addEvent(name, success ? "SUCCESS" : "FAIL", detail);
        }

        /**
         * A step with its own result text, such as an error code.
         */
        public Builder addEvent(String name, String result, String detail) {
            mEvents.add(new Event(name, result, detail, SystemClock.elapsedRealtime() - mStartTimeMs));
            return this;
        }

        public ConnectionSetupLog create() {
            return new ConnectionSetupLog(this);
        }
    }
}
