/*
 * Holds the state of the report being sent, its recipients and its flags in static fields shared
 * by the whole process, with static getters and setters for most of them. Nothing is per-instance,
 * so the seven-argument constructor works as a bulk setter for the current alert, and each new
 * instance replaces what earlier callers stored. Values persist until they are set again, so
 * callers starting a new report must overwrite every field they rely on.
 */
package com.obmetro;

public class ReportSetter {



    /**
     * type, phonNemuber and Sms start empty; the rest start null. getSms and setSms use the
     * lowercase sms field, while Sms is touched by no method in this class.
     */
    public static  String alertMessage,message,type="",video, audio,sms, floor,image, emergency_contacts, phonNemuber="",Sms="",  Uid,UidCompanyAdmin,UidMainAdmin,UidSecurtiy,UidPolice;
    /**
     * Boxed and left null until setFlagTestMode is called, so unboxing it before then throws
     * NullPointerException.
     */
    public static Boolean flagTestMode;
    /**
     * Both keys start empty rather than null.
     */
    public static String mainKey="",liveKey="";
    /**
     * These two start false, unlike flagTestMode.
     */
    public static Boolean updateLiveLocation=false, flagSendReport=false;

    /**
     * Replaces only alertMessage, message, type, image, audio, video and floor. All other static
     * fields keep their current values.
     */
    public ReportSetter(String alertMessage, String message, String type, String image, String audio, String video, String floor){
        ReportSetter.alertMessage = alertMessage;
        ReportSetter.type = type;
        ReportSetter.image= image;
        ReportSetter.video= video;
        ReportSetter.audio= audio;
        ReportSetter.floor= floor;
        ReportSetter.message= message;
    }

    /**
     * Returns null until a mode has been set.
     */
    public static Boolean getFlagTestMode() {
        return flagTestMode;
    }

    public static String getUid() {
        return Uid;
    }

    public static String getUidCompanyAdmin() {
        return UidCompanyAdmin;
    }

    public static String getUidMainAdmin() {
        return UidMainAdmin;
    }

    public static String getUidSecurtiy() {
        return UidSecurtiy;
    }

    public static String getUidPolice() {
        return UidPolice;
    }

    public static String getAlertMessage() {
        return alertMessage;
    }

    public static String getType() {
        return type;
    }

    public static String getAudio() {
        return audio;
    }

    public static String getFloor() {
        return floor;
    }

    public static String getImage() {
        return image;
    }

    public static String getMessage() {
        return message;
    }

    public static String getVideo() {
        return video;
    }

    /**
     * Reads the lowercase sms field, not Sms.
     */
    public static String getSms() {
        return sms;
    }


    public static String getEmergency_contacts() {
        return emergency_contacts;
    }



    //Send Report Details
    public static void setUid(String uid) {

        ReportSetter.Uid = uid;
    }

    public static void setUidPolice(String uidPolice) {
        UidPolice = uidPolice;
    }

    public static void setUidCompanyAdmin(String uidCompanyAdmin) {
        UidCompanyAdmin = uidCompanyAdmin;
    }

    public static void setUidMainAdmin(String uidMainAdmin) {
        UidMainAdmin = uidMainAdmin;
    }

    public static void setUidSecurtiy(String uidSecurtiy) {
        UidSecurtiy = uidSecurtiy;
    }

    public static void setImage(String image) {
        ReportSetter.image = image;
    }

    public static void setMessage(String message) {
        ReportSetter.message = message;
    }

    public static void setAlertMessage(String alertMessage) {
        ReportSetter.alertMessage = alertMessage;
    }

    public static void setVideo(String video) {
        ReportSetter.video = video;
    }

    public static void setAudio(String audio) {
        ReportSetter.audio = audio;
    }

    public static void setFloor(String floor) {
        ReportSetter.floor = floor;
    }

    public static void setType(String type) {
        ReportSetter.type = type;
    }

    /**
     * Takes a boxed value, so null can be stored and read back.
     */
    public static void setFlagTestMode(Boolean flagTestMode1) {
        flagTestMode = flagTestMode1;
    }

    public static void setSms(String sms) {
        ReportSetter.sms = sms;
    }

    public static void setEmergency_contacts(String emergency_contacts) {
        ReportSetter.emergency_contacts = emergency_contacts;
    }

    public static String getMainKey() {
        return mainKey;
    }

    public static void setMainKey(String mainKey) {
        ReportSetter.mainKey = mainKey;
    }

    public static String getLiveKey() {
        return liveKey;
    }

    public static void setLiveKey(String liveKey) {
        ReportSetter.liveKey = liveKey;
    }

    public static Boolean getFlagSendReport() {
        return flagSendReport;
    }

    public static void setFlagSendReport(Boolean flagSendReport) {
        ReportSetter.flagSendReport = flagSendReport;
    }

    public static Boolean getUpdateLiveLocation() {
        return updateLiveLocation;
    }

    public static void setUpdateLiveLocation(Boolean updateLiveLocation) {
        ReportSetter.updateLiveLocation = updateLiveLocation;
    }


    //when there is sms sending involved ....The following getters and setter should be handled.
    public ReportSetter() {

    }

    /**
     * Starts as an empty string, not null, until a number is set.
     */
    public static String getPhonNemuber() {
        return phonNemuber;
    }

    public static void setPhonNemuber(String phonNemuber) {
        ReportSetter.phonNemuber = phonNemuber;
    }
}
