/* Stand-in for Ilyon's cross-promotion library: nativeOpened tells it that a native screen (here Facebook's
   login or share) is about to cover the game, which it only logs. */
package com.ilyon.crosspromotion;

import android.util.Log;

public class CrossPromotion {
    public static void nativeOpened() {
        Log.d("CrossPromotion", "nativeOpened");
    }
}
