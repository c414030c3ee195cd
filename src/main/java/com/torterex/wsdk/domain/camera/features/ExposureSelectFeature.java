/*
 * Tracks three camera status values, ids "65", "66" and "67", and reports them together to
 * registered listeners on the main thread. onStatusChanged records a new value and raises a
 * pending-notification flag. notifyStatusObservers later delivers to every observer once, but only
 * when all three values are non-negative. A new observer gets the current values as soon as it
 * registers if they are already valid.
 */
package com.torterex.wsdk.domain.camera.features;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.torterex.common.SafeStateObservable;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.features.contract.CameraFeature;

import java.util.EnumSet;

public class ExposureSelectFeature extends CameraFeature {

    private static final String TAG = ExposureSelectFeature.class.getSimpleName();

    private final Handler MainThreadHandler = new Handler(Looper.getMainLooper());

    private final ArrayMap<String, Integer> mState = new ArrayMap<String, Integer>();
    private final SafeStateObservable<IExposureSelectListener> mObservable = new SafeStateObservable<IExposureSelectListener>();
    private volatile boolean mNeedsToNotify = false;
    
    public interface IExposureSelectListener {
        void onExposureSelectionChanged(int evCompensation, int ISO, int shutter);
    }

    ExposureSelectFeature(GoProCamera camera) {
        super(camera);
        // -1 marks a value not yet received, which keeps isStateValid false until all three
        // statuses have arrived with real values.
        int defaultStatusValue=-1;
        mState.put("65", defaultStatusValue);
        mState.put("66", defaultStatusValue);
        mState.put("67", defaultStatusValue);
    }

    @Override
    protected boolean supportsStatus(String id) {
        int state = -1;
        switch (id) {
            case "65":
                state = 0;
                break;
            case "66":
                state = 1;
                break;
            case "67":
                state = 2;
                break;
        }
        return state == 0 || state == 1 || state == 2;
    }

    @Override
    protected boolean onStatusChanged(String id, int newValue, EnumSet<CameraFields> changedFields) {
        boolean changed = false;
        Integer oldValue = mState.get(id);
        // Only a real change sets the pending flag, so repeated identical statuses produce no
        // callbacks.
        if (oldValue != newValue) {
            mState.put(id,newValue);
            mNeedsToNotify = true;
            changed = true;
        }
        return changed;
    }

    public void registerObserver(IExposureSelectListener listener) {
        mObservable.registerObserver(listener);
        if (isStateValid()) {
            notifyObserver(listener);
        }
    }

    public void unregisterObserver(IExposureSelectListener listener) {
        mObservable.unregisterObserver(listener);
    }

    @Override
    public void notifyStatusObservers() {
        // The flag is cleared only after a delivery, so changes arriving while any value is still
        // -1 are held until the set becomes valid and are then reported once.
        if (mNeedsToNotify && isStateValid()) {
            for (IExposureSelectListener listener : mObservable.getObservers()) {
                notifyObserver(listener);
            }
            mNeedsToNotify = false;
        }
    }

    private void notifyObserver(final IExposureSelectListener listener) {
        // The runnable reads mState when it runs on the main thread, not when it is posted, so it
        // delivers whatever values are current at that moment; the argument order maps "65", "66"
        // and "67" to evCompensation, ISO and shutter.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExposureSelectionChanged(mState.get("65"), mState.get("66"), mState.get("67"));
            }
        });
    }

    /**
     * Returns true only when every stored value is zero or greater; a single -1 makes it false.
     */
    private boolean isStateValid() {
        boolean isInvalid = true;
        for (Integer number : mState.values()) {
            if (number < 0) {
                isInvalid=false;
                break;
            }
        }
        return isInvalid;
    }

    @Override
    public boolean isFeatureSupported() {
        return true;
    }
}
