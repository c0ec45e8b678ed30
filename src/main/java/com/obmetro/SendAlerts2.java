/*
 * Lists the organisation's alerts and lets Admin and Principal users post new ones and push them
 * to devices through an FCM service. loadList streams each Notifications child into the adapter's
 * list, filtered by app type for other users. The preset buttons store an alert for every type and
 * push it to every key under Tokens. The custom dialog stores an alert for the chosen types and
 * pushes it to each Token under those types' user nodes. The fireAlert and testAlert fields carry
 * the sound choice into send, which builds and enqueues each message.
 */
package com.obmetro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendAlerts2 extends AppCompatActivity {



	RecyclerView rcl,rcl1,rcl2;
	SendAlerts2Adapter adapter;
	/**
	 * Backing list shared with the adapter; it is filled only by loadList's onChildAdded, which
	 * notifies the adapter after each add.
	 */
	ArrayList<SendAlerts2Setter> arrayList = new ArrayList<>();
	IFCMService mService;
	Context context;
	FloatingActionMenu materialDesignFAM;
	FloatingActionButton addNew;
	FloatingActionButton send1 , send2;
	DatabaseReference listRef;
	ChildEventListener listListener;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_alerts2);

		DBHelper db = new DBHelper(this);
		db.getOrg();
		db.getProfileInfo();


		context = this;
		addNew = findViewById(R.id.add_new);
		send1 = findViewById(R.id.send1);
		send2 = findViewById(R.id.send2);

		DBHelper database = new DBHelper(this);
		database.getOrg();
		database.getProfileInfo();

		addNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createAlert();
			}
		});

		send1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The flags are set before sendAlerttoAll so its pushes pick the fire-drill sound;
				// send2 below does the same for the test sound.
				fireAlert = true;
				testAlert = false;
				sendAlerttoAll("Fire Drill", "Fire Safety Drill in campus., No Action Required.", "firedril_");
			}
		});
		
		send2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				testAlert = true;
				fireAlert =false;
				sendAlerttoAll("Testing App", "Alert Alert, this is a test of your inner school safety app. This is only a test. Thank you..", "test_");
			}
		});

		materialDesignFAM = findViewById(R.id.material_design_android_floating_action_menu);

		rcl = findViewById(R.id.rcl);
		adapter = new SendAlerts2Adapter(this, arrayList);
		rcl.setAdapter(adapter);

		Toolbar myChildToolbar = findViewById(R.id.AEC_toolbar);
		setSupportActionBar(myChildToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Only Admin and Principal keep the floating menu with its create and preset-send buttons;
		// other types can only read the list.
		if (!AppProfileInfo.getAppType().equals(getString(R.string.Admin)) && !AppProfileInfo.getAppType().equals(getString(R.string.Principal))) {

			materialDesignFAM.setVisibility(View.GONE);
		}
		else {
			setTitle("Alerts");
		}

		loadList();

	}

	protected void onResume() {
		super.onResume();
		// Column count: landscape gives 2 and portrait gives 1, but any screen with a diagonal of
		// 6.8 inches or more gets 2 regardless of orientation.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridLayoutManager = new GridLayoutManager(this, 2);
		}
		else {
			gridLayoutManager = new GridLayoutManager(this, 1);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, 1080x1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a 5.24-inch
		// diagonal, so portrait stays at 1 column.
		float yInches = metrics.heightPixels/metrics.ydpi;
		float xInches = metrics.widthPixels/metrics.xdpi;
		double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
		if (diagonalInches >= 6.8) {
			gridLayoutManager = new GridLayoutManager(this, 2);
		}
		rcl.setLayoutManager(gridLayoutManager);

	}

	public void loadList() {
		// Cleared before attaching because onChildAdded fires once for each existing child and
		// then once per new one, so the list is rebuilt from the node.
		arrayList.clear();
		DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Notifications");
		listRef = databaseRef;
		listListener = databaseRef.addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot postSnapShot, String s) {

				String title = postSnapShot.child("Title").getValue().toString();
				String message = postSnapShot.child("Message").getValue().toString();
				String apps = postSnapShot.child("Apps").getValue().toString();
				String time = postSnapShot.child("Time").getValue().toString();
				String key = postSnapShot.getKey();

				if (AppProfileInfo.getAppType().equals(getString(R.string.Admin)) || AppProfileInfo.getAppType().equals(getString(R.string.Principal))) {


					SendAlerts2Setter sendAlerts2Setter = new SendAlerts2Setter(apps, message, title, time, key);
					arrayList.add(sendAlerts2Setter);

				} else {
					// Substring match on the space-joined types: for example, appType Teacher
					// matches Apps "Admin Teacher Parent".
					if (apps.contains(AppProfileInfo.getAppType())) {


						SendAlerts2Setter sendAlerts2Setter = new SendAlerts2Setter(apps, message, title, time, key);
						arrayList.add(sendAlerts2Setter);

					}
				}

				adapter.notifyDataSetChanged();
				// Keeps the most recently added alert in view.
				rcl.scrollToPosition(adapter.getItemCount() - 1);

			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		// listRef and listListener are set by loadList, which onCreate always calls, so both are
		// assigned here.
		listRef.removeEventListener(listListener);
		super.onDestroy();
	}

	public void createAlert() {

		LayoutInflater li = LayoutInflater.from(this);
		final View textEntryView = li.inflate(R.layout.text_entry3, null);

		final EditText input1 = textEntryView.findViewById(R.id.EditText1);
		final EditText input2 = textEntryView.findViewById(R.id.EditText2);

		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
		alert.setIcon(R.drawable.icon).setTitle("Send Alert:").setView(textEntryView)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {


						// An empty title or message closes the dialog without storing or sending
						// anything.
						if (!input1.getText().toString().equals("") && !input2.getText().toString().equals("")) {
							sendAlert(input1.getText().toString(), input2.getText().toString());
						}

					}
				})

				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {


					}
				}).setCancelable(false);
		alert.show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores one alert addressed to every type in the Apps array. It then reads the whole Tokens
	 * node once and sends to each child key as a device token, on channel chnl plus the
	 * organisation ID, for example firedril_ followed by the ID.
	 */
	public void sendAlerttoAll(String title, String msg, String chnl) {
		// The token lookup ends later: the sends take the sound of the button pressed now.
		final boolean fire = fireAlert, test = testAlert;

		DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID() + "/Notifications");
		databaseRef.push().getKey();
		// The Apps array is joined with spaces, the same format sendAlert writes, so loadList's
		// contains check matches every listed type.
		String apps = TextUtils.join(" ", getResources().getStringArray(R.array.Apps));
		Map newPort = new HashMap();
		newPort.put("Title", title);
		newPort.put("Message", msg);
		newPort.put("Time", time());
		newPort.put("Apps", apps);

		// push() generates a new unique, time-ordered key for this alert.
		databaseRef.child(databaseRef.push().getKey()).setValue(newPort);

		final DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Tokens");
		databaseRef2.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Restores the flags captured at the press, because another button may have
				// changed them before this callback runs; send reads them to pick the sound.
				fireAlert = fire;
				testAlert = test;
				for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

					String token = postSnapshot.getKey();

					Log.d("token", token + " Channel: "+chnl+ AppProfileInfo.orgID);

					send(title, msg, chnl+AppProfileInfo.orgID, token);

				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	/**
	 * Read by send to pick the sound: the fire drill sound wins first, then the test sound,
	 * otherwise the default notify sound.
	 */
	Boolean fireAlert = false, testAlert = false;

	public void sendAlert(String title, String msg) {
		// A manually composed alert uses the default sound.
		fireAlert = testAlert = false;

		String[] items = getResources().getStringArray(R.array.Apps);

		LovelyChoiceDialog dialog = new LovelyChoiceDialog(this, R.style.TintTheme);

		dialog.setTopColorRes(R.color.colorBitterSweet)
				.setTitle("Please Select User Type to Send")
				.setIcon(R.drawable.ic_man_user)
				.setItemsMultiChoice(items, new LovelyChoiceDialog.OnItemsSelectedListener<String>() {
					@Override
					public void onItemsSelected(List<Integer> positions, List<String> items) {

						// The selected type names are joined with spaces: for example, Teacher and
						// Parent give "Teacher Parent".
						final String apps = TextUtils.join(" ", items);
						DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID() + "/Notifications");
						String UID = databaseRef.push().getKey();
						Map newPort = new HashMap();
						newPort.put("Title", title);
						newPort.put("Message", msg);
						newPort.put("Time", time());
						newPort.put("Apps", apps);

						// Pushes go out only after the alert has been stored; each matching type
						// name triggers one lookup of that type's user node.
						databaseRef.child(UID).setValue(newPort).addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {

								// Each known type name is checked as a substring of the joined
								// selection.
								if (apps.contains("Security")) {

									sendNotificationPush(title, msg, "Security");

								}
								if (apps.contains("Admin")) {

									sendNotificationPush(title, msg, "Admin");

								}
								if (apps.contains("Teacher")) {

									sendNotificationPush(title, msg, "Teacher");

								}
								if (apps.contains("Student")) {

									sendNotificationPush(title, msg, "Student");

								}
								if (apps.contains("Driver")) {

									sendNotificationPush(title, msg, "Driver");

								}
								if (apps.contains("Assess_and_assist")) {

									sendNotificationPush(title, msg, "Assess_and_assist");

								}
								if (apps.contains("Medics")) {

									sendNotificationPush(title, msg, "Medics");

								}
								if (apps.contains("Parent")) {

									sendNotificationPush(title, msg, "Parent");

								}
							}
						});
					}
				})
				.setConfirmButtonText("Send Alert")
				.show();


	}

	public void sendNotificationPush(String title, String message, String app) {

		// Reads the users of one app type once; only children with a Token child receive a push,
		// on channel notify3_ plus the organisation ID.
		final DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(app);
		databaseRef2.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// A manual alert's pushes carry its own sound, whatever button was pressed since.
				fireAlert = testAlert = false;
				for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

					if (postSnapshot.hasChild("Token")) {

						String token = postSnapshot.child("Token").getValue().toString();

						send(title, message, "notify3_"+ AppProfileInfo.orgID, token);
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

	}

	public void send(String title,  String message, String channel, String token) {

		Log.d("token", token);
		mService = Common.getFCMService();
		Map<String, String> content = new HashMap<>();
		// The title key is first set to Alert and then replaced by the title argument at the later
		// put, so the map ends with the caller's title under both title and the body key alongside
		// message.
		content.put("title", "Alert");
		content.put("message", message);
		content.put("senderEmail", "test");
		content.put("senderName", "test");
		content.put("senderPhotoUrl", "test");
		content.put("receiverGender", "test");
		content.put("channel", channel);
		content.put("intent", "Notification");

		if (fireAlert) {

			content.put("sound", "firedril.mp3");

		} else if (testAlert) {
			content.put("sound", "test.mp3");

		} else {
			content.put("sound", "notify.mp3");
		}


		content.put("title", title);
		content.put("body", message);
		content.put("android_channel_id", channel);

		// Sends to a single device token; a response is ignored, and only a failure is logged and
		// shown as a toast.
		DataMessage dataMessage = new DataMessage(token, content);

		mService.sendMessage(dataMessage)
				.enqueue(new Callback<FCMResponse>() {
					@Override
					public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
					}

					@Override
					public void onFailure(Call<FCMResponse> call, Throwable t) {
						Log.e("112233", String.valueOf(t.getMessage()));
						Toast.makeText(SendAlerts2.this, "Failed", Toast.LENGTH_LONG).show();
					}
				});

	}

	public String time() {
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());
		// HH is the 24-hour hour, so the a marker only repeats it: a time of 14:05:09 prints as
		// 14:05:09 PM in the stored Time string.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
		return df.format(c.getTime());
	}
}
