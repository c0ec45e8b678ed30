/*
 * Holds the fields of one report for ViewReportsAdapter, plus the isSelected flag that the
 * adapter's tap handler uses to mark a single chosen card. Values come in through the 17-argument
 * constructor or the setters. The name getters strip characters and store the stripped result back
 * into the field.
 */
package com.obmetro;

public class ViewReportsSetters{

        /**
         * All text values; the name is kept in name1 whichever constructor is used.
         */
        private String name1,school,key, image,lat,lon,type,message,room_number,time,email,id,mobile,seenTime;
        private String battery,speed,app;
        /**
         * Package-private and false by default, so new items show the unselected card background.
         */
        boolean isSelected = false;

    /**
     * Only name1 is set; every other field stays null.
     */
    public ViewReportsSetters(String name1){
        this.name1 = name1;
    }

    /**
     * The name argument is stored in name1.
     */
    public ViewReportsSetters(String type, String email, String id, String image, String lat,
                              String lon, String room_number, String name, String time, String key, String mobile, String school, String message, String seenTime, String speed, String battery, String app) {
            this.type = type;
            this.name1 = name;
            this.email = email;
            this.id = id;
            this.image = image;
            this.lat = lat;
            this.lon = lon;
            this.room_number = room_number;
            this.time = time;
            this.key = key;
            this.mobile = mobile;
            this.school = school;
            this.message = message;
            this.seenTime = seenTime;
            this.speed = speed;
            this.battery = battery;
            this.app = app;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setRoom_number(String room_number) {
        this.room_number = room_number;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSeenTime(String seenTime) {
        this.seenTime = seenTime;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getRoom_number() {
        return room_number;
    }

    public String getName1() {
        // Every "." and every "0" is removed and the result is written back, e.g. "A.B0" becomes
        // "AB"; repeated calls return the same value, and name1 must not be null.
        name1 = name1.replace(".","");
        name1 = name1.replace("0","");
        return name1;
    }

    public String getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSchool() {
        return school;
    }

    public String getMessage() {
        return message;
    }

    public String getSeenTime() {
        return seenTime;
    }

        /**
         * Same stripping and write-back as getName1; ViewReportsAdapter uses this one for the card
         * title.
         */
        public String getName() {
            name1 = name1.replace(".","");
            name1 = name1.replace("0","");
            return name1;
        }

        public String getApp() {
            return app;
        }

        public String getBattery() {
            return battery;
        }

        public String getSpeed() {
            return speed;
        }

        /**
         * Appends lat, a comma and lon to a maps query address; a null coordinate appears as the
         * text "null".
         */
        public String getLocation() {
            return "https://www.google.com/maps/?q="+lat+","+lon;
        }

        /**
         * Returns message, as getMessage does.
         */
        public String getDesignation() {
            return message;
        }


}
