/*
 * Adds an ONVIF camera: as soon as the screen is created a background network scan starts, and the
 * addresses it finds are listed; tapping one copies it into the address field. Search hands the
 * address and credentials to OnvifProfiles, which calls this activity back, and each callback
 * posts its work to the main thread because it changes views. Received streams replace the address
 * list in the same RecyclerView; picking one while a name is filled in asks for its profile URL.
 * On confirmation the camera is appended to the cache and returned to the caller as the activity
 * result.
 */
package org.linphone.cameras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.evercam.network.discovery.DiscoveredCamera;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;
import org.linphone.cameras.model.Stream;
import org.linphone.utils.Cache;
import org.linphone.utils.CacheUtils;
import org.linphone.utils.ToastHelper;

public class OnvifActivity extends Activity implements OnvifProfiles.OnvifCallbacks {

    private static final String TAG = "OnvifActivity";
    private EditText name, txtUsername, txtPassword, address;
    private OnvifProfiles onvifProfiles;
    private IpCameraAdapter cameraAdapter;
    private RecyclerView recyclerView;
    private Toast toastMessage;
    /**
     * Filled from the discovery thread and read on the main thread once the scan reports it has
     * finished; the address adapter is then given this same list.
     */
    private List<DiscoveredCamera> discoveredCameras = new ArrayList<>();
    private TextView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif);


        name = findViewById(R.id.name);
        txtUsername = findViewById(R.id.login);
        txtPassword = findViewById(R.id.password);
        address = findViewById(R.id.address);
        search = findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new OnvifProfiles is built on each search from the current field values, so
                // edits to address or credentials apply only on the next search; the later stream
                // pick uses this instance.
                onvifProfiles = new OnvifProfiles(
                        address.getText().toString(),
                        txtUsername.getText().toString(),
                        txtPassword.getText().toString(), OnvifActivity.this);
                // 1 requests the stream list
                onvifProfiles.call(1, null);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.rvCamerasIp);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        cameraAdapter = new IpCameraAdapter(new IpCameraAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String ip) {
                // The tapped row supplies the address, with its port unless it is 80.
                address.setText(ip);
            }
        });
        recyclerView.setAdapter(cameraAdapter);
        // Discovery runs on its own thread so probing does not block the main thread; it starts
        // once per onCreate, independent of any search.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new OnvifDiscovery() {
                    @Override
                    public void onActiveOnvifDevice(DiscoveredCamera camera) {
                        Log.d(TAG, "onActiveOnvifDevice: " + camera.toString());
                        discoveredCameras.add(camera);
                    }

                    @Override
                    public void onScanFinished() {
                        // The toast and the adapter update touch views, so they are posted to the
                        // main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // No cameras found leaves the list empty and only shows a toast;
                                // otherwise the whole list is handed to the adapter at once.
                                if (discoveredCameras.isEmpty()) {
                                    toastMessage = Toast.makeText(OnvifActivity.this,
                                            R.string.onvif_no_cameras, Toast.LENGTH_LONG);
                                    ToastHelper.showToast(toastMessage);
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
    public void onStreamsReceived(final List<Stream> streams) {
        // Touches views and shows a toast, so the work is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                StreamCameraAdapter streamCameraAdapter = new StreamCameraAdapter(new StreamCameraAdapter.StreamClickListener() {
                    @Override
                    public void onItemClick(String streamUrl) {
                        // A name is required before the profile is requested because it becomes
                        // the saved camera's name; a blank or whitespace-only name sets an error
                        // on the field instead.
                        if (!name.getText().toString().trim().isEmpty()) {
                            // 2 requests the profile URL of the chosen stream
                            onvifProfiles.call(2, streamUrl);
                        } else {
                            name.setError("Name can not be empty");
                        }
                    }
                });
                // With no streams the new adapter is never attached, so the RecyclerView keeps
                // showing the discovered addresses; with streams it replaces them.
                if (streams.isEmpty()) {
                    toastMessage = Toast.makeText(OnvifActivity.this, getString(R.string.pref_error_streams_not_found), Toast.LENGTH_SHORT);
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
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Built on the main thread; nothing is saved until Ok is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(OnvifActivity.this);
                builder.setMessage("Do you want to add this camera to your list?");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final CameraEntity cameraEntity = new CameraEntity();
                        // Name, login and password are trimmed; the URL is stored exactly as
                        // received.
                        cameraEntity.setName(name.getText().toString().trim());
                        cameraEntity.setUrl(profileRtsp);
                        cameraEntity.setLogin(txtUsername.getText().toString().trim());
                        cameraEntity.setPassword(txtPassword.getText().toString().trim());
                        new CacheUtils(OnvifActivity.this).getCache(new CacheUtils.Event() {
                            @Override
                            public boolean save(Cache cache) {
                                // Appends the new entity to the cached camera list; this callback
                                // returns true, where the read in CameraFragment returns false.
                                cache.getCameras().add(cameraEntity);
                                return true;
                            }
                        });
                        Intent backIntent = new Intent();
                        // putExtra with an object compiles only for Serializable or Parcelable
                        // types, so CameraEntity is one of these; the caller gets it under the key
                        // camera together with RESULT_OK.
                        backIntent.putExtra("camera", cameraEntity);
                        setResult(Activity.RESULT_OK, backIntent);
                        // Closes the screen after saving; Cancel instead keeps it open so another
                        // stream can be picked.
                        finish();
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
