/*
 * Stand-in for Mobile Vision's BarcodeDetector, whose detector lives in Google Play services on a
 * device. Decoding is done by the stand-in camera (QREader.decoded), so this detector is always
 * operational and the app's scanning path runs.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

public class BarcodeDetector {
    public boolean isOperational() {
        return true;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
