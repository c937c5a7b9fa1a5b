/*
 * Defines integer outcome codes and maps each one to an Android string resource id for user-facing
 * error text. The non-positive codes cover local states, and each positive code selects its own
 * message. getErrorDescriptionResId reads every code through one switch. A private constructor
 * limits the class to its static members.
 */
package com.braverel.pivot.data.connection;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;

public class HttpStatusCode
{
    /**
     * No instances can be created.
     */
    private HttpStatusCode()
    {
    }

    /**
     * These overlap HttpResult's codes in number but not in meaning: -1 is unknown here but
     * NETWORK_OFFLINE there, and -3 is a timeout here but SERVER_ERROR there. So passing
     * HttpResult.SERVER_ERROR to getErrorDescriptionResId gives the timeout message.
     */
    public final static int STATUS_OK = 0;
    public final static int STATUS_SERVER_ERROR = -2;
    public final static int STATUS_UNKNOWN = -1;
    public final static int STATUS_TIMEOUT = -3;

    /**
     * The 2001 and 2002 values both have their own message in the switch below.
     */
    public final static int STATUS_NOTIFICATION_NOT_FOUND = 2001;
    public final static int STATUS_NOTIFICATION_API_HAD_UPGRADED = 2002;

    /**
     * The email address is not exist
     */
    public final static int STATUS_EMAIL_NOT_EXIST = 1001;
    /**
     * user and password is not a tuple
     */
    public final static int STATUS_USER_AUTHENTICATE_FAILED = 1002;
    /**
     * 1003 and 1004 map to the locked-user and inactive-user dialog texts below.
     */
    public final static int STATUS_USER_LOCKED = 1003;
    public final static int STATUS_USER_NOT_ACTIVE = 1004;
    /**
     * Password format is invalid.
     */
    public final static int STATUS_USER_INVALID_NEW_PASSWORD = 1005;
    /**
     * specified customer is not available in system.
     */
    public final static int STATUS_CUSTOMER_IS_NOT_AVAILABLE = 1006;

    /**
     * your password has been used recently
     */
    public final static int STATUS_USER_DUPLICATED_PASSWORD = 1007;

    /**
     * 1008 through 1013 each map to a distinct no-permission message.
     */
    public final static int STATUS_NO_RIGHT_ACCESS = 1008;
    public final static int STATUS_NO_PERMISSION = 1009;
    public final static int STATUS_PASSWORD_EXPIRED = 1010;

    public final static int STATUS_NO_PERMISSION_SET_LOCATION = 1011;
    public final static int STATUS_NO_PERMISSION_EDIT_EHS = 1012;
    public final static int STATUS_NO_PERMISSION_ATTACH_PICTURE = 1013;
    /**
     * 401 is the only positive value below 1001. The switch compares it as a plain int like every
     * other code.
     */
    public final static int STATUS_CHAT_NOT_AUTHERIZATION = 401;
    public final static int STATUS_CHAT_INITIALIZE_CONVERSATION_CAN_NOT_INITIALIZE = 1016;
    public final static int STATUS_CHAT_SEND_MESSAGE_CAN_NOT_JOIN = 1019;
    public final static int STATUS_CHAT_CAN_NOT_USE_FUNCTION = 1017;
    public final static int STATUS_CHAT_COMPLETE_CONVERSATION_CAN_NOT_COMPLETE = 1018;
    
    /**
     * The reservation codes are spread over three ranges, 1024 to 1026, 3006 to 3007 and 7001, so
     * range checks cannot group them.
     */
    public final static int STATUS_USER_CANNOT_EDIT_HAPPENED_RESERVATION = 1026;
    public final static int STATUS_USER_TARGET_RESERVATION_DENIED = 1025;
    public final static int STATUS_USER_CANT_USE_RESERVATION = 1024;
    public final static int STATUS_EQUIPMENT_RESERVATION_NOT_FOUND = 3007;
    public final static int STATUS_EQUIPMENT_RESERVATION_CONFLICT = 3006;
    public final static int STATUS_RESERVATION_SYSTEM_CONFLICT = 7001;

    /**
     * System nick name has been used.
     */
    public final static int STATUS_NICK_NAME_DUPLICATED = 3005;

    /**
     * Specified EHS is not exist.
     */
    public final static int STATUS_EHS_NOT_EXIST = 3003;

    /**
     * Specified access tag is not exist.
     */
    public final static int STATUS_TAG_NOT_EXIST = 3001;

    public final static int STATUS_EQUIPMENT_SYSTEM_ACCESS_DENY = 3004;

    /**
     * 3009 to 3015, together with 3001 to 3005, each have their own case below.
     */
    public final static int STATUS_EQUIPMENT_CHANGE_READONLY_FIELD = 3009;
    public final static int STATUS_EQUIPMENT_EDIT_SYSTEM_ID_DENY = 3010;
    public final static int STATUS_DUPLICATE_EQUIPMENT = 3011;
    public final static int STATUS_VENDOR_MODEL_INVALID = 3012;

