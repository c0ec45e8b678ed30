/*
 * Keeps the app's local state in one SQLite database: the signed-in profile (Login_), one
 * organization record, emergency contacts, a manager number (Controller_Number), the latest alert
 * key, and one-row settings and colors tables. Most of these tables act as single-row stores at id
 * 1: writers delete that row or clear the table and then insert a fresh one, and readers select
 * id=1 and return one column. Profile and organization readers copy columns into static fields on
 * AppProfileInfo, and setupOrg writes those same static fields back, so whatever last set them is
 * what gets stored. Many readers count Login_ rows first and return a marker string such as
 * "logout" or "Not Found" when no profile is stored.
 */
package com.obmetro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {
    private static final String CONTACTS_COLUMN_FNAME = "";
    /**
     * Name of the database file on the device; changing it opens a separate, empty database rather
     * than renaming the existing one.
     */
    public static final String DATABASE_NAME = "TheTexasGuardians3.db";
    public static final String CONTACTS_COLUMN_PHONE="phone";
    public static final String CONTACTS_COLUMN_GENDER="gender";
    public static final String CONTACTS_COLUMN_address="address";
    public static final String CONTACTS_COLUMN_BDStatus="BDStatus";
    public static final String CONTACTS_COLUMN_DOB="DOB";
    public static final String CONTACTS_COLUMN_CLASS="class_";
    public static final String CONTACTS_COLUMN_NAME="name";
    public static final String CONTACTS_COLUMN_ID="id";

    private HashMap hp;
    public static final String CONTACTS_TABLE_NAME="EmergencyContacts";
    public static final String CONTACTS_PHONE="phoneNumber";
    private SQLiteDatabase mDb;

    public DBHelper(Context context) {
        // Schema version 1; onUpgrade runs only when this number is raised above the version
        // stored in an existing database file.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table is created with "if not exists" and settings is seeded with "insert or
        // ignore", so running this again from onUpgrade keeps existing data. The colors insert is
        // plain, so on a rerun it hits the existing id 1 primary key and throws
        // SQLiteConstraintException; this catch absorbs that, and because the insert is the last
        // statement nothing after it is skipped.
        try {

            // EmergencyContacts has no primary key, so several rows can share an id; only
            // insertEmergency2's parent path deletes id 1 before inserting.
            db.execSQL(
                    "create table if not exists EmergencyContacts " +
                            "(id integer, name text,phoneNumber text,email,type text)"
            );
            db.execSQL(
                    "create table if not exists alerts " +
                            "(id integer, key_ text)"
            );
            // insertEmergency deletes row 1 before each insert, and getAlertName,
            // getControllerPhone and getAlertPhone read only row 1.
            db.execSQL(
                    "create table if not exists Controller_Number " +
                            "(id integer primary key, name text,phoneNumber text ,email text, type text)"
            );
            // inserProfile clears this table before inserting, and every profile getter reads the
            // row with id 1.
            db.execSQL(
                    "create table if not exists Login_ " +
                            "(id integer primary key,name text,  email String, Password text, phoneNumber text,uniqID text, grade text, school text, type text)"
            );

            db.execSQL(
                    "create table if not exists Organization " +
                            "(id integer primary key,name text,  address String, zip text, precinct text,orgKey text, orgID text, lat text, lng text)"
            );
            db.execSQL(
                    "create table if not exists colors " +
                            "(id integer primary key, mainColor text, leftRightColor text, bottomColor text,TopColor text)"
            );
            // After seeding, row 1 has only its id set, so each settings column reads as null
            // until updateSettings writes it.
            db.execSQL(
                    "create table if not exists settings " +
                            "(id integer primary key,sensitiveMode, automode String, automodelimit text, maxSpeed text,  rejectcall text,autoreply text,autoreplymsg text)"
            );

            // Seeds the one settings row, which updateSettings and the settings getters touch by
            // id 1 only.
            db.execSQL("Insert or ignore into settings(id) Values(1)");
            // Default colors for row 1, the only row getColorSettings and updateColorSettings
            // touch.
            db.execSQL("Insert into colors(id,mainColor,leftRightColor,bottomColor,TopColor) Values(1,'#424242','#424242','#d6d7d7','#d6d7d7')");

        }
        catch (SQLiteConstraintException e)
        {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a table named contacts is dropped, and onCreate never creates one; the tables
        // onCreate defines are kept, and onCreate then adds any that are missing.
        db.execSQL("DROP TABLE IF EXISTS contacts");

        onCreate(db);

    }
    /**
     * columnName is concatenated into the SQL, so it must be an actual Login_ column. When Login_
     * is empty the method returns "logout". When rows exist but none has id 1, moveToFirst fails
     * and getString throws, so the profile must have been stored with id 1.
     */
    public String getname(String columnName)
    {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select "+columnName+" from Login_ where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex(columnName));
            res.close();
            return data;
        }
        else
        {
            return "logout";

        }

    }

    /**
     * Returns the auto-reply text from settings row 1; Cursor.getString gives null while
     * updateSettings has not written that column.
     */
    public String getAutoDriveModeMessage()
    {
        SQLiteDatabase db=this.getReadableDatabase();
            Cursor res = db.rawQuery("select autoreplymsg from settings where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("autoreplymsg"));
            res.moveToFirst();
            return data;


    }

    /**
     * columnName is concatenated into the SQL and must name a settings column, for example one
     * written earlier through updateSettings with the same name. The result is null if that column
     * was never set.
     */
    public String getValuesSettings(String columnName)
    {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res = db.rawQuery("select "+columnName+" from settings where id=1", null);
        res.moveToFirst();
        String data=res.getString(res.getColumnIndex(columnName));
        res.moveToFirst();
        return data;


    }  public String getColorSettings(String columnName)
    {
        // Reads one column from colors row 1; this returns the onCreate default until
        // updateColorSettings replaces it.
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res = db.rawQuery("select "+columnName+" from colors where id=1", null);
        res.moveToFirst();
        String data=res.getString(res.getColumnIndex(columnName));
        res.moveToFirst();
        return data;


    }

    /**
     * alerts has no primary key, so the delete comes first to keep a single key at id 1; a plain
     * insert on its own would add a second row.
     */
    public void insertMessage(String key)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from  alerts where id=1");
        ContentValues insertValues = new ContentValues();
        insertValues.put("id", 1);
        insertValues.put("key_",key);
        db.insert("alerts", null, insertValues);

    }
    /**
     * Returns "logout" when no profile is stored. When alerts has no row 1, getString on the empty
     * cursor throws and the catch also returns "logout".
     */
    public String getAlertKey()
    {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);

        if(icount>0)
        {
            try {
                Cursor res = db.rawQuery("select  key_ from alerts where id=1", null);
                res.moveToFirst();
                String data = res.getString(res.getColumnIndex("key_"));
                res.moveToFirst();
                return data;
            }
            catch (Exception ex)
            {
                return "logout";

            }
        }
        else
        {
            return "logout";

        }

    }

    /**
     * Removes the previous row 1 and inserts the new contact with the given id. Because the
     * readers look only at id 1, a contact stored with any other id is not seen by them. Any
     * exception is returned as its message rather than thrown.
     */
    public String insertEmergency(int id,String name, String phoneNumber, String type)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from  Controller_Number where id=1");
            ContentValues insertValues = new ContentValues();
            insertValues.put("id", id);
            insertValues.put("name",name);
            insertValues.put("phoneNumber",phoneNumber);
            insertValues.put("type",type);
            db.insert("Controller_Number", null,insertValues);
            return "Manager Contact added Successfully...!";
        }
        catch (Exception ex)
        {
            return  ex.getMessage();
        }

    }
    public String insertEmergency2(int id,String name, String phoneNumber, String type,String email)
    {
        // Example: id 4 with type "Parent" makes idn 1. Row 1 is then deleted and replaced, so
        // only one parent contact is kept. The types "Friend" and id 4 insert a new row without
        // deleting, so repeated calls with id 4 add duplicates.
        int idn = id;
        try
        {
            // parent contacts always take the row with id 1
            if(type.toLowerCase().contains("parent"))
            {
                idn=1;
            }

            SQLiteDatabase db = this.getWritableDatabase();
           if(idn==1)
           {
               // The quoted '1' still matches integer ids, because SQLite converts the text to a
               // number when comparing it against an integer-affinity column.
               db.execSQL("delete from EmergencyContacts where id='" + idn + "'");
           }
            ContentValues insertValues = new ContentValues();
            insertValues.put("id", idn);
            insertValues.put("name",name);
            insertValues.put("phoneNumber",phoneNumber);
            insertValues.put("type",type);
            insertValues.put("email",email);
            db.insert("EmergencyContacts", null,insertValues);
            // The message depends on the caller's id, not on idn. For example, id 4 with type
            // "Parent" is stored at id 1 but still returns the "Emergency Contact" message.
            if(id!=1) {
                return "Emergency Contact added Successfully...!";
            }
            else
            {
                return "Notification Alert Contact added seccessfully...!";
            }
        }
        catch (Exception ex)
        {
            return  ex.getMessage();
        }

    }
    public int checkPhone(String PhoneNumber)
    {
        SQLiteDatabase db=this.getReadableDatabase();
        // The leading % makes this a suffix match: "1234" matches a stored "5551234". LIKE ignores
        // ASCII case, and a % or _ inside the argument acts as a wildcard. The result is the
        // number of matching rows.
        Cursor c=db.rawQuery("select * from Controller_Number where phoneNumber LIKE ?",new String[]{"%"+PhoneNumber});
        return c.getCount();
    }
    /**
     * The table is cleared first, because SQLite table names are case-insensitive and login_ is
     * the same table as Login_. The status argument is stored in the uniqID column. id should be
     * 1, since every profile getter reads id=1.
     */
    public  String inserProfile(int id,String name,String email,String status,String phoneNum,String grade,String school,String type)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from login_");
            ContentValues insertValues = new ContentValues();
            insertValues.put("id", id);
            insertValues.put("name",name);
            insertValues.put("email",email);
            insertValues.put("phoneNumber",phoneNum);
            insertValues.put("uniqID",status);
            insertValues.put("grade",grade);
            insertValues.put("school",school);
            insertValues.put("type",type);
            db.insert("Login_", null,insertValues);
            return "Welcome...!";
        }
        catch (Exception ex)
        {
            return  ex.getMessage();
        }

    }
    /**
     * After this, getProfileInfo, getname and getAlertKey return "logout", and the other profile
     * getters return "Not Found".
     */
    public  String Logout()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from login_");

        return "logout";
    }
    /**
     * Each row becomes one string of name, phone, email and type joined by newlines, and a null
     * field appears as "null". An empty table gives an empty list, because the cursor is already
     * past the last row after moveToFirst.
     */
    public   ArrayList<String> getAllCotacts()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from EmergencyContacts", null );
        res.moveToFirst();

        while(res.isAfterLast() == false)
        {
            String strName =res.getString(res.getColumnIndex("name"));
            String strPhone =res.getString(res.getColumnIndex("phoneNumber"));
            String strEmail =res.getString(res.getColumnIndex("email"));
            String strType =res.getString(res.getColumnIndex("type"));
            array_list.add(strName+"\n"+strPhone+"\n"+strEmail+"\n"+strType);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Same walk as getAllCotacts, but each entry has only name, phone and email.
     */
    public   ArrayList<String> getAllCotactsMedics()
    {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from EmergencyContacts", null );
        res.moveToFirst();
        while(res.isAfterLast() == false)
        {
            String strName =res.getString(res.getColumnIndex("name"));
            String strPhone =res.getString(res.getColumnIndex("phoneNumber"));
            String strEmail =res.getString(res.getColumnIndex("email"));

            array_list.add(strName+"\n"+strPhone+"\n"+strEmail);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
    public   ArrayList<String> getEmtyArray()
    {
        // Callers receive null, not an empty list, and must check for it before use.
        return null;
    }
    /**
     * Argument order is the value first and the column second. The where clause "id Like '1'"
     * selects the row seeded in onCreate. Any failure, such as an unknown column, is swallowed and
     * nothing is written.
     */
    public void updateSettings(String setting,String columnName)
    {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(columnName,setting);

            db.update("settings", contentValues, "id" +
                    " Like '1'", null);
        }
        catch (Exception ex)
        {

        }
    }      public void updateColorSettings(String setting,String columnName)
    {
        // Same pattern as updateSettings, applied to colors row 1; errors leave the stored color
        // unchanged without any signal.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(columnName,setting);

            db.update("colors", contentValues, "id" +
                    " Like '1'", null);
        }
        catch (Exception ex)
        {

        }
    }
    public String getName()
    {
        // Reads the contact at id 1, which insertEmergency2 reserves for the parent type. There is
        // no catch, so a missing row throws from getString.
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor res = db.rawQuery("select name from EmergencyContacts where id=1", null);
        res.moveToFirst();
        String data=res.getString(res.getColumnIndex("name"));
        res.moveToFirst();
        return data;
    }
    public String getAlertName()
    {
        // Reads the Controller_Number row that insertEmergency writes; it throws if that row is
        // absent.
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor res = db.rawQuery("select name from Controller_Number where id=1", null);
        res.moveToFirst();
        String data=res.getString(res.getColumnIndex("name"));
        res.moveToFirst();
        return data;
    }
    public String getPhone()
    {
        // Any failure here, including a missing row 1, returns the literal "911" instead.
        try {
            SQLiteDatabase db=this.getReadableDatabase();
            Cursor res = db.rawQuery("select phoneNumber from EmergencyContacts where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("phoneNumber"));
            res.moveToFirst();
            return data;
        }
        catch (Exception ex)
        {
            return "911";
        }
    }

    public String getControllerPhone()
    {
        // Same query as getAlertPhone; only the fallback differs, "No Data Found" here and ""
        // there.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select phoneNumber from Controller_Number where id=1", null);
            res.moveToFirst();
            String data = res.getString(res.getColumnIndex("phoneNumber"));
            res.moveToFirst();
            return data;
        }
        catch (Exception ex)
        {
            return "No Data Found";
        }
    }

    public String getAlertPhone()
    {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select phoneNumber from Controller_Number where id=1", null);
            res.moveToFirst();
            String data = res.getString(res.getColumnIndex("phoneNumber"));
            res.moveToFirst();
            return data;
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public String getEmergencyNumber()
    {
        // Looks up the EmergencyContacts row with id 5 specifically and returns "" when none
        // exists.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select phoneNumber from EmergencyContacts where id=5", null);
            res.moveToFirst();
            String data = res.getString(res.getColumnIndex("phoneNumber"));
            res.moveToFirst();
            return data;
        }
        catch (Exception ex)
        {
            return "";
        }
    } public String getPhone(String type)
    {
        try {
            // An exact, bound match on type. When several rows share the type, the first row the
            // cursor returns is used, and "" is returned when no row matches.
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select phoneNumber from EmergencyContacts where type=?", new String[]{String.valueOf(type)});
            res.moveToFirst();
            String data = res.getString(res.getColumnIndex("phoneNumber"));
            res.moveToFirst();
            return data;
        }
        catch (Exception ex)
        {
            return "";
        }
    }
    public String resetContacts()
    {
        try
        {
            // Deletes every EmergencyContacts row, including the parent at id 1, so getPhone()
            // then falls back to "911".
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL("delete  from  EmergencyContacts");
            return  "All Emergency Contacts Removed Successfully";
        }
        catch (Exception ex)
        {
         return "Sorry Cannot do right now";
        }

    }

    public String deleteContact(String phoneNumber)
    {
        try
        {
            // An exact match on the bound phone number; every row with that number is removed, and
            // "Removed" is returned even when no row matched.
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL("delete  from  EmergencyContacts where phoneNumber=?", new Object[]{String.valueOf(phoneNumber)});
            return  "Removed";
        }
        catch (Exception ex)
        {
            return "Sorry Cannot do right now.";
        }

    }



    public String getNameProfile()
    {
        // This profile getter and the five that follow share one pattern: count Login_, return
        // "Not Found" when it is empty, otherwise read one column of row id 1.
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select name from Login_ where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("name"));
            res.close();
            return data;
        }
        else
        {
            return "Not Found";

        }
    }
    public String getSchoolProfile()
    {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select school from Login_ where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("school"));
            res.close();
            return data;
        }
        else
        {
            return "Not Found";

        }
    }    public String getPhoneProfile()
    {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select phoneNumber from Login_ where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("phoneNumber"));
            res.close();
            return data;
        }
        else
        {
            return "Not Found";

        }
    }
    public String getGradeProfile()
    {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select grade from Login_ where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("grade"));
            res.close();
            return data;
        }
        else
        {
            return "Not Found";

        }
    }
    public String getEmailProfile()
    {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select email from Login_ where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("email"));
            res.close();
            return data;
        }
        else
        {
            return "Not Found";

        }
    }
    public  String getuniqID()
    {
        // Returns the status value that inserProfile stored in the uniqID column.
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select uniqID from Login_ where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("uniqID"));
            res.close();
            return data;
        }
        else
        {
            return "Not Found";

        }
    }
    public String getParentEmail()
    {
        // Unlike the profile getters, this counts only id 1 in EmergencyContacts. A missing parent
        // contact therefore gives "Not Found" instead of throwing.
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from EmergencyContacts where id=1", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);

        if(icount>0)
        {
            Cursor res = db.rawQuery("select email from EmergencyContacts where id=1", null);
            res.moveToFirst();
            String data=res.getString(res.getColumnIndex("email"));
            res.moveToFirst();
            return data;
        }
        else
        {
            return "Not Found";

        }
    }
    public  String setupOrg()
    {
        try
        {
            // The table is cleared and one row is inserted at id 1 from the AppProfileInfo org
            // fields, so those fields must be filled before this call.
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from Organization");
            ContentValues insertValues = new ContentValues();
            insertValues.put("id",1);
            insertValues.put("name",AppProfileInfo.orgName);
            insertValues.put("address",AppProfileInfo.orgAddress);
            insertValues.put("zip",AppProfileInfo.orgZip);
            insertValues.put("precinct",AppProfileInfo.orgPrecinct);
            insertValues.put("orgKey",AppProfileInfo.orgKey);
            insertValues.put("orgID",AppProfileInfo.orgID);
            insertValues.put("lat",AppProfileInfo.orgLat);
            insertValues.put("lng",AppProfileInfo.orgLng);
            db.insert("Organization", null,insertValues);
            return "inserted...!";
        }
        catch (Exception ex)
        {
            return ex.getMessage();
        }
    }

    public  String getOrg()
    {
        // Copies organization row 1 back into AppProfileInfo and returns "done", or "logout" when
        // the table is empty. lat and lng go through Double.parseDouble, so a null or non-numeric
        // stored value throws.
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Organization ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);

        if(icount>0)
        {
            Cursor res = db.rawQuery("select * from Organization where id=1", null);
            res.moveToFirst();

            AppProfileInfo.orgName=res.getString(res.getColumnIndex("name"));
            AppProfileInfo.orgAddress=res.getString(res.getColumnIndex("address"));
            AppProfileInfo.orgZip=res.getString(res.getColumnIndex("zip"));
            AppProfileInfo.orgPrecinct=res.getString(res.getColumnIndex("precinct"));
            AppProfileInfo.orgKey=res.getString(res.getColumnIndex("orgKey"));
            AppProfileInfo.orgID=res.getString(res.getColumnIndex("orgID"));
            AppProfileInfo.orgLat=(Double.parseDouble(res.getString(res.getColumnIndex("lat"))));
            AppProfileInfo.orgLng=(Double.parseDouble(res.getString(res.getColumnIndex("lng"))));

            // a bare precinct number gets a "Precinct " prefix
            if(AppProfileInfo.orgPrecinct.length()<=2)
            {
                // Stored "7" becomes "Precinct 7", and "12" becomes "Precinct 12". A
                // three-character or longer value such as "North" is kept as is. A null precinct
                // throws at the length check.
                AppProfileInfo.orgPrecinct="Precinct " +res.getString(res.getColumnIndex("precinct"));
            }
            res.moveToFirst();
            return "done";
        }
        else
        {
            return "logout";

        }
    }
    public  String getProfileInfo()
    {
        // Copies profile row 1 into AppProfileInfo and returns "done", or "logout" when Login_ is
        // empty.
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res1 = db.rawQuery( "select count(*) from Login_ ", null );
        res1.moveToFirst();
        int icount=res1.getInt(0);
        res1.close();

        if(icount>0)
        {
            Cursor res = db.rawQuery("select * from Login_ where id=1", null);
            res.moveToFirst();

            AppProfileInfo.name=res.getString(res.getColumnIndex("name"));
            AppProfileInfo.email=res.getString(res.getColumnIndex("email"));
            AppProfileInfo.phoneNumber=res.getString(res.getColumnIndex("phoneNumber"));
            AppProfileInfo.uniqeID=res.getString(res.getColumnIndex("uniqID"));
            AppProfileInfo.type=res.getString(res.getColumnIndex("type"));
            // The same type value fills both type and appType.
            AppProfileInfo.appType=res.getString(res.getColumnIndex("type"));


            AppProfileInfo.emailDOT=AppProfileInfo.email.replace(".", "_DOT_");
            res.close();
            return "done";
        }
        else
        {
            return "logout";

        }
    }

    public void removeProfile()
    {
        // Deleting the profile and organization rows at id 1 makes getProfileInfo and getOrg
        // return "logout" afterwards.
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete  from Login_ where id=1");
        db.execSQL("delete  from Organization where id=1");
        db.execSQL("delete  from login_ where id=1");


    }

}
