/*
 * Adds to the engine activity a Play Games connection whose APIs are picked by a bit mask before
 * creation. The client is built once per activity instance, and its connection follows the visible
 * lifetime. Subclasses learn each attempt's outcome only through the two abstract hooks.
 * beginUserInitiatedSignIn and signOut reuse the same client, so a sign-out lasts only until the
 * next onStart connects again.
 */
package com.drasato.krakoidsed.utils;

import android.os.Bundle;

import com.drasato.hgex.HGEXActivity;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Owns the Play Games client: it is built in onCreate for the requested clients, connects
 * (silent sign-in) in onStart and disconnects in onStop. The outcome of each sign-in reaches
 * onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends HGEXActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Each flag is a distinct bit, so flags can be combined; for example CLIENT_GAMES |
	 * CLIENT_SNAPSHOT = 9 adds Games.API and Drive.API.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_SNAPSHOT = 8;

	/**
	 * Read only in onCreate, so a value set after super.onCreate has returned no longer changes
	 * the built client.
	 */
	private int mRequestedClients = CLIENT_GAMES;
	private GoogleApiClient mApiClient;

	/** Takes an OR of the CLIENT_* flags; call it before super.onCreate. */
	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is the context and both listeners, which routes every connection outcome to
		// the abstract hooks below.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) builder.addApi(Games.API);
		if ((mRequestedClients & CLIENT_PLUS) != 0) builder.addApi(Plus.API);
		if ((mRequestedClients & CLIENT_APPSTATE) != 0) builder.addApi(AppStateManager.API);
		if ((mRequestedClients & CLIENT_SNAPSHOT) != 0) builder.addApi(Drive.API);
		mApiClient = builder.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mApiClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	/**
	 * Uses the same client that onStart connects; the result comes later through onConnected or
	 * onConnectionFailed, not as a return value.
	 */
	public void beginUserInitiatedSignIn() {
		mApiClient.connect();
	}

	/**
	 * Only disconnects: no hook is called, and the next onStart connects again.
	 */
	public void signOut() {
		mApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The ConnectionResult is not passed on, so subclasses learn only that the attempt failed.
		onSignInFailed();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
