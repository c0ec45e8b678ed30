/*
 * Holds one injury report's name, age, school and time as strings, set once in the constructor.
 * The constructor's key parameter is stored as id and returned by getId.
 */
package com.obmetro;

/**
 * One injury report. The report's database key serves as its id.
 */
public class Report_setter {
    private String name, age, school, time, id;

    public Report_setter(String name, String age, String school, String time, String key) {
        this.name = name;
        this.age = age;
        this.school = school;
        this.time = time;
        this.id = key;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getSchool() {
        return school;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }
}
