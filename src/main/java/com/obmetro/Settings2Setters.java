package com.obmetro;

/**
 * One settings entry: its id, drawable, title and the activity class a tap opens. Callers pass
 * "-" for both text fields.
 */
public class Settings2Setters {
    private String id, title, details, status;
    private int img;
    private Class c;

    public Settings2Setters(String id, int img, String title, String details, String status, Class c) {
        this.id = id;
        this.img = img;
        this.title = title;
        this.details = details;
        this.status = status;
        this.c = c;
    }

    public String getId() {
        return id;
    }

    public int getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public Class getC() {
        return c;
    }
}
