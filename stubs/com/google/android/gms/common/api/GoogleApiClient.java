// Stand-in for Google Play services' API client (Play Games is not served; the sign-in service is
// not rebuilt): connect() signs in when Play services are there and reports the outcome.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder mBuilder;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Calls onConnected or onConnectionFailed synchronously inside connect(), unlike Play
     * services, where connect() returns at once and the callback arrives later.
     */
    public void connect() {
        if (mConnected) {
            return;
        }
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mBuilder.mContext);
        if (status != ConnectionResult.SUCCESS) {
            mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(status, null));
            return;
        }
        mConnected = true;
        mBuilder.mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mConnected = false;
    }

    public static final class Builder {
        final Context mContext;
        final ConnectionCallbacks mCallbacks;
        final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks,
                OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * Ignores the API and its options, while the real builder registers the API for the
         * client.
         */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
