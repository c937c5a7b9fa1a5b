package com.braverel.pivot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's GIF decoder (a native library that this JVM host lacks) turns down a picture that is
 * not a GIF, so the view shows it as a plain background.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class NoGifDecoderShadow {
    @Implementation
    protected static boolean setResource(android.widget.ImageView view, boolean source, int resId) {
        return false;
    }
}
