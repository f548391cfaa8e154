/*
 * Runtime-permission helpers. One posts or cancels a notification about denied microphone or
 * camera access, two build intents that reach the app's settings page, and one shows a dialog that
 * links there. Others check or request the two external-storage permissions, and one turns a
 * permission result containing any denial into that dialog.
 */
package org.linphone.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneServiceLoadingActivity;
import org.linphone.R;

public class PermissionsUtils {

	private static final String TAG = PermissionsUtils.class.getSimpleName();
	private static final String NOTIFICATION_MISSED_PERMISSIONS_CHANNEL_ID = "channel_id_missed_permissions";
	private static final String NOTIFICATION_MISSED_PERMISSIONS_CHANNEL_NAME = "Missed permissions";
	/**
	 * The same id is used for notify and cancel, so a later call replaces or removes this one
	 * notification.
	 */
	private static final int NOTIFICATION_PERMISSIONS_ID = 223;

	public static void showHideNotificationMissedPermissions(Activity activity) {
		int recordPermission = activity.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, activity.getPackageName());
		int cameraPermission = activity.getPackageManager().checkPermission(Manifest.permission.CAMERA, activity.getPackageName());
		Log.i(TAG, "permissions camera=" + cameraPermission);
		Log.i(TAG, "permissions recordAudio=" + recordPermission);
		Log.i(TAG, "permissions camera dialog " + ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA));
		Log.i(TAG, "permissions audio dialog " + ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO));

		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// Android's shouldShowRequestPermissionRationale is true after an earlier denial without
		// "don't ask again". For example, microphone denied once gives true with
		// PERMISSION_DENIED, so the notification is shown. A permission that is granted, never
		// asked, or permanently denied makes that side false. If both sides are false, the
		// notification is cancelled.
		if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) && recordPermission == PackageManager.PERMISSION_DENIED)
			|| (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) && cameraPermission == PackageManager.PERMISSION_DENIED)) {
			Log.i(TAG, "Show permissions notification");

			// Tapping the notification opens LinphoneServiceLoadingActivity with the settings
			// extra, not the system settings screen directly.
			Intent resultIntent = getSafeAppSettingIntent(activity);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
			// refreshes its extras.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, NOTIFICATION_MISSED_PERMISSIONS_CHANNEL_ID)
					.setSmallIcon(R.drawable.linphone_notification_icon)
					.setContentTitle("This app requires more permissions")
					.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
					.setContentIntent(resultPendingIntent)
					.setAutoCancel(true)
					.setContentText("Please allow them manually");

			if (mNotificationManager != null) {
				// From Android O onward, the notification needs its channel. Creating a channel
				// with an id that already exists leaves the existing channel in place.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_MISSED_PERMISSIONS_CHANNEL_ID, NOTIFICATION_MISSED_PERMISSIONS_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
					mNotificationManager.createNotificationChannel(mChannel);
				}
				mNotificationManager.notify(NOTIFICATION_PERMISSIONS_ID, builder.build());
			}
		} else {
			Log.i(TAG, "Cancel permissions notification");
			if (mNotificationManager != null) {
				mNotificationManager.cancel(NOTIFICATION_PERMISSIONS_ID);
			}
		}
	}

	/**
	 * Opens this package's system app-details page. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that
	 * screen out of the back stack and the recents list.
	 */
	public static Intent getAppSettingsIntent(Context context) {
		final Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.setData(Uri.parse("package:" + context.getPackageName()))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return intent;
	}

	public static Intent getSafeAppSettingIntent(Context context) {
		return new Intent(context, LinphoneServiceLoadingActivity.class)
				.putExtra(LinphoneServiceLoadingActivity.EXTRA_START_APP_ANDROID_SETTINGS, true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * The context must be able to host a dialog, such as an Activity. The negative button adds
	 * NEW_TASK before starting the settings screen, and "OK" only dismisses the dialog.
	 */
	public static void showPermissionsDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage("Need more permissions")
				.setPositiveButton("OK", null)
				.setNegativeButton("Go to Setting", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", context.getPackageName(), null));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}).show();
	}

	/**
	 * Returns true only when both write and read storage permissions are granted.
	 */
	public static boolean arePermissionsStorageGranted(Context context) {
		boolean granted = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		Log.i(TAG, "arePermissionsStorageGranted " + granted);
		return granted;
	}

	public static void askPermissionsStorage(Activity activity, int requestCode) {
		ActivityCompat.requestPermissions(
				activity,
				new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
				},
				requestCode
		);
	}

	/**
	 * requestCode and permissions are not examined. Any single denial in grantResults shows the
	 * dialog, while an empty result array, such as from a cancelled request, shows nothing.
	 */
	public static void handleRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
		List<Integer> res = new ArrayList<>();
		for (int r : grantResults) {
			res.add(r);
		}

		if (res.contains(PackageManager.PERMISSION_DENIED)) {
			showPermissionsDialog(context);
		}
	}

}
