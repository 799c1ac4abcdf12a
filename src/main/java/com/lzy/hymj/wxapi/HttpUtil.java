/*
 * Fetches a URL with a blocking GET and returns the body decoded as UTF-8, or an empty string when
 * the request or the read throws.
 */
package com.lzy.hymj.wxapi;

import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

 public static String httpsGet(String url) {
  String content = "";
  Log.e("HttpUtil", " url = " + url);
  try {
   content = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity(), "UTF-8");
  } catch (Exception e) {
   Log.e("HttpUtil", " failed: " + e.getMessage());
  }
  return content;
 }
}
