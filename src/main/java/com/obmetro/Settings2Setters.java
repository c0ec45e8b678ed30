package com.obmetro;

/**
 * One settings entry: an AppTypeSetters row plus the activity class a tap opens. Callers pass
 * "-" for both text fields.
 */
public class Settings2Setters extends AppTypeSetters {
    private Class activityClass;

    public Settings2Setters(String id, int img, String title, String details, String status, Class activityClass) {
        super(id, img, title, details, status);
        this.activityClass = activityClass;
    }

    public Class getActivityClass() {
        return activityClass;
    }
}
