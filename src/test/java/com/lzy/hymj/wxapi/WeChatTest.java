/*
 * Tests the WeChat login and sharing flow under Robolectric. Each test calls a PayTool JNI entry
 * the way the native game would, then reads the request that the game sent to the WeChat package
 * from the Intent it started. Answers come back by launching WXEntryActivity with a result Intent.
 * Outcomes are checked through the native calls that GameTest collects, through toasts and through
 * PayTool.isLogin.
 */
package com.lzy.hymj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.cocos2dx.cpp.GameTest;
import org.cocos2dx.cpp.PayTool;
import org.cocos2dx.lib.GameTool;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;

/** The test plays WeChat: it reads the requests the game sends and answers through WXEntryActivity. */
public class WeChatTest extends GameTest {

    private Object sentRequest() {
        // The main looper is drained first so that any work posted by PayTool has run before the
        // started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        // The request travels as a Serializable extra under the key "req".
        return intent.getSerializableExtra("req");
    }

    private void answer(Intent answer) {
        // setup runs the activity through its lifecycle; the entry activity must finish itself
        // once it has handled the answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
    }

    private static Intent loginAnswer(int errCode) {
        // An answer is an auth type, an error code and the code that is passed on to the game on
        // success.
        return new Intent().putExtra("type", "auth").putExtra("errCode", errCode).putExtra("code", "c0de");
    }

    @Test
    public void loginSendsOneRequestAndReportsWeChatsCode() {
        PayTool.WXLoginJNI();
        // The second call, made while the first login is still pending, must start nothing; the
        // null on the next line checks this.
        PayTool.WXLoginJNI();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sentRequest()).scope);
        assertNull(shadowOf(activity).getNextStartedActivity());

        answer(loginAnswer(BaseResp.ErrCode.ERR_OK));
        // isLogin is false again once the answer has been handled.
        assertFalse(PayTool.isLogin);
        // nativeInitOver comes from the activity's own startup, and WeChat's code follows it
        // unchanged.
        assertEquals(Arrays.asList("nativeInitOver()", "nativeWXLogginSuccess(c0de)"), nativeCalls());
    }

    @Test
    public void loginRefusedOrFailedIsReportedWithItsReason() {
        // The three arrays are paired by index; -1 stands for any error code that is neither a
        // cancel nor a denial.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -1};
        String[] reasons = {"取消", "被拒绝", "失败"};
        String[] toasts = {"取消!", "被拒绝", "失败!"};
        for (int i = 0; i < codes.length; i++) {
            PayTool.WXLoginJNI();
            sentRequest();
            answer(loginAnswer(codes[i]));
            assertFalse(PayTool.isLogin);
            // Index 0 holds nativeInitOver and each pass adds one failure call, so the i-th answer
            // is found at i + 1.
            assertEquals("nativeWXLogginFailed(" + reasons[i] + ")", nativeCalls().get(i + 1));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anAnswerThatIsNoLoginOnlyFinishes() {
        // Without a "type" extra the answer is not handled as a login, so nothing reaches native
        // code.
        answer(new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK));
        assertEquals(Arrays.asList("nativeInitOver()"), nativeCalls());
    }

    @Test
    public void installedOnlyOnceWeChatIs() {
        // Robolectric's package manager starts without WeChat installed.
        assertFalse(PayTool.isWXAppInstalledJni());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(PayTool.isWXAppInstalledJni());
    }

    @Test
    public void sharesText() {
        PayTool.WXShareWordJNI("come and play");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentRequest();
        assertEquals("come and play", ((WXTextObject) req.message.mediaObject).text);
        assertEquals("come and play", req.message.description);
        // Scene 0 is the session scene, the same constant asserted for images below.
        assertEquals(0, req.scene);
    }

    @Test
    public void sharesAnImageWithItsThumbnail() throws Exception {
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        String path = GameTool.getSDCard() + "shot.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PayTool.WXShareImageJNI(path);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentRequest();
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
        Bitmap sent = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The shared image keeps its full 300 by 200 size, while the thumbnail is 120 by 80, the
        // same 3:2 ratio.
        assertEquals(300, sent.getWidth());
        assertEquals(200, sent.getHeight());
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        assertEquals(80, thumb.getHeight());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void sharesAWebPage() throws Exception {
        PayTool.WXShareWebJNI("http://127.0.0.1/room/7", "join room 7");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentRequest();
        assertEquals("http://127.0.0.1/room/7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The title is always "hymj"; only the description comes from the caller.
        assertEquals("hymj", req.message.title);
        assertEquals("join room 7", req.message.description);
        Bitmap icon = BitmapFactory.decodeStream(activity.getAssets().open("Icon-152.png"));
        byte[] thumb = req.message.thumbData;
        // Matching the top-left pixel is enough to show that the thumbnail was built from the
        // bundled Icon-152.png.
        assertEquals(icon.getPixel(0, 0), BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getPixel(0, 0));
    }
}
