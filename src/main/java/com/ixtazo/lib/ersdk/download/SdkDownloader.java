/*
 * Fetches a zipped JS SDK over HTTP, unpacks it into the SDK update directory and records where
 * the unpacked script lives. downloadSDK first sends a HEAD request and compares an md5 read from
 * a response header with the one saved after the last download. Only when they differ, or the
 * header has none, does startDownload send a GET, write sdk.zip, unzip it in place and save the
 * script path and new md5 through PersistenceHelper. All outcomes reach SdkDownloaderCallback from
 * OkHttp's asynchronous callbacks, not on the calling thread.
 */
package com.ixtazo.lib.ersdk.download;

import android.content.Context;

import com.ixtazo.lib.ersdk.ErSdkException;
import com.ixtazo.lib.ersdk.R;
import com.ixtazo.lib.ersdk.helper.DreLogger;
import com.ixtazo.lib.ersdk.helper.FileHelper;
import com.ixtazo.lib.ersdk.helper.PersistenceHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads the SDK from a specific URL.
 */
public class SdkDownloader {

    private static final String TAG = "ErSDK.SdkDownloader";
    /**
     * Fallback that getJsSdkUrl returns while no download has stored a path; it points at the
     * script in the app's assets.
     */
    private static String JS_SDK_URL = "file:///android_asset/minolix-er-sdk.min.js";
    /**
     * Status passed to onFailure when there is no HTTP code, i.e. the request itself failed or
     * file I/O threw.
     */
    public static final int UNKNOWN_ERROR = -1;

    protected static OkHttpClient client = new OkHttpClient();

    protected static SdkDownloader mInstance = null;
    protected final Context mContext;
    protected PersistenceHelper mPersistenceHelper;

    /**
     * Creates the single instance with the first context passed in; contexts passed on later calls
     * are ignored.
     */
    public static SdkDownloader getInstance(Context context){
        if(mInstance == null) {
            mInstance = new SdkDownloader(context);
        }
        return mInstance;
    }

    protected SdkDownloader(Context context){
        this.mContext = context;
        mPersistenceHelper = new PersistenceHelper(context);
    }

    /**
     * After a download the saved value is an absolute file path ending in minolix-er-sdk.min.js,
     * not a file URL; before any download the asset URL is returned.
     */
    public String getJsSdkUrl() {
        String jsSdkUrl = mPersistenceHelper.getSdkUrl();
        return jsSdkUrl == null ? JS_SDK_URL : jsSdkUrl;
    }

    private void setJsSdkUrl(String jsSdkUrl) {
        this.mPersistenceHelper.saveSdkUrl(jsSdkUrl);
    }

    private void setJsSdkUrl(File jsSdkFile) {
        this.setJsSdkUrl(jsSdkFile.getAbsolutePath());
    }

    /**
     * Substitutes an empty header set for null and enqueues on the shared client, so
     * responseHandler runs later on OkHttp's thread; post and head below differ only in the HTTP
     * method.
     */
    protected static void get(String url, Headers headers, Callback responseHandler) {
        Headers requestHeaders = headers == null ? new Headers.Builder().build() : headers;
        Request request = new Request.Builder()
                .url(url)
                .headers(requestHeaders)
                .get()
                .build();
        client.newCall(request).enqueue(responseHandler);
    }

    protected static void post(String url, Headers headers, RequestBody body, Callback responseHandler) {
        Headers requestHeaders = headers == null ? new Headers.Builder().build() : headers;
        Request request = new Request.Builder()
                .url(url)
                .headers(requestHeaders)
                .post(body)
                .build();
        client.newCall(request).enqueue(responseHandler);
    }

    protected static void head(String url, Headers headers, Callback responseHandler) {
        Headers requestHeaders = headers == null ? new Headers.Builder().build() : headers;
        Request request = new Request.Builder()
                .url(url)
                .headers(requestHeaders)
                .head()
                .build();
        client.newCall(request).enqueue(responseHandler);
    }

    public void downloadSDK(final SdkDownloaderCallback responseHandler) {
        DreLogger.d(TAG, "downloadSDK()");
        checkUpdateAvailable(responseHandler);
    }

