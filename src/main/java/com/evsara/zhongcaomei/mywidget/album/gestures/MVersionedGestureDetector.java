/*
 * Picks a detector class by the running Android API level and attaches the listener before
 * returning it.
 */
package com.evsara.zhongcaomei.mywidget.album.gestures;

import android.content.Context;
import android.os.Build;

public final class MVersionedGestureDetector {

    public static MGestureDetector newInstance(Context context,
                                               MOnGestureListener listener) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        MGestureDetector detector;

        // Below Eclair the Cupcake class is used, from Eclair up to Froyo the Eclair class, and
        // Froyo or later the Froyo class.
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new MCupcakeGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new MEclairGestureDetector(context);
        } else {
            detector = new MFroyoGestureDetector(context);
        }

        detector.setOnGestureListener(listener);

        return detector;
    }

}
