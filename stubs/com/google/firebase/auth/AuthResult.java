package com.google.firebase.auth;

/**
 * Stand-in for Firebase's AuthResult, written for this project (see FirebaseAuth): the result
 * of a successful sign-in or account creation. Callers read the user through getCurrentUser().
 */
public class AuthResult {
    AuthResult() {
    }
}
