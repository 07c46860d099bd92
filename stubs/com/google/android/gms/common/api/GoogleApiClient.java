// Stand-in for Play services' GoogleApiClient: there is no sign-in service here, so connect()
// succeeds, unless connectionsFail is set, and delivers the callback later on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	/** When true, each connection fails. */
	public static boolean connectionsFail = false;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<Api> mApis = new ArrayList<Api>();
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnecting;
	private boolean mConnected;

	GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	/**
	 * Succeeds with no account or service involved, unless connectionsFail is set; the real client
	 * depends on Google Play services and can fail or need user resolution.
	 */
	public void connect() {
		if (mConnecting || mConnected) return;
		mConnecting = true;
		Log.i("GoogleApiClient", "connect " + mApis);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mConnecting) return;
				mConnecting = false;
				if (connectionsFail) {
					mFailedListener.onConnectionFailed(new ConnectionResult());
				} else {
					mConnected = true;
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient = new GoogleApiClient(callbacks, failedListener);
		}

		public Builder addApi(Api api) {
			mClient.mApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}
}
