package com.obmetro;

/**
 * Row model for the user-type list. UsersList fills title and searchResult with the same node key,
 * and count with the number of users under that node.
 */
public class UserTypeStters {
    String title;
    String searchResult;
    int count;

    public UserTypeStters(String title, String searchResult, int count) {
        this.title = title;
        this.searchResult = searchResult;
        this.count = count;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
