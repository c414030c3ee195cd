/*
 * Sets up process-wide services once at startup and exposes them through a static instance.
 * onCreate stores the instance first, builds billing before Checkout (which wraps it), and creates
 * the preferences store that later steps read. It then plants the file logger and hands
 * temp-folder cleanup and the move of meta info from preferences to the database to
 * BackgroundExecutor. Next it registers notification channels, fetches remote config and updates
 * the free-download limits when that completes, counts launches, and starts AppsFlyer. The
 * goProApi connection is created and torn down by callers, and a lock-guarded timestamp and a
 * concurrent counter map are shared state offered to the rest of the app.
 */
package com.telteren.myk;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.camera.connection.CameraConnectionManager;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.MetaInfoDao;
import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.model.MixSelectionMetaInfo;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.MediaInfoUtils;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.VideoPreferencesStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;

import timber.log.Timber;

public class App extends Application {

    /**
     * Set at the start of onCreate; getInstance returns null before that, and later startup steps
     * such as cleanTempFolder read it back.
     */
    private static App instance;
    private Checkout checkout;
    private CameraConnectionApi goProApi;
    /**
     * Created in onCreate before the background migration, the remote config callback and the
     * launch counter, all of which read it.
     */
    private VideoPreferencesStore preferences;
    /**
     * Thread-safe map handed out by getCounterMap; it is null until onCreate runs.
     */
    private ConcurrentMap<String, Integer> counterMap;
    //lock guarding the timestamp
    private final Object timestampLock = new Object();
    /**
     * Reads and writes of a long are not guaranteed atomic without synchronization, so every
     * access goes through timestampLock.
     */
    private long timestamp;

    /**
     * Must exist before initCheckout, since Checkout.forApplication wraps it.
     */
    private Billing billing;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getInstance works for code that runs later in onCreate, including the
        // background cleanup.
        instance = this;
        // Billing is created before Checkout because initCheckout passes it to
        // Checkout.forApplication.
        initBilling();
        initCheckout();
        preferences = new VideoPreferencesStore(this);
        // Loads the time zone data that the ThreeTen types in configureRemoteConfig rely on.
        AndroidThreeTen.init(this);

        // Timber calls made before this point are not written to the log file.
        Timber.plant(new FileLoggingTree(getApplicationContext()));

        counterMap = new ConcurrentHashMap<>();

