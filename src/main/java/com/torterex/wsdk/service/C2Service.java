package com.torterex.wsdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Service that sends camera commands off the caller's thread. Each command names the camera by its
 * guid (CameraCollection) and runs on the service's worker thread, one after another.
 */
public class C2Service extends IntentService {

    private static final String TAG = C2Service.class.getSimpleName();

    private static final String ACTION_SET_SETTING_OPTION = "com.torterex.wsdk.service.action.SET_SETTING_OPTION";
    private static final String EXTRA_CAMERA_GUID = "camera_guid";
    private static final String EXTRA_OPTION_DISPLAY_NAME = "option_display_name";
    private static final String EXTRA_OPTION_VALUE = "option_value";
    private static final String EXTRA_OPTION_OPERATION = "option_operation";

    public C2Service() {
        super(TAG);
    }

    /**
     * The intent that makes the service select the option on the camera with the given guid,
     * through the camera's setting gateway. Start it with Context#startService.
     */
    public static Intent newSetSettingOptionCommand(Context context, String cameraGuid, SettingOption option) {
        Intent intent = new Intent(context, C2Service.class);
        intent.setAction(ACTION_SET_SETTING_OPTION);
        intent.putExtra(EXTRA_CAMERA_GUID, cameraGuid);
        intent.putExtra(EXTRA_OPTION_DISPLAY_NAME, option.getDisplayName());
        intent.putExtra(EXTRA_OPTION_VALUE, option.getValue());
        intent.putExtra(EXTRA_OPTION_OPERATION, option.getOperation());
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_SET_SETTING_OPTION.equals(intent.getAction())) {
            return;
        }
        String cameraGuid = intent.getStringExtra(EXTRA_CAMERA_GUID);
        GoProCamera camera = CameraCollection.getInstance().get(cameraGuid);
        if (camera == null) {
            Log.w(TAG, "set setting option: no camera " + cameraGuid);
            return;
        }
        SettingOption option = new SettingOption(intent.getStringExtra(EXTRA_OPTION_DISPLAY_NAME),
                intent.getIntExtra(EXTRA_OPTION_VALUE, 0), intent.getStringExtra(EXTRA_OPTION_OPERATION));
        boolean success = camera.getSettingGateway().setSetting(option);
        Log.d(TAG, "set setting option " + option.getOperation() + "=" + option.getValue() + ": success=" + success);
    }
}
