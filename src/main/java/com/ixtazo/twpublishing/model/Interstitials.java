/*
 * Keeps ad rules as a list of Value/Description entries, saved as a JSON array in private
 * SharedPreferences by store and read back by the static restore. Only the first entry's value
 * matters: getAdvert and getAdverts parse it anew on each call, either as a plain advert array or,
 * for SMART, as an object holding a region, platform ids and adverts. That SMART parse also fills
 * platformConfigs and regionCode, so their getters reflect it only after getAdverts("SMART") has
 * run.
 */
package com.ixtazo.twpublishing.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.twpublishing.interstitials.AdsProviders;

import java.util.ArrayList;

/**
 * Information regarding rules for showing ads to users
 */
public class Interstitials extends ArrayList<Interstitials.Interstitial> {

	private static String KEY_INTERSTITIALS = "KEY_INTERSTITIALS";
	private static String NAME_INTERSTITIALS = "NAME_INTERSTITIALS";

	/**
	 * These start as null and "" and are set only when a SMART parse finds non-null, non-empty
	 * values, so a later parse that lacks them keeps the earlier ones.
	 */
	private AdvertPlatform platformConfigs = null;
	private String regionCode = "";

	public static class Interstitial {
		@SerializedName("Value")
		public String value;
		@SerializedName("Description")
		public String description;
	}


	public static class AdvertSMART{
		@SerializedName("RegionCode")
		public String regionCode;
		@SerializedName("Android")
		public AdvertPlatform platformConfigs;
		@SerializedName("Advertisements")
		public Adverts adverts;
	}

	public static class Advert {
		@SerializedName("AdUnitId")
		public String adUnitId;
		@SerializedName("Advert")
		public String description;
		@SerializedName("FormatId")
		public String formatId;
		@SerializedName("PageNumber")
		public int pageNumber;
	}

	public static class AdvertPlatform {
		@SerializedName("SiteId")
		public String siteId;
		@SerializedName("PageId")
		public String pageId;
	}

	public static class Adverts extends ArrayList<Advert> {
	}

	public Interstitials() {
	}

	public void store(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NAME_INTERSTITIALS, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_INTERSTITIALS, this.toString());
		editor.commit();
	}

	/**
	 * Returns null when nothing has been stored, because Gson gives null for a null string.
	 */
	public static Interstitials restore(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NAME_INTERSTITIALS, 0);
		Interstitials interstitials = new Gson().fromJson(
				preferences.getString(KEY_INTERSTITIALS, null), Interstitials.class);
			
		return interstitials; 
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * Parses the first entry's value as an advert array and returns the first advert whose
	 * pageNumber equals p. For example, p=3 picks the advert with PageNumber 3. An empty list or
	 * no match gives null.
	 */
	public Advert getAdvert(int p) {
		String inters = null;
		if(this.size() > 0) {
			Interstitial interstitial = this.get(0);
			inters = interstitial.value;
		}
		if(inters!=null) {
			Adverts adverts = new Gson().fromJson(inters, Adverts.class);
			for (Advert advert:adverts){
				if(advert.pageNumber == p){
					return advert;
				}
			}
		}
		
		return null;
	}

	public Adverts getAdverts(String optProvider) {
		// An unknown provider name makes valueOf throw IllegalArgumentException. Providers other
		// than GAM and SMART fall through to null.
		AdsProviders provider = AdsProviders.valueOf(optProvider);
		String inters = null;
		if (this.size() > 0) {
			Interstitial interstitial = this.get(0);
			inters = interstitial.value;
		}

		if (provider.equals(AdsProviders.GAM)) {
			inters = null;
			if (this.size() > 0) {
				Interstitial interstitial = this.get(0);
				inters = interstitial.value;
			}

			if (inters != null) {
				return new Gson().fromJson(inters, Adverts.class);
			}

		}
		if (provider.equals(AdsProviders.SMART)) {
			inters = null;
			if (this.size() > 0) {
				Interstitial interstitial = this.get(0);
				inters = interstitial.value;
			}

			if (inters != null) {
				// Parse errors here are caught and printed, so malformed SMART data yields null
				// instead of throwing, unlike the GAM branch.
				try {
					AdvertSMART advertSMART = new Gson().fromJson(inters, AdvertSMART.class);
					if (advertSMART.platformConfigs != null) {
						this.platformConfigs = advertSMART.platformConfigs;
					}
					if (advertSMART.regionCode != null && !advertSMART.regionCode.isEmpty()) {
						this.regionCode = advertSMART.regionCode;
					}
					if (advertSMART.adverts!=null) {
						return advertSMART.adverts;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		return null;
	}

	public AdvertPlatform getPlatformConfigs() {
		return this.platformConfigs;
	}

	public String getRegionCode() {
		return this.regionCode;
	}
}
