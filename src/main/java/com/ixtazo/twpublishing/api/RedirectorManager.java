/*
 * Builds redirector service URLs by mapping each RedirectorType to its path segment and appending
 * it, along with the app version, device identifier and stored user id, to the API base URL.
 * Returns null when the app's own package info cannot be read.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class RedirectorManager {

	public enum RedirectorType {
		ADVERTISE_NEXTGEN_INTERSTITIAL,
		ADVERTISE_REPLICA_INTERSTITIAL,
		ADVERTISE_SPLASH,
		DISCLAIMER,
		FAQ,
		DATA_POLICY,
		ABOBANNER,
		PASSWORD_FORGOTTEN,
		PASSWORD_FORGOTTEN_MEDIAID,
		CONTACT_CLIENT,
		CONTACT_MINOLIX,
		CUSTOM_LOGIN,
		PRIVACY_POLICY,
		CUSTOM_PAYWALL
	}

	/**
	 * Returns the path segment sent for each type; most match the constant's name, but FAQ is sent
	 * as "Help".
	 */
	private static String redirectorTypeString(RedirectorType type) {
		
		switch (type) {
		case ADVERTISE_NEXTGEN_INTERSTITIAL: return "NextGenInterstitial";
		case ADVERTISE_REPLICA_INTERSTITIAL: return "ReplicaInterstitial";
		case ADVERTISE_SPLASH: return "Splash";
		case DISCLAIMER: return "Disclaimer";
		case FAQ: return "Help";
		case DATA_POLICY: return "DataPolicy";
		case ABOBANNER: return "AboBanner";
		case PASSWORD_FORGOTTEN: return "PasswordForgotten";
		case PASSWORD_FORGOTTEN_MEDIAID: return "PasswordForgottenMediaId";
		case CONTACT_CLIENT: return "ContactClient";
		case CONTACT_MINOLIX: return "ContactMinolix";
		case CUSTOM_LOGIN: return "CustomLogin";
		case PRIVACY_POLICY: return "PrivacyPolicy";
		case CUSTOM_PAYWALL: return "CustomPaywall";
			default: return null;
		}

	}


	public static String getRedirectorUrlForRedirectorType(RedirectorType type, String identifier, Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String deviceId = TWUtils.deviceIdentifier(context);
			// The user id is read from preferences under the key UD_USER_ID and written into the
			// URL as a number.
			int userID = TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");

			// For example, version "2.1", device "D", user 7 and FAQ give the API URL followed by
			// "Redirector/RedirectorService.svc/GetRedirection/2.1/D/7/Help".
			String url = TWApiClient.getApiUrl(context) +"Redirector/RedirectorService.svc/GetRedirection/" + version + "/" +
				deviceId + "/" + userID + "/" + redirectorTypeString(type);

			// The identifier is an optional last segment; with null the URL ends at the type
			// segment.
			if (identifier != null) {
				url = url + "/" + identifier;
			}

			return url;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	

}
