// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served.
// There is no Remote Config backend here: every value comes from the defaults the app sets.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Remote Config of the app's process. It answers from the defaults parsed out of the app's
 * XML resource (a {@code <defaultsMap>} of {@code <entry><key/><value/></entry>}). A fetch
 * completes at once with nothing new, so there is never a fetched config to activate. A missing
 * key reads as false or 0.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * The instance belongs to the process's Application, which Firebase finds by itself (it is
     * handed no context). A new Application, as the host makes for each run, gets a new instance.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.context != application) {
            instance = new FirebaseRemoteConfig(application);
        }
        return instance;
    }

    private static Context currentApplication() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to find the application of this process", e);
        }
        if (application == null) {
            throw new IllegalStateException("There is no application in this process yet");
        }
        return application;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings settings = configSettings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return settings;
            }
        };
    }

    /**
     * Replaces the defaults with the entries of the given XML resource. A resource that cannot be
     * read is logged, and the entries read up to that point are kept.
     */
    public void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Unable to parse the defaults resource", e);
        } finally {
            parser.close();
        }
        defaults = parsed;
    }

    /**
     * Replaces the defaults with the given keys and values (the library's map form).
     */
    public void setDefaults(Map<String, Object> values) {
        Map<String, String> parsed = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            parsed.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        defaults = parsed;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Returns false: a fetch never brings a config, so there is none to activate.
     */
    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && TRUE_PATTERN.matcher(value.trim()).matches();
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "Value of key " + key + " is not a long: " + value);
            return 0L;
        }
    }
}
