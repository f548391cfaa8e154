/*
 * Adds or edits one camera through two pages in a view switcher: a manual form of name, protocol,
 * address and credentials, and an ONVIF page that scans the network and asks a camera for its
 * streams. When the arguments carry a camera, the form is prefilled and saving replaces the cached
 * camera with the same id; otherwise saving appends a new one. An ONVIF search reports back
 * through onStreamsReceived and then onProfileReceived, which post their UI work to the main
 * thread. Both save paths write through CacheUtils and then pop this fragment off the back stack.
 */
package org.linphone.cameras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.evercam.network.discovery.DiscoveredCamera;

import java.util.ArrayList;
import java.util.List;

import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.cameras.model.Stream;
import org.linphone.utils.Cache;
import org.linphone.utils.CacheUtils;
import org.linphone.utils.ToastHelper;

public class CameraEditFragment extends Fragment
        implements View.OnClickListener, TextWatcher, OnvifProfiles.OnvifCallbacks {
    /**
     * Child indexes of the view switcher: the manual form and the ONVIF page.
     */
    public static final int VS_EDIT = 0;
    public static final int VS_ONVIF = 1;

    /**
     * Prefixes shown in the protocol label and put in front of the address when the preview or the
     * saved url is built.
     */
    private static final String PROTOCOL_HTTP = "http://";
    private static final String PROTOCOL_HTTPS = "https://";
    private static final String PROTOCOL_RTSP = "rtsp://";

    public static final String TAG = CameraEditFragment.class.getSimpleName();

    /**
     * Camera being edited, read from the arguments; null means a new camera is being added, which
     * also decides whether ok() replaces or appends.
     */
    private CameraEntity cameraEntity;
    private ViewSwitcher viewSwitcher; // 0 - edit, 1 - onvif
    private Toast toastMessage;

    private EditText usualNameEditText;
    private TextView usualProtocol;
    private EditText usualUrlEditText;
    private TextView usualPreviewTextView;
    private EditText usualLoginEditText;
    private EditText usualPasswordEditText;

    private EditText onvifAddress;
    private EditText onvifTxtUsername;
    private EditText onvifTxtPassword;
    private EditText onvifName;
    private RecyclerView onvifRecyclerView;
    private IpCameraAdapter cameraAdapter;
    /**
     * Created on each search and kept so that a later stream choice asks the same instance for its
     * profile; stream rows only appear after a search, so it is set by then.
     */
    private OnvifProfiles onvifProfiles;

    /**
     * Filled from the discovery thread during a scan and handed to the IP camera adapter when the
     * scan finishes.
     */
    private List<DiscoveredCamera> discoveredCameras = new ArrayList<>();

    /**
     * Arguments are set only for a non-null bundle; without them onCreate leaves the camera null
     * and the screen opens in add mode.
     */
    public static CameraEditFragment newInstance(Bundle bundle) {
        CameraEditFragment fragment = new CameraEditFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The same key is used when handing a camera to the stream screen in onActivityResult.
            cameraEntity = (CameraEntity) getArguments().getSerializable("bundle_key_camera_entity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewSwitcher = view.findViewById(R.id.vs_camera_edit);
        // Each newly created view starts on the manual form.
        viewSwitcher.setDisplayedChild(VS_EDIT);

        view.findViewById(R.id.iv_usual_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_usual_delete).setOnClickListener(this);
        view.findViewById(R.id.iv_usual_onvif).setOnClickListener(this);

        usualNameEditText = view.findViewById(R.id.et_usual_name);
        usualProtocol = view.findViewById(R.id.tv_usual_protocol);
        usualProtocol.setOnClickListener(this);

        usualUrlEditText = view.findViewById(R.id.et_usual_url);
        usualPreviewTextView = view.findViewById(R.id.tv_usual_preview);
        usualPreviewTextView.setText("");

        usualLoginEditText = view.findViewById(R.id.et_usual_login);
        usualPasswordEditText = view.findViewById(R.id.et_usual_password);

        Button btnUsualOk = view.findViewById(R.id.btn_usual_ok);
        btnUsualOk.setOnClickListener(this);

        // Watchers are registered before the fields are prefilled below, so setting the saved url
        // and credentials already fills the preview through afterTextChanged.
        usualLoginEditText.addTextChangedListener(this);
        usualPasswordEditText.addTextChangedListener(this);
        usualUrlEditText.addTextChangedListener(this);

        if (cameraEntity != null) {
            usualNameEditText.setText(cameraEntity.getName());

            String[] urlParts = cameraEntity.getUrl().split("://");
            usualProtocol.setText(String.format("%s://", urlParts[0]));
            usualUrlEditText.setText(urlParts[1]);

            usualLoginEditText.setText(cameraEntity.getLogin());
            usualPasswordEditText.setText(cameraEntity.getPassword());
            btnUsualOk.setText(getString(R.string.save_changes));
        } else {
            // New cameras default to RTSP.
            usualProtocol.setText(PROTOCOL_RTSP);
        }

        onvifAddress = view.findViewById(R.id.et_onvif_address);
        onvifTxtUsername = view.findViewById(R.id.et_onvif_login);
        onvifTxtPassword = view.findViewById(R.id.et_onvif_password);
        onvifName = view.findViewById(R.id.et_onvif_name);
        onvifRecyclerView = view.findViewById(R.id.onvif_rvCamerasIp);

        view.findViewById(R.id.iv_onvif_back).setOnClickListener(this);
        view.findViewById(R.id.iv_onvif_search).setOnClickListener(this);
        view.findViewById(R.id.btn_onvif_activity).setOnClickListener(this);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(
                        getActivity(), LinearLayoutManager.VERTICAL, false);
        onvifRecyclerView.setLayoutManager(layoutManager);
        onvifRecyclerView.addItemDecoration(
                new DividerItemDecoration(
                        onvifRecyclerView.getContext(), layoutManager.getOrientation()));

        // Tapping a discovered device copies its url into the address field for the next search.
        cameraAdapter =
                new IpCameraAdapter(
                        new IpCameraAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(String url) {
                                onvifAddress.setText(url);
                            }
                        });
        // The list shows discovered devices until a search returns streams, when onStreamsReceived
        // attaches a stream adapter in its place.
        onvifRecyclerView.setAdapter(cameraAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Highlights the camera editor menu entry only when the main activity instance exists.
        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance().selectMenu(FragmentsAvailable.CAMERA_EDITOR);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 44 is the request code passed when the ONVIF activity is started below; a successful
        // result carries an extra named camera, which is forwarded to the stream screen under the
        // usual bundle key.
        if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_key_camera_entity", data.getExtras().getSerializable("camera"));
            ((LinphoneActivity) getActivity()).changeCurrentFragment(FragmentsAvailable.CAMERA_STREAM, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_usual_cancel:
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;

            case R.id.iv_usual_delete:
                delete();
                break;

            case R.id.iv_usual_onvif:
                switchViewSwitcherChild(VS_ONVIF);
                break;

            case R.id.btn_usual_ok:
                // ok() edits when the screen was opened with a camera and adds otherwise.
                if (valid()) {
                    ok(cameraEntity != null);
                }
                break;

            case R.id.btn_onvif_activity:
                startActivityForResult(new Intent(getActivity(), OnvifActivity.class), 44);
                break;

            case R.id.iv_onvif_back:
                switchViewSwitcherChild(VS_EDIT);
                break;

            case R.id.iv_onvif_search:
                // The keyboard is hidden only if some view holds focus, since its window token is
                // needed for that.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm =
                            (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Each search takes the current address and credentials and replaces any earlier
                // request object.
                onvifProfiles =
                        new OnvifProfiles(
                                onvifAddress.getText().toString(),
                                onvifTxtUsername.getText().toString(),
                                onvifTxtPassword.getText().toString(),
                                CameraEditFragment.this);
                // 1: request the stream list, answered by onStreamsReceived
                onvifProfiles.call(1, null);
                break;

            case R.id.tv_usual_protocol:
                PopupMenu popup = new PopupMenu(getActivity(), v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.camera_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Stays empty for an unmatched item, which leaves the protocol label
                        // blank.
                        String protocol = "";

                        switch (item.getItemId()) {
                            case R.id.rtsp:
                                protocol = PROTOCOL_RTSP;
                                break;

                            case R.id.http:
                                protocol = PROTOCOL_HTTP;
                                break;

                            case R.id.https:
                                protocol = PROTOCOL_HTTPS;
                                break;

                            default:
                                break;
                        }

                        //  Set the selected protocol
                        usualProtocol.setText(protocol);
                        // The preview is rebuilt here because changing the label does not fire the
                        // text watchers, which are attached only to the url and credential fields.
                        String preview = CameraEntity.getStream(usualProtocol.getText().toString() + usualUrlEditText.getText().toString(),
                                usualLoginEditText.getText().toString(),
                                usualPasswordEditText.getText().toString());
                        usualPreviewTextView.setText(preview);

                        return false;
                    }
                });

                popup.show();
                break;

            default:
                break;
        }
    }

    /**
     * Checks only the name and the address after the protocol, without trimming, so a
     * whitespace-only value passes here and is trimmed to empty by ok(). It stops at the first
     * failure and shows that field's toast.
     */
    private boolean valid() {
        if (usualNameEditText.getText().toString().isEmpty()) {
            toastMessage = Toast.makeText(getActivity(), R.string.toast_name_is_invalid, Toast.LENGTH_SHORT);
            ToastHelper.showToast(toastMessage);
            return false;
        }

        if (usualUrlEditText.getText().toString().isEmpty()) {
            toastMessage = Toast.makeText(getActivity(), R.string.toast_hoast_is_invalid, Toast.LENGTH_SHORT);
            ToastHelper.showToast(toastMessage);
            return false;
        }

        return true;
    }

    private void ok(final boolean edit) {
        // A new object is built from the form instead of changing the edited one; copying the id
        // keeps equality and the cache lookup below pointing at the same camera.
        final CameraEntity cameraEntity = new CameraEntity();
        if (edit) {
            cameraEntity.setId(this.cameraEntity.getId());
        }
        cameraEntity.setName(usualNameEditText.getText().toString().trim());
        cameraEntity.setUrl(usualProtocol.getText().toString() + usualUrlEditText.getText().toString().trim());
        cameraEntity.setLogin(usualLoginEditText.getText().toString().trim());
        cameraEntity.setPassword(usualPasswordEditText.getText().toString().trim());

        new CacheUtils(getActivity()).getCache(new CacheUtils.Event() {
            @Override
            public boolean save(Cache cache) {
                if (edit) {
                    int index = -1;
                    // Linear search by id; if no cached camera matches, nothing is written.
                    for (int i = 0; i < cache.getCameras().size(); i++) {
                        if (cache.getCameras().get(i).getId().equals(cameraEntity.getId())) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        cache.getCameras().set(index, cameraEntity);
                    }
                } else {
                    cache.getCameras().add(cameraEntity);
                }

                return true;
            }
        });

        // Returns to the previous screen once the save has been requested.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    private void delete() {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String preview = CameraEntity.getStream(usualProtocol.getText().toString() + usualUrlEditText.getText().toString(),
                usualLoginEditText.getText().toString(),
                usualPasswordEditText.getText().toString());
        usualPreviewTextView.setText(preview);
    }

    @Override
    public void onStreamsReceived(List<Stream> streams) {
        // Posted to the main looper so the toast and the adapter change run on the UI thread,
        // whichever thread delivers the callback.
        new Handler(Looper.getMainLooper())
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                StreamCameraAdapter streamCameraAdapter =
                                        new StreamCameraAdapter(
                                                new StreamCameraAdapter.StreamClickListener() {
                                                    @Override
                                                    public void onItemClick(String selectedUrl) {
                                                        // A name is required before the profile is
                                                        // requested, because onProfileReceived saves the
                                                        // camera under this name.
                                                        if (!onvifName.getText().toString().trim().isEmpty()) {
                                                            // 2: request the profile, answered by onProfileReceived
                                                            onvifProfiles.call(2, selectedUrl);
                                                        } else {
                                                            onvifName.setError("Name can not be empty");
                                                        }
                                                    }
                                                });

                                // With no streams the new adapter is not attached, so the list
                                // keeps showing the discovered devices.
                                if (streams.isEmpty()) {
                                    toastMessage =
                                            Toast.makeText(
                                                    getActivity(),
                                                    getString(R.string.pref_error_streams_not_found),
                                                    Toast.LENGTH_SHORT);
                                    ToastHelper.showToast(toastMessage);
                                    streamCameraAdapter.setStreams(new ArrayList<>());
                                } else {
                                    streamCameraAdapter.setStreams(streams);
                                    // From here on the list shows streams instead of discovered
                                    // devices.
                                    onvifRecyclerView.setAdapter(streamCameraAdapter);
                                }
                            }
                        });
    }

    @Override
    public void onProfileReceived(final String profileRtsp) {
        // Uses the activity's main looper, so the dialog is built on the UI thread; nothing is
        // saved until the user confirms.
        new Handler(getActivity().getMainLooper())
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Do you want to add this camera to your list?");
                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Built with a fresh id and the profile address as
                                                // its url; the credentials are the ones typed for
                                                // the search.
                                                final CameraEntity cameraEntity = new CameraEntity();
                                                cameraEntity.setName(onvifName.getText().toString().trim());
                                                cameraEntity.setUrl(profileRtsp);
                                                cameraEntity.setLogin(onvifTxtUsername.getText().toString().trim());
                                                cameraEntity.setPassword(onvifTxtPassword.getText().toString().trim());

                                                new CacheUtils(getActivity()).getCache(new CacheUtils.Event() {
                                                    @Override
                                                    public boolean save(Cache cache) {
                                                        cache.getCameras().add(cameraEntity);
                                                        return true;
                                                    }
                                                });

                                                // Resets the switcher to the form before leaving the
                                                // screen.
                                                switchViewSwitcherChild(VS_EDIT);
                                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                                            }
                                        });
                                builder.setNegativeButton(
                                        "Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel keeps the ONVIF page open so another stream
                                                // can be chosen.
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            }
                        });
    }

    /**
     * Runs the probe on a new thread so discovery does not block the UI thread; devices arrive
     * through the callbacks below and are published on the main thread when the scan ends.
     */
    private void scanForOnvifCameras() {
        discoveredCameras = new ArrayList<>();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        OnvifDiscovery onvifDiscovery =
                                new OnvifDiscovery() {
                                    @Override
                                    public void onActiveOnvifDevice(DiscoveredCamera discoveredDevice) {
                                        Log.d(CameraEditFragment.TAG, "onActiveOnvifDevice: " + discoveredDevice.toString());
                                        // Each scan collects its devices in a new list.
                                        discoveredCameras.add(discoveredDevice);
                                    }

                                    @Override
                                    public void onScanFinished() {
                                        new Handler(Looper.getMainLooper())
                                                .post(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The empty-result toast appears only if the
                                                                // fragment is still attached and the ONVIF page is
                                                                // still shown, so a scan that ends after the user
                                                                // left stays silent.
                                                                if (discoveredCameras.isEmpty()) {
                                                                    if (getActivity() != null && viewSwitcher.getDisplayedChild() == VS_ONVIF) {
                                                                        toastMessage =
                                                                                Toast.makeText(
                                                                                        getActivity(),
                                                                                        R.string.onvif_no_cameras,
                                                                                        Toast.LENGTH_LONG);
                                                                        ToastHelper.showToast(toastMessage);
                                                                    }
                                                                } else {
                                                                    // Hands the collected devices to the list of
                                                                    // discovered cameras.
                                                                    cameraAdapter.setIpCameras(discoveredCameras);
                                                                }
                                                            }
                                                        });
                                    }
                                };

                        onvifDiscovery.probe();
                    }
                })
                .start();
    }

    public int getCurrentlyDisplayedViewSwitcherChild() {
        return viewSwitcher.getDisplayedChild();
    }

    /**
     * Each switch to the ONVIF page starts a new network scan; switching back to the form does not
     * stop one that is running.
     */
    public void switchViewSwitcherChild(int index) {
        viewSwitcher.setDisplayedChild(index);

        if (index == VS_ONVIF) {
            scanForOnvifCameras();
        }
    }
}
