package com.obmetro;

/**
 * A user's key under Users and the device token pushes go to.
 */
public class AdminsTokens {
    private String key, token;

    public AdminsTokens(String key, String token) {
        this.key = key;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
