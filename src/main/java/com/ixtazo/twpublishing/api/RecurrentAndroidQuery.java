/*
 * Wraps AQuery HTTP requests with a retry loop of its own: each attempt's timeout grows linearly
 * with its attempt number, and a request is repeated until it gets a 2xx status or until
 * MAX_RETRIES retries have been made. sync and async build a fresh AjaxCallback per attempt
 * through fillAjaxCallback and run it on one shared static AQuery; async re-issues itself from
 * inside its callback and only the final attempt reaches the RecurrentQueryListener. File
 * downloads skip AQuery and use a new Apache HttpClient per attempt, with https going through
 * TlsSniSocketFactory, streaming the body into a file while reporting byte counts. downloadAsync
 * runs that work on a three-thread pool and posts the outcome to the main thread, so listeners are
 * read only when results arrive and are set before the call starts.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixtazo.twpublishing.api.ssl.TlsSniSocketFactory;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Abstraction to the AndroidQuery class which allows for retries in the case of
 * a fail.
 * 
 *
 * @param <T>
 *            type of the response object
 */
@SuppressWarnings({"unused", "deprecation"})
public class RecurrentAndroidQuery<T> {

    private static final String TAG = "RecurrenAndroidQuery";

    // Created on the first getAQuery call and reused by every instance after that, so the Context
    // passed to later calls is not used to build it.
    private static AQuery mAQuery; // One instance to rule them all (i.e. one channel for Background downloads)

    // Runs the downloadAsync jobs; at most three downloads run at the same time and any further
    // ones wait in the pool's queue.
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    // A request gets at most three attempts, numbered retry 0, 1 and 2; the attempt with retry 2
    // is always treated as final.
    private static final int MAX_RETRIES = 2;
    // Base timeout in milliseconds; attempt n uses the base times (n + 1), so with this default
    // the attempts wait 5000, 10000 and 15000 ms.
    private static final int TIMEOUT_INTERVAL = 5000;

    /**
     * url to execute this query against. If the url is https, will be
     * automatically support SNI
     */
    private String mUrl;

    // All timeout formulas read this field rather than the constant, so setTimeoutInterval changes
    // the base for every later attempt of this instance.
    private int mTimeoutInterval = TIMEOUT_INTERVAL;

    private Class<T> mType;
    // -1 means not set; fillAjaxCallback passes expiration and progress to AQuery only when they
    // differ from -1.
    private int mExpiration = -1;
    private RecurrentProgressListener mProgressListener;
    private Context mContext;
    private RecurrentQueryListener<T> mListener;
    private int mProgress = -1;
    private boolean mCache;
    private String mContentType;
    // Used only together with mCallback: fillAjaxCallback registers the weak handler only when
    // both are non-null.
    private Object mHandler;
    private String mCallback;
    private Map<String, Object> mParams;

    public RecurrentAndroidQuery(Context context, Class<T> c, String url) {
        this(context, c, null, url, null, -1);
    }

    /**
     * public RecurrentAndroidQuery constructor
     *
     * @param context
     *            a context
     * @param c
     *            class type of the expected response
     * @param url
     *            url to execute this query
     * @param timeout
     *            currently ignored
     */
    public RecurrentAndroidQuery(Context context, Class<T> c, String url, int timeout) {
        this(context, c, null, url, null, timeout);
    }

    // The timeout argument is not stored, so mTimeoutInterval keeps its default unless
    // setTimeoutInterval is called afterwards.
    public RecurrentAndroidQuery(Context context, Class<T> c, String contentType, String url, Map<String, Object> params,
            int timeout) {
        mContext = context;
        mType = c;
        mUrl = url;
        mParams = params;
        mContentType = contentType;
    }

    // Lazy creation on first use; every query and every instance shares the returned AQuery.
    public static AQuery getAQuery(Context context) {
        if (mAQuery == null) {
            mAQuery = new AQuery(context);
        }

        return mAQuery;
    }

    /**
     * constructor that allow some aquery callback parameters
     * 
     * @param context
     * @param url
     * @param type
     * @param callback
     * @param params
     */
    public RecurrentAndroidQuery(Context context, String url, Class<T> type, String contentType, Object handler,
            String callback,
            Map<String, Object> params) {
        // Chains to the four-argument constructor, which stores null content type and params, then
        // overwrites both with the values given here.
        this(context, type, url, -1);
        mContentType = contentType;
        this.mHandler = handler;
        this.mCallback = callback;
        this.mParams = params;
    }

    /**
     * constructor that allow all aquery callback parameters
     * 
     * @param context
     * @param url
     * @param type
     * @param callback
     * @param params
     * @param expiration
     * @param cache
     * @param progress
     */
    public RecurrentAndroidQuery(Context context, String url, Class<T> type, String contentType, Object handler,
            String callback,
            Map<String, Object> params, int expiration, boolean cache, int progress) {
        this(context, url, type, contentType, handler, callback, params);
        this.mExpiration = expiration;
        this.mCache = cache;
        this.mProgress = progress;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        mTimeoutInterval = timeoutInterval;
    }

