/*
 * Gates a signed-in user on the Status value stored under their user node, which is keyed by their
 * email. onCreate picks that node from the app type. Principal and Admin read a node under a
 * string-resource path, and every other type reads one under the organisation ID and the type. A
 * live listener then reacts to each Status change: it sends an allowed user to that type's home
 * screen and closes this one, or it shows a blocked or pending message. The listener and its node
 * are kept in fields so onDestroy can detach them.
 */
package com.obmetro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Restricted extends AppCompatActivity {
	TextView txtTitle , txtDetails;
	/**
	 * Listener returned by addValueEventListener; it is stored with currentUserDB so that
	 * onDestroy detaches this same instance.
	 */
	ValueEventListener valueEventListener;
	// Node the status listener is attached to, so it can be detached in onDestroy
	DatabaseReference currentUserDB;

	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restricted);
		
		
		txtTitle = findViewById(R.id.txtTitle);
		txtDetails = findViewById(R.id.txtDetails);

		

		if ((AppProfileInfo.getAppType().equals(getString(R.string.Principal)) || (AppProfileInfo.getAppType().equals(getString(R.string.Admin))))) {
			currentUserDB = FirebaseDatabase.getInstance().getReference().child(getString(R.string.app_short_path_org)).child("Users").child(FirebaseAuth.getInstance().getCurrentUser().getEmail().replace(".", "_DOT_"));
			valueEventListener = currentUserDB.addValueEventListener(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					try {

						// If the node has no Status child, getValue() is null and toString throws;
						// the catch below logs it and the screen keeps its layout text.
						String status = dataSnapshot.child("Status").getValue().toString();

						Log.d("Status User", status);

						if (status.equals("allowed")) {

							startActivity(new Intent(Restricted.this, ViewReports.class));
							finish();

						} else if (status.equals("Blocked")) {
							txtTitle.setText("Status Blocked");
							txtDetails.setText("  Your Profile status is blocked by Dist. Admin. Please contact with Dist. Admin to allow your status.");
						}
						else {

							txtDetails.setText("  Your Account Registration access is pending for Dist. Admin approval. Please wait until Dist. Admin approve your account status.");
						}

						// Copies the status read here to the organisation-and-type node, which is
						// the node the other branch reads, so both paths hold the same value.
						FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(AppProfileInfo.getAppType()).child(FirebaseAuth.getInstance().getCurrentUser().getEmail().replace(".", "_DOT_")).child("Status").setValue(status);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
				}
			});

		}
		else {

			currentUserDB = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(AppProfileInfo.getAppType()).child(FirebaseAuth.getInstance().getCurrentUser().getEmail().replace(".", "_DOT_"));
			valueEventListener = currentUserDB.addValueEventListener(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					try {

						String status = dataSnapshot.child("Status").getValue().toString();


						Log.d("Status User", status);

						// Only allowed and Blocked change anything in this branch; any other
						// status leaves the layout's text as it is.
						if (status.equals("allowed")) {


							if (AppProfileInfo.appType.equals("Parent")) {

								AppProfileInfo.setAppType("Parent");

								startActivity(new Intent(Restricted.this, MainActivityParentsApp.class));

							} else if (AppProfileInfo.appType.equals("Medics")) {

								startActivity(new Intent(Restricted.this, Medics.class));

							} else if (AppProfileInfo.appType.equals("Admin") || AppProfileInfo.appType.equals("Principal")) {

								startActivity(new Intent(Restricted.this, Restricted.class));

							} else if (AppProfileInfo.appType.equals("Assess_and_assist")) {

								startActivity(new Intent(Restricted.this, MainActivityAssess.class));

							} else {
								startActivity(new Intent(Restricted.this, MainActivity.class));
							}
							finish();

						} else if (status.equals("Blocked")) {
							txtTitle.setText("Status Blocked");
							txtDetails.setText("Your Profile status is blocked by admin. Please contact with admin to allow your status.");
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
				}
			});
		}
	}

	
	public void btnProfile(View view)
	{
		Intent i = new Intent(this , Profile.class);
		startActivity(i);
	}
	
	public void btnClose(View view)
	{
		// Closes this activity and the ones below it in the task that share its affinity, not just
		// this screen.
		finishAffinity();
	}

	@Override
	protected void onDestroy() {
		// Both onCreate branches assign currentUserDB and valueEventListener, so this detach works
		// whichever path was taken. Without it the listener would keep firing after the activity
		// is gone.
		currentUserDB.removeEventListener(valueEventListener);
		super.onDestroy();
	}
}
