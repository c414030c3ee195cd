/*
 * Controls VAudioRecordingService by starting it with an Intent that carries a number in the
 * arg_audio_command extra: start 0, resume 1, pause 2, stop 3, discard 4.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.content.Intent;

import com.telteren.myk.service.VAudioRecordingService;

public final class RecordingCommands {

    public static void sendStartCommand(Context context) {
        sendAudioCommand(context, 0);
    }

    public static void sendResumeCommand(Context context) {
        sendAudioCommand(context, 1);
    }

    public static void sendPauseCommand(Context context) {
        sendAudioCommand(context, 2);
    }

    public static void sendStopCommand(Context context) {
        sendAudioCommand(context, 3);
    }

    public static void sendDiscardCommand(Context context) {
        sendAudioCommand(context, 4);
    }

    /**
     * Each call is a startService, which delivers the Intent to the running service or creates the
     * service first; a null context sends nothing.
     */
    private static void sendAudioCommand(Context context, int command) {
        if (context != null) {
            Intent service = new Intent(context, VAudioRecordingService.class);
            service.putExtra("arg_audio_command", command);
            context.startService(service);
        }
    }
}
