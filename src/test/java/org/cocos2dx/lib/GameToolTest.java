/*
 * Tests GameTool's device helpers under Robolectric. They cover version values from the manifest,
 * paths under the game folder, Intents handed to other apps, device identity, vibration, saved
 * preferences, the running-task check, and the battery and network levels fed by AppActivity's
 * receivers. Each test prepares Robolectric's shadows first and then calls GameTool the way the
 * native game would.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.cocos2dx.cpp.GameTest;
import org.junit.Test;

import java.util.Arrays;

public class GameToolTest extends GameTest {

    private static ActivityManager.RunningTaskInfo task(String packageName) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        // The task's top activity belongs to packageName, which is what isRunning matches against.
        info.topActivity = new ComponentName(packageName, packageName + ".Main");
        return info;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals(1, GameTool.getVersionCodeJni());
        assertEquals("1.0", GameTool.getVersionNameJni());
        // A delta of 0 requires the float to be exactly 1.0.
        assertEquals(1.0f, GameTool.getVersionFloatJni(), 0f);
    }

    @Test
    public void storagePathsLieInTheGameFolder() {
        String external = Environment.getExternalStorageDirectory() + "/";
        assertEquals(external + "hymj/", GameTool.getSDCardDir());
        assertEquals(external + "hymj/", GameTool.getSDCard());
        assertEquals(external + "hymj/voice/", GameTool.getSdCardDirJni("voice"));
        assertEquals(external + "hymj/", GameTool.getSdCardDirJni(""));
        assertEquals("/", GameTool.getFileSeparator());
        // With an empty GAMEPAth, getSDCard returns "", while getSdCardDirJni falls back to the
        // storage root. AppActivity.onCreate sets the folder again before the next test.
        GameTool.GAMEPAth = "";
        assertEquals("", GameTool.getSDCard());
        assertEquals(external + "voice/", GameTool.getSdCardDirJni("voice"));
    }

    @Test
    public void handsSmsUrlsAndCallsToOtherApps() {
        // sendSMSJni returns true once the SMS Intent has been started.
        assertTrue(GameTool.sendSMSJni("10086", "hi"));
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        GameTool.openUrlJni("http://127.0.0.1/help");
        Intent url = nextStarted();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://127.0.0.1/help", url.getDataString());
        GameTool.callTelJni("10010");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());
    }

    @Test
    public void readsTheDevicesIdentity() {
        // The permission is granted before the reads, so the identity values can be returned.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(phone).setDeviceId("867530900000001");
        assertEquals("460001234567890", GameTool.getIMSI());
        assertEquals("867530900000001", GameTool.getDeviceId());
        // Here the UUID is the same as the device id.
        assertEquals("867530900000001", GameTool.getUUIDJni());
        assertEquals(Build.MODEL, GameTool.getDeviceModel());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b"), new Signature("0c")};
        // The signatures are joined in order as their hex strings: "0a0b" followed by "0c".
        assertEquals("0a0b0c", GameTool.getSignInfo());
    }

    @Test
    public void vibratesAndSavesQuickly() {
        GameTool.vibrateJni();
        // A vibration lasts 200 ms.
        assertEquals(200, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        GameTool.quickSaveJni("room", "7");
        // Quick saves go to the private "GAMEDATA" preferences under the given key.
        assertEquals("7", activity.getSharedPreferences("GAMEDATA", Context.MODE_PRIVATE).getString("room", null));
    }

    @Test
    public void isRunningLooksAtTheTopTaskOrTheNewestTen() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The first task in the list is the top one: com.other is on top and com.lzy.hymj is
        // behind it.
        shadowOf(am).setTasks(Arrays.asList(task("com.other"), task("com.lzy.hymj")));
        assertTrue(GameTool.isRunning(activity, "com.other"));
        // The two-argument form looks only at the top task, so the package behind it counts as not
        // running.
        assertFalse(GameTool.isRunning(activity, "com.lzy.hymj"));
        // With false, tasks below the top are searched too; a package found in none of them still
        // gives false.
        assertTrue(GameTool.isRunning(activity, "com.lzy.hymj", false));
        assertFalse(GameTool.isRunning(activity, "com.absent", false));
    }

    @Test
    public void batteryAndNetworkLevelsFollowTheBroadcasts() {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
        shadowOf(Looper.getMainLooper()).idle();
        // 37 of 50 is 0.74, which getBatteryLevelJni reports as 74.
        assertEquals(74, GameTool.getBatteryLevelJni());
        // An RSSI of -40 falls in the highest of the five buckets, 0 to 4.
        assertEquals(4, GameTool.getNetLevelJni());
    }

    @Test
    public void appfinishEndsTheGame() {
        GameTool.appfinish();
        assertTrue(activity.isFinishing());
        game.destroy();
        // destroy runs onDestroy, which adds nativeFinishGame after the startup call.
        assertEquals(Arrays.asList("nativeInitOver()", "nativeFinishGame()"), nativeCalls());
    }
}
