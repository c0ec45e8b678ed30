/*
 * Registers the app's notification channels, each with its own raw sound resource, as soon as an
 * instance is constructed. Channel ids are a type prefix plus either AppProfileInfo.orgID or the
 * starterPath string. orgID must therefore be set before construction for the ids to match those
 * MyFirebaseMessaging posts to. The middle group depends on AppProfileInfo.appType: "Principal"
 * gets the principal alert sound, any other value the admin one. Android fixes a channel's sound
 * when its id is first created, so the first call for an id decides its sound.
 */
package com.obmetro;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class NotificationChannel {
    Context context;
    public NotificationChannel(Context context)
    {this.context = context;
        // With orgID "42" this id is "notify3_42" and its sound is res/raw/notify.
        createNotificationChannel("notify3_"+ AppProfileInfo.orgID,"Default Sound", "notify");
        createNotificationChannel("lockdown3_"+AppProfileInfo.orgID,"Lockdown Sound", "lockdown");
        createNotificationChannel("default3_"+AppProfileInfo.orgID,"Default Sound", "default_");
        // The only id without a prefix-and-suffix form; it is the same for every organisation.
        createNotificationChannel("default","Default Sound 2", "default_");
        createNotificationChannel("test_"+ AppProfileInfo.orgID,"Test Report", "test");
        createNotificationChannel("firedril_"+AppProfileInfo.orgID,"Fire Drill Report", "firedril");
        // The same prefixes keyed by the starterPath string resource. If that string equals orgID,
        // these repeat ids created just above, which keep their first sound.
        createNotificationChannel("notify3_"+ context.getString(R.string.starterPath),"Default Sound", "notify");
        createNotificationChannel("lockdown3_"+ context.getString(R.string.starterPath),"Lockdown Sound", "lockdown");
        createNotificationChannel("security3_"+context.getString(R.string.starterPath),"Need Security Sound", "security");
        createNotificationChannel("lockin3_"+ context.getString(R.string.starterPath),"Lockin Sound", "lockin");
        createNotificationChannel("prelockdown3_"+ context.getString(R.string.starterPath),"Perimeter Lockdown", "perimeter_lockdown");

        if (AppProfileInfo.appType.equals("Principal")){
            // notify3_ and lockdown3_ already exist by now, with the same sounds. security3_ is
            // first registered here, since re-registering an id does not change its sound.
            createNotificationChannel("notify3_"+ AppProfileInfo.orgID,"Default Sound", "notify");
            createNotificationChannel("shotsfired3_"+ AppProfileInfo.orgID,"Shotsfired Sound", "notify_alert_principal");
            createNotificationChannel("lockdown3_"+AppProfileInfo.orgID,"Lockdown Sound", "lockdown");
            createNotificationChannel("shotsheard3_"+AppProfileInfo.orgID,"Shotsheard Sound", "notify_alert_principal");
            createNotificationChannel("security3_"+AppProfileInfo.orgID,"Need Security Sound", "notify_alert_principal");
            createNotificationChannel("recommendinglockdown3_"+AppProfileInfo.orgID,"Recommending Lockdown Sound", "notify_alert_principal");
            // Unlike most ids, beenshots and hurt have no underscore before orgID: "beenshots"
            // with "42" gives "beenshots42".
            createNotificationChannel("beenshots"+AppProfileInfo.orgID,"have been shots Sound", "notify_alert_principal");
            createNotificationChannel("hurt"+AppProfileInfo.orgID,"have been hurt Sound", "notify_alert_principal");
            createNotificationChannel("hijack3_"+AppProfileInfo.orgID,"Bus Hijacked Sound", "notify_alert_principal");
            createNotificationChannel("roadside3_"+AppProfileInfo.orgID,"Roadside Assistance Notification", "notify_alert_principal");
            createNotificationChannel("shooter_bus3_"+AppProfileInfo.orgID,"Active Shooter on Bus notification", "notify_alert_principal");
            createNotificationChannel("firefighter3_"+AppProfileInfo.orgID,"Requesting firefighter notification", "notify_alert_principal");
            createNotificationChannel("verifynotify_"+AppProfileInfo.orgID,"verify alert", "notify_alert_principal");
        }
        else {
            createNotificationChannel("notify3_"+ AppProfileInfo.orgID,"Default Sound", "notify");
            createNotificationChannel("shotsfired3_"+ AppProfileInfo.orgID,"Shotsfired Sound", "notify_alert_admin");
            createNotificationChannel("lockdown3_"+AppProfileInfo.orgID,"Lockdown Sound", "lockdown");
            createNotificationChannel("shotsheard3_"+AppProfileInfo.orgID,"Shotsheard Sound", "notify_alert_admin");
            createNotificationChannel("security3_"+AppProfileInfo.orgID,"Need Security Sound", "notify_alert_admin");
            createNotificationChannel("recommendinglockdown3_"+AppProfileInfo.orgID,"Recommending Lockdown Sound", "notify_alert_admin");
            createNotificationChannel("beenshots"+AppProfileInfo.orgID,"have been shots Sound", "notify_alert_admin");
            createNotificationChannel("hurt"+AppProfileInfo.orgID,"have been hurt Sound", "notify_alert_admin");
            createNotificationChannel("hijack3_"+AppProfileInfo.orgID,"Bus Hijacked Sound", "notify_alert_admin");
            createNotificationChannel("roadside3_"+AppProfileInfo.orgID,"Roadside Assistance Notification", "notify_alert_admin");
            createNotificationChannel("shooter_bus3_"+AppProfileInfo.orgID,"Active Shooter on Bus notification", "notify_alert_admin");
            createNotificationChannel("firefighter3_"+AppProfileInfo.orgID,"Requesting firefighter notification", "notify_alert_admin");
            createNotificationChannel("verifynotify_"+AppProfileInfo.orgID,"verify alert", "notify_alert_admin");
        }
        // Created after the branch for both profile types.
        createNotificationChannel("lockin3_"+ AppProfileInfo.orgID,"Lockin Sound", "lockin");
        createNotificationChannel("prelockdown3_"+ AppProfileInfo.orgID,"Perimeter Lockdown", "perimeter_lockdown");
        createNotificationChannel("injured3_"+ AppProfileInfo.orgID,"Reporting injured Person Sound", "injured");
    }

    /**
     * Does nothing below Android O, where channels do not exist. The id also serves as the
     * user-visible channel name, and the second argument becomes the description. Repeating an
     * existing id leaves its sound and vibration as first set.
     */
    public void createNotificationChannel(String CHANNEL_ID, String CHANNEL_DESC, String soundFile) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundFile);
            android.app.NotificationChannel channel = new android.app.NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            Log.d("Notification Data", notification.toString()+ "\n"+ channel.getId());

            channel.setDescription(CHANNEL_DESC);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setSound(notification, audioAttributes);
            channel.enableVibration(true);
            // Durations in milliseconds, alternating off and on: wait 100, vibrate 200, wait 300,
            // vibrate 400, wait 500.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }
    }
}
