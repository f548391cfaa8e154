/*
 * Screen that reads two QR codes in a row and registers a device with them through
 * ApiRepository.addDevice. onViewCreated calls startScanning, which checks the camera permission
 * and retries while the barcode detector is not operational; onResume and onPause restart and stop
 * the camera. Each detected code passes through onDetected, which filters out repeats and a wrong
 * first code and then posts onDataScanned to the main thread. The second code sends the pair, and
 * a failed send clears the list so scanning starts over.
 */
package org.linphone.barcodescanner;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.linphone.AppClass;
import org.linphone.R;
import org.linphone.api.data.ApiRepository;
import org.linphone.assistant.AssistantActivity;
import org.linphone.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class BarcodeScannerFragment extends Fragment implements QRDataListener {
    private SurfaceView cameraView;

    private TextView txtMessage;
    private Toast toastMessage;
    private static final String TAG = BarcodeScannerFragment.class.getSimpleName();

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Counts retries while the detector is not operational; at 20, startScanning gives up and
     * leaves the screen.
     */
    private int attemptsToLoadMobileVision = 0;

    private ProgressDialog progress;
    /**
     * Main-thread handler for the 500 ms detector retries.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Required start of the first code only; the second code is not checked against it.
     */
    private static final String PREFIX = "BASIP-SERVER:";

    @Inject
    ApiRepository apiRepository;

    public static BarcodeScannerFragment newInstance() {
        return new BarcodeScannerFragment();
    }

    /**
     * Codes accepted so far, in scan order, at most two; entries 0 and 1 become the two addDevice
     * arguments.
     */
    private List<String> scannedData = new ArrayList<>();
    /**
     * Together with lastScannedTime, drops the same code when it is read again within 2000 ms.
     */
    private String lastScanned;
    private long lastScannedTime;


    private QREader qrEader;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Injected here, before onViewCreated, so apiRepository is set before any scan can reach
        // addDevice.
        AppClass.getAppComponent().inject(this);
        return inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraView = view.findViewById(R.id.camera_view);
        // Reader with the back camera and autofocus that delivers codes to onDetected;
        // startScanning starts it once the permission and the detector allow.
        qrEader = new QREader.Builder(getActivity(), cameraView, this)
                .facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(cameraView.getHeight())
                .width(cameraView.getWidth())
                .build();

        txtMessage = view.findViewById(R.id.txt_message);
        txtMessage.setText(R.string.scan_first_qr_code);

        toastMessage = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        startScanning();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated may already have started the camera, so it is started here only when it is
        // not running.
        if (!qrEader.isCameraRunning()) {
            qrEader.start();
        }
    }

    @Override
    public void onPause() {
        qrEader.stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        qrEader.releaseAndCleanup();
        // Retries and their dialog end with the screen.
        retryHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Timber.v("Request permissions result called");
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Camera permission granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the camera was requested, so one granted result is expected. The start is
                // posted to the camera view and runs after this callback.
                cameraView.post(new Runnable() {
                    @Override
                    public void run() {
                        startScanning();
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.pref_camera_permission_not_granted), Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startScanning() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // A throwaway detector checks whether the barcode libraries are ready; it is released
            // in both branches.
            BarcodeDetector detector = new BarcodeDetector.Builder(getActivity()).build();
            if (detector.isOperational()) {
                dismissProgressDialog();

                if (!qrEader.isCameraRunning())
                    qrEader.initAndStart(cameraView);

                cameraView.requestLayout();
            } else {
                Log.w(TAG, "Barcode recognition libs are not downloaded and are not operational.");

                // Retries every 500 ms. The counter goes from 0 to 20 over twenty retries, so the
                // twenty-first failed check, about ten seconds in, gives up with a toast and a
                // back press.
                if (attemptsToLoadMobileVision < 20) {
                    attemptsToLoadMobileVision++;
                    // A dialog is only created when none is showing, so repeated retries keep a
                    // single dialog up.
                    showProgressDialog();
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScanning();
                        }
                    }, 500);
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.pref_barcode_error), Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                }
            }
            detector.release();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION
                );
        }
    }

    @Override
    public void onDetected(@NonNull String barcode) {
        // After two accepted codes, further reads are ignored until an error clears the list.
        if (scannedData.size() >= 2) {
            return;
        }

        // An identical code within 2000 ms of the last read that got past this point is dropped.
        // For example, the same code 1500 ms later is ignored, while 2500 ms later it is handled
        // again and reaches the already-scanned check.
        if (barcode.equals(lastScanned) && (System.currentTimeMillis() - lastScannedTime) <= 2000) {
            return;
        }

        lastScanned = barcode;
        lastScannedTime = System.currentTimeMillis();

        // Every read that passes the repeat filter vibrates for 100 ms, even one rejected next for
        // a wrong prefix or as a duplicate.
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
        Log.d(TAG, "Data : " + barcode);

        if (scannedData.isEmpty()) {
            if (!barcode.startsWith(PREFIX)) {
                // The toast is posted to the main looper instead of shown here; the rejected first
                // code is not stored, so the list stays empty.
                new Handler(getActivity().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        toastMessage.setText(R.string.error_incorrect_qr_code);
                        ToastHelper.showToast(toastMessage);
                    }
                });
                return;
            }
        }

        // A second code equal to the first is refused with the already-scanned message, so the two
        // addDevice arguments always differ.
        if (!scannedData.contains(barcode)) {
            scannedData.add(barcode);
        } else {
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toastMessage.setText(R.string.error_already_scanned);
                    ToastHelper.showToast(toastMessage);
                }
            });
            return;
        }

        // onDataScanned changes views, so it is posted to the main looper as well; by then the
        // list already holds the new code.
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDataScanned();
            }
        });
    }

    private void onDataScanned() {
        // The list size after the add picks the step: one asks for the second code, two sends the
        // pair, and other sizes do nothing.
        switch (scannedData.size()) {
            case 1:
                txtMessage.setText(R.string.scan_second_qr_code);
                break;
            case 2:
                txtMessage.setText(R.string.barcode_action_done);
                requestAddDevice();
                break;
            default:
                return;
        }
    }

    private void requestAddDevice() {
        showProgressDialog();

        // Sends the first and second code in scan order; the call is asynchronous, so the dialog
        // stays up until onResponse or onFailure.
        apiRepository.addDevice(scannedData.get(0), scannedData.get(1))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Timber.v("Responce is %d", response.code());

                        dismissProgressDialog();

                        // Only a 2xx status counts as success and returns to the assistant menu;
                        // any other status is handled like a network failure.
                        if (response.isSuccessful()) {
                            toastMessage.setText(R.string.success);
                            ToastHelper.showToast(toastMessage);
                            AssistantActivity.instance().displayMenu();
                            return;
                        }
                        onError();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Timber.v("Call %s", t.getLocalizedMessage());
                        dismissProgressDialog();
                        onError();
                    }

                    private void onError() {
                        // Clearing the list lets onDetected accept codes again, starting from the
                        // prefixed first code. lastScanned is kept, so the same code within 2000
                        // ms is still dropped.
                        scannedData.clear();
                        txtMessage.setText(R.string.scan_first_qr_code);
                        toastMessage.setText(R.string.error_try_again);
                        ToastHelper.showToast(toastMessage);
                    }
                });
    }


    private void showProgressDialog() {
        // A new dialog is created only when none exists or the last one is hidden, so overlapping
        // calls do not stack dialogs.
        if (progress == null || !progress.isShowing()) {
            progress = ProgressDialog.show(getActivity(), null, null);
            final Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorE));
            colorDrawable.setAlpha(200);
            progress.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progress.getWindow().setBackgroundDrawable(colorDrawable);
            progress.setContentView(R.layout.progress_dialog);
            progress.show();
        }
    }

    private void dismissProgressDialog() {
        // progress stays null until the first show, and startScanning and onDestroyView can call
        // this before any dialog was shown.
        if (progress != null)
            progress.dismiss();
    }
}
