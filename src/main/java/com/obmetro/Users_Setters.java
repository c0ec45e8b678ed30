/*
 * Holds one user or report row as plain strings; a constructor fills it once and getters read it.
 * The shorter constructor, used by UsersList, sets key and id to the same value and copies type
 * into app. The longer one sets each field from its own argument, including message, seenTime,
 * speed and battery, which the shorter one leaves null.
 */
package com.obmetro;

public class Users_Setters
{
    private String id;
    private String type;
    private String name1,email,image,lat,lon,room_number,time,key,mobile,school,message,seenTime;
    private String status,speed,battery,app;

    /**
     * Argument order differs from the longer constructor: key first, then name, email and the
     * rest. UsersList passes the record's ID field as key.
     */
    public Users_Setters(String key, String name,String email,String time,String phone,String room_number,String type,String school,String status,String lat,String lon)
    {
        this.name1=name;
        this.email=email;
        this.time=time;
        this.mobile=phone;
        this.room_number=room_number;

        this.type=type;
        this.school=school;
        this.status=status;
        this.lat=lat;
        this.lon=lon;
        // app starts out equal to type, and Users_Adapter checks app for role text.
        this.app=type;
        this.key=key;
        this.id=key;

    }


    public String getStatus()
    {
        return status;
    }

    public String getType()
    {
        return type;
    }
    public String getEmail()
    {
        return email;
    }



    public String getId()
    {
        return id;
    }

    public String getImage()
    {
        return image;
    }

    public  String getLat(){return lat;}
    public  String getLon(){return lon;}


    public String getRoom_number(){return room_number;}

    public String getName1()
    {
        return name1;
    }

    public String getTime(){return time;}

    public String getKey(){return key;}
    public String getMobile(){return mobile;}
    public String getSchool(){return school;}
    public String getMessage(){return message;}
    public String getSeenTime(){return seenTime;}

    public Users_Setters(String type, String email, String id, String image, String lat,String lon,String room_number,String name1,String time,String key,String mobile,String school,String msg,String seenTime,String speed,String battery,String app) {
        this.type=type;
        this.name1=name1;
        this.email=email;
        this.id=id;
        this.image=image;
        this.lat=lat;
        this.lon=lon;
        this.room_number=room_number;
        this.time=time;
        this.key=key;
        this.mobile=mobile;
        this.school=school;
        this.message=msg;
        this.seenTime=seenTime;
        this.speed=speed;
        this.battery=battery;
        this.app=app;
    }

    /**
     * getName and getName1 both return name1.
     */
    public String getName(){return name1;}

    public String getApp(){return app;}

    public String getBattery(){return battery;}
    public String getSpeed(){return speed;}

    /**
     * Builds a map search address ending in "?q=lat,lon"; lat "1.5" and lon "2.5" give
     * "?q=1.5,2.5". A null coordinate appears as "null".
     */
    public String getLocation(){
        return "https://www.google.com/maps/?q="+lat+","+lon;
    }

    /**
     * Designation is the room_number field, which UsersList fills from Grade.
     */
    public String getDesignation()
    {
        return room_number;
    }
}
