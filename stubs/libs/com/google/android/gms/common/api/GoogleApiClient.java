package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client, which is not served: it keeps the APIs it was built
 * with and, on connect() and disconnect(), only logs. No service is reached.
 */
public class GoogleApiClient
{
    private final List<String> apis;

    private GoogleApiClient(List<String> apis)
    {
        this.apis = apis;
    }

    public void connect()
    {
        Log.i("GoogleApiClient", "stand-in connect with " + apis);
    }

    public void disconnect()
    {
        Log.i("GoogleApiClient", "stand-in disconnect");
    }

    public static class Builder
    {
        private final List<String> apis = new ArrayList<>();

        public Builder(Context context)
        {
        }

        public Builder addApi(String api)
        {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(apis);
        }
    }
}
