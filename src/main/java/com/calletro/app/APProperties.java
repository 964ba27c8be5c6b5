/*
 * Collects the string keys used to store and look up configuration and runtime values, along with
 * a few server host addresses and one boolean switch. Every field of an interface is implicitly
 * public, static and final, so callers read them directly, as in APProperties.LOCALE, or by
 * implementing the interface. The keys mix camelCase, snake_case, hyphens and stray capitals, and
 * several constant names differ from the strings they hold, so each string must be kept exactly as
 * written.
 */
package com.calletro.app;

/** Properties Keys */
public interface APProperties {
	
	/**
	 * As a compile-time constant this is inlined into every class that reads it, so a change takes
	 * effect only once those classes are recompiled; the same holds for each String constant here.
	 */
	public static final boolean IS_LOGGER = true;
	public static final String ACCOUNT_ID_KEY = "accountId";
	public static final String DISABLE_IMA_CLICK = "disableImaClick";
	public static final String CONVERTED = "converted";
    public static final String COLLAPSE_KEY = "collapse_key";
    public static final String EVENT_PUSH_ID = "event_id";
    public static final String CHARACTER_PUSH_ID = "character_id";
    public static final String TIMELINE_PUSH_ID = "timeline_id";
    public static final String FEED_PUSH_ID = "feed_id";
    public static final String FEED_PUSH_TAG = "feed_tag";
    public static final String DISPLAY_CUSTOM_NOTIFICATION = "displayCustomNotification";

    /**
     * FEED_ID holds the same string as FEED_PUSH_ID, and EVENT_ID the same as EVENT_PUSH_ID, so
     * each pair addresses one entry; changing one value of a pair without the other makes them
     * address different entries.
     */
    public static final String FEED_ID = "feed_id";
    public static final String EVENT_ID = "event_id";

    public static final String SOUND = "sound";
    public static final String ALERT = "alert";
    public static final String FROM = "from";
    public static final String LANGUAGES = "languages";
    public static final String MODEL_KEY = "model_key";
    public static final String TIME = "time";
    public static final String COUNT = "count";
    /**
     * initLocale reads this property through AppData.getProperty only when the available
     * localizations list was empty or none of it matched the device locale; a non-empty value
     * becomes both the application Locale and the UI language string.
     */
    public static final String LOCALE = "locale";

    public static final String EVENT_SOURCE_IMAGE_URL = "event_source_image_url";
    /**
     * The capital letters are part of the key string and must be kept wherever the key is written
     * out.
     */
    public static final String ENHANCED_FACEBOOK_PERMISSION = "enhanced_Facebook_Permission";
    public static final String STARS_SERVER_TYPE = "stars_server_type";
    public static final String ZAPP_SDK_VERSION = "ZappSdkVersion";
    public static final String ZAPP_SERVER_TYPE = "zapp_server_type";
    public static final String FACEBOOK_USER_PROFILE_ID = "facebookUserProfileID";
	public static final String POST_VOD_PROMOTED_LIST = "post_vod_promoted_list";
	public static final String MEDIA_PLAYER_CONTROLLER = "mediaPlayerController";

	/**
	 * These hold only the names under which credentials and identifiers are kept, not the values
	 * themselves.
	 */
	public static final String TWITTER_CONSUMER_KEY = "twitterKey";
	public static final String TWITTER_CONSUMER_SECRET = "twitterSecret";
	public static final String GOOGLE_API_KEY = "googleApiKey";
	public static final String GOOGLE_API_PROJECT_NUMBER = "googleApiProjectNumber";
	public static final String API_KEY = "apiPrivateKey";
	public static final String GCM_REGISTRATION_ID = "gcmRegistrationId";
	public static final String FACEBOOK_ID_KEY = "facebookAppId";
	public static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebookAccessToken";
	public static final String FACEBOOK_ACCESS_EXPIRATION_KEY = "facebookAccessExpiration";
	public static final String FACEBOOK_PEMISSIONS_KEY = "facebookPermission";
	public static final String PUBLIC_ID_KEY = "publicIdKey";
	public static final String PUBLIC_TAG_KEY = "publicTagKey";
	public static final String PUBLIC_REGISTERED_KEY = "publicRegisteredKey";
	public static final String PUBLIC_WELCOME_TEXT_KEY = "publicWelcomeKey";
	public static final String SILENT_UUID_FAILURE = "uuid_failure";

	/* -- Server Host -- */
	public static final String DEV_SERVER_HOST = "https://admin.dev.example/";
	/**
	 * Each host string ends with a slash, so a relative path joined to it should not start with
	 * one.
	 */
	public static final String QA_SERVER_HOST = "https://admin.qa.example/";
	public static final String DEMO_SERVER_HOST = "https://admin.demo.example/";
	public static final String PRODUCTION_HOST = "https://admin.example/";

	/* -- Apps Publice Page Server Host -- */
	public static final String PUBLIC_PAGE_HOST = "http://public-page.example/";

