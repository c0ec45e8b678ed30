package com.obmetro;

/**
 * Row model for the user-type list. UsersList fills title and searchResult with the same node key,
 * and reports with that node's child count.
 */
public class UserTypeStters {
    String title;
    String searchResult;
    int reports;

    public UserTypeStters(String title, String searchResult, int reports) {
        this.title = title;
        this.searchResult = searchResult;
        this.reports = reports;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(String searchResult) {
        this.searchResult = searchResult;
    }

    public int getReports() {
        return reports;
    }

    public void setReports(int reports) {
        this.reports = reports;
    }
}
