/*
 * Collects an email and password, checks them locally, then posts them through the shared
 * Server.client. A reply whose JSON status field reads "true" stores its data object in
 * UserSession, creates the session and closes the screen. Any other reply, an unparsable body or a
 * failed request shows the server's message field instead, or a generic failure text when none can
 * be read.
 */
package com.nortatec.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortatec.app.Libraries.Server;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText emailText;
    EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set up application back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Gives UserSession the application context in onCreate, before any login reply can reach
        // it.
        UserSession.context = getApplicationContext();

        emailText = (EditText) findViewById(R.id.login_email);
        passwordText = (EditText) findViewById(R.id.login_password);
        Button loginBtn = (Button) findViewById(R.id.login_btn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailText.getText().toString().trim();
                // The email is trimmed first, so surrounding spaces are ignored. An empty field,
                // or one that fails the platform email pattern, stops here with a short toast.
                if (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), R.string.login_email_error, Toast.LENGTH_SHORT).show();
                } else if (passwordText.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.login_password_error, Toast.LENGTH_SHORT).show();
                } else {
                    login(email, passwordText.getText().toString());
                }
            }
        });
    }

    private void login(String email, String password) {
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", password);

        // Results arrive on the handler's callbacks, and onFailure covers both network errors and
        // non-success HTTP statuses.
        Server.client.post("http://api.mosqueapp.example/user/login/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showServerMessage(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // Only the text "true" counts, and getString also turns a JSON boolean true
                    // into it. A missing status throws and is caught below, which leads to the
                    // failure message.
                    if (response.getString("status").equals("true")) {
                        UserSession.userData = response.getJSONObject("data");
                        UserSession.createUserSession();
                        // The early return keeps the failure toast from also showing after a
                        // successful login.
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    Log.d("JSON Exception", e.toString());
                }
                showServerMessage(responseString);
            }
        });
    }

    /**
     * Starts from the generic failure string and replaces it only when the body parses as JSON
     * with a message field. Any exception keeps the default.
     */
    private void showServerMessage(String responseString) {
        String message = getString(R.string.login_failed);
        try {
            message = new JSONObject(responseString).getString("message");
        } catch (Exception e) {
            Log.d("Login", e.toString());
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