    /**
     * 1021 and 1027 map to different messages, although both concern uploading instrument images.
     */
    public final static int STATUS_USER_CANT_UPLOAD_INSTRUMENT_PIC = 1021;
    public final static int STATUS_USER_FAVORITE_LIST_IS_MIGRATED = 1022;
    public final static int STATUS_USER_FOLLOWED_LIST_IS_MIGRATED = 1023;
    public final static int STATUS_USER_CANT_UPLOAD_INSTRUMENT_IMAGE = 1027;

    public final static int STATUS_CURRENT_CUSTOMER_CHANGED = 1020;
    
    public final static int STATUS_EQUIPMENT_NOT_EXIST = 3002;
    public final static int STATUS_EQUIPMENT_IMAGE_NOT_FOUND = 3008;

    /**
     * 3100, 3101 and 3104 share the 31xx range. 3104's message also depends on the current user.
     */
    public final static int STATUS_SERVICE_CALL_TYPE_DENIED = 1028;
    public final static int STATUS_REQUEST_NOT_FOUND = 3100;
    public final static int STATUS_REQUEST_ACCESS_DENY = 3101;
    public final static int STATUS_REQUEST_CAN_ONLY_CLOSE = 3104;

    public final static int STATUS_DUPLICATE_OSTAG = 3013;
    public final static int STATUS_ASSET_ID_DUPLICATE = 3014;

    public final static int STATUS_MODEL_DUPLICATE = 3015;
    
    /**
     * 4001 has a case of its own, while 6001 below is the single code in its range.
     */
    public final static int STATUS_SERVICE_CALL_NOT_EXIST = 4001;
    
    public final static int STATUS_CHAT_SEND_MESSAGE_CONVERSATION_CLOSED = 6001;

