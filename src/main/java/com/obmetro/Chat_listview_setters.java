/*
 * Holds one chat or contact entry as thirteen string fields with getters. Each constructor fills a
 * different subset of the fields, and any field it does not take stays null. getName, getLocation
 * and getDesignation return name1, a maps query built from lat and lon, and room_number.
 */
package com.obmetro;

public class Chat_listview_setters {

    private String name1,email,time,key,msg,image,lat,lon,room_number,mobile,school,type,id;


    /**
     * Sets no field, so every getter returns null for an object built this way.
     */
    public Chat_listview_setters(String email, String name1, String time) {

    }

    public Chat_listview_setters(String email, String name1, String time, String key) {
        this.name1 = name1;
        this.email = email;
        this.time = time;
        this.key = key;
    }

    public Chat_listview_setters(String msg, String name1, String time, String key, String email) {
        this.name1 = name1;
        this.email = email;
        this.time = time;
        this.key = key;
        this.msg = msg;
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

    public String getMsg() {
        return msg;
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

    /**
     * Location entry: sets lat and lon along with the name, email, time and key.
     */
    public Chat_listview_setters(String email, String lat, String lon, String name1, String time, String key) {
        this.name1 = name1;
        this.email = email;
        this.lat = lat;
        this.lon = lon;
        this.time = time;
        this.key = key;
    }


    public Chat_listview_setters(String type, String email, String  id,String image,String lat, String lon, String room_number, String name1, String time, String key, String mobile, String school) {
        this.type = type;
        this.name1 = name1;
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


    }

    public String getName() { return name1; }
    /**
     * Joins lat and lon with a comma after the query prefix, so lat "1.5" and lon "2" end in
     * "q=1.5,2". An unset coordinate appears as the text "null".
     */
    public String getLocation() { return "https://www.google.com/maps/?q="+lat+","+lon; }
    public String getDesignation() { return room_number; }

}
