/*
 * Base address for the OMDb API, kept as a mutable static field.
 */
package com.pelvolor.apps.mediaguide.api.omdb;

public class OmdbConfig {

    public static String omdbBaseApi = "http://www.omdbapi.com/";

}
