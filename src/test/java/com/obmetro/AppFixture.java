package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: a clean start, a saved organisation and signed-in user, database reads,
 * and how a test reads and taps the screens.
 */
final class AppFixture {
    static final String ORG = "org1";

    private AppFixture() {
    }

    /**
     * Signs out, empties the database and turns test mode and the widget's report request off.
     * The database lives for the whole test run, so the listeners that earlier tests' screens left
     * attached are dropped first.
     */
    static void reset() throws Exception {
        FirebaseAuth.getInstance().signOut();
        MainActivity.flagTestMode = false;
        ReportSetter.setFlagSendReport(false);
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

    /** The short class name of the screen an intent opens, as "MainActivity". */
    static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }

    /** The text of the view of this id. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays the list out and returns its rows, as the user sees them. */
    static List<View> rows(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The rows' texts in the view of this id. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(text(row, id));
        return texts;
    }

    /** Taps the first shown view of the type that reads text: the tap goes to it or to the row it lies in. */
    static void click(View root, Class<? extends TextView> type, String text) {
        View view = find(root, type, text);
        assertNotNull("no " + type.getSimpleName() + " reads " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View find(View view, Class<? extends TextView> type, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The tokens the screens tried to push to, in order: each send logs its token (SendAlerts2's " Channel: " lines come before a send). */
    static List<String> pushedTokens() {
        List<String> tokens = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("token")) {
            if (!item.msg.contains(" Channel: ")) tokens.add(item.msg);
        }
        return tokens;
    }

    /** Presses first and checks the report type it sets, then second likewise, or that it is hidden when it has no type. */
    static void assertReportTypes(String type, View first, String firstType, View second, String secondType) {
        first.performClick();
        assertEquals(type, firstType, ReportSetter.getType());
        if (secondType == null) {
            assertEquals(View.GONE, second.getVisibility());
        } else {
            second.performClick();
            assertEquals(type, secondType, ReportSetter.getType());
        }
    }
}
