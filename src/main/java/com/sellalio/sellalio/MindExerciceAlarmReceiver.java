package com.sellalio.sellalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

/**
 * Set by MindfulnessActivity when the screen goes off during an exercise; fires when the timer
 * reaches its maximum and tells the user by vibrating.
 */
public class MindExerciceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }
}
