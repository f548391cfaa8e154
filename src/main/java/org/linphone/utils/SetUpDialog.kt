/*
 * Shows an alert that offers to open this app's system details settings page. A flag in private
 * SharedPreferences named after the class makes showAtBoot show it only once per install, while
 * showSetUpDialog always shows it.
 */
package org.linphone.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import org.linphone.R

class SetUpDialog(val context: Context) {
    val TAG: String = SetUpDialog::class.java.simpleName
    private val FIRST_TIME_BOOT: String = "FIRST_TIME_BOOT"

    fun showAtBoot() {
        val sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        // A missing key reads as false, so the first call shows the dialog. The flag is saved as
        // soon as the dialog is requested, not when the user answers, so cancelling still counts
        // as shown.
        if (!sharedPreferences.getBoolean(FIRST_TIME_BOOT, false)) {
            this.showSetUpDialog()
            // save the app state
            sharedPreferences.edit().putBoolean(FIRST_TIME_BOOT, true).apply()
        }
    }

    fun showSetUpDialog() {
        AlertDialog.Builder(context).setTitle(R.string.settings_warning)
            .setMessage(R.string.settings_setup)
            .setPositiveButton(R.string.settings_ok, { dialog, which ->
                // open app settings
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The package: URI selects this app's own details page.
                intent.data = Uri.parse("package:" + context.packageName)
                // NEW_TASK lets a non-Activity context start the settings screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                context.startActivity(intent)
            })
            .setNegativeButton(android.R.string.cancel, { dialog, which ->
                dialog!!.cancel()
            })
            .show()
    }
}
