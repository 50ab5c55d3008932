/*
 * Handles push-related broadcasts and holds the helpers that register this device's push token
 * with the publishing backend. onReceive logs the intent and stores the context in mContext, which
 * both registration helpers read. So a broadcast must arrive before either helper is used. Both
 * helpers collect the same data: the device's ANDROID_ID, the stored user ID, newsstand permission
 * and push type. One puts the values into a URL path, the other POSTs them as JSON. On success,
 * either one asks TWUserValidationHelper to refresh the user profiles.
 */
package com.ixtazo.twpublishing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.twpublishing.api.RecurrentAndroidQuery;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

	private static final String logTag = "C2DMBroadcastReceiver";

	/**
	 * Process-wide counter starting at 0. It is atomic so that increments from different threads
	 * never collide.
	 */
	public static AtomicInteger NOTIFICATION_COUNTER = new AtomicInteger(0);

	/**
	 * Overwritten on each onReceive. The helpers below depend on it being non-null.
	 */
	private Context mContext;

	/**
	 * Push service used to deliver the device token
	 */
	public enum PushType {
		C2DM, GCM
	}

	public static final String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(logTag, "Received intent: " + intent.toString());

		intent.getAction();
		mContext = context;
	}

	/**
	 * Sends the registration as a single URL built from path segments. For example, user 42 with
	 * token abc, Android ID k, newsstand on and GCM gives base +
	 * "RegisterDeviceToken/42/abc/k/true/true/GCM".
	 */
	private void registerDeviceToken(String registrationID) {
		String androidKey = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Reports GCM when TWAppManager says it is available, otherwise C2DM, using the enum
		// constant names as the text.
		String pushType = TWAppManager.isGCMAvailable(mContext) ? PushType.GCM.toString() : PushType.C2DM.toString();

		boolean allowNewsstandNotifications = TWUtils.isNewsstandEnabled(mContext);
		// Text notifications are always requested as allowed. Only the newsstand flag depends on
		// settings.
		boolean allowTextNotifications = true;

		int userId = TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID");

		String apiUrl = TWApiClient.getApiUrl(mContext) + "RegisterDeviceToken/" + userId + "/" + registrationID + "/" + androidKey + "/"
				+ allowNewsstandNotifications + "/" + allowTextNotifications + "/" + pushType;
		try {
			RecurrentAndroidQuery.RecurrentQueryListener listener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONObject>() {

				@Override
				public void onQuerySuccess(JSONObject callResult) {
					// request User Validation Helper
					TWUserValidationHelper userValidationHelper = new TWUserValidationHelper(mContext);
					// The profile refresh runs only after the server accepts the token. A failure
					// here is ignored without logging.
					userValidationHelper.updateUserProfiles();
				}

				@Override
				public void onQueryFailure() {

				}
			};

			TWApiClient apiClient = new TWApiClient(mContext);
			// Runs asynchronously, so this method returns before the server replies. The catch
			// only covers errors thrown while starting the request.
			apiClient.executeAsync(apiUrl, JSONObject.class, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same data as registerDeviceToken, but sent as a JSON body to
	 * Newsstand/Newsstandservice.svc/Register_DeviceToken. Failures are logged at debug level.
	 */
	private void registerDeviceTokenPost(String registrationId) {
		String androidKey = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String pushType = TWAppManager.isGCMAvailable(mContext) ? PushType.GCM.toString() : PushType.C2DM.toString();

		boolean allowNewsstandNotifications = TWUtils.isNewsstandEnabled(mContext);

		int userId = TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID");

		final RegisterDeviceTokenRequest request = new RegisterDeviceTokenRequest();
		request.userId = userId;
		request.deviceToken = registrationId;
		request.deviceReference = androidKey;
		request.allowNewsStandNotifications = allowNewsstandNotifications;
		request.allowTextNotifications = true;
		request.pushType = pushType;

		String apiUrl = TWApiClient.getApiUrl(mContext) + "Newsstand/Newsstandservice.svc/Register_DeviceToken";
		try {
			RecurrentAndroidQuery.RecurrentQueryListener listener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONObject>() {

				@Override
				public void onQuerySuccess(JSONObject callResult) {
					// request User Validation Helper
					TWUserValidationHelper userValidationHelper = new TWUserValidationHelper(mContext);
					userValidationHelper.updateUserProfiles();
				}

				@Override
				public void onQueryFailure() {
					Log.d(logTag, "registerDeviceToken failure");
				}
			};
			Gson gson = new Gson();

			TWApiClient apiClient = new TWApiClient(mContext);
			apiClient.executeAsyncPost(apiUrl, gson.toJson(request), listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson body for the POST. The SerializedName keys make it serialize as, for example,
	 * {"UserId":42,"DeviceToken":"abc","DeviceReference":"k","AllowNewsStandNotifications":true,"AllowTextNotifications":true,"PushType":"GCM"}.
	 */
	public class RegisterDeviceTokenRequest {
		@SerializedName("UserId")
		public int userId;

		@SerializedName("DeviceToken")
		public String deviceToken;

		@SerializedName("DeviceReference")
		public String deviceReference;

		@SerializedName("AllowNewsStandNotifications")
		public boolean allowNewsStandNotifications;

		@SerializedName("AllowTextNotifications")
		public boolean allowTextNotifications;

		@SerializedName("PushType")
		public String pushType;
	}

	private void logPushExtras(Intent intent) {
		intent.getExtras().keySet();
	}
}
