/*
 * Stand-in for the QREader library's listener, which no registry serves: receives each QR code
 * the (stand-in) camera decodes.
 */
package github.nisrulz.qreader;

public interface QRDataListener {
    void onDetected(String data);
}