    public void setListener(RecurrentQueryListener<T> listener) {
        mListener = listener;
    }

    public void setProgressListener(RecurrentProgressListener listener) {
        this.mProgressListener = listener;
    }

    // Starts at retry 0 and blocks the calling thread through every attempt; it returns the result
    // of the last attempt made, which can be null when all of them failed.
    public T sync() {
        return sync(0);
    }

    // Errors are shown by default; the flag is only handed to the TWApiException built when the
    // final attempt returns no data.
    public void async() throws TWApiException {
        async(true);
    }

    public void async(boolean showErrors) throws TWApiException {
        async(0, showErrors);
    }

    // Runs on the caller's thread, including its retries, and throws TWApiException only after the
    // last attempt has failed.
    public void downloadSync(FileDescription fileDescription, File downloadFile, String contentType) throws TWApiException {
        downloadFileSync(fileDescription, 0, downloadFile, contentType);
    }

    // Returns at once; the result reaches the listener on the main thread, and failures are
    // reported there rather than thrown to this caller.
    public void downloadAsync(FileDescription fileDescription, File downloadFile, String contentType) throws TWApiException {
        download(fileDescription, 0, downloadFile, contentType);
    }

    /**
     * @param retry Attemp number
     * @return T the response object
     */
    private T sync(int retry) {
        // timeout is incremented linearly
        int timeout = mTimeoutInterval * (retry + 1);

        // https (either non-sniable) uses the default host name verification
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // A new callback per attempt is needed because each attempt carries its own timeout and
        // status.
        AjaxCallback<T> cb = new AjaxCallback<>();
        fillAjaxCallback(cb, timeout);

        AjaxCallback.setTimeout(100000); // NOTA: el timeout global se deja alto;
                                         // el de cada peticion va en el obj
                                         // AjaxCallback
        getAQuery(mContext).sync(cb);

        // we will retry in the case of a failure, except if max retries is
        // reached
        boolean isFinalResponse = (cb.getStatus().getCode() < 300 && cb.getStatus().getCode() >= 200) || retry >= MAX_RETRIES;
        Log.d(TAG, "sync execute: " + "timeout: " + timeout +
                " retry: " + retry + " isFinalResponse: " + isFinalResponse);

        // Recursion depth is bounded by MAX_RETRIES; for example, a 500 at retry 0 leads to retry
        // 1 with a 10000 ms timeout, and a result from retry 2 is returned whatever its status.
        return (isFinalResponse) ? cb.getResult() : sync(retry + 1);
    }

    /**
     * Make request from an AjaxCallback which retry fails
     * 
     * @param retry
     * @param showErrors
     */
    private void async(final int retry, final boolean showErrors) {
        // Captured by the callback below only for logging; the request itself gets this value
        // through fillAjaxCallback.
        final int timeout = mTimeoutInterval * (retry + 1);

        // The anonymous callback captures retry, so each attempt knows its own number when it
        // decides whether to send another request.
        AjaxCallback<T> cb = new AjaxCallback<T>() {
            @Override
            public void callback(String urlExcecuted, T data, AjaxStatus status) {
                Log.d(TAG, "callback status " + status.getCode());
                // For example, status 404 at retry 1 is not final and triggers retry 2, while any
                // status at retry 2 ends the chain.
                boolean isFinalResponse = (status.getCode() < 300 && status.getCode() >= 200) || retry >= MAX_RETRIES;
                Log.d(TAG, "async execute: " + urlExcecuted + " timeout: " + timeout +
                        " retry: " + retry + " isFinalResponse: " + isFinalResponse);

                // A retry starts a new ajax request from inside this callback, so the listener
                // hears only once, from the final attempt.
                if (!isFinalResponse) {
                    // retry
                    RecurrentAndroidQuery.this.async(retry + 1, showErrors);
                } else {
                    // callback to listener
                    if (mListener != null) {
                        // On the final attempt success is judged by whether data is non-null, not
                        // by the status code.
                        if (data != null) {
                            mListener.onQuerySuccess(data);
                        } else {
                            // The exception is only constructed here, not thrown, so execution
                            // continues on to onQueryFailure.
                            new TWApiException("async call " + urlExcecuted + " failed with status code " + status.getCode(),
                                    showErrors);
                            mListener.onQueryFailure();
                        }
                    }
                }
            }
        };

        // Applied after the anonymous class is built so this attempt's timeout and the query's
        // optional values are in place before the request starts.
        fillAjaxCallback(cb, timeout);
        // redirects: AQuery 0.25.9 has no redirect(boolean); its HTTP client follows them itself
        getAQuery(mContext).ajax(cb);
    }

