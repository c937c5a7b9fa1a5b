/*
 * Handles taps on push notifications that arrive as broadcasts with the "notification_click"
 * action. If MyApplication reports the app as launched, startTargetActivity opens the activity
 * class named in the intent extras. Otherwise the app's own launch intent is started instead. The
 * extras bundle is copied whole into whichever intent is started, so the receiving activity sees
 * the same data as the click.
 */
package com.braverel.pivot.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.home.HomeActivity;

/**
 * The type Push notification receiver.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    /**
     * The constant PUSH_NOTIFICATION_CLICK.
     */
    public static String PUSH_NOTIFICATION_CLICK = "notification_click";

    /**
     * Start target activity.
     *
     * @param context                       the context
     * @param notificationReceivedIntent the intent
     */
    public static void startTargetActivity(Context context, Intent notificationReceivedIntent) {
        // With no extras there is no class name to resolve, so nothing is started.
        Bundle bundle = notificationReceivedIntent.getExtras();
        if (null != bundle) {
            Class pushNotificationTargetActivityClass;
            try {
                String className = bundle.getString("com.braverel.pivot.ui.details.CLASS_NAME_INTENT_KEY", "");
                if (!StrUtil.isEmpty(className)) {
                    pushNotificationTargetActivityClass = Class.forName(className);
                    // HomeActivity is skipped, so a click that names it opens no new activity from
                    // here.
                    if (null != pushNotificationTargetActivityClass &&
                            pushNotificationTargetActivityClass != HomeActivity.class) {
                        Intent pushNotificationTargetActivityIntent = new Intent(context, pushNotificationTargetActivityClass);
                        pushNotificationTargetActivityIntent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // non-activity context such as the one a broadcast receiver is given.
                        pushNotificationTargetActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(pushNotificationTargetActivityIntent);
                    }
                }
            } catch (ClassNotFoundException e) {
                // An unknown class name is only logged, and the click then opens nothing.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PUSH_NOTIFICATION_CLICK.equals(intent.getAction())) {
            if (MyApplication.isAppLaunched()) {
                startTargetActivity(context, intent);
            } else {

                // Builds the launch intent for the app's own package. NEW_TASK together with
                // RESET_TASK_IF_NEEDED brings the app up the way a launcher tap would.
                Intent launchIntent = MyApplication.getContext().getPackageManager().
                        getLaunchIntentForPackage("com.braverel.pivot");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                if (null != intent.getExtras()) {
                    launchIntent.putExtras(intent.getExtras());
                }

                context.startActivity(launchIntent);

            }
        }

    }

}
