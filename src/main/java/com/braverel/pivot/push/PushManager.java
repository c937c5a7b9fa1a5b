/*
 * Keeps one shared push handler that registers this device's push token, turns incoming push
 * messages into local data and shows them as system notifications. setup starts Firebase and
 * RegistrationIntentService, which hands the token to sendRegistrationToServer, and cleanUp later
 * unregisters that same token. OnMessageReceived parses the JSON payload, then hands it to
 * dispatch on the main thread, which sorts it by type. Equipment pushes are stored and shown, chat
 * pushes are shown only while the app is in the background, and reservation pushes update local
 * reservations. The foreground flag is set by appGoesToForeground and appGoesToBackground, and
 * every shown notification routes its click through PushNotificationReceiver.
 */
package com.braverel.pivot.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.braverel.pivot.Constants;
import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.LocationChangeNotification;
import com.braverel.pivot.data.model.OSPNotification;
import com.braverel.pivot.data.model.PMDateChangedNotification;
import com.braverel.pivot.data.model.ServiceCallStatusChangedNotification;
import com.braverel.pivot.data.parser.PushTokenRegistration;
import com.braverel.pivot.data.parser.PushTokenUnregistration;
import com.braverel.pivot.push.gcm.RegistrationIntentService;
import com.braverel.pivot.push.model.IPushNotification;
import com.braverel.pivot.push.model.OSChatMessageReceivePushNotification;
import com.braverel.pivot.push.model.OSEquipmentAwarePushNotification;
import com.braverel.pivot.push.model.OSPushNotificationType;
import com.braverel.pivot.push.model.OSReservationPushNotification;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.chat.ChatRoomActivity;
import com.braverel.pivot.ui.chat.ChatRoomFragment;
import com.braverel.pivot.ui.notification.NotificationDetailActivity;
import com.braverel.pivot.ui.notification.NotificationDetails;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Registers the device for push messages, turns received messages into local data and shows them
 * as notifications whose click goes through PushNotificationReceiver.
 */
public class PushManager {
    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * token and foreground state.
     */
    private static PushManager mInstance = new PushManager();

