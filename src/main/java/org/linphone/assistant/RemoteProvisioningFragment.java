/*
 * Screen that gets a remote provisioning address, typed or read from a QR code, fetches the
 * provisioning data through ApiRepository and applies it as a login. Typing enables the apply
 * button. The scan button shows the camera surface and starts QREader once the camera permission
 * is held, and a detected code is written into the text field, which also enables apply. Apply
 * runs the request on an IO thread and handles the result on the main thread. On success it maps
 * the transport, calls AssistantActivity's genericLogIn and sets the STUN server two seconds
 * later.
 */
package org.linphone.assistant;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.textfield.TextInputEditText;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Unit;

import org.linphone.AppClass;
import org.linphone.LinphonePreferences;
import org.linphone.R;
import org.linphone.api.data.ApiRepository;
import org.linphone.api.model.RemoteProvisioningData;
import org.linphone.core.LinphoneAddress;
import org.linphone.utils.RXUtil;

import timber.log.Timber;

public class RemoteProvisioningFragment extends Fragment implements View.OnClickListener, TextWatcher, QRDataListener {
    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private Button apply;
    private TextInputEditText etRemoteProvisioningUrl;
    private Button scanQR;
    private SurfaceView qrScannerField;
    private QREader qrEader;
    /**
     * Subscription of the latest provisioning request; each apply click overwrites it, and
     * onDestroyView disposes the one held.
     */
    private Disposable provisioningRequest;

    @Inject
    ApiRepository apiRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to happen before onClick, the only place where apiRepository is read.
        AppClass.getAppComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.assistant_remote_provisioning, container, false);

        etRemoteProvisioningUrl = view.findViewById(R.id.et_assistant_remote_provisioning_url);
        // Only afterTextChanged does any work, toggling the apply button.
        etRemoteProvisioningUrl.addTextChangedListener(this);

        apply = view.findViewById(R.id.assistant_apply);
        scanQR = view.findViewById(R.id.qr_scan_mode);
        qrScannerField = view.findViewById(R.id.qr_scanner_field);

        apply.setEnabled(false);
        apply.setOnClickListener(this);
        scanQR.setOnClickListener(this);

        // The reader is built on the scanner surface with the back camera and autofocus and hands
        // decoded codes to onDetected. It is not started here; startScanning starts it after the
        // permission check.
        qrEader = new QREader.Builder(getActivity(), qrScannerField, this)
                .facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(qrScannerField.getHeight())
                .width(qrScannerField.getWidth())
                .build();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        qrEader.releaseAndCleanup();
        // A request still running must not call back into the fragment once its view is gone.
        if (provisioningRequest != null)
            provisioningRequest.dispose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.assistant_apply:
                Timber.v("RemoteProvisioning data is %s", etRemoteProvisioningUrl.getText().toString());

                // The raw field text goes to the repository unchanged; nothing is trimmed or
                // checked as a URL here.
                apiRepository.requestRemoteProvisioning(etRemoteProvisioningUrl.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new SingleObserver<RemoteProvisioningData>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Kept so the request can be disposed when the view is
                                        // destroyed.
                                        provisioningRequest = d;
                                    }

                                    @Override
                                    public void onSuccess(RemoteProvisioningData remoteProvisioningData) {
                                        Timber.v("RemoteProvisioning data is %s", remoteProvisioningData.getPush_server());
                                        applyRemoteProvisioningSettings(remoteProvisioningData);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.v("RemoteProvisioningData %s", e.getLocalizedMessage());
                                        // A failed request only logs and shows a toast; the field
                                        // keeps its text, so apply can be pressed again.
                                        Toast.makeText(
                                                getActivity(),
                                                getString(R.string.remote_provisioning_failure),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });


                break;
            case R.id.qr_scan_mode:
                // The surface is shown first; if the camera is not running yet, a new layout pass
                // is requested before startScanning tries to start it.
                qrScannerField.setVisibility(View.VISIBLE);
                if (!qrEader.isCameraRunning())
                    qrScannerField.requestLayout();

                startScanning();
                Timber.v("Clicked qr");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any non-empty text enables apply, including whitespace: a single space has length one
        // and turns the button on.
        apply.setEnabled(!editable.toString().isEmpty());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Camera permission granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only one permission was requested, so a single granted result is expected. The
                // start is posted to the surface's queue and runs after this callback returns.
                qrScannerField.post(new Runnable() {
                    @Override
                    public void run() {
                        startScanning();
                    }
                });
            } else {
                // On denial the user sees a message and a back press is sent to the activity.
                Toast.makeText(getActivity(), getString(R.string.pref_camera_permission_not_granted), Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDetected(@NonNull String barcode) {
        // The views are changed through RXUtil.UIExecutor rather than directly. Setting the text
        // triggers afterTextChanged, which enables apply, and the reader stops after one code. The
        // lambda returns Unit.INSTANCE because it implements a Kotlin function type that returns
        // Unit.
        RXUtil.UIExecutor(() -> {
            etRemoteProvisioningUrl.setText(barcode);
            qrScannerField.setVisibility(View.GONE);
            qrEader.stop();
            return Unit.INSTANCE;
        });
    }

    private void startScanning() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // This detector is built only to test isOperational and is released right after; if it
            // is not operational, nothing starts and no message is shown.
            BarcodeDetector detector = new BarcodeDetector.Builder(getActivity()).build();
            if (detector.isOperational()) {
                if (!qrEader.isCameraRunning())
                    qrEader.initAndStart(qrScannerField);
            }
            detector.release();
        } else {
            // Runtime requests exist only from Android M on; below that nothing is requested here
            // and scanning does not start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[] {
                        Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION
                );
        }
    }

    private void applyRemoteProvisioningSettings(RemoteProvisioningData data) {

        LinphoneAddress.TransportType transportType;
        // The transport is compared case-insensitively with the UDP and TCP preference strings.
        // Any other value, including an unknown one, selects TLS; a value that differs from the
        // UDP string only in letter case still picks UDP.
        if (data.getNetwork().getTransport().equalsIgnoreCase(getString(R.string.pref_transport_udp))) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
        } else if (data.getNetwork().getTransport().equalsIgnoreCase(getString(R.string.pref_transport_tcp))) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else {
            transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
        }

        // Logs in with the account number, password and host from the data, the chosen transport,
        // the current locale's country code in lower case (US becomes us) and the push server from
        // the data.
        AssistantActivity.instance().genericLogIn(
                data.getAccount().getNumber(),
                data.getAccount().getPassword(),
                null,
                data.getAccount().getHost(),
                transportType,
                true,
                getResources().getConfiguration().locale.getCountry().toLowerCase(),
                data.getPush_server()
        );

        // Two seconds after login is started, the STUN server from the data is written to account
        // index 0 through LinphonePreferences, on the main thread.
        Single.timer(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Long aLong) {
                        LinphonePreferences.instance().setAccountStunServer(0, data.getNetwork().getStun());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

}
