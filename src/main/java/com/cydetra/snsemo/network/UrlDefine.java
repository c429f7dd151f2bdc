/*
 * Holds the server base URL, read from the snsemo.server_url system property.
 */
package com.cydetra.snsemo.network;

public class UrlDefine {
public static String SERVER_URL = System.getProperty("snsemo.server_url", "http://203.0.113.1/");

}
