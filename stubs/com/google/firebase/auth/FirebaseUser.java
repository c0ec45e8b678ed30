package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase's FirebaseUser, written for this project: an account of the in-memory
 * sign-in stand-in (see FirebaseAuth), for running the app under Robolectric.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;
    private String displayName;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Null until updateProfile sets one. */
    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized void updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
    }

    /** No mail leaves this machine: the request just succeeds. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
