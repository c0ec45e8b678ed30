package com.obmetro;

/**
 * One app type offered on the Authenticate screen: its id, drawable and title. Callers pass "-"
 * for both text fields.
 */
public class AppTypeSetters {
    private String id, title, details, status;
    private int img;

    public AppTypeSetters(String id, int img, String title, String details, String status) {
        this.id = id;
        this.img = img;
        this.title = title;
        this.details = details;
        this.status = status;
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
}
