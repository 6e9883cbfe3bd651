/*
 * Collects a Bookshare username and password, prefilled from credentials saved in BookDatabase,
 * and logs in on a background LoginThread that reports to LoginStatusHandler. attemptLogin runs
 * from the button, from the keyboard through LoginEditorActionListener, and automatically on
 * create when a saved username has remember checked. onLoginSucceeded saves what was entered and
 * opens member selection on a secure connection, or the menu grid otherwise.
 */
package com.draletro.mobile.daisy.bookshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.LoginCredentials;

public class LoginActivity extends Activity implements View.OnClickListener {

	ProgressDialog progressDialog;
	EditText usernameField;
	EditText passwordField;
	private Button loginButton;
	CheckBox rememberCheckBox;

	final Handler handler = new LoginStatusHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup layout items
		setContentView(LayoutIds.login);
		usernameField = (EditText) findViewById(ViewIds.usernameField);
		passwordField = (EditText) findViewById(ViewIds.passwordField);
		loginButton = (Button) findViewById(ViewIds.loginButton);
		rememberCheckBox = (CheckBox) findViewById(ViewIds.rememberCheckBox);

		// Get saved login info
		BookDatabase bookDb = new BookDatabase(this);
		// The database is opened only to read the saved credentials and is closed at once.
		LoginCredentials creds = bookDb.getCredentials(BookSource.BOOKSHARE);
		bookDb.close();

		if (creds != null) {
			usernameField.setText(creds.getUsername());
			// The saved password is filled in only when the stored remember flag is set.
			rememberCheckBox.setChecked(creds.getRememberPassword());
			if (rememberCheckBox.isChecked()) {
				passwordField.setText(creds.getDecryptedPassword());
			}
		} else {
			usernameField.setText("");
			passwordField.setText("");
			// With no saved credentials, remember starts checked.
			rememberCheckBox.setChecked(true);
		}

		// Allow submitting the login form from the keyboard
		passwordField
				.setOnEditorActionListener(new LoginEditorActionListener(this));

		// Set button handler and check for auto login
		loginButton.setOnClickListener(this);
		// Auto login needs saved credentials, remember checked and a username. attemptLogin also
		// needs a password, so nothing starts if the password was not filled in.
		if (rememberCheckBox.isChecked() && creds != null && !usernameField.getText().toString().equals("")) {
			// Attempt auto login
			attemptLogin();
		}
	}

	public void onClick(View v) {
		if (v.getId() == ViewIds.loginButton) {
			// Validate the form
			attemptLogin();
		}
	}

	// Starts logging in once both fields are filled in
	final void attemptLogin() {
		if (!usernameField.getText().toString().equals("")
				&& !passwordField.getText().toString().equals("")) {
			// The dialog check stops a second LoginThread while a login is already in progress.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(LoginActivity.this, "",
						"Connecting to Bookshare...", true, true);
				LoginThread loginThread = new LoginThread(this, handler);
				loginThread.start();
			}
		}
	}

	// Saves the entered login and opens the next screen
	final void onLoginSucceeded(UserParamParcel params) {
		// Saves the field contents as entered, with the remember flag, not values taken from
		// params.
		LoginCredentials creds = new LoginCredentials(usernameField.getText().toString(),
				passwordField.getText().toString(), rememberCheckBox.isChecked());
		BookDatabase bookDb = new BookDatabase(this);
		bookDb.saveCredentials(BookSource.BOOKSHARE, creds);
		bookDb.close();
		Intent nextIntent;
		// A secure connection leads to choosing an organization member first.
		if (params.getSecureConnection()) {
			nextIntent = new Intent(this, MemberSelectionActivity.class);
		} else {
			nextIntent = new Intent(this, MenuGridActivity.class);
		}
		Bundle extras = new Bundle();
		extras.putParcelable("user_params", params);
		nextIntent.putExtras(extras);
		startActivity(nextIntent);
	}
}
