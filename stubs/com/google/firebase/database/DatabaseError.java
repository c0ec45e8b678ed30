package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError, written for this project: only the type that the
 * listeners' onCancelled takes. The in-memory database refuses no read, so none is ever made.
 */
public class DatabaseError {
    private DatabaseError() {
    }
}
