/*
 * Runs two HTTP exchanges off the calling thread and reports each through a native callback.
 * sendPing POSTs a byte payload and fetchVersion sends a GET, each on a new worker from the
 * scheduler that SchedulerFactory provides. Each worker body opens a connection through
 * LicenseConnector and reads the status and body. On success the callback gets the body as UTF-8
 * bytes with the status and a false error flag. If an exception is thrown it gets null bytes,
 * status 0, true and the exception text. buildDeviceInfoJson separately collects device and app
 * details into a JSON string.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import io.reactivex.Scheduler;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerPingHelper {

    /**
     * Pairs one HTTP status code with its response body.
     */
    private static class PingResponse {
        private String body;
        private int statusCode;

        public PingResponse(int i, String str) {
            this.statusCode = i;
            this.body = str;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public String getBody() {
            return this.body;
        }
    }

    public static void sendPing(final byte[] data, final NativeResponseCallback nativeResponseCallback) {
        // A new worker per call. sendPingOnWorker disposes it after the request succeeds or throws
        // an Exception, so each worker runs a single task.
        final Scheduler.Worker worker = SchedulerFactory.getSpaceUtils().getScheduler(1).createWorker();
        worker.schedule(new Runnable() {
            @Override
            public final void run() {
                ServerPingHelper.sendPingOnWorker(data, nativeResponseCallback, worker);
            }
        });
    }

    private static void sendPingOnWorker(byte[] data, NativeResponseCallback nativeResponseCallback, Scheduler.Worker worker) {
        try {
            // A null payload makes postPing return null, so the getBody call throws and the
            // callback gets the error arguments.
            PingResponse response = postPing(data);
            if (nativeResponseCallback != null) {
                // With a null callback the request is still sent and its result is dropped.
                nativeResponseCallback.didReceiveResponse(response.getBody().getBytes("UTF-8"), response.getStatusCode(), false, null);
            }
        } catch (Exception e) {
            if (nativeResponseCallback != null) {
                nativeResponseCallback.didReceiveResponse(null, 0, true, e.toString());
            }
        }
        worker.dispose();
    }

    public static void fetchVersion(final NativeResponseCallback nativeResponseCallback) {
        final Scheduler.Worker worker = SchedulerFactory.getSpaceUtils().getScheduler(1).createWorker();
        worker.schedule(new Runnable() {
            @Override
            public final void run() {
                ServerPingHelper.fetchVersionOnWorker(nativeResponseCallback, worker);
            }
        });
    }

    public static String buildDeviceInfoJson(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("product_id", 2);
            // Values are joined with slashes: release and SDK level here, then manufacturer, model
            // and device below.
            json.put("system_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
            StringBuilder sb = new StringBuilder();
            sb.append(Build.MANUFACTURER);
            sb.append("/");
            sb.append(Build.MODEL);
            sb.append("/");
            sb.append(Build.DEVICE);
            json.put("device_model", sb.toString());
            json.put("preferred_locale", Locale.getDefault().toString());
            json.put("bundle_id", context.getPackageName());
            // If package info is not found, app_version and app_version_short are left out instead
            // of failing; a JSONException anywhere makes the method return null.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("app_version", packageInfo.versionName);
                StringBuilder sb2 = new StringBuilder();
                // Keeps only the low 32 bits of the long version code, the part that holds
                // versionCode; appending the empty string turns it into text.
                sb2.append(PackageInfoCompat.getLongVersionCode(packageInfo) & 4294967295L);
                sb2.append("");
                json.put("app_version_short", sb2.toString());
            } catch (PackageManager.NameNotFoundException unused) {
            }
            json.put("pspdf_version", "6.0.3");
            json.put("pspdf_date", "2019-11-07T11:19:12.565Z");
            return json.toString();
        } catch (JSONException unused2) {
            return null;
        }
    }

    private static PingResponse postPing(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        // Sends the payload as a raw octet stream, then reads the status and the body before
        // disconnecting. An exception here skips the disconnect and propagates to
        // sendPingOnWorker.
        HttpURLConnection connection = LicenseConnector.openLicenseConnection("/api/v1/ping");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.connect();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
        bufferedOutputStream.write(data);
        bufferedOutputStream.flush();
        int responseCode = connection.getResponseCode();
        String body = LicenseConnector.readResponse(connection);
        connection.disconnect();
        return new PingResponse(responseCode, body);
    }

    private static void fetchVersionOnWorker(NativeResponseCallback nativeResponseCallback, Scheduler.Worker worker) {
        try {
            // Same exchange as postPing but with no request body and a fixed path.
            HttpURLConnection connection = LicenseConnector.openLicenseConnection("/api/v1/products/pspdfkit-android/version");
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            String body = LicenseConnector.readResponse(connection);
            connection.disconnect();
            PingResponse pingResponse = new PingResponse(responseCode, body);
            if (nativeResponseCallback != null) {
                nativeResponseCallback.didReceiveResponse(pingResponse.getBody().getBytes("UTF-8"), pingResponse.getStatusCode(), false, null);
            }
        } catch (Exception e) {
            if (nativeResponseCallback != null) {
                nativeResponseCallback.didReceiveResponse(null, 0, true, e.toString());
            }
        }
        worker.dispose();
    }
}
