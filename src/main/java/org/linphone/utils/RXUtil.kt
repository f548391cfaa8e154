/*
 * Runs a lambda once on the Android main thread or an IO pool through a Completable and returns
 * its Disposable. It also writes text to a file path.
 */
package org.linphone.utils

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class RXUtil {
    companion object {
        /**
         * A RX Java based handler for UI thread
         */
        @JvmStatic
        fun UIExecutor(action: () -> Unit): Disposable {
            // subscribe() has no error callback, so an exception from action reaches RxJava's
            // global error handler.
            return Completable.fromAction(action)
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe()
        }

        /**
         * A RX Java based handler for background thread
         */
        @JvmStatic
        fun IOExecutor(action: () -> Unit): Disposable {
            return Completable.fromAction(action)
                .subscribeOn(Schedulers.io()).subscribe()
        }

        @JvmStatic
        fun writeToAFile(text: String, fileName: String) {
            // Replaces the whole file with text in UTF-8 and creates the file if it is absent.
            File(fileName).writeText(text)
        }
    }
}
