/*
 * Keeps app-wide static state and the FCM base address. getFCMService gets a client from FCMClient
 * for that base on each call and creates an IFCMService from it.
 */
package com.obmetro;

import android.os.PowerManager;

public class Common {


    public static String myGender="";
    public static String inverseGender="";
    public static String myImageUri="";
    public static String alreadyExistedProfileImageLink="";
    /**
     * A boxed Boolean with no initial value, so it is null until set, and unboxing it before then
     * throws.
     */
    public static Boolean isGalleryItem;
    public static String checkPartner="";
    public static boolean primumstatus = false;

    public static final String token_tb1 = "Users";
    public static  final String fcmURL = "https://fcm.googleapis.com/";
    public static IFCMService getFCMService()
    {
        return FCMClient.getClient(fcmURL).create(IFCMService.class);
    }


    public static PowerManager.WakeLock wakeLock;

}