    // returns -1 when the status code has no description
    public static int getErrorDescriptionResId(int statusCode)
    {
        // -1 is the "no description" result. App resource ids generated in R are never -1, so
        // callers can test for it directly.
        int resultId = -1;
        // Every case label must have a distinct value or the switch does not compile. Of the
        // declared constants, only STATUS_OK has no case and falls to default. An undeclared
        // value, such as 9999, also yields -1.
        switch (statusCode)
        {
            case STATUS_UNKNOWN:
                resultId = R.string.http_request_unknown_error;
                break;
            case STATUS_SERVER_ERROR:
                resultId = R.string.http_error_server_error;
                break;
            case STATUS_CUSTOMER_IS_NOT_AVAILABLE:
                resultId = R.string.http_error_customer_not_available;
                break;
            case STATUS_NO_PERMISSION:
                resultId = R.string.http_error_no_permission;
                break;
            case STATUS_NO_RIGHT_ACCESS:
                resultId = R.string.http_error_no_right_access;
                break;
            case STATUS_NO_PERMISSION_SET_LOCATION:
                resultId = R.string.http_error_no_permission_set_location;
                break;
            case STATUS_NO_PERMISSION_EDIT_EHS:
                resultId = R.string.http_error_no_permission_edit_ehs;
                break;
            case STATUS_NO_PERMISSION_ATTACH_PICTURE:
                resultId = R.string.http_error_no_permission_attach_picture;
                break;
            case STATUS_SERVICE_CALL_TYPE_DENIED:
                resultId = R.string.http_error_service_call_type_denied;
                break;
            case STATUS_SERVICE_CALL_NOT_EXIST:
                resultId = R.string.http_error_servicecall_not_exist;
                break;
            case STATUS_TAG_NOT_EXIST:
                resultId = R.string.http_error_tag_not_exist;
                break;
            case STATUS_PASSWORD_EXPIRED:
                resultId = R.string.http_error_password_expired;
                break;
            case STATUS_TIMEOUT:
                // The timeout code always gives the chat send-timeout text, whatever kind of
                // request timed out.
                resultId = R.string.chat_send_message_timeout;
                break;
            case STATUS_CHAT_NOT_AUTHERIZATION:
                resultId = R.string.chat_authenticate_error;
                break;
            case STATUS_CHAT_INITIALIZE_CONVERSATION_CAN_NOT_INITIALIZE:
                resultId = R.string.chat_can_not_init_category_msg;
                break;
            case STATUS_CHAT_SEND_MESSAGE_CAN_NOT_JOIN:
                resultId = R.string.chat_send_messsage_conversation_can_not_be_joint;
                break;
            case STATUS_CHAT_COMPLETE_CONVERSATION_CAN_NOT_COMPLETE:
                resultId = R.string.chat_complete_conversation_error_prompt_content;
                break;
            case STATUS_CHAT_CAN_NOT_USE_FUNCTION:
                resultId = R.string.chat_function_not_allowed;
                break;
            // 1001 to 1007 map to login and password-change texts instead of the http_error
            // strings.
            case STATUS_EMAIL_NOT_EXIST:
                resultId = R.string.forget_password_email_not_exist;
                break;
            case STATUS_USER_AUTHENTICATE_FAILED:
                resultId = R.string.authenticate_async_task_password_error_dialog_text;
                break;
            case STATUS_USER_LOCKED:
                resultId = R.string.authenticate_async_task_user_locked_dialog_text;
                break;
            case STATUS_USER_NOT_ACTIVE:
                resultId = R.string.authenticate_async_task_user_inactive_dialog_text;
                break;
            case STATUS_USER_INVALID_NEW_PASSWORD:
                resultId = R.string.change_password_error_invalid;
                break;
            case STATUS_USER_DUPLICATED_PASSWORD:
                resultId = R.string.change_password_duplicated_password;
                break;
            case STATUS_USER_CANT_UPLOAD_INSTRUMENT_IMAGE:
                resultId = R.string.http_error_can_not_upload_instrument_image;
                break;
            case STATUS_CURRENT_CUSTOMER_CHANGED:
                resultId = R.string.http_error_current_customer_changed;
                break;
            // 1024 to 1026, 3006 to 3007 and 7001 each get their own reservation message.
            case STATUS_USER_CANT_USE_RESERVATION:
                resultId = R.string.http_error_can_not_use_reservation;
                break;
            case STATUS_USER_TARGET_RESERVATION_DENIED:
                resultId = R.string.http_error_reservation_denied;
                break;
            case STATUS_USER_CANNOT_EDIT_HAPPENED_RESERVATION:
                resultId = R.string.http_error_reservation_edit_past_reservation;
                break;
            case STATUS_EQUIPMENT_RESERVATION_NOT_FOUND:
                resultId = R.string.http_error_reservation_not_found;
                break;
            case STATUS_RESERVATION_SYSTEM_CONFLICT:
                resultId = R.string.http_error_reservation_system_conflict;
                break;
            case STATUS_EQUIPMENT_RESERVATION_CONFLICT:
                resultId = R.string.http_error_reservation_conflict;
                break;
            case STATUS_EQUIPMENT_IMAGE_NOT_FOUND:
                resultId = R.string.http_error_instrument_image_not_found;
                break;
            case STATUS_USER_CANT_UPLOAD_INSTRUMENT_PIC:
                resultId = R.string.http_error_not_allowed_to_upload_instrument_image;
                break;
            case STATUS_EQUIPMENT_EDIT_SYSTEM_ID_DENY:
                resultId = R.string.http_error_edit_system_id_denied;
                break;
            // Each duplicate code, 3011, 3013, 3014 and 3015, has its own message.
            case STATUS_DUPLICATE_OSTAG:
                resultId = R.string.http_error_duplicate_ostag;
                break;
            case STATUS_DUPLICATE_EQUIPMENT:
                resultId = R.string.http_error_duplicate_equipment;
                break;
            case STATUS_VENDOR_MODEL_INVALID:
                resultId = R.string.http_error_invalid_model;
                break;
            case STATUS_ASSET_ID_DUPLICATE:
                resultId = R.string.http_error_duplicate_asset;
                break;
            case STATUS_MODEL_DUPLICATE:
                resultId = R.string.http_error_duplicate_model;
                break;
            case STATUS_EQUIPMENT_CHANGE_READONLY_FIELD:
                resultId = R.string.http_equipment_change_readonly_fields;
                break;
            case STATUS_EQUIPMENT_NOT_EXIST:
                resultId = R.string.http_error_equipment_not_exist;
                break;
            case STATUS_EHS_NOT_EXIST:
                resultId = R.string.http_error_ehs_not_exist;
                break;
            case STATUS_EQUIPMENT_SYSTEM_ACCESS_DENY:
                resultId = R.string.http_error_equipment_system_access_denied;
                break;
            case STATUS_NICK_NAME_DUPLICATED:
                resultId = R.string.system_nick_name_duplicated_error_msg_content;
                break;
            // 1022 and 1023 map to separate migration messages for favorites and followed lists.
            case STATUS_USER_FAVORITE_LIST_IS_MIGRATED:
                resultId = R.string.http_error_favorite_list_is_migrated;
                break;
            case STATUS_USER_FOLLOWED_LIST_IS_MIGRATED:
                resultId = R.string.http_error_followed_list_is_migrated;
                break;
            case STATUS_NOTIFICATION_API_HAD_UPGRADED:
                resultId = R.string.http_error_notification_api_upgraded;
                break;
            case STATUS_NOTIFICATION_NOT_FOUND:
                resultId = R.string.http_error_notification_not_found;
                break;
            case STATUS_REQUEST_ACCESS_DENY:
                resultId = R.string.http_error_access_deny;
                break;
            case STATUS_REQUEST_NOT_FOUND:
                resultId = R.string.http_error_request_not_found;
                break;
            case STATUS_REQUEST_CAN_ONLY_CLOSE:
                // Reads the UserManager singleton when called, so the same code gives the
                // equipment warning to a super admin and the standard-user warning to anyone else.
                // UserManager must be ready before this case is hit.
                resultId = UserManager.getInstance().isSuperAdmin() ? R.string.inactive_equipment_warning
                        : R.string.inactive_standard_user_warning;
                break;
            case STATUS_CHAT_SEND_MESSAGE_CONVERSATION_CLOSED:
            	resultId = R.string.chat_send_message_conversation_is_closed;
            	break;
            // Leaves resultId at -1.
            default:
                break;
        }
        return resultId;
    }
}