    public static final String CHROMECAST_APP_ID = "chromecast_app_id";

	/*---Zapp Properties ---*/
	public static final String BROADCASTER_ID_KEY 		   = "broadcasterId";
	/**
	 * Here and in several keys below the string differs from the constant name (this one holds
	 * "crossDomainAccountsId"), so search for the string value as well when tracing where a key is
	 * used.
	 */
	public static final String NEW_ACCOUNTS_ID_KEY 		   = "crossDomainAccountsId";
	public static final String APP_VERION_CODE  		   = "appVersionCode";
	public static final String ZAPP_APP_FAMILY_ID		   = "appFamilyId";
	public static final String RIVERS_ID		           = "riversConfigurationId";
	public static final String ZAPP_APP_VERSION_ID  	   = "zappVersionId";
	public static final String DO_NOT_USE_UDID             = "dont_use_udid";
	/**
	 * The constant name contains a 2 that the stored string lacks.
	 */
	public static final String CUSTOM_CALLETRO2_SERVER  = "custom_calletro_server";
	public static final String CUSTOM_STARS_SERVER         = "custom_stars_server";
	public static final String CUSTOM_ZAPP_SERVER          = "custom_zapp_server";
	public static final String IS_TABLET_PORTRAIT   	   = "isTabletPortrait";
	public static final String IS_PHONE_LANDSCAPE   	   = "isPhoneLandscape";
	public static final String ZAPP_PIPES_ENABLED          = "zappPipesEnabled";
	public static final String VALIDATION_FLOW_CLASS_NAME  = "validationFlowClassName";
	public static final String USE_PLAYER_FOLLOW_REDIRECT  = "usePlayerFollowRedirect";
	public static final String VIDEO_ADS_PROVIDER          = "videoAdsProvider";
	public static final String REMOVE_FONT_PADDING         = "removeFontPadding";
	public static final String FORCE_VOD_MP4_STREAM        = "force_vod_mp4_stream";
	public static final String PLAYER_360_CLASS_NAME       = "player360ClassName";
	public static final String VCAS_COMPANY_NAME           = "vcasCompanyName";
	public static final String VCAS_BOOT_ADDRESS           = "vcasBootAddress";
	/**
	 * ZAPP_VERSION ("zapp_app_version") and ZAPP_APP_VERSION_ID ("zappVersionId") are two separate
	 * keys; swapping them reads a different entry.
	 */
	public static final String ZAPP_VERSION                = "zapp_app_version";
	public static final String ZAPP_UIBUILDER_USED = "isUIBuilder";
	/** Flag indicates that UI Builder navigation bar API was used */
	public static final String ZAPP_UIBUILDER_NAVIGATION_BAR_API_USED = "ui_builder_navigation_bar_api";
	/** Flag indicates that UI Builder was used for root screen content */
	public static final String ZAPP_UIBUILDER_ROOT_API_USED =
			"ui_builder_root_api";
	public static final String TIMELINE_GENERAL_INFO 	   = "timeline_general_info";
	public static final String LEGACY_APP                  = "legacyApp";
	public static final String QUICK_BRICK_VERSION = "quick_brick_version";
	public static final String GOOGLE_INTERSTITIAL_AD_TYPE = "google_adunit_interstitial_type";

	public static final String INTERSTITIAL_INTERVAL       = "interstitial_expiration_interval";
	/**
	 * The stored string differs in spelling and wording from the constant name; copy it exactly
	 * wherever the key is written out.
	 */
	public static final String SHOW_IN_PORTRAIT = "set_intetitial_orientation_portrait";

	/**
	 * SERVER_TYPE, STARS_SERVER_TYPE and ZAPP_SERVER_TYPE are three distinct keys, each holding
	 * its own value.
	 */
	public static final String SERVER_TYPE = "server_type";

	public static final String FORCE_SERVERS_FROM_PROPERTIES = "force_servers_from_properties";


    public static final String SINGLE_BUNDLE_VERSION = "single_bundle_version";

	/* -- Map Types -- */
	public static final String TIMELINES                   = "timelines";
	/**
	 * TIMELINEID ("timelineId") and TIMELINE_PUSH_ID ("timeline_id") differ only in case and an
	 * underscore, yet are separate keys.
	 */
	public static final String TIMELINEID                  = "timelineId";
	
	/* -- Favorites -- */
	public static final String FAVORITES_LIST_KEY         = "favoritesList";
	/**
	 * FAVORITES_LIST_KEY and SORTED_FAVORITES_LIST_KEY name two separate entries.
	 */
	public static final String SORTED_FAVORITES_LIST_KEY = "favListSorted";
	
	/* -- FeedFeature -- */
	public static final String IS_FEED_FEATURE_ACTIVE_KEY = "isFeedFeatureActive";

	public static final String HIDE_TITLES_IN_STOREFRONT_KEY = "hideTitlesInStoreFront";
	
