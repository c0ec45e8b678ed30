package com.obmetro;

/**
 * One day of injury reports: its date, weekday name and report count.
 */
public class Date_Report_setter {
    private String date, day, count;

    public Date_Report_setter(String date, String day, String count) {
        this.date = date;
        this.day = day;
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getCount() {
        return count;
    }
}
