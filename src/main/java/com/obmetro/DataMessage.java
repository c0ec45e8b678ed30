package com.obmetro;

import java.util.Map;

/**
 * Body of an FCM send: Gson writes it as {"to": token, "data": {...}}.
 */
public class DataMessage {
    private String to;
    private Map<String, String> data;

    public DataMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
