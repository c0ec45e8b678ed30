/*
 * Turns each incoming Firebase Cloud Messaging data message into a local notification.
 * onMessageReceived reads the payload's string fields and hands them to showNotification.
 * showNotification picks the screen to open on tap from the "intent" field, builds a sound URI and
 * chooses a channel from the message text or the sender's channel, then posts the notification.
 * The sound travels between the two methods through an instance field rather than a parameter, so
 * onMessageReceived must set it before showNotification runs. On Android O and later the chosen
 * channel is also registered before posting.
 */
package com.obmetro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessaging extends FirebaseMessagingService {
    /**
     * Set from the payload for each message and read by showNotification. A payload without a
     * "sound" key sets it to null, which selects the default sound.
     */
    String sound;
    /**
     * Static and not final: on Android O and later it is overwritten with each notification's
     * channel, so it holds the last channel used, shared by every instance.
     */
    private static String CHANNEL_ID = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";

    public MyFirebaseMessaging() { }
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Values are read with get, so any key missing from the payload arrives as null and is
        // handled downstream.
        if(remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            String title = data.get("title");
            String message = data.get("message");
            String userEmail = data.get("senderEmail");
            String userName = data.get("senderName");
            String userPhotoUri = data.get("senderPhotoUrl");
            String myGender = data.get("receiverGender");
            String channel = data.get("channel");
            String intent = data.get("intent");
            sound = data.get("sound");
            String key= data.get("key");
            // Arguments are positional and must follow showNotification's parameter order. The
            // seventh is a fixed empty string.
            showNotification(title,message,userEmail,userName,userPhotoUri,myGender,"",channel, intent);
        }
    }

    /**
     * The tap target and sound are settled first, then the channel, because the builder needs the
     * final channel id when it is constructed.
     */
    private void showNotification(String title, String message, String userEmail, String userName, String userPhotoUri, String myGender, String key,String channel, String intent) {
        PendingIntent resultpendingIntent;
        // Equality against constants lets a null intent fall through to the SplashMain default.
        // Every branch uses request code 1 with FLAG_UPDATE_CURRENT, so a newer notification for
        // the same activity replaces the extras of an older one still shown.
        if("Notification".equals(intent)) {
            Intent intentNotification = new Intent(MyFirebaseMessaging.this, SendAlerts2.class);
            resultpendingIntent = PendingIntent.getActivity(MyFirebaseMessaging.this, 1, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else  if("ChatAdmin".equals(intent)) {
            Intent intentNotification = new Intent(MyFirebaseMessaging.this, ChatAdmin.class);
            resultpendingIntent = PendingIntent.getActivity(MyFirebaseMessaging.this, 1, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else  if("Chat".equals(intent)) {
            Intent intentNotification = new Intent(MyFirebaseMessaging.this, Chat.class);
            resultpendingIntent = PendingIntent.getActivity(MyFirebaseMessaging.this, 1, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else  if(intent != null && intent.contains("UsersList")) {
            String[] parts = (intent.split(" "));
            Intent intentNotification = new Intent(MyFirebaseMessaging.this, UsersList.class);
            intentNotification.putExtra("input1",parts[1]);
            resultpendingIntent = PendingIntent.getActivity(MyFirebaseMessaging.this, 1, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        } else{
            Intent intentNotification = new Intent(MyFirebaseMessaging.this, SplashMain.class);
            resultpendingIntent = PendingIntent.getActivity(MyFirebaseMessaging.this, 1, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // "sound" names a raw resource, and resource names carry no extension. For example,
        // "alarm.mp3" becomes ".../raw/alarm". Without one the default "notify" sound is used.
        Uri notification = Uri.parse("android.resource://" + getPackageName() + "/raw/" + (sound == null ? "notify" : sound.replace(".mp3","")) );
        // These three alerts go to their own pre-created channels, whatever channel the sender
        // named. The first matching phrase wins. A message without a channel goes to notify3_.
        if (message != null && message.contains("perimeter lock-down has been issued")){
            channel = "prelockdown3_"+AppProfileInfo.orgID;
        }
        else if (message != null && message.contains("lock in has been issued")){
            channel = "lockin3_"+AppProfileInfo.orgID;
        }
        else if (message != null && message.contains("Lockdown lockdown")){
            channel = "lockdown3_"+AppProfileInfo.orgID;
        }
        else if (channel == null){
            channel = "notify3_"+AppProfileInfo.orgID;
        }
        // Below Android O the channel id is ignored and the builder's own priority, sound and
        // lights apply. From O on the channel's settings govern instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessaging.this, channel);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setLights(Color.BLUE, 10, 10);
        builder.setColor(Color.GREEN);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSound(notification);
        builder.setAutoCancel(true);
        builder.setContentIntent(resultpendingIntent);


        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the int cast stays
        // positive. 5,000,999 ms gives id 5000. Two messages in the same second share an id, so
        // the second replaces the first.
        int uniqueID = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MyFirebaseMessaging.this);
        // If the id already exists, for example from NotificationChannel, the system keeps its
        // existing sound and importance. The new settings only take full effect on a channel first
        // created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Channel Description";
            CHANNEL_ID = channel;
            android.app.NotificationChannel channel1 = new android.app.NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel1.setDescription(description);
            channel1.enableLights(true);
            channel1.setLightColor(Color.RED);
            channel1.setSound(notification, audioAttributes );
            channel1.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel1);
            }
        }
        notificationManager.notify(uniqueID, builder.build());
    }
}
