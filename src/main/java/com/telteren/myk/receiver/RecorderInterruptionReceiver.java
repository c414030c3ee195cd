/*
 * Fills in the call hooks by logging each event with Timber and, on off-hook and end events,
 * sending recording commands through RecordingCommands with the broadcast's context.
 */
package com.telteren.myk.receiver;

import android.content.Context;

import com.telteren.myk.util.RecordingCommands;

import timber.log.Timber;

/**
 * Pauses recording when either kind of call goes off-hook and resumes it when that call ends.
 * Ringing and missed calls are only logged.
 */
public class RecorderInterruptionReceiver extends PhoneStateReceiver {
  @Override
  protected void onRingStart(Context context) {
    Timber.i("RecorderInterruptionReceiver => Incoming call started");
  }

  @Override
  protected void onCallAnswered(Context context) {
    Timber.i("RecorderInterruptionReceiver => Incoming call picked up");
    // Paired with the resume in onCallEnded, reached when IDLE follows this OFFHOOK.
    RecordingCommands.sendPauseCommand(context);
  }

  @Override
  protected void onCallEnded(Context context) {
    Timber.i("RecorderInterruptionReceiver => Incoming call ended");
    RecordingCommands.sendResumeCommand(context);
  }

  @Override
  protected void onMissedCall(Context context) {
    Timber.i("RecorderInterruptionReceiver => Call missed");
  }

  @Override
  protected void onOutgoingStart(Context context) {
    Timber.i("RecorderInterruptionReceiver => Outgoing call started");
    RecordingCommands.sendPauseCommand(context);
  }

  @Override
  protected void onOutgoingEnded(Context context) {
    Timber.i("RecorderInterruptionReceiver => Outgoing call ended");
    // Fires when IDLE follows an OFFHOOK that had no ringing before it, matching the pause in
    // onOutgoingStart.
    RecordingCommands.sendResumeCommand(context);
  }
}
