/*
 * Plays an anchor exercise's vibration pattern once on the phone.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.os.Vibrator;

import com.sellalio.sellalio.data.AnchorExercice;

public class SmartphoneVibrator {

    public static void triggerAnchor(Context context, int anchorId){
        AnchorExercice anchor = AnchorExercice.getExercise(anchorId);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Copies the pattern into a long array because Vibrator takes durations as longs; the
        // repeat index -1 plays it once without looping.
        long[] pattern = new long[anchor.getAnchor().length];
        for(int i = 0; i < anchor.getAnchor().length; i++){
            pattern[i] = anchor.getAnchor()[i];
        }
        v.vibrate(pattern, -1);
    }
}
