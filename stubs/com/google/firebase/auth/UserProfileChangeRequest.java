package com.google.firebase.auth;

/**
 * Stand-in for Firebase's UserProfileChangeRequest, written for this project (see FirebaseAuth):
 * the display name that FirebaseUser.updateProfile gives the account.
 */
public class UserProfileChangeRequest {
    final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
