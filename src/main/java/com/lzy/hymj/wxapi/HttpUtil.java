package com.lzy.hymj.wxapi;

import android.util.Log;

public class HttpUtil {

 public static String httpsGet(String url) {
  String content = "";
  Log.e("HttpUtil", " url = " + url);
  return content;
 }
}
