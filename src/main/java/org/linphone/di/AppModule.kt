/*
 * Supplies the constructor's Context, one shared Handler and a ContactsManager built on that
 * Handler.
 */
package org.linphone.di

import android.content.Context
import android.os.Handler
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import org.linphone.ContactsManager

@Module
class AppModule(private val context: Context) {
    @Singleton
    @Provides
    fun provideContext(): Context {
        return context
    }

    @Singleton
    @Provides
    fun provideHandler(): Handler {
        // The no-argument Handler binds to the Looper of the thread that first requests it.
        return Handler()
    }

    @Singleton
    @Provides
    fun provideContactsManager(handler: Handler): ContactsManager {
        return ContactsManager(handler)
    }
}
