/*
 * Stand-in for Mobile Vision's BarcodeDetector, whose detector lives in Google Play services on a
 * device. Decoding is done by the stand-in camera (QREader.decoded), so this detector is
 * operational unless {@link #operational} says that Play services are still loading it.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

public class BarcodeDetector {
    public static boolean operational = true;

    public boolean isOperational() {
        return operational;
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
