/*
 * Checks that both fields are filled, then signs in with FirebaseAuth while a progress dialog is
 * shown. On success it opens Profile and closes itself. On failure it shows the exception's
 * message in a toast.
 */
package com.obmetro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Email and password sign-in. A signed-in user goes on to Profile with the app type chosen on
 * Authenticate.
 */
public class Login extends AppCompatActivity {
    EditText edtEmail, edtPassword;
    ProgressDialog pd;
    private FirebaseAuth firAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtEmail = findViewById(R.id.txtUsername);
        edtPassword = findViewById(R.id.txtPassword);
        pd = new ProgressDialog(this);
        firAuth = FirebaseAuth.getInstance();
    }

    public void btnLogin(View view) {
        // The email is trimmed but the password is not, so spaces typed in a password are sent as
        // they are.
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();
        // Both fields are checked before returning, so both error marks can show at the same time.
        Boolean error = false;
        if (email.equals("")) {
            edtEmail.setError("Please Enter Valid Email");
            error = true;
        }
        if (password.equals("")) {
            edtPassword.setError("Please Enter Valid Password");
            error = true;
        }
        if (error)
            return;

        pd.setMessage("Please Wait");
        pd.show();
        firAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The dialog is dismissed before the result is checked, so it closes
                        // whether sign-in succeeds or fails.
                        pd.dismiss();
                        if (task.isSuccessful()) {
                            Intent toProfile = new Intent(Login.this, Profile.class);
                            // The app type is read from the shared AppProfileInfo when sign-in
                            // succeeds, not from this activity's own Intent.
                            toProfile.putExtra("AppType", AppProfileInfo.getAppType());
                            startActivity(toProfile);
                            // Finishing this screen keeps the login form out of the back stack, so
                            // Back from Profile does not return to it.
                            finish();
                        } else {
                            // A task that is not successful carries its exception, and its message
                            // tells the user why sign-in failed.
                            Toast.makeText(Login.this, "Login Failed: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Register.btnLogin comes back here.
     */
    public void btnRegister(View view) {
        startActivity(new Intent(Login.this, Register.class));
        // This screen closes when Register opens, so the two screens replace each other instead of
        // piling up.
        finish();
    }
}
