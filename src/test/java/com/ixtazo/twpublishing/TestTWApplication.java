/*
 * Reproduces, before TWApplication.onCreate, the setup a device gives the application. It grants
 * the network permissions, drops Firebase, analytics and consent singletons kept from the previous
 * test, and routes the measurement service binding to an in-process service. Then it starts the
 * default FirebaseApp. Singletons are cleared before initializeApp so Firebase builds new ones for
 * this application instance. All of it finishes before super.onCreate, matching the device order
 * in which Firebase is up before the application's own code runs.
 */
package com.ixtazo.twpublishing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.measurement.AppMeasurementService;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;

/**
 * TWApplication as a device starts it. There FirebaseInitProvider starts the default FirebaseApp
 * before the application's onCreate; Robolectric runs no content provider, so this does it.
 */
public class TestTWApplication extends TWApplication {

    /**
     * Firebase, its analytics and the consent SDK keep their objects in static fields for the life
     * of the process; Robolectric makes one application per test in one process, so each test
     * starts them afresh.
     */
    private static final String[] SINGLETONS = {
            "io.didomi.sdk.Didomi",
            "com.google.firebase.analytics.FirebaseAnalytics",
            "com.google.android.gms.measurement.AppMeasurement",
            "com.google.android.gms.internal.measurement.zzef",
            "com.google.android.gms.measurement.internal.zzgd",
            "com.google.android.gms.measurement.internal.zzlh"};

    @Override
    public void onCreate() {
        // normal permissions are granted on install
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Forgets the FirebaseApp instances of the previous test's application so initializeApp
        // below can create the default one again.
        FirebaseApp.clearInstancesForTest();
        try {
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    // Only static fields whose type is the class itself are cleared, that is the
                    // held instance; other statics such as constants or settings keep their
                    // values.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or an inaccessible field stops startup outright instead of letting a
            // test run against a singleton from an earlier application.
            throw new IllegalStateException(e);
        }
        // Firebase analytics binds to its own measurement service, which Robolectric does not run
        Intent measurement = new Intent("com.google.android.gms.measurement.START")
                .setComponent(new ComponentName(this, AppMeasurementService.class));
        // Maps the START intent to the binder of a created AppMeasurementService, so when Firebase
        // analytics binds to its service the connection succeeds inside the test process.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(measurement, measurement.getComponent(),
                Robolectric.buildService(AppMeasurementService.class, measurement).create().get().onBind(measurement));
        // Runs after the singletons are cleared and the service is mapped, so the new default app
        // and its analytics start against this application.
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
