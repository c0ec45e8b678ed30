/*
 * Holds one assess report as ten string fields. They are filled through the all-arguments
 * constructor or the setters and read back through the getters. The adapter checks personGrade,
 * image and Comments against sentinel values when it binds a row, so those three must not be null
 * by then.
 */
package com.obmetro;

public class MainActivityAssessReportSetters {
    /**
     * The fields are package-private, so any code in com.obmetro can also read or set them
     * directly without going through the setters.
     */
    String
    id,
            name,
            personName,
            personGrade,
            Details,
            Comments,
            time,image,email,date;


    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public void setPersonGrade(String personGrade) {
        this.personGrade = personGrade;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getComments() {
        return Comments;
    }

    public String getDetails() {
        return Details;
    }

    public String getEmail() {
        return email;
    }

    public String getPersonGrade() {
        return personGrade;
    }

    public String getId() {
        return id;
    }

    public String getPersonName() {
        return personName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The argument order is id, name, personName, personGrade, details, comments, time, image,
     * email, date. All ten are Strings, so swapped arguments still compile and land in the wrong
     * fields.
     */
    public MainActivityAssessReportSetters(String id, String name, String personName, String personGrade, String details, String comments, String time, String image, String email, String date) {
        this.id = id;
        this.name = name;
        this.personName = personName;
        this.personGrade = personGrade;
        Details = details;
        Comments = comments;
        this.time = time;
        this.image = image;
        this.email = email;
        this.date = date;
    }
}