	public static final String CHARACTER_FEED_JSON_KEY = "characterJson";
	public static final String URL_SCHEME_PREFIX = "url_scheme_prefix";
    public static final String URL_SCHEME_DATA = "url";
	
	public static final String ALARM_MANGER_NOTIFICATION_TO_PLAY_CHANNEL = "alarmManegerNotificationToPlayChannel";
	public static final String ALARM_MANGER_PROGRAM_JSON = "alarmManegerProgramJson";
	
	//Timezone
	public static final String TIMEZONE_ID                 = "timezoneId_";
	public static final String KEY_REMOTE_CONFIGURATION    = "remote_configuration";
	public static final String KEY_BASE_TABLET_CELL_STYLES_URL = "tablet_cell_styles_url";
	
	// EPG
	public static final String EPG_DISABLED_KEY  = "epgDisabled";
	/**
	 * The stored string omits the PERSISTANT part of the constant name.
	 */
	public static final String DISABLE_PLAYER_RESUME_PERSISTANT_KEY  = "disablePlayerResume";
	// Current Application used Locale
	public static final String APP_LOCALE = "appLocale";
	
	// Current Application is RTL or LTR
	public static final String IS_RTL = "isRtl";
	

	
	public static final String CHANNEL_PAYLOAD_PARAMS = "channelPayloadParams";
	public static final String VODITEM_PAYLOAD_PARAMS = "voditemPayloadParams";
	
	public static final String BUCKET_ID = "bucketId";

	//Storefront
	public static final String LOAD_ACCOUNT_WITH_VOUCHER_TEMPLATES = "loadAccountWithVoucherParams";

	/**
	 * APP_PUBLIC_PAGE is a key, unlike PUBLIC_PAGE_HOST above, which is a full host address.
	 */
	public static final String APP_PUBLIC_PAGE = "app_public_page";
	public static final String AVOID_REMOTE_PLUGIN_CONFIGURATIONS_FETCHING = "avoidRemotePluginConfigurationsFetching";

	public static final String IS_EPG_HANDLER_ENABLED = "isEPGHandlerEnabled";
	public static final String IS_INTERNAL_PUSH_HANDLER_ENABLED = "isInternalPushHandlerEnabled";

	public static final String USER_ALLOWED_PUSH = "userAllowedPush";

	public static final String DID_USE_FEATURE = "did_use_feature";

	/** Alternative bundle id */
	public static final String ALTERNATIVE_BUNDLE_ID = "alternativeBundleId";

	// Audio player
	public static final String SHOULD_HIDE_AUDIO_PLAYER_NOTIFICATION = "shouldHideAudioPlayerNotification";

	public static final String SHOULD_OVERRIDE_TABLET_BEHAVIOR = "shouldOverrideTabletBehavior";

	// zoom out webview player in Player360
	public static final String ZOOM_OUT_PRELOADER_WEBVIEW = "zoomOutPreloaderWebview";
	/**
	 * Holds "usePlayerSocialbar", not the constant's own wording.
	 */
	public static final String PLAYER_SOCIALBAR_KEY = "usePlayerSocialbar";
	public static final String PLAYER_OFF_FEATURE_ENABLED = "playerOffFeatureEnabled";
	public static final String ACHIEVMENTS_URL = "achievments_url";
	/**
	 * Named as an image URL but holds the key "achievementImagePlaceHolder".
	 */
	public static final String ACHIEVMENTS_VIP_IMG_URL = "achievementImagePlaceHolder";

    /**
     * Unlike the keys around it this is a pattern token, not a key; java.util.Formatter rejects
     * "%@" as an unknown conversion, so it has to be substituted by plain string replacement
     * rather than String.format.
     */
    public static final String BANNER_PATERN = "%@";

	public static final String IS_INTERSTITIAL = "isInterstitial";

	/**
	 * This key uses hyphens, unlike the camelCase and snake_case keys elsewhere, and must be
	 * written exactly so.
	 */
	public static final String STOREFRONT_REDEEM_VOUCHER_ENABLED = "storefront-redeem-voucher-enable";


	public static final String USE_REDIRECT_FOR_VIDEO_PREROLL = "useRedirectForVideoPreroll";


	public static final String IS_GOOGLE_PLUS_ENABLE = "google_plus_enable";

    public static final String IGNORE_DEBUG_DIALOG = "ignore_debug_dialog";

	/**
	 * The stored string is "cancelMailException", which shares no wording with the constant name.
	 */
	public static final String TO_CANCEL_UN_CAUGHT_EXCEPTION = "cancelMailException";


	public static final String ULTIMATE_QUESTION_DATA = "questionData";

	/**
	 * ULTIMATE_QUESTION_DATA ("questionData") and ULTIMATE_QUESTION_CONTEXT ("questionContext")
	 * are separate keys; swapping them reads the other entry.
	 */
	public static final String ULTIMATE_QUESTION_CONTEXT = "questionContext";
}
