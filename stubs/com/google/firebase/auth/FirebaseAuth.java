package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseAuth (a sign-in service), written for this project: accounts
 * kept in memory for the life of the process, for running the app under Robolectric. Calls
 * return Tasks that are already complete; a refused call fails with a message that says why.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    /** Only the type that some screens keep a field of; nothing attaches one. */
    public interface AuthStateListener {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Creates the account and signs it in; fails when a field is empty or the email is taken. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (isEmpty(email) || isEmpty(password)) return Tasks.forException(new Exception("The email and the password must not be empty."));
        if (users.containsKey(email)) return Tasks.forException(new Exception("The email address " + email + " is already used by another account."));
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email));
        passwords.put(email, password);
        currentUser = users.get(email);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (isEmpty(email) || isEmpty(password)) return Tasks.forException(new Exception("The email and the password must not be empty."));
        if (!users.containsKey(email)) return Tasks.forException(new Exception("There is no account with the email " + email + "."));
        if (!passwords.get(email).equals(password)) return Tasks.forException(new Exception("The password is wrong."));
        currentUser = users.get(email);
        return Tasks.forResult(new AuthResult());
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
