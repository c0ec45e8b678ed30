/*
 * Holds the strings for one notification or report row. Fields are filled only through the
 * constructors and read through getters; there are no setters. The four constructors fill
 * different subsets of the fields and leave the rest null. getLocation turns lat and lon into a
 * maps link.
 */
package com.obmetro;

public class Notifications_listview_setters {








    /**
     * The display name or title; getName() and getName1() both return it.
     */
    private String name1;
    private String email;
    private String lat;
    private String lon;
    private String time;
    private String key;

    private String room_number;
    private String id;
    private String image;
    private String type;
    private String mobile;
    private String school;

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

    public String getRoom_number() {return room_number;}






    /**
     * Leaves key null, so rows built this way carry no database key.
     */
    public Notifications_listview_setters(String email, String name1, String time) {
        this.name1 = name1;
        this.email = email;
        this.time = time;
    }

    /**
     * Notifications_History calls this as (message, title, time, key), so in that use email holds
     * the message text.
     */
    public Notifications_listview_setters(String email, String name1, String time, String key) {
        this.name1 = name1;
        this.email = email;
        this.time = time;
        this.key = key;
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
     * Adds coordinates to the keyed form; type, id, image, room_number, mobile and school stay
     * null.
     */
    public Notifications_listview_setters(String email, String lat, String lon , String name1, String time,String key) {
        this.name1 = name1;
        this.email = email;
        this.lat = lat;
        this.lon = lon;
        this.time = time;
        this.key = key;
    }



    public Notifications_listview_setters(String type,
                                          String email,
                                          String id,
                                          String image,
                                          String lat,
                                          String lon,
                                          String room_number,
                                          String name1,String time,String key,String mobile,String school) {
        this.type = type;
        this.name1 = name1;
        this.email = email;
        this.id = id;
        this.image = image;
        this.lat = lat;
        this.lon = lon;
        this.room_number = room_number;
        this.time =time;
        this.key = key;
        this.mobile = mobile;
        this.school = school;
    }

    public String getName() {
        return name1;
    }
    /**
     * lat and lon are concatenated unchecked: when a constructor without them was used, the link
     * reads q=null,null.
     */
    public String getLocation(){return "https://www.google.com/maps/?q="+lat+","+lon;}


    /**
     * Returns the same value as getRoom_number().
     */
    public String getDesignation(){
        return  room_number;
    }
}
