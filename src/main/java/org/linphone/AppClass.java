/*
 * Builds the app-wide dependency graph and the database, plants a debug log tree, and keeps the
 * graph and the application context in static fields for code that has no context of its own.
 */
package org.linphone;

import android.app.Application;
import android.content.Context;

import org.linphone.di.AppComponent;
import org.linphone.di.AppModule;
import org.linphone.di.DaggerAppComponent;
import org.linphone.storage.DBUtils;

import timber.log.Timber;

public class AppClass extends Application {
    private static AppComponent appComponent;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static getters return null until this runs, so they can be relied on only after
        // Application.onCreate.
        context = this;
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        DBUtils.init(this);
        Timber.plant(new Timber.DebugTree());
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static Context getContext() {
        return context;
    }
}
