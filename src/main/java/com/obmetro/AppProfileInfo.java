/*
 * Process-wide profile state, reachable from any screen: the signed-in user's details, their
 * organisation, a selected peer, a location and several settings flags. Every field is public
 * static, so direct field access and the getter/setter pairs are interchangeable, and nothing
 * synchronises them. No instance is ever needed. Values last for the life of the process and
 * return to their initial values when it restarts. getFCMService builds a service client from a
 * fixed base URL.
 */
package com.obmetro;

public class AppProfileInfo {
    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void setPhoneNumber(String phoneNumber) {
        AppProfileInfo.phoneNumber = phoneNumber;
    }

    public static double getLat() {
        return lat;
    }

    public static void setLat(double lat) {
        AppProfileInfo.lat = lat;
    }

    public static double getLon() {
        return lon;
    }

    public static void setLon(double lon) {
        AppProfileInfo.lon = lon;
    }

    /**
     * Default 0.0 until setLat/setLon run, so an unset location cannot be told apart from a real
     * 0.0 coordinate.
     */
    public static double lat = 0.0;
    public static double lon = 0.0;

    public static String getTempTestSettings() {
        return tempTestSettings;
    }

    public static void setTempTestSettings(String tempTestSettings) {
        AppProfileInfo.tempTestSettings = tempTestSettings;
    }

    public static String tempTestSettings = "";

    public static String getLockedQR() {
        return lockedQR;
    }

    public static void setLockedQR(String lockedQR) {
        AppProfileInfo.lockedQR = lockedQR;
    }

    /**
     * Declared final, so it has a getter but no setter.
     */
    public static final String token_tb1 = "Users";
    /**
     * Holds the placeholder "-" until setAppType is called.
     */
    public static String appType = "-";
    /**
     * AddReportCrimeCotacts compares this with "parent" to switch into invite mode; "emergency" or
     * any other value keeps plain emergency contacts.
     */
    public static String contactsSettings = "emergency";
    public static String lockedQR = "";

    public static String UID = "";
    public static String emailDOT = "";
    public static String name = "";
    /**
     * This is the only profile string here with a non-empty initial value; the others start as "".
     */
    public static String receiverEmail = "receiver@mail.example";
    public static String email = "";
    public static String phoneNumber = "";
    public static String uniqeID = "";
    public static String type = "";
    public static String orgName = "";
    public static String orgAddress = "";
    public static String orgKey = "";
    /**
     * AddReportCrimeCotacts uses this as the first segment of Firebase paths. While it is empty,
     * an invite path becomes "/Invites/<key>" at the database root.
     */
    public static String orgID = "";
    public static String orgType = "";
    public static String orgPrecinct = "";
    public static String orgZip = "";
    /**
     * The organisation coordinates also default to 0.0 until their setters run.
     */
    public static double orgLat = 0.0;
    public static double orgLng = 0.0;

    /**
     * Boxed Boolean: setProfile(null) stores null, and unboxing that value where a boolean is
     * expected throws NullPointerException.
     */
    public static Boolean profile = false;


    /**
     * Selected-item fields start empty and are only changed through their setters or by direct
     * assignment.
     */
    public static String selectedName = "";
    public static String selectedEmail = "";
    public static String selectedType = "";
    public static String selectedID = "";
    public static String myChatListKey = "";

    public static double lockedTemparature = 0.0;
    /**
     * Defaults to true and has no accessor pair, so callers read and write the field directly.
     */
    public static Boolean listenDevice = true;

    public static String getUniqeID() {
        return uniqeID;
    }

    public static void setUniqeID(String uniqeID) {
        AppProfileInfo.uniqeID = uniqeID;
    }

    public static String getType() {
        return type;
    }

    public static void setType(String type) {
        AppProfileInfo.type = type;
    }

    public static Boolean getProfile() {
        return profile;
    }

    public static void setProfile(Boolean profile) {
        AppProfileInfo.profile = profile;
    }

    public static String getSelectedName() {
        return selectedName;
    }