    /**
     * Fills an AjaxCallback with the url, timeout and the optional parameters of this query
     */
    @SuppressWarnings("unchecked")
    private void fillAjaxCallback(AjaxCallback<T> cb, int timeout) {
        cb.url(mUrl);
        cb.timeout(timeout);
        cb.retry(-1); // -1 means that this class is who rules!
        // setSSF is static, so every fill replaces the socket factory that AQuery uses for all of
        // its requests, not just this one.
        AjaxCallback.setSSF(new TlsSniSocketFactory());

        // optional parameters
        if (mProgress != -1) {
            // Optional values are passed only when set, leaving AQuery's own defaults in place
            // otherwise.
            cb.progress(mProgress);
        }
        if (mCache)
            cb.fileCache(mCache);
        if (mExpiration != -1)
            cb.expire(mExpiration);
        if (mType != null)
            cb.type(mType);
        if (mHandler != null && mCallback != null)
            cb.weakHandler(mHandler, mCallback);
        if (mParams != null)
            cb.params(mParams);
        if (mContentType != null)
            cb.header("Content-Type", mContentType);
    }

    /**
     * Downloads the file in the background and reports the result to the listener on the main thread
     * 
     * @param fileDescription file description
     * @param retry Attemp number
     * @param download File to download into
     * @throws TWApiException
     */
    @SuppressWarnings("unchecked")
    private void download(final FileDescription fileDescription, final int retry, final File download, final String contentType) throws TWApiException {
        // The worker calls downloadFileSync, which runs its own retries, so this runnable is
        // submitted once per download.
        EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                final boolean fResult;
                try {
                    Log.v(RecurrentAndroidQuery.class.getSimpleName(), "download(" + mUrl + ")");
                    // Without a network connection no request is made and failure is reported
                    // straight away.
                    if (TWUtils.haveNetworkConnection(mContext)) {
                        RecurrentAndroidQuery.this.downloadFileSync(fileDescription, retry, download, contentType);
                        fResult = true;
                    } else {
                        fResult = false;
                    }
                } catch (Exception e) {
                    // Any exception left after downloadFileSync's retries is posted as a failure
                    // on the main thread; the return stops a second post below.
                    Handler mhandler = new Handler(mContext.getMainLooper());
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onQueryFailure();
                        }
                    });
                    return;
                }
                // Listener calls are posted to the main looper, so they never run on the pool
                // thread.
                Handler mhandler = new Handler(mContext.getMainLooper());
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fResult) {
                            // The listener receives the target File cast to T; the cast is
                            // unchecked, so a download listener is typed with a T that accepts a
                            // File.
                            mListener.onQuerySuccess((T) download);
                        } else {
                            mListener.onQueryFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads the file synchronously, retrying on failure
     * 
     * @param fileDescription file description
     * @param retry Attemp number
     * @param download File to download into
     * @throws TWApiException
     */
    private void downloadFileSync(FileDescription fileDescription, final int retry, final File download, final String contentType) throws TWApiException {

        // timeout is incremented linearly
        int timeout = mTimeoutInterval * (retry + 1);
        // Without a FileDescription mUrl is fetched as it is; with one, path segments are
        // appended, picking light or full dimensions from ReplicaLightController.
        String urlExcecuted = mUrl;
        if (fileDescription != null) {
            urlExcecuted = fileDescription.getFileUrl(mUrl, ReplicaLightController.getInstance().getLight());
        }
        // Holds this attempt's failure; whether it is null decides retry, success or throw below.
        Exception excep = null;
        
        try {
            // These params carry this attempt's connect and read timeouts, both set from the same
            // value.
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            HttpGet getRequest = new HttpGet(urlExcecuted);
            
            // Maximum bulk/bundle size
            final int maxBulkSize = 25;

            // Separate params for the connection manager: up to 25 connections per route and an
            // 8192-byte socket buffer.
            final BasicHttpParams httpParamsConManage = new BasicHttpParams();
            ConnManagerParams.setMaxConnectionsPerRoute(httpParamsConManage, new ConnPerRouteBean(maxBulkSize));
            HttpConnectionParams.setSocketBufferSize(httpParamsConManage, 8192);
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", TlsSniSocketFactory.getSocketFactory(), 443));

            final ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(httpParamsConManage,
                    schemeRegistry);
            // A new client is built for each attempt; setParams then replaces the client's params
            // with httpParams so the timeouts apply to the request.
            DefaultHttpClient httpclient = new DefaultHttpClient(connectionManager, httpParamsConManage);
            httpclient.setParams(httpParams);
            
            HttpResponse response = httpclient.execute(getRequest);
            
            // A non-2xx status is thrown, caught below and counted as a failed attempt like any
            // network error.
            int status = response.getStatusLine().getStatusCode();
            if(status < 200 || status >= 300)
                throw new TWApiException("Failed status: " + status);
            
            String s_contentType = response.getHeaders("Content-Type")[0].getValue();
            Log.d(TAG, "WANT contentType " + contentType + " GOT contentType " + s_contentType);
            // The check is by prefix, so a wanted type of "image/" accepts "image/png" while
            // "image/png" rejects "text/html".
            if(!s_contentType.startsWith(contentType))
                throw new TWApiException("error downloading "+urlExcecuted+" -- wrong header "+s_contentType);
            
            // Content-Length is optional; when present it is reported to the progress listener
            // once, before streaming starts.
            Header[] contentLength = response.getHeaders("Content-Length");
            if (contentLength != null && contentLength.length > 0) {
                int pdalen = Integer.parseInt(contentLength[0].getValue());
                if (mProgressListener != null)
                    mProgressListener.onObtainedSize(pdalen);
            }
            
            InputStream inputStream = response.getEntity().getContent();
            
            // Si no existe el directorio, lo crea
            download.getParentFile().mkdirs();
            // Si no existe el archivo, lo crea
            if (!download.exists()){
                try {
                    download.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // FileOutputStream truncates an existing file, so a retry rewrites it from the start
            // rather than appending.
            OutputStream output = new FileOutputStream(download);

            // Each chunk of up to 1024 bytes is added to the controller's count and the listener
            // gets the running total, e.g. 3072 after three full chunks.
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            
            // read returns -1 at end of stream, which ends the loop.
            while ((count = inputStream.read(data)) > 0) {
                total += count;
                ReplicaLightController.getInstance().registerDownloadedDataSize(count);  
                if (mProgressListener != null)
                    mProgressListener.onProgressChanged((int) total);
                output.write(data, 0, count);
            }
            
            output.flush();
            output.close();
            inputStream.close();
        }
        catch (Exception e) {
            // Network, status, content-type and I/O failures all land here and make this attempt
            // count as failed.
            excep = e;
            e.printStackTrace();
        }

        // we will retry in the case of a failure, except if max retries is
        // reached
        boolean isFinalResponse = (excep != null && retry < MAX_RETRIES) ? false : true;
        Log.d(TAG, "download file sync " + urlExcecuted + " timeout: " + timeout +
                " retry: " + retry + " isFinalResponse: " + isFinalResponse);

        // Failures at retry 0 and 1 recurse with a longer timeout; a failure at retry 2 throws
        // TWApiException carrying only the last attempt's message.
        if (!isFinalResponse) {
            downloadFileSync(fileDescription, retry + 1, download, contentType);
        }
        else{
            if(excep != null)
                throw new TWApiException(excep.getMessage());
        }
    }

    // Holds the path segments appended to the base URL when a download targets a specific content
    // item.
    public static class FileDescription {
        private String mImageWidth;
        private String mImageHeight;
        private String mImageLightWidth;
        private String mImageLightHeight;
        private String mContentItemId;
        private String mVersion;
        private String mSessionId;
        private String mUserId;
        private String mDownloadId;

        public FileDescription(String imageWidth, String imageHeight, String imageLightWidth, String imageLightHeight,
                String contentItemId, String version, String sessionId, String userId, String downloadId) {
            this.mImageWidth = imageWidth;
            this.mImageHeight = imageHeight;
            this.mImageLightWidth = imageLightWidth;
            this.mImageLightHeight = imageLightHeight;
            this.mContentItemId = contentItemId;
            this.mVersion = version;
            this.mSessionId = sessionId;
            this.mUserId = userId;
            this.mDownloadId = downloadId;
        }

        /**
         * baseUrl is joined with no separator, so it must end in one; e.g. base "B", asLight
         * false, width "800", height "600", item "42", version "3", rest null gives
         * "B800/600/42/3".
         */
        public String getFileUrl(String baseUrl, boolean asLight) {
            String fileUrl = baseUrl
                    + (asLight ? mImageLightWidth : mImageWidth)
                    + "/"
                    + (asLight ? mImageLightHeight : mImageHeight)
                    + "/"
                    + mContentItemId
                    + (mVersion != null ? ("/" + mVersion) : "")
                    + (mSessionId != null ? ("/" + mSessionId) : "")
                    + (mUserId != null ? ("/" + mUserId) : "")
                    + (mDownloadId != null ? ("/" + mDownloadId) : "");
            return fileUrl;
        }

    }

    // Gets exactly one call per request: success with the data or the downloaded File, or failure.
    public interface RecurrentQueryListener<T> {
        void onQuerySuccess(T data);

        void onQueryFailure();
    }

    // Values are byte counts; onObtainedSize comes from Content-Length and onProgressChanged from
    // the bytes written so far.
    public interface RecurrentProgressListener {
        void onProgressChanged(long progress);

        void onObtainedSize(long size);
    }
}
