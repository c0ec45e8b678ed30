package com.obmetro;

/**
 * One sent alert: the app types it went to, its text and its database key.
 */
public class SendAlerts2Setter {
    private String apps, message, title, time, key;

    public SendAlerts2Setter(String apps, String message, String title, String time, String key) {
        this.apps = apps;
        this.message = message;
        this.title = title;
        this.time = time;
        this.key = key;
    }

    public String getApps() {
        return apps;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }
}
