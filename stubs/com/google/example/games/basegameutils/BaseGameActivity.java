// Stand-in for the games sign-in helper's base activity. No account service is reached: a
// sign-in the user starts succeeds at once, and the state is kept in this activity's memory.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	private final GoogleApiClient apiClient = new GoogleApiClient();
	private boolean signedIn;

	public GoogleApiClient getApiClient() { return apiClient; }
	public boolean isSignedIn() { return signedIn; }
	public void signOut() { signedIn = false; }
	public abstract void onSignInSucceeded();
	public abstract void onSignInFailed();

	public void beginUserInitiatedSignIn() {
		signedIn = true;
		onSignInSucceeded();
	}

	public void showAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (signedIn) onSignInSucceeded();
		else onSignInFailed();
	}
}
