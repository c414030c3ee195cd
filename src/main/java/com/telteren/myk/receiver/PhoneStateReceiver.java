/*
 * Turns phone state broadcasts into call events. onReceive maps the state string to a
 * TelephonyManager constant, and handleStateChange compares it with the last state seen. It uses
 * inCall to tell an incoming call from an outgoing one, then calls one of the empty hooks that
 * subclasses override. Both fields live only as long as this receiver instance.
 */
package com.telteren.myk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public abstract class PhoneStateReceiver extends BroadcastReceiver {

  private int lastState = TelephonyManager.CALL_STATE_IDLE;
  private boolean inCall;

  @Override
  public void onReceive(Context context, Intent intent) {
    String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
    // An unrecognised string stays 0, the value of CALL_STATE_IDLE.
    int state = 0;
    if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
      state = TelephonyManager.CALL_STATE_IDLE;
    } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
      state = TelephonyManager.CALL_STATE_OFFHOOK;
    } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
      state = TelephonyManager.CALL_STATE_RINGING;
    }

    handleStateChange(context, state);

  }

  private void handleStateChange(Context context, int state) {
    // Repeated broadcasts of one state are ignored. RINGING, OFFHOOK, IDLE gives onRingStart,
    // onCallAnswered and onCallEnded; OFFHOOK then IDLE, starting from idle, gives onOutgoingStart
    // and onOutgoingEnded.
    if (lastState == state) return;
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
          onMissedCall(context);
        } else {
          if (inCall) {
            onCallEnded(context);
          } else {
            onOutgoingEnded(context);
          }
        }
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        inCall = true;
        onRingStart(context);
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        if (lastState != TelephonyManager.CALL_STATE_RINGING){
          inCall = false;
          onOutgoingStart(context);
        } else {
          onCallAnswered(context);
        }
        break;
    }
    lastState = state;
  }

  protected void onRingStart(Context context) {

  }

  protected void onCallAnswered(Context context) {

  }

  protected void onCallEnded(Context context) {

  }

  protected void onMissedCall(Context context) {

  }

  protected void onOutgoingStart(Context context) {

  }

  protected void onOutgoingEnded(Context context) {

  }
}
