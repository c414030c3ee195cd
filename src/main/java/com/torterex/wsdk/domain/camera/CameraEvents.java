/*
 * Declares hooks that receive a camera and command before a command runs, and its result
 * afterwards; the constructor ignores its context and both hooks have empty bodies.
 */
package com.torterex.wsdk.domain.camera;

import android.content.Context;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;

class CameraEvents {

    public CameraEvents(Context context) {
    }

    void onCommandPreExecute(GoProCamera gpc, ICameraCommand cmd) {
    }

    void onCommandPostExecute(GoProCamera gpc, ICameraCommand cmd, CameraCommandResult res) {
    }
}
