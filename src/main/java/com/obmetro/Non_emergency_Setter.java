package com.obmetro;

/**
 * One checkable report type in OtherReports: its id, drawable and title.
 */
public class Non_emergency_Setter {
    private String id, title;
    private int image;

    public Non_emergency_Setter(String id, int image, String title) {
        this.id = id;
        this.image = image;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