        Timber.i(MediaInfoUtils.buildDeviceInfo(this, true));
        // Disk and database work run off the main thread; a cleanup failure is caught so that the
        // migration still runs after it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cleanTempFolder();
                } catch (Exception e) {
                    //this is not critical exception
                    Timber.i("unable to clean up temp folder: %s", e.getMessage());
                }

                migrateMetaInfo();
            }
        });
        createNotificationChannels();
        configureRemoteConfig();
        updateLaunchCount();

        initAppsFlyer();
    }

    /**
     * Starts Checkout, asks for all purchases plus the lifetime in-app product and the
     * subscription ids, and stops Checkout once the inventory callback fires, so it stays active
     * only for this load.
     */
    private void initCheckout() {
        checkout = Checkout.forApplication(billing);
        checkout.start();
        checkout.loadInventory(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus("inapp", "pro_lifetime")
                .loadSkus("subs", AppConstants.proProductIds), new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
                //now your inventory is loaded
                checkout.stop();
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    public CameraConnectionApi getGoProApi() {
        return goProApi;
    }

    public ConcurrentMap<String, Integer> getCounterMap() {
        return counterMap;
    }

    /**
     * Setter and getter share timestampLock, so a reader never sees half of a 64-bit write.
     */
    public void setTimestamp(long timestamp) {
        synchronized (timestampLock) {
            this.timestamp = timestamp;
        }
    }

    public long getTimestamp() {
        synchronized (timestampLock) {
            return timestamp;
        }
    }

    /**
     * Called by MainActivity on a fresh start with no saved state; each call builds a new
     * CameraConnectionManager.
     */
    public void initGoProApi() {
        goProApi = new CameraConnectionManager(this);
    }

    /**
     * Unregisters observers and clears the field, so a second call, or a call before initGoProApi,
     * does nothing.
     */
    public void destroyGoProApi() {
        if (goProApi != null) {
            Timber.i("destroyGoProApi() => destroy called, going to unregister observers");

            goProApi.unregisterObservers();
            goProApi = null;
        }
    }

    /**
     * Billing reads its public key through this DefaultConfiguration override.
     */
    private void initBilling() {
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            @Nonnull
            public String getPublicKey() {
                return "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
            }
        });
    }

    public Billing getBilling() {
        return billing;
    }

    /**
     * Returns false, so remote config runs without developer mode and fetches use the 24-hour
     * cache.
     */
    public boolean isDevelopmentMode() {
        return false;
    }

    private void cleanTempFolder() {
        new MediaStorage(App.getInstance()).cleanUpTempFolder();
    }

    /**
     * Moves old MixSelectionMetaInfo entries from preferences into the MetaInfo table, copying
     * each field across one to one.
     */
    private void migrateMetaInfo() {
        List<MixSelectionMetaInfo> metaInfoList = preferences.getMixSelectionMetaInfo();

        if (metaInfoList != null && !metaInfoList.isEmpty()) {

            MetaInfoDao dao = AppDatabase.getInstance(this).metaInfoDao();

            List<MetaInfo> infoList = new ArrayList<>();

            for (MixSelectionMetaInfo oldInfo : metaInfoList) {
                MetaInfo newMetaInfo = new MetaInfo();
                newMetaInfo.setAudioPath(oldInfo.getAudioPath());
                newMetaInfo.setAudioStartDate(oldInfo.getAudioTimeStampMillis());
                newMetaInfo.setFileIdInCamera(oldInfo.getFileIdOnCamera());
                newMetaInfo.setFirstHighlightDate(oldInfo.getVideoFirstHilight());
                newMetaInfo.setVideoPath(oldInfo.getVideoPath());
                newMetaInfo.setVideoStartDate(oldInfo.getVideoTimeStampMillis());
                infoList.add(newMetaInfo);
            }

            // The preference list is cleared only after insertAll returns, so if the insert
            // throws, the old entries stay for the next launch; once cleared, later launches take
            // the else branch.
            dao.insertAll(infoList);
            Timber.i("metaInfo migration => all meta info saved into db");

            preferences.saveMixSelectionMetaInfo(Collections.<MixSelectionMetaInfo>emptyList());
            Timber.i("metaInfo migration => all previous meta info removed");
        } else {
            Timber.i("metaInfo migration => already done or there is no any meta info to move into db");
        }
    }

    /**
     * Channels exist only from API 26 (O); on older versions nothing is registered. Each channel
     * is silent and does not vibrate.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel("com.telteren.media.download.channel", "Media Downloads", NotificationManager.IMPORTANCE_DEFAULT);
            channel1.enableVibration(false);
            channel1.setSound(null, null);

            NotificationChannel channel2 = new NotificationChannel("com.telteren.audio.recording.channel", "Audio Recording", NotificationManager.IMPORTANCE_DEFAULT);
            channel2.enableVibration(false);
            channel2.setSound(null, null);

            NotificationChannel channel3 = new NotificationChannel("com.telteren.location.updates.channel", "Location Updates", NotificationManager.IMPORTANCE_DEFAULT);
            channel3.enableVibration(false);
            channel3.setSound(null, null);

            NotificationChannel channel4 = new NotificationChannel("com.telteren.firebase.notifications.channel", "Firebase Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel4.enableVibration(false);
            channel4.setSound(null, null);

            NotificationManager manager = getSystemService(NotificationManager.class);

            // Creating a channel whose id already exists does not add a duplicate, so this can run
            // on every launch.
            if (manager != null) {
                manager.createNotificationChannel(channel1);
                manager.createNotificationChannel(channel2);
                manager.createNotificationChannel(channel3);
                manager.createNotificationChannel(channel4);
            }
        }
    }

    /**
     * Applies settings and defaults, fetches, and after the fetch completes, whether it succeeded
     * or not, updates the stored FreeUserLimitation.
     */
    private void configureRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(isDevelopmentMode())
                .build());

        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        //cache expiration in seconds: 1 in developer mode, otherwise 24 hours
        long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ?
                1 : 86400;

        RemoteConfigFlags tracker = new RemoteConfigFlags();
        // Captured before the fetch so the callback can tell whether this fetch switched the
        // downloads limit on.
        final boolean wasLimited = tracker.isDownloadsLimited();
        final RemoteConfigFlags limitTracker = tracker;

        remoteConfig
                .fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        } else {
                            Timber.i("remote config failed");
                        }

                        // Read again after activation; on a failed fetch nothing new was
                        // activated.
                        boolean isLimited = limitTracker.isDownloadsLimited();
                        FreeUserLimitation limitation = preferences.getFreeUserLimitation();

                        // Only the false-to-true change resets the counts, so a user who was
                        // unlimited starts the limited period at zero downloads; the zeroed reset
                        // date also sends them into the next branch.
                        if (!wasLimited && isLimited) {
                            limitation.setDownloadCount(0);
                            limitation.setResetDate(0);
                            preferences.saveFreeUserLimitation(limitation);
                        }

                        Instant instant = Instant.now();
                        LocalDate localDate = instant.atZone(ZoneOffset.systemDefault()).toLocalDate();

                        // A zero reset date means none is recorded (new user, or just reset
                        // above), so the current time becomes the start of the period.
                        if (limitation.getResetDate() == 0) {
                            limitation.setResetDate(instant.toEpochMilli());
                            preferences.saveFreeUserLimitation(limitation);
                        } else {
                            LocalDate prevDate = Instant
                                    .ofEpochMilli(limitation.getResetDate())
                                    .atZone(ZoneOffset.systemDefault())
                                    .toLocalDate();

                            // Resets when the current year or month number is greater than the
                            // stored one. For example, stored 15 March and now 2 April gives 4 >
                            // 3, so the download and bonus counts drop to 0 and the reset date
                            // becomes now; stored December and now January of the next year passes
                            // through the year test.
                            if (localDate.getYear() > prevDate.getYear()
                                    || localDate.getMonthValue() > prevDate.getMonthValue()) {
                                limitation.setResetDate(instant.toEpochMilli());
                                limitation.setDownloadCount(0);
                                limitation.setBonusDownloadCount(0);
                                preferences.saveFreeUserLimitation(limitation);
                            }
                        }
                    }
                });
    }

    /**
     * Increments the stored session count and flags the rate dialog on every tenth launch.
     */
    private void updateLaunchCount() {
        int count = preferences.getSessionsCount() + 1;

        // On reaching 100000 the count restarts at 20 instead of growing further; 20 is a multiple
        // of 10, so that launch also sets the dialog flag.
        if (count == 100000) {
            count = 20;
        }

        preferences.setSessionsCount(count);

        // Example: a stored 29 becomes 30, and 30 % 10 == 0, so the flag is set; counts 31 to 39
        // leave it unchanged.
        if (count % 10 == 0) {
            preferences.setShowRateDialog(true);
        }
    }

    /**
     * Registers a listener whose callbacks only log each attribution attribute or error message,
     * then starts tracking; init runs before startTracking.
     */
    private void initAppsFlyer() {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Timber.d("AppsFlyer => onInstallConversionDataLoaded() || attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Timber.d("AppsFlyer => onInstallConversionFailure() || error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Timber.d("AppsFlyer => onAppOpenAttribution() || attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Timber.d("AppsFlyer => onAttributionFailure() || error onAttributionFailure : " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
