/*
 * Builds a share dialog that offers only chosen apps and records which channel the user picks.
 * share prepares a link-based text and a description-based text. It asks getShareIntent for
 * plain-text ACTION_SEND intents aimed at installed activities whose package or activity name
 * contains a channel keyword, and lists them in a dialog. Clicking an entry posts a socialsharing
 * event through TWApiClient, notifies the callback and then starts the chosen intent.
 */
package com.ixtazo.twpublishing.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.adapter.ShareIntentAdapter;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Manager class to handle Sharing functionalities.
*/

public class SharingManager {

    private static final String TAG = "SharingManager";

    /**
     * Extra key that carries the channel keyword on each intent; onClick reads it back to learn
     * which channel was picked.
     */
    private static final String SHARING_CHANNEL = "SharingChannel";

    public interface SharingCallback {
        public void onSharingDone(long contentPackageId, String channel);
    }

    /**
     * Twitter gets at most one entry; every other channel gets one per matching activity, and
     * Google+ and WhatsApp appear only when TWAppManager enables them.
     */
    public void share(final Context context, final long contentPackageId, final boolean isHTML, boolean isPlainText, String link, String description, String title, String publicationName, final SharingCallback callback) {

        // prepare intent
        final List<Intent> targetedShareIntents = new ArrayList<Intent>();

        // twitter have a char restriction = 140, we need to cut title size otherwise we get an error
        String twitterText = "";

        String shareText;

        if (isPlainText) {
            // In plain-text mode the social text is the tag-stripped description when isHTML is
            // set, and the raw link otherwise.
            shareText = (isHTML ? Html.fromHtml(description).toString() : link);

        } else {
            // Link followed by the publication name
            shareText = (isHTML ? Html.fromHtml(link).toString() : link)
                    + (publicationName != null ? " \n" + Html.fromHtml(publicationName).toString() : "");
        }

        shareText = shareText.replace("\u00AD", "");

        String previewDescription;

        // In plain-text mode the publication name goes first with no separator; otherwise the
        // description comes first and the name follows on a new line.
        if (isPlainText) {
            previewDescription = (publicationName != null ? publicationName : "")
                    + (isHTML ? Html.fromHtml(description).toString() : description);
        } else {
            // Description followed by the publication name
            previewDescription = (isHTML ? Html.fromHtml(description).toString() : description)
                    + (publicationName != null ? " \n" + Html.fromHtml(publicationName).toString() : "");
        }

        previewDescription = previewDescription.replace("\u00AD", "");

        // facebook intent
        List<Intent> facebookIntents = getShareIntent("facebook", title, shareText, 0,  context);
        // Each getShareIntent call returns null when no activity matches, so every list is checked
        // before it is added.
        if (facebookIntents!=null)
            targetedShareIntents.addAll(facebookIntents);

        // twitter intents
        if(shareText!=null && shareText.length()>0) {
            // hardcode for Twitter since it have char limit issue
            if (title != null) {
                twitterText = Html.fromHtml(title).toString();
            }

            // A 150-character title keeps its first 110 characters plus ..., then gets a space and
            // the link; titles of 110 characters or fewer stay whole.
            if (twitterText.length() > 110) {
                twitterText = twitterText.substring(0, 110) + "...";
            }
            twitterText += " " + (isHTML ? Html.fromHtml(link).toString() : link);

            // Only one Twitter target, with the title shortened to stay within the message limit
            List<Intent> twitterIntents = getShareIntent("twitter", title, twitterText, 1, context);
            if (twitterIntents!=null)
                targetedShareIntents.addAll(twitterIntents);
        }

        // gmail intents
        List<Intent> gmailIntents = getShareIntent("gmail", title, previewDescription, 0,  context);
        if (gmailIntents!=null)
            targetedShareIntents.addAll(gmailIntents);

        // Matches any app whose package or activity name contains email, next to the gmail
        // entries.
        List<Intent> emailIntents = getShareIntent("email", title, previewDescription, 0,  context);
        if (emailIntents!=null)
            targetedShareIntents.addAll(emailIntents);

        // gplus intents
        if (TWAppManager.enableGooglePlusSharing(context)) {
            List<Intent> gplusIntents = getShareIntent("google.android.apps.plus", title, previewDescription, 0,  context);
            if (gplusIntents!=null)
                targetedShareIntents.addAll(gplusIntents);
        }

        // whatsapp intents
        if (TWAppManager.enableWhatsappSharing(context)) {
            List<Intent> whatsappIntents = getShareIntent("com.whatsapp", title, shareText, 0,  context);
            if (whatsappIntents!=null)
                targetedShareIntents.addAll(whatsappIntents);
        }


        // The payload is filled in now; its channel is set only when an entry is clicked.
        final String deviceType = TWUtils.isHoneycombTablet(context) ? "Android tablet" : "Android smartphone";
        final EventPayload payload = new EventPayload();
        payload.articleShareUrl = link;
        payload.deviceType = deviceType;
        payload.subscriptionId = String.valueOf(TWLoginHelper.getSubscriptionID(context));

        // The adapter uses targetedShareIntents, so the which index in onClick selects the same
        // entry in that list.
        ShareIntentAdapter adapter = new ShareIntentAdapter(context, android.R.layout.select_dialog_item, android.R.id.text1, targetedShareIntents);

        new AlertDialog.Builder(context)
                .setTitle(R.string.share)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String channelStr = targetedShareIntents.get(which).getStringExtra(SHARING_CHANNEL);
                        payload.channel = channelStr;
                        // The event is sent before the app starts; errors are caught inside
                        // sendSharingEventWithPayload and do not stop the share.
                        sendSharingEventWithPayload(payload, context);

                        if(callback!=null) {
                            callback.onSharingDone(contentPackageId,channelStr);
                        }

                        context.startActivity(targetedShareIntents.get(which));
                    }
                }).show();
    }

    /**
     * Send sharing events => POST entity to /trackevent
     *
     * @param payload sharing event payload
     * @param context context
     */
    private void sendSharingEventWithPayload(EventPayload payload, Context context) {
        // The payload becomes a JSON string stored under payload, so the body nests JSON text
        // inside JSON rather than an object; Gson omits null fields by default.
        final String payloadString = new Gson().toJson(payload);

        // get the time
        final Date now = new Date();
        // format for the url
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Device time in the default time zone, with no offset, goes into the eventtime query
        // parameter.
        final String nowStr = sdf.format(now);

        // A random UUID gives each event its own id.
        final String eventId = UUID.randomUUID().toString();
        final int userId = TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");
        try {
            JSONObject jsonPostObject = new JSONObject();
            jsonPostObject.put("eventid", eventId);
            jsonPostObject.put("user", userId);
            jsonPostObject.put("eventtype", "socialsharing");
            jsonPostObject.put("payload", payloadString);


            Log.e( TAG, "sendSharingEventWithPayload!! jsonPostObject " + jsonPostObject );
            final StringEntity entity = new StringEntity(jsonPostObject.toString(), "UTF-8");

            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("%entity", entity);

            final String baseUrl = TWApiClient.getApiUrl(context) + "trackevent?eventtime=" + nowStr;
            final String method = baseUrl;

            final TWApiClient apiClient = new TWApiClient(context);
            // Sent with content type application/json; the return value is not used here.
            apiClient.executeAsync(method, String.class, "application/json", null, null, params, null);

        } catch (JSONException e) {
            // A failure to build or send the event is only printed, and the caller is not told.
            e.printStackTrace();
        } catch (TWApiException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param channel Share intent list to be returned depending on the channel
     * @return List<Intent>, or null when no activity matches the channel
     */
    private List<Intent> getShareIntent(String channel, String title, String description, int maxCount, Context context) {
        // Stays null when no activity accepts plain-text ACTION_SEND, so callers must check for
        // null.
        List<Intent> shareIntents = null;

        final PackageManager pm = context.getPackageManager();
        final Intent main = new Intent(Intent.ACTION_SEND);
        main.setType("text/plain");

        // Every activity that accepts a plain-text send is tested against the channel keyword.
        List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
        if (!launchables.isEmpty()) {
            shareIntents = new ArrayList<>();
            boolean found = false;
            for (ResolveInfo aLaunchables : launchables) {
                String activityPackageName     = aLaunchables.activityInfo.packageName;
                String activityName            = aLaunchables.activityInfo.name;
                String activityPackageNameLow  = activityPackageName.toLowerCase();

                // Keywords are lowercase, so lowering the names makes the match case-insensitive;
                // several activities of one app can all match.
                if ( activityPackageNameLow.contains(channel) || activityName.toLowerCase().contains(channel) ) {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    if (title != null) intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT,    description);
                    intent.putExtra(SHARING_CHANNEL,      channel);
                    //set the package name of the intent
                    intent.setPackage(activityPackageName);
                    if ( shareIntents.contains(intent) ) {
                        //already in list
                    } else {
                        // A maxCount of 0 means no limit; otherwise only the first maxCount
                        // matches are kept, for example 1 for Twitter.
                        if(maxCount==0 || shareIntents.size()<maxCount) {
                            shareIntents.add(intent );
                        }
                    }
                    found = true;
                }
            }
            // A list of launchable activities with no match returns null, the same result as an
            // empty list.
            if (!found) {
                return null;
            }
        }
        return shareIntents;
    }

    /**
     * Gson serialises these fields under their names; channel stays null until an entry is
     * clicked.
     */
    private class EventPayload {
        public String subscriptionId;
        public String deviceType;
        public String channel;
        public String articleShareUrl;
    }

}
