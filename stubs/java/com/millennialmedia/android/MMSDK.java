/* Stand-in for the Millennial Media SDK's MMSDK: the stand-in needs no initialisation. */
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
    public static void initialize(Context context) {
    }
}