    /**
     * A HEAD request fetches only headers, so the md5 can be compared without transferring the
     * archive.
     */
    protected void checkUpdateAvailable(final SdkDownloaderCallback responseHandler) {
        DreLogger.d(TAG, "checkUpdateAvailable()");
        head(mContext.getString(R.string.er_sdk_zip_url), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseHandler.onFailure(UNKNOWN_ERROR, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    responseHandler.onFailure(response.code(), new IOException("Unexpected code " + response), null);
                } else {
                    String headersMd5Value = getMd5HeaderValue(response.headers());
                    DreLogger.d(TAG,"md5Value: "+ headersMd5Value);
                    String savedMd5Value = mPersistenceHelper.getSavedMd5Value();
                    // A null header md5 never matches, so a response without the attribute always
                    // leads to a download. A match is reported through onFailure with the 2xx
                    // code, so callers must inspect the error to tell "already current" from a
                    // real failure.
                    if(headersMd5Value != null && headersMd5Value.equals(savedMd5Value)) {
                        DreLogger.w(TAG, "Available version is already downloaded!, "+headersMd5Value);
                        responseHandler.onFailure(response.code(), new ErSdkException("Available version is already downloaded!, "+headersMd5Value), null);
                    }else {
                        startDownload(responseHandler);
                    }
                }
            }

        });
    }

    /**
     * The archive is written to sdk.zip and unpacked beside it; the script path saved afterwards
     * assumes minolix-er-sdk.min.js sits at the archive's root.
     */
    protected void startDownload(final SdkDownloaderCallback responseHandler) {
        DreLogger.d(TAG, "startDownload()");
        final File file = new File(FileHelper.getSdkUpdateDir(mContext), "sdk.zip");

        get(mContext.getString(R.string.er_sdk_zip_url), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DreLogger.w(TAG, "onFailure: "+file.getAbsolutePath()+", error: "+e.getMessage());
                responseHandler.onFailure(UNKNOWN_ERROR, e, file);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DreLogger.d(TAG, "Download successful");
                if (!response.isSuccessful()) {
                    responseHandler.onFailure(response.code(), new IOException("Unexpected code " + response), null);
                } else {
                    try {
                        BufferedSink sink = Okio.buffer(Okio.sink(file));
                        // The sink is closed before unzipping so every buffered byte is on disk
                        // when the zip is opened.
                        sink.writeAll(response.body().source());
                        sink.close();
                        //unzip the file
                        Unzipper unzipper = new Unzipper(file.getAbsolutePath(), file.getParent());
                        unzipper.unzip();
                        //set the path of the sdk js file in the prefs for future reference
                        setJsSdkUrl(new File(FileHelper.getSdkUpdateDir(mContext), "minolix-er-sdk.min.js"));
                        //save the md5 value. this would be checked before the download in the next sessions
                        String md5Value = getMd5HeaderValue(response.headers());
                        // Saved last, after unzip and the path update succeeded, so a failed
                        // extraction keeps the old md5 and the next check downloads again; the
                        // value comes from the GET response, not the earlier HEAD.
                        mPersistenceHelper.saveNewMd5Value(md5Value);
                        responseHandler.onSuccess();
                    } catch (ErSdkException e) {
                        e.printStackTrace();
                        // Extraction errors are reported with the HTTP code of the otherwise
                        // successful response, e.g. 200, together with the zip file.
                        responseHandler.onFailure(response.code(), e, file);
                    } catch (IOException e) {
                        DreLogger.w(TAG, "onResponse: "+file.getAbsolutePath()+", error: "+e.getMessage());
                        responseHandler.onFailure(UNKNOWN_ERROR, e, file);
                    }
                }
            }

        });
    }

    /**
     * Scans every header named x-amz-meta-s3cmd-attrs, ignoring case, and splits its value on '/'.
     * For each segment that contains 'md5' and has exactly one ':', it keeps the part after the
     * colon, so 'uid:0/md5:abc/mode:1' yields 'abc'. A later match overwrites an earlier one, and
     * null means nothing matched.
     */
    private String getMd5HeaderValue(final Headers headers) {
        final int len = headers.size();
        String md5Value = null;
        for(int i = 0; i < len; i++) {
            if(headers.name(i).equalsIgnoreCase("x-amz-meta-s3cmd-attrs")) {
                String[] attrs = headers.value(i).split("/");
                if(attrs != null && attrs.length > 0) {
                    for(String attr : attrs) {
                        if(attr.contains("md5")) {
                            String[] md5Pair = attr.split(":");
                            if(md5Pair.length == 2) {
                                md5Value = md5Pair[1];
                            }
                        }
                    }
                }
            }
        }
        return  md5Value;
    }

}
