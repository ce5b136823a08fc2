/*
 * Stand-in for Google Play services' GoogleApiClient, which the registries here do not serve.
 * It reaches no server: connect() connects a local player at once, disconnect() drops it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.view.View;

public class GoogleApiClient {

	private volatile boolean connected = false;

	/**
	 * Connects at once here; the real client connects asynchronously.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	/** A local connection settles inside connect(), so it is never pending. */
	public boolean isConnecting() {
		return false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public Builder setViewForPopups(View view) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
