package com.torterex.wsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Service that starts and stops the live preview stream of a camera off the caller's thread. Each
 * request names the camera by its guid (CameraCollection) and an operation (extra_op_code 1 =
 * start, 2 = stop); requests run on the service's worker thread in the order they were sent.
 */
public class PreviewService extends IntentService {

    private static final String TAG = PreviewService.class.getSimpleName();

    private static final String EXTRA_OP_CODE = "extra_op_code";
    private static final String EXTRA_GUID = "extra_guid";

    private static final int OP_START_PREVIEW = 1;
    private static final int OP_STOP_PREVIEW = 2;

    public PreviewService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final int opCode = intent.getIntExtra(EXTRA_OP_CODE, 0);
        if (opCode != OP_START_PREVIEW && opCode != OP_STOP_PREVIEW) {
            Log.w(TAG, "unknown op code " + opCode);
            return;
        }
        final String guid = intent.getStringExtra(EXTRA_GUID);
        final GoProCamera camera = CameraCollection.getInstance().get(guid);
        if (camera == null) {
            Log.w(TAG, "preview op " + opCode + ": no camera " + guid);
            return;
        }
        final boolean enable = opCode == OP_START_PREVIEW;
        final CameraCommandResult<Void> result =
                camera.getControlGateway().setPreviewEnabled(camera, enable);
        Log.d(TAG, "preview enabled=" + enable + ": success=" + result.isSuccess());
    }
}
