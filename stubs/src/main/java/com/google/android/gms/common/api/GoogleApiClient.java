/* Stand-in for Google Play services (com.google.android.gms.common.api): a client that records the APIs it
 * was built with. connect() marks it connected and calls the registered ConnectionCallbacks.onConnected
 * (posted to the main looper); a callback registered while connected is called the same way. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void registerConnectionCallbacks(ConnectionCallbacks callbacks);

    public abstract void unregisterConnectionCallbacks(ConnectionCallbacks callbacks);

    public static final class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new LinkedHashMap<Api<?>, Object>();

        public Builder(Context context) {
            mContext = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        /**
         * Builds even with no API added, unlike Play services, which throws in that case.
         */
        public GoogleApiClient build() {
            return new StandInGoogleApiClient(mContext, mApis);
        }
    }
}
