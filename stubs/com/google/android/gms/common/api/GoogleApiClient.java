/*
 * Stand-in for Google Play services' GoogleApiClient (the library is not served). Connecting
 * succeeds, on the main looper, when the client has a non-empty account name; otherwise it fails
 * with an INVALID_ACCOUNT ConnectionResult that has no resolution.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private String						mAccountName;
		private ConnectionCallbacks			mCallbacks;
		private OnConnectionFailedListener	mFailedListener;

		public Builder(Context context)
		{
		}

		/**
		 * Records nothing here; the real Builder keeps each API, and its build() throws when none
		 * was added.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public Builder setAccountName(String accountName)
		{
			mAccountName = accountName;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListener = listener;
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private final Builder	mSettings;
	private boolean			mConnecting;
	private boolean			mConnected;

	private GoogleApiClient(Builder settings)
	{
		mSettings = settings;
	}

	public void connect()
	{
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			// A disconnect before this runs cancels the attempt.
			if (!mConnecting)
			{
				return;
			}
			mConnecting = false;
			// Only the account name decides the outcome here, whereas the real client connects
			// through Play services.
			if (TextUtils.isEmpty(mSettings.mAccountName))
			{
				mSettings.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.INVALID_ACCOUNT));
			}
			else
			{
				mConnected = true;
				mSettings.mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnecting()
	{
		return mConnecting;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
}
