/*
 * Exposes the app's build-time configuration as static getters that read integers, booleans,
 * strings and one float from the Android resources of the Context passed in. Because Android picks
 * resources by flavor overlay and qualifier, each build or device class can change behaviour
 * without code changes. Nearly every method is a single lookup by a fixed R identifier. A few
 * derive a value: one maps a language string to a Locale, some test the home-style integer, some
 * index enum values() by a stored integer, and one formats the live-news URL with the package
 * version name. Nothing is cached, so methods can be called in any order and each result follows
 * the configuration (orientation, screen size, locale) of the Context supplied.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.TWErUserReferenceType;
import com.ixtazo.twpublishing.constants.PreferredTabletReadingState;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.consent.ConsentType;

import java.util.Locale;

/**
 * All members are static and no instance state exists. Each method dereferences its Context
 * argument at once, so a null Context throws NullPointerException. An Activity's Context can yield
 * different values from the application Context when a resource differs by a qualifier such as
 * orientation.
 */
public class TWAppManager {

	private static final String TAG = "AppManager";

	/**
	 * Returns the integer exactly as declared in resources. Unlike getDimensionPixelSize,
	 * getInteger applies no density scaling, so a stored 768 stays 768 on every screen and any
	 * conversion to pixels is left to the caller.
	 */
	public static int getNewspaperWidth(Context context) {
		return context.getResources().getInteger(R.integer.newspaper_width);
	}

	public static int getNewspaperHeight(Context context) {
		return context.getResources().getInteger(R.integer.newspaper_height);
	}

	/**
	 * Header measurements also come from integer resources rather than dimension resources, so
	 * they are unscaled numbers with no unit attached.
	 */
	public static int getHeaderCategoryPadding(Context context) {
		return context.getResources().getInteger(R.integer.header_category_padding);
	}

	public static int getHeaderCategoryWidth(Context context) {
		return context.getResources().getInteger(R.integer.header_category_width);
	}

	public static int getHeaderLeftMargin(Context context) {
		return context.getResources().getInteger(R.integer.header_left_margin);
	}

	/**
	 * The channel id is a plain integer resource, so each flavor overlay that redefines channel_id
	 * gets its own value with no code change.
	 */
	public static int getChannelId(Context context) {
		return context.getResources().getInteger(R.integer.channel_id);
	}

