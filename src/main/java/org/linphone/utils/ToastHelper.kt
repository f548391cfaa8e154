package org.linphone.utils

import android.os.Build
import android.widget.Toast

object ToastHelper {

    @JvmStatic
    fun showToast(toast: Toast) {
        // From R on, the toast is always cancelled then shown; earlier versions cancel only when
        // its view is visible or absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            toast.cancel()    // Cancel showing any existing toasts
            toast.show()
        } else {
            val view = toast.view
            // A missing view is treated as already shown
            if (view?.isShown != false) {
                toast.cancel()    // Cancel showing any existing toasts
                toast.show()
            } else {
                toast.show()
            }
        }
    }
}
