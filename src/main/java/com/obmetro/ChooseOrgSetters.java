/*
 * Holds one organisation entry with its name, address, id, key, type, precinct, zip and time, all
 * set once by the constructor.
 */
package com.obmetro;

/**
 * One building from the organisation list. ChooseOrg.searchItem reads the fields directly.
 */
public class ChooseOrgSetters {
    /**
     * The fields have package access rather than private, so any class in com.obmetro can read
     * them. time has no getter, so reading a field directly is the only way to get it.
     */
    String name, address, id, key, type, precinct, zip, time;

    public ChooseOrgSetters(String name, String address, String id, String key, String type, String precinct, String zip, String time) {
        this.name = name;
        this.address = address;
        this.id = id;
        this.key = key;
        this.type = type;
        this.precinct = precinct;
        this.zip = zip;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getPrecinct() {
        return precinct;
    }

    public String getZip() {
        return zip;
    }
}
