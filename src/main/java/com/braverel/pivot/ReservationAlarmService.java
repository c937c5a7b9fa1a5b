/*
 * Receives reservation alarm broadcasts and turns each one into a reminder notification. It reads
 * the reservation id, tag number and start time from the extras and formats the start as HH:mm
 * inside a string resource. It then builds an intent for the reservation details screen and hands
 * it to PushManager. The private sendNotification builds a notification directly and varies each
 * PendingIntent through a rolling request code.
 */
package com.braverel.pivot;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.push.PushManager;
import com.braverel.pivot.ui.reservation.ReservationDetailsViewActivity;

public class ReservationAlarmService extends BroadcastReceiver {
    
    /**
     * These extra keys must be set on the broadcast that triggers onReceive, or the values read
     * there come back null or -1.
     */
    public static final String ALARM_RESERVATION_ID = "com.braverel.pivot.RESERVATION_ID";    
    
    public static final String ALARM_TAG_NUMBER = "com.braverel.pivot.ALARM_TAG_NUMBER";
    
    public static final String ALARM_RESERVATION_START_TIME = "com.braverel.pivot.ALARM_RESERVATION_START_TIME";
    
    /**
     * Gives each PendingIntent a distinct request code, so earlier notifications keep their own
     * intents.
     */
    private int requestCode = 0;
    
    private void sendNotification(String message, Intent intent) {
        PendingIntent contentIntent;
        
        // The counter wraps at Integer.MAX_VALUE instead of overflowing, so from 0 the first call
        // uses 1 and after MAX_VALUE the next call uses 0.
        if (requestCode == Integer.MAX_VALUE ) {
            requestCode = 0;
        }
        else {
            requestCode++;
        }
        
        // if application is launched , set as normal.
        if (MyApplication.isAppLaunched()) {
          // ONE_SHOT lets this pending intent be sent only once.
          contentIntent = PendingIntent.getActivity(MyApplication.getContext(), requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        }      
        else {
            // if application is not launched , intent need to re-created.
            Intent newIntent = MyApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.braverel.pivot");
            // The launch intent is started from outside an activity, so it needs NEW_TASK, while
            // RESET_TASK_IF_NEEDED brings the app's task to its root state.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);      
            // Copies the original extras so the launch activity still receives the reservation
            // details.
            newIntent.putExtras(intent.getExtras());
            // UPDATE_CURRENT replaces the extras of any matching pending intent with this one's.
            contentIntent = PendingIntent.getActivity(MyApplication.getContext(), requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
       
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(MyApplication.getContext(), Constants.DEFAULT_SHARED_PREFERENCE)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(MyApplication.getResString(R.string.app_name_pivot))
        .setContentText(message)
        .setAutoCancel(true)
        .setSound(alarmSound)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setContentIntent(contentIntent);
        
        NotificationManager notificationManager = (NotificationManager) 
                MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The message text is the notification tag and 0 is the id, so a second alert with
        // identical text replaces the first while different texts show side by side.
        notificationManager.notify(message, 0, mBuilder.build());    
    }
    
   @Override
   public void onReceive(Context context, Intent intent) {
        String reservationId = intent.getStringExtra(ALARM_RESERVATION_ID);
        String tagNumber = intent.getStringExtra(ALARM_TAG_NUMBER);
        // Falls back to -1 when the start-time extra is missing, and that value is still passed to
        // formatDate.
        long beginDate = intent.getLongExtra(ALARM_RESERVATION_START_TIME, -1);
        // The tag number and the 24-hour time, such as 14:05, fill the resource's format arguments
        // in that order.
        String alertText = context.getString(R.string.reservation_alert_prompt, tagNumber, 
                OSTimeUtil.formatDate(beginDate, "HH:mm"));
      
        Intent reservationAlertIntent = new Intent(MyApplication.getContext(), ReservationDetailsViewActivity.class);
        
        // These literal keys must match what the details activity reads: its title, the
        // reservation id, and the class name to open.
        Bundle extras = new Bundle();
        extras.putString("com.braverel.pivot.BaseActivity.TITLE_INTENT_KEY", context.getString(R.string.reservation_details_view_activity_title));
        extras.putString("com.braverel.pivot.ui.reservation.RESERVATION_ID_RESULT_KEY", reservationId);
        extras.putString("com.braverel.pivot.ui.details.CLASS_NAME_INTENT_KEY", ReservationDetailsViewActivity.class.getName());
        reservationAlertIntent.putExtras(extras);
        // Delegates the actual notification to PushManager, passing null as its first argument.
        PushManager.getInstance().sendNotification(null, alertText, reservationAlertIntent);        
       
   }
  
}
