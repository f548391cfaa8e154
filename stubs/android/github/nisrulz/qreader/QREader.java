/*
 * Stand-in for the QREader camera QR library, which no registry serves. The camera is a device:
 * this reader only keeps whether it runs (one camera, so at most one reader runs at a time). A run
 * or test holds a code in front of it with QREader.decoded(code), which reaches the running
 * reader's listener through onDetected; with no reader running the code is not seen.
 */
package github.nisrulz.qreader;

import android.content.Context;
import android.view.SurfaceView;

public class QREader {
    public static final int BACK_CAM = 0;

    private static QREader running;

    private final QRDataListener listener;

    private QREader(QRDataListener listener) {
        this.listener = listener;
    }

    public static void decoded(String code) {
        if (running != null) {
            running.listener.onDetected(code);
        }
    }

    public boolean isCameraRunning() {
        return running == this;
    }

    public void initAndStart(SurfaceView surfaceView) {
        start();
    }

    public void start() {
        running = this;
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
    }

    public void releaseAndCleanup() {
        stop();
    }

    public static class Builder {
        private final QRDataListener listener;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.listener = listener;
        }

        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            return new QREader(listener);
        }
    }
}
