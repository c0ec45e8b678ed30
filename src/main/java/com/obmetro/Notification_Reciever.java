/*
 * Each broadcast it receives posts one fixed reminder notification that opens MainActivity when
 * tapped. On Android O and later it first registers the channel the builder names, orgID followed
 * by "1", with high importance. The notification always uses id 100, so a new broadcast replaces
 * the previous reminder rather than adding another.
 */
package com.obmetro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Notification_Reciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed rather than stacking another copy.
        Intent repeatingIntent = new Intent(context, MainActivity.class);
        repeatingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String app_name_spaces = context.getString(R.string.app_name_spaces);
        String app_path_name = AppProfileInfo.orgID;
        // Request code 100 with FLAG_UPDATE_CURRENT makes every broadcast reuse and refresh one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, repeatingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id is orgID followed by "1", so orgID "42" gives "421". It must match the id
        // registered below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, app_path_name+"1")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon).setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setContentTitle(app_name_spaces)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Use " + app_name_spaces + " for Emergency Situation"))
                .setContentText("Use " + app_name_spaces + " for Emergency Situation")
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            CharSequence name = app_path_name;
            String description = "Use " + app_name_spaces + " for Emergency Situations";
            android.app.NotificationChannel channel = new android.app.NotificationChannel(app_path_name + "1", name, importance);
            channel.setDescription(description);
            // From here the typed lookup replaces the manager fetched above. The later notify call
            // uses whichever manager this path left in place.
            notificationManager = context.getSystemService(NotificationManager.class);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(100, builder.build());
        Log.d("Show Notification","Show Notification");
    }

    private void createNotificationChannel() {

    }
}
