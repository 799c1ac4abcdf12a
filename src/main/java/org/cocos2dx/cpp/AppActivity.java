/*
 * Starts the game's Android activity and connects its Java side before native code is told it may
 * begin. onCreate registers the app with WeChat and hands that API and the activity to PayTool,
 * then sets the game folder and creates it on storage. It also registers two receivers that keep
 * GameTool's static battery and Wi-Fi levels current for later reads. PayTool.nativeInitOver() is
 * called only after all of this is in place, and onDestroy unregisters both receivers before
 * reporting nativeFinishGame().
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.lzy.hymj.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GameTool;

import java.io.File;

public class AppActivity extends Cocos2dxActivity {

    // placeholder: the game's WeChat app id is registered with WeChat, not known here
    static final String WX_APP_ID = "wx0000000000000000";
    static final String GAME_FOLDER = "hymj";

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to 0 for the level and 100 for the scale, which gives 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The float cast stops integer division from truncating, so 37 of 50 gives 0.74 rather
            // than 0.
            GameTool.m_batteryLevel = level / (float) scale;
        }
    };

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
            // calculateSignalLevel sorts the RSSI into 5 buckets, 0 to 4, so -40 dBm gives 4. A
            // missing extra defaults to Integer.MIN_VALUE, which lands in the lowest bucket.
            GameTool.mNetLevel = WifiManager.calculateSignalLevel(rssi, 5);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppID is set first because createWXAPI and registerApp both read it on the next two
        // lines.
        WXEntryActivity.AppID = WX_APP_ID;
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXEntryActivity.AppID);
        api.registerApp(WXEntryActivity.AppID);
        PayTool.setWXApi(api);
        PayTool.setAppActivity(this);

        // GAMEPAth must be set before getSDCard is called, because that call builds the folder
        // path from it; mkdirs also creates missing parents.
        GameTool.GAMEPAth = GAME_FOLDER;
        new File(GameTool.getSDCard()).mkdirs();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(netReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

        PayTool.nativeInitOver();
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is removed here, before the native side is told
        // that the game is finishing.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(netReceiver);
        PayTool.nativeFinishGame();
        super.onDestroy();
    }
}
