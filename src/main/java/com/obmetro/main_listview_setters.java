/*
 * Holds one report for main_listview_adapter: every field is private and set only by the
 * constructor, so values cannot change after construction. Callers read them through getters, and
 * getName returns the name unchanged.
 */
package com.obmetro;

public class main_listview_setters {

    private String type, name1,school,key, image,lat,lon,room_number,time,email,id,mobile,message,seenTime;
    private String battery,speed,app;

    public String getType() {
        return type;
    }

    public String getName1() {
        return name1;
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
     * Parameters map by meaning, not name: location is stored as school and designation as
     * message, so getSchool and getMessage return them.
     */
    public main_listview_setters(String type, String email, String id, String image, String lat,
                                 String lon, String room_number, String name, String time, String key,
                                 String mobile, String location, String designation, String seenTime,
                                 String speed, String battery, String app) {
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
        this.school = location;
        this.message = designation;
        this.seenTime = seenTime;
        this.speed = speed;
        this.battery = battery;
        this.app = app;
    }

    /**
     * Returns the same value as getName1, with no characters removed.
     */
    public String getName() {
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
     * Appends lat, a comma and lon to a maps query address; null coordinates appear as "null".
     */
    public String getLocation() {
        return "https://www.google.com/maps/?q="+lat+","+lon;
    }

    /**
     * Returns the designation argument, which is kept in message.
     */
    public String getDesignation() {
        return message;
    }


}
