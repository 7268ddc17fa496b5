/*
 * Turns a broadcast, usually from a scheduled alarm, into a status-bar notification. The sender
 * supplies the title and text as intent extras under the two key constants. The notification opens
 * MainActivity when tapped, closes itself when tapped, and plays the default sound. On Android O
 * and later it is posted on a high-importance channel that is created just before posting.
 */
package org.fenrorex.sat7arabic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver 
{
    /**
     * Extra keys that the sending intent must fill; a missing extra is read as null.
     */
    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_TEXT = "NOTIFICATION_TEXT";
    /**
     * Every notification uses this same id, so a new alarm replaces one that is still shown
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	String notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE);
    	String notificationText = intent.getStringExtra(NOTIFICATION_TEXT);
    	
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    	long time = System.currentTimeMillis();
    	Intent mainActivityIntent = new Intent(context, MainActivity.class);
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);

    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
    		.setTicker(notificationTitle)
    		.setSmallIcon(R.drawable.ic_action_alarms)
    		.setContentTitle(notificationTitle)
    		.setContentText(notificationText)
    		.setAutoCancel(true)
    		.setContentIntent(pendingIntent)
    		.setWhen(time)
    		.setChannelId("channel_id");

    	builder.setDefaults(Notification.DEFAULT_SOUND);

    	// Channels exist only from O, so older versions skip this. The channel must exist before
    	// notify is called.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		int importance = NotificationManager.IMPORTANCE_HIGH;
    		NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", importance);
    		notificationManager.createNotificationChannel(channel);
    	}

    	Notification notification = builder.build();

    	notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
