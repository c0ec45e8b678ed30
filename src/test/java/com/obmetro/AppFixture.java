package com.obmetro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** What the tests share: a clean start, a saved organisation and signed-in user, database reads. */
final class AppFixture {
    static final String ORG = "org1";

    private AppFixture() {
    }

    /**
     * Signs out and empties the database. The database lives for the whole test run, so the
     * listeners that earlier tests' screens left attached are dropped first.
     */
    static void reset() throws Exception {
        FirebaseAuth.getInstance().signOut();
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        ((List<?>) registrations.get(null)).clear();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    /** Saves the organisation and the profile as onboarding does, and signs the user in. */
    static void signIn(String type, String email) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        AppProfileInfo.orgName = "North High";
        AppProfileInfo.orgID = ORG;
        db.setupOrg();
        db.inserProfile(1, "Ann Lee", email, "true", "5550100", "2", "North High", type);
        db.getOrg();
        db.getProfileInfo();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "secret1");
        auth.signInWithEmailAndPassword(email, "secret1");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** The value at path: a String, Long, Double, Boolean, a Map for a subtree, or null. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }
}
