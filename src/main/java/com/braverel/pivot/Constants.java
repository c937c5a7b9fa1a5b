/*
 * Holds shared string and number constants used across the app. These include the
 * SharedPreferences file name and its keys, several status identifiers, and key prefixes and a
 * suffix for caching favorites, followed items and recents. Single-letter tag type codes,
 * analytics field names and cache directory segments are also kept here. Two nested classes hold
 * chat hub method names and push service identifiers. The nested classes only group related values
 * and hold no state.
 */
package com.braverel.pivot;

public class Constants {
    public static final String SYNC_SPOTFIRE_COOKIE = "sync_sso_cookie";
    
    public static final String SYNC_SPOTFIRE_URL = "sync_sso_URL";
    public static final String KEY_USER_NAME_CACHE = "login_user_name";
    
    /**
     * Name of the SharedPreferences file that the KEY_ constants below index into.
     * ReservationAlarmService also passes this string as the notification channel id.
     */
    public final static  String DEFAULT_SHARED_PREFERENCE = "onesource";
    public final static String KEY_USER_NAME = "user_name";
    public final static String KEY_PASSWORD  = "password";
    public final static String KEY_TOUCH_IN = "app_touch_in";
    public final static String KEY_FORCE_LOGIN = "app_force_login";
    public final static String KEY_AUTO_SYNC = "app_auto_sync";
    public final static String KEY_DEFAULT_RFID_ENVIRONMENT_POWER = "default_rfid_power";
    
    public final static String KEY_USER_ID = "user_id";
    public final static String KEY_CUSTOMER_ID = "customer_id";
    
    public static final String UUID_OPEN = "30834056-B55C-45BB-BBBD-9A13895A12DD"; // this is "Open".
    public static final String UUID_CLOSE = "00000000-0000-0000-0000-000000000000";
    public static final String UUID_WAITING_FOR_CUSTOMER = "3AA67B71-A4F3-4944-A8D9-267BB92563FD";
    public static final String OPEN = "OPEN";
    
    /**
     * Each of these ends in an underscore so it stays separated from whatever text is appended to
     * form the full key.
     */
    public final static String KEY_FAVORITE_LAST_UPDATE = "favorite_last_updated_";
    public final static String KEY_FOLLOW_LAST_UPDATE = "follow_last_updated_";
    public final static String KEY_RECENT_LAST_UPDATE = "recents_last_sync_time_";    
    public final static String KEY_FAVORITE_PREFIX = "favorites_";
    public final static String KEY_FOLLOWED_PREFIX = "followed_";
    public final static String KEY_RECENT_PREFIX = "recents_";
    
    /**
     * Single-letter codes that tell recent tags apart from favorite tags.
     */
    public final static String KEY_TAG_TYPE_RECENT="R";
    public final static String KEY_TAG_TYPE_FAVORITE="F";
    
    /**
     * Starts with an underscore, so it reads as a suffix attached after some other text rather
     * than a key on its own.
     */
    public final static String KEY_IS_FETCH_RECENT = "_is_fetch_user_recents_list";
    /**
     * Default count of most-recently-used entries, fixed at 15.
     */
    public final static int DEFAULT_NUM_OF_MRUS = 15;
    
    /**
     * Field names are case-sensitive and mix styles ("By" capitalised, "userId" camel case), so
     * any consumer must match them exactly.
     */
    public static class AnalyticsFields
    {
      public final static String ATTRIBUTES = "attributes";
      public final static String MODEL = "model";
      public final static String REPORT = "report";
      public final static String BY =  "By";
      public final static String USER_ID = "userId";
      public final static String CUSTOMER_ID = "customerId";
      public final static String WEBSERVICEHOST ="webServiceHost";      
    }
    
    /**
     * Directory segments joined with SEPARATOR, for example ROOT_DIR + SEPARATOR + LOG_DIR gives
     * "OneSource/Logs".
     */
    public static class CacheFiles {
        public static final String ROOT_DIR = "OneSource";    
        public static final String TEMP_DIR = "Temp";
        public static final String SEPARATOR = "/";
        public static final String DOWNLOAD_DIR = "Downloads"; 
        public static final String LOG_DIR = "Logs";
        
    }

    /**
     * Chat hub method names grouped by the naming of the constants into methods the client calls
     * on the server and events the server calls on the client. The proxy is named "chatHub", and
     * the private constructor blocks instantiation.
     */
    public static class ChatMethod {
        private ChatMethod() {}

        public final static String SEND_MESSAGE_SERVER_METHOD = "SendMessage";
        public final static String LIST_ACTIVE_CONVERSATION_SERVER_METHOD = "ListActiveConversations";
        public final static String INITIALIZE_CONVERSATION_SERVER_METHOD = "InitializeConversation";
        public final static String COMPLETE_CONVERSATION_SERVER_METHOD = "CompleteConversation";

        public final static String RECEIVE_MESSAGE_CLIENT_METHOD = "MessageReceived";
        public final static String PUSH_ACTIVE_CONVERSATION = "PushActiveConversation";
        public final static String CONVERSATION_STATUS_CHANGED = "ConversationChanged";
        public final static String MARK_CONVERSATION_MESSAGE_READ = "MarkConversationMessageAsRead";
        public final static String CONVERSATION_ADDED_CLIENT_METHOD = "ConversationAdded";

        public final static String CHAT_HUB_PROXY_NAME = "chatHub";
    }

    /**
     * Identifiers for the two push services. The private constructor blocks instantiation.
     */
    public static class PushConfig {
        private PushConfig() {}
        
        public static final String GCM_SENDERID = "YOUR_GCM_SENDER_ID";
        public static final String BAIDU_APIKEY = "YOUR_BAIDU_API_KEY"; 
    }
}
