package com.cydetra.snsemo.network;

public class UrlDefine {
public static String SERVER_URL = "http://203.0.113.1/";

}
