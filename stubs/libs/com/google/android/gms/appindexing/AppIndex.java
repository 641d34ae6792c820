package com.google.android.gms.appindexing;

/**
 * Stand-in for Google Play services app indexing, which is not served: only the API token that
 * GoogleApiClient.Builder.addApi() takes.
 */
public final class AppIndex
{
    public static final String API = "AppIndex.API";

    private AppIndex()
    {
    }
}
