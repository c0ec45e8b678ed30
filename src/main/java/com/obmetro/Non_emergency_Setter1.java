package com.obmetro;

/**
 * One report card in OtherReports: its title, drawable and the default message text.
 */
public class Non_emergency_Setter1 {
    private String title, text;
    private int image;

    public Non_emergency_Setter1(String title, int image, String text) {
        this.title = title;
        this.image = image;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
