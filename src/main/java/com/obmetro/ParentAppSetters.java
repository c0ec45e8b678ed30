/*
 * Holds one parents'-app notification's title, message, time and database key, set once in the
 * constructor and read back through getters; the class has no setters.
 */
package com.obmetro;

/**
 * One stored notification shown in the parents' app.
 */
public class ParentAppSetters {
    private String title, message, time, key;

    public ParentAppSetters(String title, String message, String time, String key) {
        this.title = title;
        this.message = message;
        this.time = time;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }
}
