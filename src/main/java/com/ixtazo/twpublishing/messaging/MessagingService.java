/*
 * Receives Firebase data messages and, unless an expiry has passed, takes exactly one path. A
 * Content-Available key starts a newsstand update. A non-empty alert that the user's per-type
 * setting allows posts a notification that opens the main activity. Anything else reloads the user
 * profiles. Device tokens are registered on refresh through onNewToken. setupFirebaseToken fetches
 * a token from the default FirebaseApp or from a secondary one configured from resources.
 */
package com.ixtazo.twpublishing.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtazo.twpublishing.C2DMBroadcastReceiver;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWStatusReporter;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.service.NewsstandService;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainPhoneActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class MessagingService extends FirebaseMessagingService {
    private final static String logTag = "C2DMBroadcastReceiver";
    /**
     * Name under which the secondary FirebaseApp is both looked up and created, so later calls
     * reuse the same app.
     */
    private static final String MINOLIX = "minolix";

    /**
     * Intent extra that carries the alert text to the opened activity.
     */
    public static final String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";

    /**
     * Shared across messages. Each notification takes the next value as both its PendingIntent
     * request code and its notification id, so notifications do not replace one another.
     */
    public static AtomicInteger NOTIFICATION_COUNTER = new AtomicInteger(0);

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d("AETA", "From: " + message.getFrom());

        Map<String, String> data = message.getData();
        String alert = data.get("Alert");
        String messageId = data.get("MessageId");
        String messageType = data.get("mt");
        String contentAvailable = data.get("Content-Available");

        try {
            // The expiry must match this pattern. A parse error is caught below, and the message
            // is then handled as if it had no expiry.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyyy HH:mm:ss");
            String utcExpiration = data.get("utcExpiration");
            if (utcExpiration != null) {
                // The expiry is given in UTC.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date exp = simpleDateFormat.parse(utcExpiration);
                Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Date values are absolute instants, so this compares correctly in any timezone.
                // An expired message returns early: no notification, no newsstand update and no
                // profile reload.
                boolean isExpired = now.getTime().after(exp);
                if (isExpired) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults to allowed. A missing or non-numeric "mt", or any other exception in this
        // block, leaves it true.
        boolean allowNotificationSettings = true;
        try {
            TWPreferencesHelper.MessageTypes messageTypeEnum = TWPreferencesHelper.MessageTypes.getFromIndex(Integer.parseInt(messageType));
            // Each known type is gated by its own boolean setting; other types stay allowed.
            switch (messageTypeEnum) {
                case PUBLISHER:
                    allowNotificationSettings = TWPreferencesHelper.getSettingsBooleanValue(getApplicationContext(), "news_alert");
                    break;
                case SERVICE:
                    allowNotificationSettings = TWPreferencesHelper.getSettingsBooleanValue(getApplicationContext(), "service_alert");
                    break;
                case MARKETING:
                    allowNotificationSettings = TWPreferencesHelper.getSettingsBooleanValue(getApplicationContext(), "marketing_alert");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        // Only the key's presence counts, not its value. This path ignores the alert text and the
        // notification settings.
        boolean isNewsstandUpdate = (contentAvailable != null);

        if (isNewsstandUpdate) {
            TWUtils.log(getApplicationContext(), "Received Newsstand message", C2DMBroadcastReceiver.class, "onReceive", "MessageId:" + messageId);
            // Integer.valueOf throws NumberFormatException when MessageId is missing or not
            // numeric; the status is then not reported, but the update still starts.
            try {
                TWStatusReporter.setMessageId(Integer.valueOf(messageId));
                TWStatusReporter.reportStatus(getApplicationContext(), 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            NewsstandService.startService(getApplicationContext());

        } else if (allowNotificationSettings && alert != null && !alert.equals("")) {
            // Reached only for a non-empty alert whose type is allowed; the title is always the
            // app name.
            String title = getApplicationContext().getResources().getString(R.string.app_name);
            Intent notifIntent;
            // Tablets open SideMenuMainActivity and other devices open SideMenuMainPhoneActivity.
            if (TWUtils.isHoneycombTablet(getApplicationContext())) {
                notifIntent = new Intent(getApplicationContext(), SideMenuMainActivity.class);
            } else {
                notifIntent = new Intent(getApplicationContext(), SideMenuMainPhoneActivity.class);
            }
            notifIntent.putExtra(EXTRA_NOTIFICATION_TITLE, (CharSequence) alert);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
            // existing instance of the activity in the task.
            notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int requestCode = NOTIFICATION_COUNTER.incrementAndGet();
            // FLAG_CANCEL_CURRENT replaces only a PendingIntent with the same request code, so the
            // unique counter value keeps earlier notifications' intents valid.
            PendingIntent pendingIntentNotif = PendingIntent.getActivity(getApplicationContext(), requestCode, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Resources resources = getApplicationContext().getResources();
            // Channels exist only from Android O on. Creating the same channel id on every message
            // keeps the existing channel rather than adding a new one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("tw_notification_channel",
                        resources.getString(R.string.notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notif;
            // The channel id must match the one created above for the notification to appear on O
            // and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "tw_notification_channel");
            builder.setContentIntent(pendingIntentNotif)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                    .setTicker(alert)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(alert)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
            // From Lollipop on, the newspaper drawable is used as the small icon; earlier versions
            // use the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_newspaper);
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher);
            }
            notif = builder.build();
            // Using the unique request code as the id posts every message as a separate
            // notification.
            notificationManager.notify(requestCode, notif);
        } else {
            // Otherwise reload the user profiles
            TWUserValidationHelper userValidationHelper = new TWUserValidationHelper(getApplicationContext());
            userValidationHelper.updateUserProfiles();
        }
    }

    @Override
    public void onNewToken(String token) {
        // Every refreshed token is posted to the server through registerDeviceTokenPost.
        super.onNewToken(token);
        Log.d(logTag, "Refreshed token: " + token);
        TWUtils.registerDeviceTokenPost(token, getApplicationContext());
    }

    /**
     * Gets the token either from a secondary FirebaseApp named "minolix", built from resource
     * values, or from the default app.
     */
    public static void setupFirebaseToken(final Context context) {
        // FirebaseApp.getInstance throws when no app has that name; the exception is swallowed and
        // the app is then initialized from the project id, application id and API key resources.
        // If getting the instance id fails, nothing is registered. The token arrives
        // asynchronously and is posted with the captured context.
        FirebaseInstanceId firebaseInstanceId = null;
        if (isFirebaseCustomIdProject(context)) {
            FirebaseApp firebaseApp = null;
            try {
                firebaseApp = FirebaseApp.getInstance(MINOLIX);
            } catch (Exception e) {
            }
            if (firebaseApp == null) {
                FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                        .setProjectId(getCustomFirebaseProjectId(context))
                        .setApplicationId(getCustomFirebaseApplicationId(context))
                        .setApiKey(getCustomFirebaseToken(context))
                        .build(), MINOLIX);
                firebaseApp = FirebaseApp.getInstance(MINOLIX);
            }
            try {
                firebaseInstanceId = FirebaseInstanceId.getInstance(firebaseApp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            firebaseInstanceId = FirebaseInstanceId.getInstance();
        }
        if (firebaseInstanceId != null) {
            firebaseInstanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(MessagingService.class.getSimpleName(), "getInstanceId failed", task.getException());
                        return;
                    }
                    // Get new token
                    String token = task.getResult().getToken();
                    Log.w(MessagingService.class.getSimpleName(), "getInstanceId2 failed" + token);
                    // Register the token
                    TWUtils.registerDeviceTokenPost(token, context);
                }
            });
        }
    }

    private static boolean isFirebaseCustomIdProject(Context context) {
        // This boolean resource chooses between the secondary app and the default one.
        return context.getResources().getBoolean(R.bool.firebase_use_custom_project);
    }

    private static String getCustomFirebaseProjectId(Context context) {
        return context.getResources().getString(R.string.firebase_project_id);
    }

    private static String getCustomFirebaseApplicationId(Context context) {
        return context.getResources().getString(R.string.firebase_application_id);
    }

    private static String getCustomFirebaseToken(Context context) {
        return context.getResources().getString(R.string.firebase_api_key);
    }

}