    public static void setSelectedName(String selectedName) {
        AppProfileInfo.selectedName = selectedName;
    }

    public static String getSelectedEmail() {
        return selectedEmail;
    }

    public static void setSelectedEmail(String selectedEmail) {
        AppProfileInfo.selectedEmail = selectedEmail;
    }

    public static String getSelectedType() {
        return selectedType;
    }

    public static void setSelectedType(String selectedType) {
        AppProfileInfo.selectedType = selectedType;
    }

    public static String getSelectedID() {
        return selectedID;
    }

    public static void setSelectedID(String selectedID) {
        AppProfileInfo.selectedID = selectedID;
    }

    public static String getMyChatListKey() {
        return myChatListKey;
    }

    public static void setMyChatListKey(String myChatListKey) {
        AppProfileInfo.myChatListKey = myChatListKey;
    }

    public static double getLockedTemparature() {
        return lockedTemparature;
    }

    public static void setLockedTemparature(double lockedTemparature) {
        AppProfileInfo.lockedTemparature = lockedTemparature;
    }

    public static String getToken_tb1() {
        return token_tb1;
    }

    public static final String fcmURL = "https://fcm.googleapis.com/";

    public static String getFcmURL() {
        return fcmURL;
    }


    /**
     * Each call asks FCMClient for a client for fcmURL and creates an IFCMService from it.
     */
    public static IFCMService getFCMService() {
        return FCMClient.getClient(fcmURL).create(IFCMService.class);
    }

    public static String getContactsSettings() {
        return contactsSettings;
    }

    public static void setContactsSettings(String contactsSettings) {
        AppProfileInfo.contactsSettings = contactsSettings;
    }

    public static String getAppType() {
        return appType;
    }

    public static void setAppType(String appType) {
        AppProfileInfo.appType = appType;
    }

    public static String getUID() {
        return UID;
    }

    public static void setUID(String UID) {
        AppProfileInfo.UID = UID;
    }

    public static String getEmailDOT() {
        return emailDOT;
    }

    public static void setEmailDOT(String emailDOT) {
        AppProfileInfo.emailDOT = emailDOT;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        AppProfileInfo.name = name;
    }

    public static String getReceiverEmail() {
        return receiverEmail;
    }

    public static void setReceiverEmail(String receiverEmail) {
        AppProfileInfo.receiverEmail = receiverEmail;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        AppProfileInfo.email = email;
    }

    public static String getOrgName() {
        return orgName;
    }

    public static void setOrgName(String orgName) {
        AppProfileInfo.orgName = orgName;
    }

    public static String getOrgAddress() {
        return orgAddress;
    }

    public static void setOrgAddress(String orgAddress) {
        AppProfileInfo.orgAddress = orgAddress;
    }

    public static String getOrgKey() {
        return orgKey;
    }

    public static void setOrgKey(String orgKey) {
        AppProfileInfo.orgKey = orgKey;
    }

    public static String getOrgID() {
        return orgID;
    }

    public static void setOrgID(String orgID) {
        AppProfileInfo.orgID = orgID;
    }

    public static String getOrgType() {
        return orgType;
    }

    public static void setOrgType(String orgType) {
        AppProfileInfo.orgType = orgType;
    }

    public static String getOrgPrecinct() {
        return orgPrecinct;
    }

    public static void setOrgPrecinct(String orgPrecinct) {
        AppProfileInfo.orgPrecinct = orgPrecinct;
    }

    public static String getOrgZip() {
        return orgZip;
    }

    public static void setOrgZip(String orgZip) {
        AppProfileInfo.orgZip = orgZip;
    }

    public static double getOrgLat() {
        return orgLat;
    }

    public static void setOrgLat(double orgLat) {
        AppProfileInfo.orgLat = orgLat;
    }

    public static double getOrgLng() {
        return orgLng;
    }

    public static void setOrgLng(double orgLng) {
        AppProfileInfo.orgLng = orgLng;
    }
}