    /**
     * The platform and token of the last successful registration, kept so cleanUp can unregister
     * exactly that pair; mToken is null before registration and after cleanUp.
     */
    private int mPlatform;
    private String mToken;
    /**
     * False until appGoesToForeground is called, so chat pushes that arrive before then are shown
     * as notifications.
     */
    private boolean mIsAppInForeground;
    /**
     * Gives each PendingIntent its own request code, because FLAG_UPDATE_CURRENT would otherwise
     * let a newer notification overwrite an older one's extras.
     */
    private int mRequestCode = 0;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return mInstance;
    }

    /**
     * Fetches the push token in the background; RegistrationIntentService hands it back through
     * sendRegistrationToServer.
     */
    public void setup() {
        Context context = MyApplication.getContext();
        // The Firebase project comes from the app's resources (google_app_id ...).
        FirebaseApp.initializeApp(context);
        // startService throws IllegalStateException when the system refuses to start a service
        // from the background; the failure is logged and no token is fetched this time.
        try {
            context.startService(new Intent(context, RegistrationIntentService.class));
        } catch (IllegalStateException e) {
            OSLog.e("Push registration not started", e);
        }
    }

    /**
     * Removes the device token of the user who logs out from the server.
     */
    public void cleanUp() {
        // Only a token that was actually registered is sent for removal; the task copies mToken
        // now, so clearing the field below does not change what is unregistered.
        if (!StrUtil.isEmpty(mToken)) {
            final PushTokenUnregistration task = new PushTokenUnregistration(MyApplication.getContext(), mPlatform, mToken);
            // The network task is executed on the main thread whatever thread calls cleanUp.
            UIHandler.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            });
        }
        // Clearing the token also makes a second cleanUp skip the server call; every shown push
        // notification is then cancelled.
        mToken = null;
        ((NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void sendRegistrationToServer(int platform, String token) {
        // An empty token is ignored, and the previously saved platform and token stay in place.
        if (StrUtil.isEmpty(token)) {
            return;
        }
        mPlatform = platform;
        mToken = token;
        final PushTokenRegistration task = new PushTokenRegistration(MyApplication.getContext(), platform, token);
        UIHandler.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    public void appGoesToForeground() {
        mIsAppInForeground = true;
    }

    public void appGoesToBackground() {
        mIsAppInForeground = false;
    }

    /**
     * Handles the "message" payload of a push; a message of an unknown type is ignored.
     */
    public void OnMessageReceived(String message) {
        if (StrUtil.isEmpty(message)) {
            return;
        }
        final IPushNotification notification;
        try {
            // The adapter picks the concrete IPushNotification class from the JSON; Gson reports
            // malformed input as a RuntimeException, so such a message is logged and dropped.
            Gson gson = new GsonBuilder().registerTypeAdapter(IPushNotification.class,
                    new PushNotificationInterfaceAdapter()).create();
            notification = gson.fromJson(message, IPushNotification.class);
        } catch (RuntimeException e) {
            OSLog.e("Unreadable push message", e);
            return;
        }
        // fromJson returns null for a payload such as the JSON literal null, so there is nothing
        // to dispatch.
        if (notification == null) {
            return;
        }
        // Dispatch runs on the main thread, so the local stores, broadcasts and the foreground
        // check all happen there.
        UIHandler.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                dispatch(notification);
            }
        });
    }

    private void dispatch(IPushNotification notification) {
        switch (notification.getType()) {
            case OSPushNotificationType.LOACATION_CHANGED:
            case OSPushNotificationType.PMDATE_CHANGED:
            case OSPushNotificationType.SERVICE_CALL_STATUS_CHANGED:
                // These three types must be parsed as OSEquipmentAwarePushNotification; any other
                // class here would throw ClassCastException on the main thread.
                OSEquipmentAwarePushNotification equipmentPush = (OSEquipmentAwarePushNotification) notification;
                OSPNotification ospNotification = equipmentPush.convertToOSPNotification();
                TagManager.getInstance().addANewNotificationToLocal(equipmentPush.getEquipmentId(), ospNotification);
                // The notification is stored first, then listeners are told the unread count
                // changed and the followed-equipment view must refresh.
                MyApplication.getContext().sendBroadcast(new Intent("com.braverel.pivot.ACTION_NOTIFICATION_COUNT_CHANGED"));
                MyApplication.sendRefreshViewBroadcast(null, "com.braverel.pivot.ui.CATEGORY_FOLLOWED_REFRESHED");

                Intent target = new Intent(MyApplication.getContext(), NotificationDetailActivity.class);
                // The notification travels as JSON so the detail screen can rebuild it;
                // showNotification copies these extras into the click intent.
                target.putExtra(NotificationDetails.NOTIFICATION_INTENT_KEY, new Gson().toJson(ospNotification));
                target.putExtra(NotificationDetails.FOLLOWED_TAG_NICKNAME_INTENT_KEY, equipmentPush.getEquipmentName());
                target.putExtra(NotificationDetails.CLASS_NAME_INTENT_KEY, NotificationDetailActivity.class.getName());
                // sendNotification uses the description as the tag, so two pushes with identical
                // text replace each other while different texts stack.
                sendNotification(equipmentPush.getEquipmentName(), getDescription(ospNotification), target);
                break;
            case OSPushNotificationType.CHAT_MESSAGE_RECEIVED:
                // While the app is in front the chat channel delivers the message itself.
                if (!mIsAppInForeground) {
                    OSChatMessageReceivePushNotification chatPush = (OSChatMessageReceivePushNotification) notification;
                    notifyUser(chatPush.getSenderName() + " : " + chatPush.getMessageContent(),
                            chatPush.getCoversationId(), null);
                }
                break;
            case OSPushNotificationType.RESERVATION_STATUS_CHANGED:
                OSReservationPushNotification reservationPush = (OSReservationPushNotification) notification;
                // A delete removes the reservation locally; any other operation reloads the user's
                // reservations for the push's date range from the server.
                if (reservationPush.getOperation() == OSReservationPushNotification.OPERATION_DELETE) {
                    ReservationManager.getInstance().deleteMyReservation(String.valueOf(reservationPush.getReservationId()));
                } else {
                    ReservationManager.getInstance().getMyReservationFromServer(reservationPush.getStartDate(),
                            reservationPush.getEndDate(), null);
                }
                break;
            default:
                // Conversation status changes come through the chat channel.
                break;
        }
    }

    private String getDescription(OSPNotification notification) {
        Context context = MyApplication.getContext();
        // Type 1 is a location change and type 2 a PM date change; every other value is cast as a
        // service call status change.
        switch (notification.getNotificationType()) {
            case 1:
                LocationChangeNotification location = (LocationChangeNotification) notification;
                return context.getString(R.string.followed_notification_location_changed_desc,
                        location.getPreviousLocationName(), location.getNewLocationName());
            case 2:
                long nextPM = ((PMDateChangedNotification) notification).getNextPM();
                // A next PM of 0 or less means no date is known, so the message without a time is
                // used.
                if (nextPM > 0) {
                    return context.getString(R.string.followed_notification_pm_date_changed_with_time_desc,
                            OSTimeUtil.formatLocaleDateTime("MMddyyyy", nextPM));
                }
                return context.getString(R.string.followed_notification_pm_date_changed_desc);
            default:
                ServiceCallStatusChangedNotification status = (ServiceCallStatusChangedNotification) notification;
                return context.getString(R.string.followed_notification_serviceCall_status_changed_desc,
                        status.getPreviousStateName(), status.getNewStateName());
        }
    }

    /**
     * Shows a chat message while the app is not in front; a click opens the conversation.
     */
    public void notifyUser(String text, long conversationId, String categoryName) {
        // Checked again because notifyUser is public and may be called from other places than
        // dispatch.
        if (mIsAppInForeground) {
            return;
        }
        Intent target = new Intent(MyApplication.getContext(), ChatRoomActivity.class);
        target.putExtra(ChatRoomFragment.CONVERSATION_ID_INTENT_KEY, conversationId);
        target.putExtra(BaseActivity.TITLE_INTENT_KEY, StrUtil.strNotNull(categoryName));
        target.putExtra(NotificationDetails.CLASS_NAME_INTENT_KEY, ChatRoomActivity.class.getName());
        // One notification per conversation: a newer message replaces the older one.
        showNotification("chat:" + conversationId, categoryName, text, target);
    }

    public void sendNotification(String title, String text, Intent target) {
        // The text doubles as the notification tag, so the same text always maps to the same
        // notification slot.
        showNotification(text, title, text, target);
    }

    private void showNotification(String notificationTag, String title, String text, Intent target) {
        Context context = MyApplication.getContext();
        Intent clickIntent = new Intent(context, PushNotificationReceiver.class);
        clickIntent.setAction(PushNotificationReceiver.PUSH_NOTIFICATION_CLICK);
        // Only the target's extras are carried over, not its component; callers put the activity
        // class name in CLASS_NAME_INTENT_KEY for the click handler.
        if (target != null && target.getExtras() != null) {
            clickIntent.putExtras(target.getExtras());
        }
        // Wraps around instead of overflowing: after 2147483647 the next request code is 0, and
        // otherwise 5 becomes 6.
        mRequestCode = (mRequestCode == Integer.MAX_VALUE) ? 0 : mRequestCode + 1;
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, mRequestCode, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // An empty title falls back to the app name; auto-cancel removes the notification once it
        // is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.DEFAULT_SHARED_PREFERENCE)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(StrUtil.isEmpty(title) ? context.getString(R.string.app_name_pivot) : title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so the tag alone decides which notification a new one replaces.
        notificationManager.notify(notificationTag, 0, builder.build());
    }
}
