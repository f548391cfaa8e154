/*
 * Runs the same ONVIF add-camera flow as OnvifActivity inside a platform Fragment that reuses the
 * activity's layout. Views are bound in onViewCreated, while the address list and the background
 * discovery are set up in onActivityCreated, once the hosting activity exists to supply a context.
 * Search and back go through the one onClick, and OnvifProfiles reports streams and the profile
 * URL back to this fragment, which posts each result to the main thread. Unlike the activity,
 * confirming only appends the camera to the cache; the fragment stays on screen and returns
 * nothing.
 */
package org.linphone.cameras;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.evercam.network.discovery.DiscoveredCamera;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.cameras.model.Stream;
import org.linphone.utils.Cache;
import org.linphone.utils.CacheUtils;
import org.linphone.utils.ToastHelper;

import timber.log.Timber;

public class OnvifFragment extends Fragment implements View.OnClickListener, OnvifProfiles.OnvifCallbacks {

    public static final String TAG = OnvifFragment.class.getSimpleName();
    private EditText name, txtUsername, txtPassword, address;
    private OnvifProfiles onvifProfiles;
    private IpCameraAdapter cameraAdapter;
    private RecyclerView recyclerView;
    private Toast toastMessage;
    /**
     * Shared between the discovery thread, which adds to it, and the main thread, which reads it
     * after the scan; the address adapter is given this same list.
     */
    private List<DiscoveredCamera> discoveredCameras = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as OnvifActivity, so the same view ids are looked up below.
        return inflater.inflate(R.layout.activity_onvif, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name = view.findViewById(R.id.name);
        txtUsername = view.findViewById(R.id.login);
        txtPassword = view.findViewById(R.id.password);
        address = view.findViewById(R.id.address);
        recyclerView = view.findViewById(R.id.rvCamerasIp);
        // Both buttons share the fragment's onClick, which dispatches on view id.
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity supplies the context here; each call of this method also starts a new scan
        // below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        cameraAdapter = new IpCameraAdapter(new IpCameraAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String ip) {
                // Copies the tapped address, including any port other than 80, into the address
                // field for the next search.
                address.setText(ip);
            }
        });
        recyclerView.setAdapter(cameraAdapter);
        // Probing runs off the main thread; only the final result is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new OnvifDiscovery() {
                    @Override
                    public void onActiveOnvifDevice(DiscoveredCamera camera) {
                        Log.d(TAG, "onActiveOnvifDevice: " + camera.toString());
                        // Each found camera is appended as it is reported.
                        discoveredCameras.add(camera);
                    }

                    @Override
                    public void onScanFinished() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread because it shows a toast or updates the
                                // adapter. No cameras found means a toast, skipped once the
                                // fragment is detached, and the empty list stays.
                                if (discoveredCameras.isEmpty()) {
                                    if (getActivity() != null) {
                                        toastMessage = Toast.makeText(getActivity(),
                                                R.string.onvif_no_cameras, Toast.LENGTH_LONG);
                                        ToastHelper.showToast(toastMessage);
                                    }
                                } else {
                                    cameraAdapter.setIpCameras(discoveredCameras);
                                }
                            }
                        });
                    }
                }.probe();

            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        LinphoneActivity.isInstanciated();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Hands back navigation to the hosting activity.
                getActivity().onBackPressed();
                break;
            case R.id.search:
                // Each search builds a fresh OnvifProfiles from the current fields with this
                // fragment as the callback target; the stream pick later reuses it.
                onvifProfiles = new OnvifProfiles(
                        address.getText().toString(),
                        txtUsername.getText().toString(),
                        txtPassword.getText().toString(), this);
                // 1 requests the stream list
                onvifProfiles.call(1, null);
                break;
        }
    }

    @Override
    public void onStreamsReceived(final List<Stream> streams) {
        // Stream results change the list and show toasts, so they run on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                StreamCameraAdapter streamCameraAdapter = new StreamCameraAdapter(new StreamCameraAdapter.StreamClickListener() {
                    @Override
                    public void onItemClick(String streamUrl) {
                        // A blank or whitespace-only name blocks the profile request and marks the
                        // field with an error; the trimmed name is what gets saved.
                        if (!name.getText().toString().trim().isEmpty()) {
                            // 2 requests the profile URL of the chosen stream
                            onvifProfiles.call(2, streamUrl);
                        } else {
                            name.setError("Name can not be empty");
                        }
                    }
                });
                // An empty result shows a toast and leaves the discovered-address list in place,
                // since the empty stream adapter is not attached; otherwise the stream list
                // replaces it in the same RecyclerView.
                if (streams.isEmpty()) {
                    toastMessage = Toast.makeText(getActivity(), getString(R.string.pref_error_streams_not_found), Toast.LENGTH_SHORT);
                    ToastHelper.showToast(toastMessage);
                    streamCameraAdapter.setStreams(new ArrayList<Stream>());
                } else {
                    streamCameraAdapter.setStreams(streams);
                    recyclerView.setAdapter(streamCameraAdapter);
                }
            }
        });

    }

    @Override
    public void onProfileReceived(final String profileRtsp) {
        Timber.v("ProfileReceived ");
        // The activity's main looper is the same main looper used elsewhere, so the dialog is
        // built on the main thread.
        Handler handler = new Handler(getActivity().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is stored until Ok; Cancel only dismisses the dialog and keeps the
                // current fields.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Do you want to add this camera to your list?");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final CameraEntity cameraEntity = new CameraEntity();
                        // Trimmed name and credentials are stored together with the profile URL as
                        // received.
                        cameraEntity.setName(name.getText().toString().trim());
                        cameraEntity.setUrl(profileRtsp);
                        cameraEntity.setLogin(txtUsername.getText().toString().trim());
                        cameraEntity.setPassword(txtPassword.getText().toString().trim());
                        new CacheUtils(getActivity()).getCache(new CacheUtils.Event() {
                            @Override
                            public boolean save(Cache cache) {
                                // The entity is appended to the cached camera list and the
                                // callback returns true; no result is sent and the fragment is not
                                // closed.
                                cache.getCameras().add(cameraEntity);
                                return true;
                            }
                        });
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
}