	/**
	 * Each boolean switch returns one bool resource unchanged. The true or false chosen for the
	 * current configuration is the whole decision, with no runtime fallback.
	 */
	public static boolean isTabletAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.tablet_available);
	}
	
	public static boolean customHeaderCategoryWidth(Context context) {
		return context.getResources().getBoolean(R.bool.custom_header_category_width);
	}

	/**
	 * getLiveNewsUrl and getLiveNewsImageUrl read their own resources and do not consult this flag
	 * themselves, so callers must check it separately.
	 */
	public static boolean isLiveNewsvailable(Context context) {
		return context.getResources().getBoolean(R.bool.livenews_available);
	}

	public static boolean hasPublicationZipV2(Context context) {
		return context.getResources().getBoolean(R.bool.publication_zip_v2);
	}

	public static boolean tabletCoverShowHeaderText(Context context) {
		return context.getResources().getBoolean(R.bool.tablet_cover_show_header_text);
	}

	public static boolean useCustomCoverText(Context context) {
		return context.getResources().getBoolean(R.bool.use_custom_cover_text);
	}

	public static boolean kiosqueShowCpNameCpDate(Context context) {
		return context.getResources().getBoolean(R.bool.kiosque_show_cpName_cpDate);
	}

	public static boolean phoneCoverShowHeaderText(Context context) {
		return context.getResources().getBoolean(R.bool.phone_cover_show_header_text);
	}

	public static boolean hasImageViewerCaptionButton(Context context) {
		return context.getResources().getBoolean(R.bool.imageviewer_show_caption_button);
	}

	public static boolean hasTabletOptimizedSharing(Context context) {
		return context.getResources().getBoolean(R.bool.tabletoptimized_sharing);
	}

	public static boolean isNavigationTipsAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.navigationtips_available);
	}

	public static boolean phoneNewsupdatesAppLinkAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.phone_newsupdates_applink_available);
	}

	public static boolean oneSubscriptionTypeAllAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.one_subscription_type);
	}

	public static boolean multiplePdfAdvertises(Context context) {
		return context.getResources().getBoolean(R.bool.advertise_pdf_multipe);
	}

	public static boolean forgetPasswordAvailable(Context context) { return context.getResources().getBoolean(R.bool.forget_password_available); }

	public static boolean pdfArticleImagesAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.pdf_article_images_available);
	}

	public static boolean pdfMultipleArticlesAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.pdf_multipe_articles);
	}

    public static boolean tabletStartupRequired(Context context) {
        return context.getResources().getBoolean(R.bool.tablet_startup_required);
    }

    public static boolean analyticsV2Available(Context context) {
        return context.getResources().getBoolean(R.bool.analytics_v2_available);
    }

    public static boolean isDemoAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.demo_available);
    }

    public static boolean canChoosePreferredReaderInSettings(Context context) {
        return context.getResources().getBoolean(R.bool.can_choose_preferred_reader_in_settings);
    }

    public static boolean canOnlyDownloadPreferredReaderVersion(Context context) {
        return context.getResources().getBoolean(R.bool.only_download_preferred_reader_version);
    }

    public static boolean canOnlyDownloadMainReplica(Context context) {
        return context.getResources().getBoolean(R.bool.only_download_main_replica);
    }

    public static boolean isInAppBillingAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.in_app_billing_available);
	}

    public static boolean isSettingsAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.settings_available);
    }

	public static boolean isHelpAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.help_available);
	}

	public static boolean isPdfSpreadAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.pdf_spread_available);
	}

	public static boolean isReplicaSpreadSwitchButtonAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.replica_spread_switch_available);
	}

	public static boolean isReplicaEnrichmentAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.replica_enrichment_available);
	}

	public static boolean showCategoriesReader(Context context) {
		return context.getResources().getBoolean(R.bool.reader_show_categories);
	}

	/**
	 * Despite the get prefix, this returns a boolean flag, not a subscription object.
	 */
	public static boolean getSubscriptionAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.subscription_available);
	}

	/**
	 * Read independently of hasSecondaryDownloadToken. Nothing here ties the two flags together,
	 * so both can be true at once.
	 */
	public static boolean getUseDefaultDownloadToken(Context context) {
		return context.getResources().getBoolean(R.bool.use_default_download_token);
	}

    public static boolean isGCMAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.gcm_available);
    }

    public static boolean isInAppSubscriptionAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.inapp_subscription_available);
    }
    
    public static boolean isRegioDropdownHomeAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.regio_dropdown_home_available);
    }
    
    /**
     * True when the home style integer is 3 or 4: home_style 4 gives true and 2 gives false. The
     * resource is read twice through getHomeStyle, and both reads return the same configured value
     * for a given Context.
     */
    public static boolean isNightEdition(Context context){
    	return getHomeStyle(context) == 3 || getHomeStyle(context) == 4;
    }

	public static boolean isTablet7inchEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.tablet_7inch_enabled);
	}

	public static boolean isTabletHoneycombDisabled(Context context) {
		return context.getResources().getBoolean(R.bool.tablet_honeycomb_disabled);
	}

	public static boolean voiceOverEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.enable_voiceover);
	}

	public static boolean voiceOverSubtitleFirst(Context context) {
		return context.getResources().getBoolean(R.bool.enable_voiceover_subtitle_first);
	}

	public static boolean isReplicaCategoryUppercase(Context context) {
		return context.getResources().getBoolean(R.bool.replica_category_uppercase);
	}

	public static boolean hasPhoneTabletOptimizedIdentifier(Context context) {
		return context.getResources().getBoolean(R.bool.phone_has_tabletoptimized_identifier);
	}

	public static boolean isSubscriptionValidateEmail(Context context) {
		return context.getResources().getBoolean(R.bool.subscription_validate_email);
	}

	public static boolean isCustomLoginEnabled(Context context){
		return context.getResources().getBoolean(R.bool.enable_custom_login);
	}

	public static boolean doShowInAppSubscriptionImmediately(Context context) {
		return context.getResources().getBoolean(R.bool.in_app_subscription_show);
	}

	public static boolean InAppSubscription(Context context) {
		return context.getResources().getBoolean(R.bool.subscription_validate_email);
	}

	public static boolean isArchiveDateUppercase(Context context) {
		return context.getResources().getBoolean(R.bool.archive_date_uppercase);
	}

	public static boolean useNameAsLabel(Context context) {
		return context.getResources().getBoolean(R.bool.useNameAsLabel);
	}

	public static boolean useNameAsLabelSpecialEdition(Context context) {
		return context.getResources().getBoolean(R.bool.useNameAsLabelSpecialEdition);
	}

	public static boolean isArchiveDateShowWeekday(Context context) {
		return context.getResources().getBoolean(R.bool.archive_date_show_weekday);
	}

	public static boolean hasArchiveInDays(Context context) {
		return context.getResources().getBoolean(R.bool.archive_in_days);
	}

	public static boolean showSupplementBadge(Context context) {
		return context.getResources().getBoolean(R.bool.show_supplement_badge);
	}

	public static String getTabletDeviceIdentifier(Context context) {
		return context.getResources().getString(R.string.tablet_deviceIdentifier);
	}

	public static String inAppSubscriptionPrefix(Context context) {
		return context.getResources().getString(R.string.in_app_subscription_prefix);
	}

	public static String getSubscriptionClientType(Context context) {
		return context.getResources().getString(R.string.subscription_type);
	}

	/**
	 * Returns the billing key string exactly as stored in resources. No decoding or validation
	 * happens here, so a malformed value only surfaces where the key is used.
	 */
	public static String getBillingPublicKey(Context context) {
		return context.getResources().getString(R.string.billing_public_key);
	}

	public static String getGoogleAnalyticsKey(Context context) {
		return context.getResources().getString(R.string.google_analytics);
	}

	/**
	 * There is one string for each side of a price, and both are read independently.
	 * hasEuroSignBeforePrice reads yet another resource, so nothing in this class keeps the three
	 * consistent.
	 */
	public static String getBeforeCurrencySymbol(Context context) {
		return context.getResources().getString(R.string.currency_symbol_before);
	}

	public static String getAfterCurrencySymbol(Context context) {
		return context.getResources().getString(R.string.currency_symbol_after);
	}

	/**
	 * getLiveNewsUrl also uses this as the first format argument, so changing app_id changes the
	 * live-news URL too.
	 */
	public static String getAppId(Context context) {
		return context.getResources().getString(R.string.app_id);
	}

    public static boolean getDownloadIconWhite(Context context) {
        return context.getResources().getBoolean(R.bool.download_icon_light);
    }

	public static boolean copyFilesFromCacheOnUpdate(Context context) {
		return context.getResources().getBoolean(R.bool.copy_cache_file_on_update);
	}

	public static String getDefaultRegionName(Context context) {
		return context.getResources().getString(R.string.default_regio_name);
	}

	/**
	 * Maps the configured default language, not the device language, to a Locale by prefix. "fr"
	 * or "fr_BE" gives Locale.FRENCH and "de_AT" gives Locale.GERMAN. Anything else, such as "nl",
	 * or an upper-case "FR" because startsWith is case-sensitive, falls back to
	 * Locale.getDefault(). Only French and German are mapped explicitly.
	 */
	public static Locale getReadLocale(Context context) {
		String readLoc = getDefaultLanguage(context);

		// A string can start with only one of the two prefixes, so the order of these checks does
		// not change the result.
		if (readLoc.startsWith("fr")) {
			return Locale.FRENCH;
		} else if (readLoc.startsWith("de")) {
			return Locale.GERMAN;
		} else {
			return Locale.getDefault();
		}
	}

    /**
     * This is the source string for getReadLocale. Any change to its format, such as a leading
     * space or upper-case letters, sends getReadLocale to the default-locale branch.
     */
    public static String getDefaultLanguage(Context context){ return context.getResources().getString(R.string.default_langauge);}

    public static String getCrittercismId(Context context){ return context.getResources().getString(R.string.crittercism_id);}

    public static String getGCMProjectId(Context context){ return context.getResources().getString(R.string.gcm_project_id);}

    public static String getCategoryDividerText(Context context){ return context.getResources().getString(R.string.category_divider_text);}

    public static boolean hasCustomImageDisplayOrientation(Context context) {
        return context.getResources().getBoolean(R.bool.custom_image_display_orientation);
    }

    /**
     * Builds the live-news URL by filling the livenews_url format with, in order, the app id, the
     * installed version name and the livenews_category string. For example, a format of "%s/%s/%s"
     * with app id "12", version "4.2" and category "news" yields "12/4.2/news".
     */
    public static String getLiveNewsUrl(Context context) {
            String url = null;
            try {
                // Looks up this app's own package by its own name. If the lookup throws
                // NameNotFoundException, the stack trace is printed and url stays null, so callers
                // must handle a null result.
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                String category = context.getResources().getString(
                        R.string.livenews_category);
                String format = context.getResources().getString(
                        R.string.livenews_url);
                // String.format ignores surplus arguments, but it throws
                // MissingFormatArgumentException, which is not caught here, if the template asks
                // for more than three. A null versionName is formatted as the text "null".
                url = String.format(format, TWAppManager.getAppId(context),
                        version, category);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return url;
    }

    /**
     * Returned as stored, without the app id, version or category substitution applied to the
     * live-news URL.
     */
    public static String getLiveNewsImageUrl(Context context) {
        return context.getResources().getString(R.string.livenews_image_url);
    }

    public static String getDigitalWebsiteUrl(Context context) {
        return context.getResources().getString(R.string.digital_website_url);
    }

    /**
     * Style codes like this one are returned with no range check; interpreting the numbers is left
     * to the callers.
     */
    public static int getCategoryStyle(Context context) { return context.getResources().getInteger(R.integer.category_style); }

	public static int getDefaultArchiveDays(Context context) { return context.getResources().getInteger(R.integer.default_archive_value); }

    /**
     * isNightEdition and isAppStartPortrait also read this value and treat 3 and 4 specially, so
     * changing what those numbers mean must be mirrored in both.
     */
    public static int getHomeStyle(Context context){ return context.getResources().getInteger(R.integer.home_style);}

    /**
     * Returns false only when TWUtils.isHoneycombTablet reports true and the home style is neither
     * 3 nor 4. A tablet with home style 1 gets false, the same tablet with style 4 gets true, and
     * whenever isHoneycombTablet is false the result is true. The style test uses the same 3-or-4
     * set as isNightEdition.
     */
    public static boolean isAppStartPortrait(Context ctx) {

        // Because && short-circuits, the home style resource is read only when isHoneycombTablet
        // returns true.
        if (TWUtils.isHoneycombTablet(ctx) && (getHomeStyle(ctx) != 4 && getHomeStyle(ctx) != 3)) {
            return false;
        }
        return true;
    }

    public static int getSupplementsStyle(Context context){ return context.getResources().getInteger(R.integer.supplements_style);}

	/**
	 * The font size is a bare integer; no sp or density scaling is applied here.
	 */
	public static int getHomeDateFontSize(Context context) { return context.getResources().getInteger(R.integer.home_date_font_size); }

	public static boolean showRegionAfterFirstStartup(Context context) {
		return context.getResources().getBoolean(R.bool.regio_after_startup);
	}

	public static String getNewsAppPackageName(Context context){ return context.getResources().getString(R.string.news_app_package_name);}

	public static String getNemoAppUrlScheme(Context context){ return context.getResources().getString(R.string.nemo_app_url_scheme);}

	/**
	 * Paired with getSecondaryDownloadToken, but the flag and the token string are separate
	 * resources and neither getter checks the other.
	 */
	public static boolean hasSecondaryDownloadToken(Context context){return context.getResources().getBoolean(R.bool.has_secondary_downloadtoken);}

	/**
	 * Phone and tablet banner URLs live in separate resources. The method name selects which one,
	 * with no device check inside.
	 */
	public static String getAdvertisePhoneBannerTop(Context context) { return context.getResources().getString(R.string.advertise_phone_banner_top_url); }

	public static String getAdvertisePhoneBannerBottom(Context context) { return context.getResources().getString(R.string.advertise_phone_banner_bottom_url); }

	public static String getAdvertisetabletBannerTop(Context context) { return context.getResources().getString(R.string.advertise_banner_top_url); }

	public static String getAdvertiseTabletBannerBottom(Context context){return context.getResources().getString(R.string.advertise_banner_bottom_url);}

	public static String getReplicaPublicationTitleFormat(Context context){return context.getResources().getString(R.string.replicaPublicationTitleFormat);}

	public static String getArchiveDateFormat(Context context){ return context.getResources().getString(R.string.archive_date_format);}

	public static String getArchiveDateFont(Context context) { return context.getResources().getString(R.string.archive_date_font); }

	public static String getSecondaryDownloadToken(Context context) { return context.getResources().getString(R.string.secondary_download_token); }

	public static String getFacebookId(Context context) { return context.getResources().getString(R.string.facebook_id); }

	public static boolean hasEuroSignBeforePrice(Context context) {
		return context.getResources().getBoolean(R.bool.paywall_euro_before_price);
	}
	public static boolean showFreeDownloadsNumber(Context context) { return context.getResources().getBoolean(R.bool.show_free_downloads_number); }

	public static boolean isMobileNextgenAvailable(Context context) {
		return context.getResources().getBoolean(R.bool.mobile_nextgen_available);
	}
    
	/**
	 * These phone side-menu switches do not test the device type themselves. They only return the
	 * resource, so deciding when to call them is up to the caller.
	 */
	public static boolean isSideMenuViewModeChooserEnabledOnPhone(Context context)
	{
		return context.getResources().getBoolean(R.bool.side_menu_viewmode_chooser_enabled_on_phone);
	}

	public static boolean isSideMenuProfilesEnabledOnPhone(Context context)
	{
		return context.getResources().getBoolean(R.bool.side_menu_profiles_enabled_on_phone);
	}

	public static boolean isSideMenuProfileLinksEnabledOnPhone(Context context)
	{
		return context.getResources().getBoolean(R.bool.side_menu_profile_links_enabled_on_phone);
	}

	public static boolean isSideMenuLinksEnabledOnPhone(Context context)
	{
		return context.getResources().getBoolean(R.bool.side_menu_links_enabled_on_phone);
	}

	public static String getBottomNavigationAdvertisementText(Context context){return  context.getResources().getString(R.string.bottom_navigation_advertisement_text);}

	public static int getArchiveStyle(Context context){return context.getResources().getInteger(R.integer.archive_style);}

	public static boolean isShowCoverReadingPreferenceEnabledOnPhone(Context context) { return context.getResources().getBoolean(R.bool.show_cover_reading_preference_on_phone); }

	public static boolean isShowCoverReadingPreferenceEnabledOnTablet(Context context) { return context.getResources().getBoolean(R.bool.show_cover_reading_preference_on_tablet); }

	public static boolean isNextgenPreferredOnPhone(Context context) {
		return context.getResources().getBoolean(R.bool.nextgen_preferred_on_phone);
	}

	public static boolean isHorsSeriesEnabledOnPhone(Context context) {
		return context.getResources().getBoolean(R.bool.hors_series_enabled_on_phone);
	}

	public static boolean deleteContentPackagesAfterUpdate(Context context) {
		return context.getResources().getBoolean(R.bool.delete_contentpackages_after_update);
	}

	public static boolean forceToNextgenAfterReplicaToNextgenUpgrade(Context context){
		return context.getResources().getBoolean(R.bool.force_to_nextgen_after_replica_to_nextgen_upgrade);
	}

	/**
	 * Chooses between two string resources by device class. When TWUtils.isTablet is true it
	 * returns swipe_menu_link_profile_type, otherwise the phone variant. Unlike the other
	 * phone-specific getters, this one makes that choice itself.
	 */
	public static String getSideMenuProfileType(Context context){
		if(TWUtils.isTablet(context))
			return context.getResources().getString(R.string.swipe_menu_link_profile_type);
		else
			return context.getResources().getString(R.string.swipe_menu_link_profile_type_phone);
	}

	public static boolean shareInArticleEnabled(Context context){
		return context.getResources().getBoolean(R.bool.share_in_article_enabled);
	}

	public static String getRegionPrefix(Context context){
		return context.getResources().getString(R.string.region_prefix);
	}

    public static boolean isRegionOnPhoneSideMenuEnabled(Context context)
    {
        return context.getResources().getBoolean(R.bool.side_menu_regio_enabled_on_phone);
    }

	public static boolean isNewsstandEnabledByConfig(Context context){
		return context.getResources().getBoolean(R.bool.is_newsstand_enabled);
	}

	/**
	 * The configured integer is used directly as an index into TWHorsSerieValidationEnum.values(),
	 * so 0 selects the first declared constant, 1 the second, and so on. A value below zero, or at
	 * least the number of constants, throws ArrayIndexOutOfBoundsException. Reordering or
	 * inserting constants in the enum silently changes what every existing configuration means.
	 */
	public static TWHorsSerieValidationEnum getHorsSerieValidation(Context context){
		int horsSerieValidationIndex = context.getResources().getInteger(R.integer.hors_serie_validation);

		return TWHorsSerieValidationEnum.values()[horsSerieValidationIndex];
	}

	public static boolean showItalicMoreCategoryInTopNav(Context context){
		return context.getResources().getBoolean(R.bool.show_italic_more_category_in_topnav);
	}

	/**
	 * Uses the same ordinal lookup as getHorsSerieValidation, against TWHomeScreenCoverTypeEnum.
	 * The resource must stay within the enum's index range and in step with its declaration order.
	 */
	public static TWHomeScreenCoverTypeEnum getHomeScreenCoverType(Context context) {
		int homeScreenCoverTypeIndex = context.getResources().getInteger(R.integer.home_screen_cover_type);

		return TWHomeScreenCoverTypeEnum.values()[homeScreenCoverTypeIndex];
	}

	public static boolean startupAlwaysToHomescreen(Context context){
		return context.getResources().getBoolean(R.bool.startup_always_to_homescreen);
	}

	public static boolean nextgenInPortraiOnly(Context context) {
		return context.getResources().getBoolean(R.bool.nextgen_portrait_only);
	}

	public static boolean isRegioDropdownAvailableOnCover(Context context){
		return context.getResources().getBoolean(R.bool.regio_dropdown_available_on_cover);
	}

	public static boolean enableDataOnReplicaInterstitial(Context context) {
		return context.getResources().getBoolean(R.bool.enable_date_on_replica_interstitial);
	}

	public static boolean showDailySupplementsInShelfSidemenu(Context context){
		return context.getResources().getBoolean(R.bool.show_daily_supplements_in_shelf_sidemenu);
	}


	public static boolean alwaysShowMultiDaySupplements(Context context){
		return context.getResources().getBoolean(R.bool.always_show_multi_day_supplements);
	}

	public static boolean showBackButtonInsteadOfNewspaperInTabletReplica(Context context){
		return context.getResources().getBoolean(R.bool.show_back_button_instead_of_newspaper_in_tablet_replica);
	}

	public static boolean useBlurOnKiosqueCover(Context context) {
		return context.getResources().getBoolean(R.bool.use_blur_on_kiosque_cover);
	}

	public static boolean fontsizeInArticleEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.font_size_in_article_enabled);
	}

	public static boolean showSupplementButtonIfThereAreOnlyNonExpiredSupplements(Context context) {
		return context.getResources().getBoolean(R.bool.show_supplement_button_if_there_are_only_non_expired_supplements);
	}

    public static boolean showSupplementButtonInHorsSeriesToo(Context context) {
        return context.getResources().getBoolean(R.bool.show_supplement_button_in_hors_series_too);
    }

	public static boolean isIsolatedModeEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.isolated_mode_enabled);
	}

	public static boolean markMainPublicationAsDownloadedWhenWeDownloadASupplementInNonIsolatedMode(Context context) {
		return context.getResources().getBoolean(R.bool.mark_main_publication_as_downloaded_when_we_download_a_supplement_in_non_isolated_mode);
	}

	public static boolean useUpperCaseSecondCategoryOnSideMenu(Context context) {
		return context.getResources().getBoolean(R.bool.uppercase_secondary_category_on_side_menu);
	}

	public static boolean allowReplicaUrl(Context context) {
		return context.getResources().getBoolean(R.bool.allow_replica_url);
	}

	public static boolean showDownloadedArticlesInMenu(Context context) { return context.getResources().getBoolean(R.bool.show_downloaded_articles_in_menu); }

	public static boolean showArticlesForCurrentPageOnly(Context context){
		return context.getResources().getBoolean(R.bool.alb_show_show_articles_for_current_page_only);
	}

	/**
	 * hasXiti and hasXitiCnilForced read separate resources, and neither getter depends on the
	 * other.
	 */
	public static boolean hasXiti(Context context) {
		return context.getResources().getBoolean(R.bool.has_xiti);
	}

	public static boolean hasXitiCnilForced(Context context) {
		return context.getResources().getBoolean(R.bool.xiti_cnil_enabled);
	}

	/**
	 * There are separate phone and tablet values. The caller chooses which to read; this class
	 * does not test the device type.
	 */
	public static int xitiLevel2(Context context) { return context.getResources().getInteger(R.integer.xiti_level2); }

	public static int xitiLevel2Tablet(Context context) { return context.getResources().getInteger(R.integer.xiti_level2_tablet); }

	public static boolean sendXitiUserRef(Context context) {
		return context.getResources().getBoolean(R.bool.xiti_send_userRef);
	}

	public static boolean showProgressOnWebview(Context context){
		return context.getResources().getBoolean(R.bool.show_progress_on_webview);
	}

	public static boolean archiveHorsSeries(Context context){ return  context.getResources().getBoolean(R.bool.archive_hors_series); }

	public static boolean useFirebase(Context context) {
		return context.getResources().getBoolean(R.bool.use_firebase);
	}

	public static boolean showNotExpiredOrDownloadedHorsSeries(Context context) { return  context.getResources().getBoolean(R.bool.show_not_expired_or_downloaded_hors_series); }

	public static boolean isSupplementBadgeCountsOptionalSupplementToo(Context context) {
		return context.getResources().getBoolean(R.bool.supplement_badge_counts_optional_supplement_too);
	}

	/**
	 * Picks one of two flags by platform level. When TWUtils.hasKitkat is true,
	 * is_dre_analytics_enabled decides; otherwise is_dre_analytics_below_kitkat_enabled does. A
	 * build can therefore turn the feature on for one group of devices and off for the other.
	 */
	public static boolean isDreAnalyticsEnabled(Context context) {
		if(TWUtils.hasKitkat()) {
			return context.getResources().getBoolean(R.bool.is_dre_analytics_enabled);
		} else {
			return context.getResources().getBoolean(R.bool.is_dre_analytics_below_kitkat_enabled);
		}
	}
	
	/**
	 * Read independently of isDreAnalyticsEnabled; combining the two flags is left to callers.
	 */
	public static boolean useDreAnalyticsWithoutConsent(Context context) {
		return context.getResources().getBoolean(R.bool.use_dre_analytics_without_consent);
	}

	public static String getERTag(Context context){
		return context.getResources().getString(R.string.er_tag);
	}

	public static String getERDebugUrl(Context context){
		return context.getResources().getString(R.string.er_debug_url);
	}

	/**
	 * Another ordinal lookup: er_user_reference_type indexes TWErUserReferenceType.values(). It
	 * has the same out-of-range exception and the same dependence on declaration order as
	 * getHorsSerieValidation.
	 */
	public static TWErUserReferenceType getErUserReferenceType(Context context) {
		int ertUserRefType =  context.getResources().getInteger(R.integer.er_user_reference_type);
		return TWErUserReferenceType.values()[ertUserRefType];
	}

	/**
	 * Returned as a raw integer; nothing here clamps it to the range 0 to 100.
	 */
	public static int getErContentSurfacePercentage(Context context) {
		return context.getResources().getInteger(R.integer.er_contentsurface_percentage);
	}

	public static String getErDailyProductName(Context context){
		return context.getResources().getString(R.string.er_daily_product_name);
	}

    /**
     * The force flags and the preferred reading values below are separate resources for each
     * device class, with no check here that they agree.
     */
    public static boolean shouldForceTabletReadingPreference(Context context) {
        return context.getResources().getBoolean(R.bool.force_tablet_to_preferred_reading_preference);
    }

    public static boolean shouldForcePhoneReadingPreference(Context context) {
        return context.getResources().getBoolean(R.bool.force_phone_to_preferred_reading_preference);
    }

    /**
     * Reads is_next_gen_only. isNextgenOnly further down reads the distinct nextgen_only resource,
     * so the two methods can return different values.
     */
    public static boolean isNextGenOnly(Context context) {
        return context.getResources().getBoolean(R.bool.is_next_gen_only);
    }

    /**
     * The returned integer is an unvalidated code. getTabletLandscapeReadingPref, by contrast,
     * returns a string taken from PreferredTabletReadingState.
     */
    public static int getPreferredTabletReadingPreference(Context context){
        return context.getResources().getInteger(R.integer.preferred_tablet_reading_preference);
    }

    public static int getPreferredPhoneReadingPreference(Context context){
        return context.getResources().getInteger(R.integer.preferred_phone_reading_preference);
    }

    public static boolean isBottomBarHidingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.is_bottom_bar_hiding_enabled);
    }

    public static boolean isSupportedProductLogicEnabledForExtraPublications(Context context) {
        return context.getResources().getBoolean(R.bool.is_supported_product_logic_enabled_for_extra_publications);
    }

    public static boolean isProgressDialogEnabledForExtraPublications(Context context) {
        return context.getResources().getBoolean(R.bool.is_progress_dialog_enabled_for_extra_publications);
    }

    public static boolean useColorFilterOnDefaultALBNavigationImages(Context context) {
        return context.getResources().getBoolean(R.bool.use_colorfilter_on_default_alb_navigation_images);
    }

    public static boolean isMultipleBrandProductApp(Context context) {
        return context.getResources().getBoolean(R.bool.is_multiple_brand_product_application);
    }

    /**
     * The string is returned as stored. isMultipleBrandProductApp is a separate switch that this
     * getter does not consult.
     */
    public static String getBrandProductMasterApi(Context context) { return context.getResources().getString(R.string.brand_product_master_api);}

    public static boolean isArticleLightboxOrientationLockedOnPhone(Context context) { return context.getResources().getBoolean(R.bool.lock_article_lightbox_orientation_phone); }

	public static boolean showBottomNavCategories(Context context) {
		return context.getResources().getBoolean(R.bool.showBottomNavCategories);
	}

	/**
	 * A count read as a raw integer; zero or a negative number is passed through unchanged.
	 */
	public static int numberOfContentPackages(Context context) { return context.getResources().getInteger(R.integer.numberOfContentPackages); }

	public static boolean centerImageViewerCaption(Context context){
		return context.getResources().getBoolean(R.bool.centerImageViewerCaption);
	}


	/**
	 * Reads the resource into a TypedValue, following references because resolveRefs is true, then
	 * reinterprets its data bits as a float. This yields the intended number only when the
	 * resource is declared as a float item. A dimension such as 3dp stores packed unit bits, which
	 * getFloat would read as an unrelated float.
	 */
	public static float getImageViewerMaxZoomScale(Context context){
		TypedValue outValue = new TypedValue();
		context.getResources().getValue(R.dimen.imageViewerMaxZoomScale, outValue, true);

		return outValue.getFloat();
	}

	public static boolean filterOutArticleWithoutBody(Context context){
		return context.getResources().getBoolean(R.bool.filterOutArticleWithoutBody);
	}

	/**
	 * Font sizes are stored as indexes rather than sizes. This getter neither maps the index to a
	 * size nor range-checks it.
	 */
	public static int getDefaultTabletALBFontSizeIndex(Context context){
		return context.getResources().getInteger(R.integer.default_tablet_fontSize_index);
	}

	public static int getDefaultPhoneALBFontSizeIndex(Context context){
		return context.getResources().getInteger(R.integer.default_fontSize_index);
	}

	public static boolean showFullImageViewerCaption(Context context){
		return context.getResources().getBoolean(R.bool.showFullImageViewerCaption);
	}

	public static boolean enableLoginForceFresh(Context context) {
		return context.getResources().getBoolean(R.bool.enable_login_force_refresh);
	}

	public static boolean hideCPNameInDownloadEditionScreen(Context context) {
		return context.getResources().getBoolean(R.bool.hideCPNameInDownloadEditionScreen);
	}

	public static boolean useOFRHomeScreen(Context context) {
		return context.getResources().getBoolean(R.bool.useOFRHomeScreen);
	}

	public static boolean showHomeScreenSupplements(Context context) {
		return context.getResources().getBoolean(R.bool.show_supplements);
	}

	/**
	 * Converts the tabletlandsCapeReadingSinglePage flag to a string: true gives
	 * SINGLE_PAGE.toString() and false gives DOUBLE_PAGE.toString(). The result is the constant's
	 * toString output, not a resource string.
	 */
	public static String getTabletLandscapeReadingPref(Context context){
		if(context.getResources().getBoolean(R.bool.tabletlandsCapeReadingSinglePage))
			return PreferredTabletReadingState.SINGLE_PAGE.toString();
		else
			return PreferredTabletReadingState.DOUBLE_PAGE.toString();
	}

	public static boolean enableNextgenSharing(Context context) {
		return context.getResources().getBoolean(R.bool.allow_nextgen_sharing);
	}

	public static boolean enableWhatsappSharing(Context context) {
		return context.getResources().getBoolean(R.bool.whatsapp_Sharing_Enabled);
	}


	public static boolean enablePrivacyPolicy(Context context){
		return context.getResources().getBoolean(R.bool.enable_privacy_policy_in_settings);
	}

	public static boolean addShadownToHomeCover(Context context){
		return context.getResources().getBoolean(R.bool.home_cover_has_shadow);
	}

	public static boolean usePhoneCategoriesHeaderOnTablet(Context context){
		return context.getResources().getBoolean(R.bool.use_phone_categories_header_on_tablet);
	}

	public static boolean showDateOnKiosqueTitle(Context context){
		return context.getResources().getBoolean(R.bool.show_date_on_kiosque_cover);
	}

	public static boolean enableGooglePlusSharing(Context context){
		return context.getResources().getBoolean(R.bool.googlePlus_Sharing_Enabled);
	}

	public static String getEnrichmentVerticalPosition(Context context) {
		return context.getResources().getString(R.string.enrichment_vertical_position);
	}

	public static String getEnrichmentHorizontalPosition(Context context) {
		return context.getResources().getString(R.string.enrichment_horizontal_position);
	}

	public static boolean displayALBcategory(Context context) {
		return context.getResources().getBoolean(R.bool.displayALBcategory);
	}

	public static boolean replicaDisplayEnrichmentIcons(Context context) {
		return context.getResources().getBoolean(R.bool.replica_show_enrichment_icons);
	}

	public static boolean appRotationIsEnabled(Context context){
		return context.getResources().getBoolean(R.bool.enable_app_rotation);
	}

	public static boolean isAdsEnabled(Context context){
		return context.getResources().getBoolean(R.bool.enable_ads);
	}

	public static boolean isCustomNumeo(Context context) {
		return context.getResources().getBoolean(R.bool.custom_numeo);
	}

	/**
	 * The consent_manager_type string is converted by ConsentType.fromString, so what an unknown
	 * or differently spelled value maps to is decided there. Context.getString reads the same
	 * resources as getResources().getString.
	 */
	public static ConsentType getConsentManagerType(Context context) {
		return ConsentType.fromString(context.getString(R.string.consent_manager_type));
	}

	public static String getConsentManagerSdkKey(Context context) {
		return context.getString(R.string.consent_manager_sdk_key);
	}

	public static boolean useSeparateAlbOnTablet(Context context){
		return context.getResources().getBoolean(R.bool.use_separate_alb_tablet);
	}

	public static boolean hasCIM(Context context){
		return context.getResources().getBoolean(R.bool.has_CIM);
	}

	public static boolean hasNMO(Context context){
		return context.getResources().getBoolean(R.bool.has_NMO);
	}

	public static boolean isMenuPublicationsGravityBottom(Context context){
		return context.getResources().getBoolean(R.bool.menu_publications_gravity_bottom);
	}

    /**
     * Returns the installed versionName from the package manager. It returns null when the lookup
     * throws NameNotFoundException, after printing the stack trace. versionName itself can also be
     * null when the manifest sets none. getLiveNewsUrl repeats this lookup instead of calling this
     * method.
     */
    public static String appVersion(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

	/**
	 * Reads nextgen_only, which is separate from the is_next_gen_only resource read by
	 * isNextGenOnly.
	 */
	public static boolean isNextgenOnly(Context context){
		return context.getResources().getBoolean(R.bool.nextgen_only);
	}

	/**
	 * The provider name string is returned verbatim; nothing here checks it against any list of
	 * values.
	 */
	public static String getInterstitialsProvider(Context context) {
		return context.getResources().getString(R.string.interstitials_provider);
	}

	/**
	 * Like every getter here, it re-reads the resource on each call and caches nothing in this
	 * class.
	 */
	public static boolean isAppFree(Context context) {
		return context.getResources().getBoolean(R.bool.is_app_free);
	}
}
