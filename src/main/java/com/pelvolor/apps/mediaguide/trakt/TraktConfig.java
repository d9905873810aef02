/*
 * Holds the API base address, OAuth client credentials and redirect URI as public static,
 * non-final fields that any code can reassign.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class TraktConfig {

    // Access info for the trakt API
    public static String traktEndpoint = "https://api.trakt.tv";
    public static String traktClientId = "YOUR_TRAKT_CLIENT_ID";
    public static String traktClientSecret = "YOUR_TRAKT_CLIENT_SECRET";
    public static String oAuthRedirect = "mediaguide://logincallback";


}
