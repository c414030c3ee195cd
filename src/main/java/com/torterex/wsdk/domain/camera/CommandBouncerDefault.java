package com.torterex.wsdk.domain.camera;

/**
 * Decides, before a command is sent, whether the camera's current state allows it. While the
 * camera is off, only the power commands and the local commands (which are answered without
 * talking to the camera) go through.
 */
class CommandBouncerDefault {

    private static final String LOCAL_COMMAND_PREFIX = "LOCAL_";

    /**
     * The outcome of one check: whether the command is refused and why.
     */
    static class BouncerResult {
        final boolean IsBounced;
        final String Message;

        BouncerResult(boolean isBounced, String message) {
            IsBounced = isBounced;
            Message = message;
        }
    }

    private static final BouncerResult ALLOWED = new BouncerResult(false, "");

    BouncerResult analyze(String commandKey, CameraFacade cameraFacade) {
        if (cameraFacade.isCameraOn() || isAllowedWhileOff(commandKey)) {
            return ALLOWED;
        }
        return new BouncerResult(true, "Camera is off, command " + commandKey + " needs it on");
    }

    private static boolean isAllowedWhileOff(String commandKey) {
        return commandKey.startsWith(LOCAL_COMMAND_PREFIX)
                || "GPCAMERA_POWER_ID".equals(commandKey)
                || "GPCAMERA_APP_POWER_ON_START".equals(commandKey);
    }
}
