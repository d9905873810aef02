package com.pelvolor.apps.mediaguide.api.fanart;

public class FanartConfig {

    /**
     * No trailing slash: the request paths start with "/".
     */
    public static String fanartBaseApi = "http://webservice.fanart.tv/v3";

    public static String fanartApiKey = "YOUR_FANART_API_KEY";

}
