/*
 * Holds one contact for the chat list. Name, email, id, type, key and status are fixed when the
 * object is built, and the selection flag is the only thing that can change afterwards.
 */
package com.obmetro;

/**
 * One ChatList contact. selectStatus marks the conversation that is open.
 */
public class Chat_Main_Setters {
    /**
     * These six strings have getters but no setters, so a contact's details stay as built.
     */
    private String name, email, id, type, key, status;
    private boolean selectStatus;

    public Chat_Main_Setters(String name, String email, String id, String type, String key, String status, boolean selectStatus) {
        this.name = name;
        this.email = email;
        this.id = id;
        this.type = type;
        this.key = key;
        this.status = status;
        this.selectStatus = selectStatus;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public boolean getSelectStatus() {
        return selectStatus;
    }

    /**
     * This is the only setter, so the selection can move between contacts without rebuilding any
     * of them.
     */
    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }
}
