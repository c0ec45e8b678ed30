package com.obmetro;

/**
 * Reply to an FCM send, filled by Gson. Callers only check that a reply came.
 */
public class FCMResponse {
    public long multicast_id;
    public int success, failure, canonical_ids;
}
