/*
 * Central static configuration for the app. It reads the app's own package version and name
 * through the package manager and exposes a private preferences store named after the package.
 * That store holds per-user sync flags and update timestamps, keyed by joining a name with the
 * current user id from UserManager. The nested WebService class holds the server host and the web
 * service and REST URLs derived from it. These are chosen when the class loads: from a hosts.xml
 * file in the cache directory when that file names a valid entry, otherwise from the production
 * constant. The timestamp helpers and isNeedUpdate must build their keys the same way, since
 * saving or resetting a time only affects later checks that use the same name.
 */
package com.braverel.pivot.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.log.OSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Config {
	/**
	 * Begins and ends with a slash so it can be joined between a directory path and a file name
	 * without adding separators.
	 */
	public static final String WEB_IMAGE_CACHE = "/web_image_cache/";
	/**
	 * Milliseconds: 900000 ms is 15 minutes, the age after which isNeedUpdate reports stored data
	 * as stale.
	 */
	public static final int DATA_UPDATE_INTERVAL = 900000;
	public static boolean isLoggedIn = false;

	public static int getAppVersionCode() {
		// Stays 0 when the package manager cannot find this package, so callers get 0 rather than
		// an exception.
		int versionCode = 0;
		try {
			PackageInfo pi = MyApplication.getContext()
					.getPackageManager()
					.getPackageInfo(MyApplication.getContext().getPackageName(),
							0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getAppVersionName() {
		String versionName = StrUtil.EMPTYSTRING;
		try {
			PackageInfo pi = MyApplication.getContext()
					.getPackageManager()
					.getPackageInfo(MyApplication.getContext().getPackageName(),
							0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback name returned when the package lookup fails.
			versionName = "3.0";
		}
		return versionName;
	}

	public static String getPackageName(Context context) {

		// Fallback used if getApplicationContext throws, including the NullPointerException from a
		// null context, since any Exception is caught.
		String packageName = "com.braverel.pivot";
		try {
			packageName = context.getApplicationContext().getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageName;
	}

	public static SharedPreferences getSharedPref(Context context) {
		// Private preferences file named after the package; the sync flags and per-user update
		// timestamps below all live in this one store.
		return context.getSharedPreferences(Config.getPackageName(context),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns a fresh editor that is not committed here, hence the lint suppression; callers must
	 * commit or apply it or their writes are lost.
	 */
	@SuppressLint("CommitPrefEdits")
	public static SharedPreferences.Editor getSharedPrefEditor(Context context) {
		return context.getSharedPreferences(Config.getPackageName(context),
				Context.MODE_PRIVATE).edit();
	}

	public static boolean isAppInstalled(Context context) {

		boolean isInstalled = true;

		// Looks up this app's own package, so the result is true unless the lookup throws
		// NameNotFoundException.
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(getPackageName(context),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;

	}

	public static boolean getPreferenceOCR(Context context) {

		// Uses a separate preferences file from getSharedPref, so the OCR flag is not per user and
		// is kept apart from the sync keys; with no stored value it reads false.
		SharedPreferences settings = context.getSharedPreferences("PIVOT_SCAN_MODE",Context.MODE_PRIVATE);

        boolean bOCRModeInStore = settings.getBoolean(KEY_OCR_MODE, false);

        Log.v("PIVOT", "get KEY_OCR_MODE = "+ bOCRModeInStore);

        return bOCRModeInStore ;

	}

	public static void setPreferenceOCR(Context context,boolean bOCRMode) {
		SharedPreferences settings = context.getSharedPreferences("PIVOT_SCAN_MODE",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_OCR_MODE, bOCRMode);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
		Log.v("PIVOT", "set KEY_OCR_MODE = "+ bOCRMode);
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Both checks are needed: with no active network getActiveNetworkInfo returns null, and a
		// present network may still be connecting.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			result = true;
		}
		return result;
	}


	public static void resetUserRecentListSharedPref(Context context, boolean isEnabled){
		int userId = UserManager.getInstance().getUserId();
		SharedPreferences.Editor editor = getSharedPrefEditor(context);
		// The key is prefixed with the user id, so each user has an independent flag; for user 42
		// the key is 42_is_fetch_user_recents_list.
		editor.putBoolean(userId + "_is_fetch_user_recents_list", isEnabled);
		editor.commit();

		OSLog.v("sync reset fetch recents to : " + isEnabled);
	}

	public static boolean isFetchUserRecentsListSharedPref(Context context){
		SharedPreferences sharedPref = getSharedPref(context);
		// When auto sync is off or was never set, fetching is requested and the per-user flag is
		// ignored.
		if(!sharedPref.getBoolean("app_auto_sync", false)){
			return true;
		}

		// Defaults to true, so a user whose flag was never reset still fetches.
		boolean returnVal = sharedPref.getBoolean(UserManager.getInstance().getUserId() + "_is_fetch_user_recents_list", true);
		OSLog.v("sync do fetch recents : " + returnVal);
		return returnVal;
	}

	public static boolean isNeedUpdate(String key){
		SharedPreferences sharedPref = getSharedPref(MyApplication.getContext());

		// With auto sync off or unset, nothing is reported as needing an update, the opposite
		// default from isFetchUserRecentsListSharedPref.
		if(!sharedPref.getBoolean("app_auto_sync", false)){
			return false;
		}

		// The key is the given name followed directly by the user id, the same form
		// saveTagDataUpdateTime and resetTagDataUpdateTime write; a missing entry reads as 0, so
		// the first check counts as stale.
		long lastUpdateTime = sharedPref.getLong(key+UserManager.getInstance().getUserId(), 0);

		long currentTime = System.currentTimeMillis();

		// The comparison is strict: with a time saved at 1,000,000 ms, a check at 1,900,000 gives
		// 900,000 and returns false, while a check at 1,900,001 returns true.
		return (currentTime - lastUpdateTime > Config.DATA_UPDATE_INTERVAL) ? true : false;
	}

	public static void resetTagDataUpdateTime(String space){

		SharedPreferences sharedPref = getSharedPref(MyApplication.getContext());
		int userId = UserManager.getInstance().getUserId();

		SharedPreferences.Editor editor = sharedPref.edit();

		// Writing 0 makes the next isNeedUpdate for this name and user return true while auto sync
		// is on, because the elapsed time then equals the whole current clock value.
		editor.putLong(space+userId,0);

		editor.commit();
	}

	public static void saveTagDataUpdateTime(String space){

		long currentTime = System.currentTimeMillis();

		SharedPreferences sharedPref = getSharedPref(MyApplication.getContext());
		int userId = UserManager.getInstance().getUserId();

		SharedPreferences.Editor editor = sharedPref.edit();

		// Stamps the current time, so isNeedUpdate returns false for this name and user until more
		// than DATA_UPDATE_INTERVAL has passed.
		editor.putLong(space+userId,currentTime);

		editor.commit();
	}

	/**
	 * Declared after its uses, which compiles because it is a constant; in this class it is read
	 * and written only in the PIVOT_SCAN_MODE preferences file.
	 */
	public static final String KEY_OCR_MODE = "preferences_pivot_ocr_mode";

	/**
	 * All three host fields are static, so every caller shares one host selection until setHost
	 * changes it.
	 */
	public static class WebService {
		public static final String PRODUCTION_RESTFUL_BASE_URL = "https://production.example";
		public static final String QA_RESTFUL_BASE_URL = "https://qa.example";
		public static final String DEV_RESTFUL_BASE_URL = "https://dev.example";
		public static final String REVIEW_RESTFUL_BASE_URL = "https://review.example";

		private static final String FAQ_HOST = "/resources/html/mobile/faqandroid.html";
		private static final String SETUP_FAQ_HOST = "/resources/html/mobile/faqandroidsetup.html";
		public static final String RESTFUL_BASE_PATH = "/api";
		public static final String WEBSERVICE_BASE_PATH = "/PivotWebService";

		/**
		 * Field initializers run in textual order before the static block, so these three defaults
		 * already exist when parseHostXml falls back to mHost.
		 */
		private static String mHost = PRODUCTION_RESTFUL_BASE_URL;
		/**
		 * setHost and the defaults keep this rule: the web service URL is the host plus
		 * WEBSERVICE_BASE_PATH, and the REST URL is that plus RESTFUL_BASE_PATH.
		 */
		private static String mWebServiceHost = mHost + WEBSERVICE_BASE_PATH;
		private static String mRestfulHost =mWebServiceHost + RESTFUL_BASE_PATH;

		static {

			// A cached hosts file may override the default host with any of the three URL forms
			File hostsFile = new File(ChooseFile.getCacheDirectory(MyApplication.getContext()), "hosts.xml");
			// With no file present the production defaults stand; when no entry matches,
			// parseHostXml returns mHost, which falls to the last branch and rebuilds the same
			// values.
			if (hostsFile.exists()) {
				String result = parseHostXml(hostsFile);
				if(!StrUtil.isEmpty(result)){
					// Example: X/PivotWebService/api gives web service host X/PivotWebService and
					// host X, while X/api without the middle segment gives host and web service
					// host both equal to X.
					if(result.endsWith(RESTFUL_BASE_PATH)){
						mRestfulHost = result;
						mWebServiceHost = mRestfulHost.substring(0, mRestfulHost.length() - RESTFUL_BASE_PATH.length());
						mHost = mWebServiceHost.endsWith(WEBSERVICE_BASE_PATH)
								? mWebServiceHost.substring(0, mWebServiceHost.length() - WEBSERVICE_BASE_PATH.length())
								: mWebServiceHost;
					} else if (result.endsWith(WEBSERVICE_BASE_PATH)){
						// Example: X/PivotWebService gives host X and REST host
						// X/PivotWebService/api.
						mRestfulHost = result + RESTFUL_BASE_PATH;
						mWebServiceHost = result;
						mHost = mWebServiceHost.substring(0, mWebServiceHost.length() - WEBSERVICE_BASE_PATH.length());
					} else {
						// A bare host is extended with both path segments, as setHost does.
						mHost = result;
						mWebServiceHost = mHost + WEBSERVICE_BASE_PATH;
						mRestfulHost = mWebServiceHost + RESTFUL_BASE_PATH;
					}
				}
			}
		}

		private WebService() {
			/* Prevent this class to be instantiated */
		}

		public static String getHost() {
			return mHost;
		}

		public static String getWebServiceHost() {
			return mWebServiceHost;
		}

		public static String getRestfulHost() {
			return mRestfulHost;
		}

		/**
		 * Expects a bare host without path segments; both derived URLs are rebuilt together so
		 * they stay consistent with it.
		 */
		public static void setHost(String host) {
			mHost = host;
			mWebServiceHost = mHost + WEBSERVICE_BASE_PATH;
			mRestfulHost = mWebServiceHost + RESTFUL_BASE_PATH;
		}

		public static String getFAQHost() {
			// Built from the bare host, not from the web service path.
			return mHost + FAQ_HOST;
		}

		public static String getSetupFAQHost() {
			return mHost + SETUP_FAQ_HOST;
		}

		public static String getGDPRUrl(){
			return mHost + "/policies/app-privacy-policy.html";
		}
		private static String parseHostXml(File xmlFile) {
			// The starting value is the current host, returned unchanged when the file has no
			// accepted entry or fails to parse.
			String url = mHost;
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(xmlFile);
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

				parser.setInput(fis, "utf-8");

				int eventType = parser.getEventType();
				String currentIP = null;
				boolean done = false;

				// done stops the loop at the first accepted entry, so later matching entries are
				// ignored.
				while (eventType != XmlPullParser.END_DOCUMENT && !done) {
					String name = null;
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name.equalsIgnoreCase("ips")) {
								// Remembers which entry id is selected; an ip element seen before
								// its ips parent compares against null and never matches.
								currentIP = parser.getAttributeValue(null, "current_ip");
							} else if (name.equalsIgnoreCase("ip")) {
								String id = parser.getAttributeValue(null, "id");
								String des = parser.getAttributeValue(null, "des");

								// An entry is considered only when its id equals current_ip and it
								// carries a des attribute.
								if (id != null && des != null && id.equals(currentIP)) {
									// nextText reads the element's text and moves the parser to
									// its end tag.
									String ip = parser.nextText();
									// An entry that fails validation is skipped without ending the
									// loop, so parsing goes on to later elements.
									if (hostValidation(ip, des)) {
										url = ip;
										done = true;
									}
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				// Parse errors are logged and swallowed; url keeps the value it had, which is
				// mHost unless an entry was already accepted.
				OSLog.e("Parse host file error", e);
				e.printStackTrace();
			} catch (IOException e) {
				OSLog.e("Parse host file error", e);
				e.printStackTrace();
			} finally {
				// The stream is closed whether parsing succeeded or threw.
				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) {
					OSLog.i("Close host file stream error", e);
					e.printStackTrace();
				}
			}

			return url;
		}

		private static boolean hostValidation(String ip, String iptype) {
			// An empty URL or description gives false; for the four named types the URL must
			// contain the matching base constant, compared in lowercase, so des QA with the
			// production URL fails.
			if (!StrUtil.isEmpty(ip) && !StrUtil.isEmpty(iptype)) {
				if ("Production".equalsIgnoreCase(iptype)) {
					return ip.toLowerCase().contains(PRODUCTION_RESTFUL_BASE_URL.toLowerCase());
				} else if ("QA".equalsIgnoreCase(iptype)) {
					return ip.toLowerCase().contains(QA_RESTFUL_BASE_URL.toLowerCase());
				} else if ("Developer".equalsIgnoreCase(iptype)) {
					return ip.toLowerCase().contains(DEV_RESTFUL_BASE_URL.toLowerCase());
				} else if("Review".equalsIgnoreCase(iptype)) {
					return ip.toLowerCase().contains(REVIEW_RESTFUL_BASE_URL.toLowerCase());
				} else if(iptype != null) {
					String lowcaseiptype = iptype.toLowerCase();
					// Any other description containing local in any case accepts any non-empty
					// URL, for example des LocalServer; other unknown descriptions fall through to
					// false.
					if (lowcaseiptype.contains("local")) {
						return true;
					}
				}
			}
			return false;
		}

		@Deprecated
		public void generateHostXmlFile() {
			File hostsFile = new File(ChooseFile.getCacheDirectory(MyApplication.getContext()), "hosts.xml");

			// Writes only when the file is absent, so an existing hosts file is not overwritten.
			if (!hostsFile.exists()) {
				buildHostsXml(hostsFile);
			}
		}

		@Deprecated
		private void buildHostsXml(File xmlFile) {
			FileWriter writer = null;
			try {
				// FileWriter creates the file, or truncates it if present, at this path.
				writer = new FileWriter(xmlFile);

				XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
				xmlSerializer.setOutput(writer);
				xmlSerializer.startDocument("utf-8", true);
				xmlSerializer.text("\n");
				xmlSerializer.startTag(null, "ips");
				// current_ip 1 points at the Production entry written below, so parseHostXml would
				// select the production URL from a freshly built file.
				xmlSerializer.attribute(null, "current_ip", "1");
				{
					xmlSerializer.text("\n\t");
					xmlSerializer.startTag(null, "ip");
					xmlSerializer.attribute(null, "id", "1");
					xmlSerializer.attribute(null, "des", "Production");
					xmlSerializer.text(PRODUCTION_RESTFUL_BASE_URL);
					xmlSerializer.endTag(null, "ip");
					xmlSerializer.text("\n\t");
					xmlSerializer.startTag(null, "ip");
					xmlSerializer.attribute(null, "id", "2");
					xmlSerializer.attribute(null, "des", "QA");
					xmlSerializer.text(QA_RESTFUL_BASE_URL);
					xmlSerializer.endTag(null, "ip");
					xmlSerializer.text("\n\t");
					xmlSerializer.startTag(null, "ip");
					xmlSerializer.attribute(null, "id", "3");
					xmlSerializer.attribute(null, "des", "Developer");
					xmlSerializer.text(DEV_RESTFUL_BASE_URL);
					xmlSerializer.endTag(null, "ip");
					xmlSerializer.text("\n");
					xmlSerializer.startTag(null, "ip");
					xmlSerializer.attribute(null, "id", "4");
					xmlSerializer.attribute(null, "des", "Review");
					xmlSerializer.text(REVIEW_RESTFUL_BASE_URL);
					xmlSerializer.endTag(null, "ip");
					xmlSerializer.text("\n");
				}
				xmlSerializer.endTag(null, "ips");
				xmlSerializer.endDocument();

			} catch (XmlPullParserException e) {
				OSLog.v("Build host xml file error! (inner error:" + e.getLocalizedMessage() + ")");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				OSLog.v("Build host xml file error! (inner error:" + e.getLocalizedMessage() + ")");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				OSLog.v("Build host xml file error! (inner error:" + e.getLocalizedMessage() + ")");
				e.printStackTrace();
			} catch (IOException e) {
				OSLog.v("Build host xml file error! (inner error:" + e.getLocalizedMessage() + ")");
				e.printStackTrace();
			} finally {
				// The writer is closed on success and after each caught error.
				try {
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Groups constant path segments for REST calls and cannot be instantiated.
		 */
		public static class RestfulAPI {

			private RestfulAPI() {
				/* Prevent this class to be instantiated */
			}

			/**
			 * Top-level resource names; some carry a sub-path, such as serviceCalls/favorites.
			 */
			public static class Resource {
				public static final String LOGS = "logs";
				public static final String CUSTOMERS = "customers";
				public static final String EQUIPMENT = "equipments";
				public static final String SERVICECALL = "serviceCalls";
				public static final String MY_SERVICECALL = "serviceCalls/favorites";
				public static final String USER = "users";
				public static final String MATERIAL_DETAILS = "EAM/models";
				public static final String SYSTEM = "system";
				public static final String RESERVATION  = "reservation";
				public static final String CLOUDCREDENTIAL = "cloudCredential";
				public static final String CONFIGURATION = "configuration";
			}

			/**
			 * Segments and names used below a resource; the MY_ARC entries are composed from
			 * EQUIPMENT_REQUESTS, giving EquipmentRequests/ARCRequestSummary and
			 * EquipmentRequests/ARCRequestTotalCount.
			 */
			public static class SubResource {
				public static final String PUSH_NOTIFIACATION_SETTINGS = "pushNotificationSettings";
				public static final String AUTHENTICATE = "authenticate";
				public static final String DASHBOARD    = "dashboard";
				public static final String CUSTOMER = "customer";

				public static final String REPORTS = "reports";
				public static final String HISTORY = "history";
				public static final String MODEL = "models";
				public static final String MODEL_Summary = "modelSummaries";
				public static final String FAVORITE_TAG = "favoriteTags";
				public static final String RECENT_TAG = "recentTags";
				public static final String FOLLOWED_TAG = "followedTags";
				public static final String COMMENTS = "comments";
				public static final String DETAIL = "detailed";
				public static final String EQUIPMENT_REQUESTS = "EquipmentRequests";
				public static final String MY_ARC_EQUIPMENT_REQUESTS = EQUIPMENT_REQUESTS + "/ARCRequestSummary";
				public static final String MY_ARC_EQUIPMENT_REQUESTS_COUNT = EQUIPMENT_REQUESTS + "/ARCRequestTotalCount";
				public static final String IMAGE = "images";

				public static final String SYSTEM_COMPONENT = "components";
				public static final String SYSTEM_SERVICECALL = "serviceCalls";
				public static final String SYSTEM_NICK_NAME = "nickname";
				public static final String FEEDBACK = "feedback";
				public static final String AVAILABLE_CUSTOMER = "availableCustomers";
				public static final String AVAILABLE_LOCATION = "availableLocations";
				public static final String DEFAULT_IMAGE = "DefaultImage";
				public static final String CURRENT_CUSTOMER = "currentCustomer";
				public static final String EQUIPMENT_TYPE = "equipmentTypes";

				public static final String MANUFACTURE = "manufacturers";

				public static final String LOCATION = "location";
				public static final String PASSWORD = "password";
				public static final String EHS_DETAIL = "EHSDetail";
				public static final String TAG = "keyword";
				public static final String NOTIFICATION = "notifications";
				public static final String TAG_DETAILS_FIELD_OPTIONS = "TagDetailFieldOptions";
				public static final String PROFILE = "profile";
				public static final String PROFILE_ITEM_OPTION = "profileItemOptions";
				public static final String CONVERSATIONS = "conversations";
				public static final String MESSAGE = "messages";
				public static final String PICTURE = "picture";
				public static final String AVATAR = "avatar";
				public static final String SKIPNUM ="skipNum";
				public static final String QUERYTIME ="queryTime";
				public static final String sessionTimestamp = "sessionTimestamp";
				public static final String CRASH_REPORT = "crashReport";
				public static final String DEVICE_TOKEN = "deviceToken";
				public static final String PAGESIZE = "pageSize";
				public static final String PAGEINDEX = "pageIndex";
				public static final String CONTRACT_RENEWAL = "ContractRenewal";
				public static final String ARCCONFIG = "ARCConfig";
				public static final String REQUEST = "Request";
				public static final String COUNT = "count";
				public static final String SERVICECALL_PDF = "pdf";
				public static final String TYPE = "type";
				public static final String MY_TYPE = "type";
			}
		}

		/**
		 * Groups named operation strings as constants; it cannot be instantiated.
		 */
		@Deprecated
		public static class Methods {

			private Methods() {
				/* Prevent this class to be instantiated */
			}

			public static final String AUTHENTICATE = "AuthenticateUser";
			public static final String CHANGE_PASSWORD = "ChangePassword";
			public static final String FORGOT_PASSWORD = "ForgotPassword";
			public static final String GET_TAG = "OSGetEquipmentDetails";
			public static final String GET_EQUIP_LOCATIONS_LIST = "OSGetUserAvailableLocation";
			public static final String GET_EHS_FIELDS_OPTIONS = "GetEquipmentEHSFields";
			public static final String GET_EHS_DETAILS = "GetEquipmentEHSDetails";
			public static final String SAVE_EHS_DETAILS = "SaveEquipmentEHSDetails";
			public static final String GET_HISTORY = "OSGetPagedServiceCallHistory";
			public static final String GET_TAG_STATUS = "GetAllServiceCallStatus";
			public static final String GET_TAG_LOCATION = "GetEquipmentStatus";
			public static final String NEW_SERVICECALL_REQUEST = "OSSubmitServiceCall";
			public static final String GET_UPCOMING_SERVICECALL_4_TAGS = "OSGetPagedUpcomingServiceCalls";
			public static final String GET_FEEDBACK_PAGE_DATA = "OSGetFeedbackPageData";
			public static final String SAVE_FEEDBACK = "OSSaveFeedback";
			public static final String GET_SERVICE_CALL_DETAIL = "OSGetSingleServiceOrderDetails";
			public static final String SAVE_EQUIP_DETAIL = "OSSaveEquipmentDetails";
			public static final String GET_CURRENT_CUSTOMERS = "GetCurrentCustomerForUser";
			public static final String GET_AVAILABLE_CUSTOMERS = "GetAvailableCustomersForUser";
			public static final String UPDATE_CURRENT_CUSTOMERS = "UpdateCurrentCustomerForUser";
			public static final String GET_USER_NOTIFICATION = "GetUserNotification";
			public static final String SAVE_USER_NOTIFICATION = "SaveUserNotification";
			public static final String REMOVE_NOTIFICATION = "RemoveNotification";
			public static final String MARK_NOTIFICATION_READ_STATUS = "MarkNotificationReadUnread";
			public static final String FOLLOW_TAG = "FollowTag";
			public static final String UNFOLLOW_TAG = "UnfollowTag";
			public static final String GET_FOLLOWED_TAGS_WITH_NOTIFICATION = "GetUserFollowedTagWithNotifications";
			public static final String GET_SERVICECALL_PDF = "OSGetServiceCallPDF";
			public static final String GET_FIELDS = "GetFields";
			public static final String GET_USER_PROFILE_FIELDS = "GetUserProfileFields";
			public static final String UPDATE_USER_PROFILE = "UpdateUserProfile";
			public static final String SEND_CRASH_REPORT = "SendCrashReport";
			public static final String SAVE_USER_FAVORITE_RECENTS = "AddFavoriteTag";
			public static final String UPDATE_USER_FAVORITE_RECENT = "UpdateFavoriteTag";
			public static final String GET_USER_FAVORITE_RECENT = "OSGetUserFavoriteRecent";
			public static final String DELETE_USER_FAVORITE_RECENT = "DeleteSaved";
			public static final String SAVE_USER_RECENTES = "SaveUserRecentsList";
			public static final String GET_SYSTEM_COMPONENTS = "GetPagedSystemComponents";
			public static final String GET_SYSTEM_SERVICE_CALLS = "GetPagedSystemServiceCalls";
		}
	}
}
