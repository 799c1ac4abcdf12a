/*
 * Bridges native game code to Android. Some static methods run directly, such as recording,
 * playback and the installed check. Others store their arguments in the shared static fields
 * infoStr and url and post a numbered message to mHandler, which builds and sends the matching
 * WeChat request. setWXApi and setAppActivity must run before any login or share, since the
 * handler uses api and act. Login results come back through WXEntryActivity into WXLoginSuccess or
 * WXLoginFailed, which clear isLogin and pass the result to native code.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.lzy.hymj.R;
import com.lzy.hymj.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.GameTool;

public class PayTool {

    public static String TAG = "PayTool";
    public static int payindex = 0;
    public static IWXAPI api;
    public static boolean isLogin = false;
    public static AppActivity act;
    public static String infoStr;
    public static String url = "";
    private static final int THUMB_SIZE = 120;
    private static final int THUMB_SIZE_HEIGHT = 80;


    public static String StartRecordJni(String filename)
    {
        // The path is the GameTool SD card prefix followed by the name and .amr, e.g. a name of v1
        // gives that prefix plus v1.amr; it is returned whether or not recording started.
        String voiceFileName = GameTool.getSDCard() + filename + ".amr";
        MediaRecordUtil.getInstance().startRecordAndFile(voiceFileName);
        return voiceFileName;
    }

    static void stopRecordJni()
    {
        MediaRecordUtil.getInstance().stopRecordAndFile();
    }

    static void setWXApi(IWXAPI wxapi)
    {
        PayTool.api = wxapi;
    }

    static void setAppActivity(AppActivity appact)
    {
        PayTool.act = appact;
    }

    public static void WXShareWebJNI(String url,String msg){
        // Read later by the handler, so a second call before message 3 runs replaces both values.
        infoStr = msg;
        PayTool.url = url;
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Builds a request id from the type and the current time in milliseconds, e.g. type text at
     * 5000 ms gives text5000; a null type gives the digits alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void UpdateAmrFileJni(String url)
    {
        PayTool.url = url;
        mHandler.sendEmptyMessage(4);
    }

    public static void WXLoginJNI()
    {
        // Guards against a second request while one is pending; the flag is cleared by
        // WXEntryActivity or by the two result methods.
        if(isLogin)
            return;

        isLogin = true;
        mHandler.sendEmptyMessage(0);
    }

    public static boolean isWXAppInstalledJni()
    {
        // Throws if setWXApi has not run yet, since api starts null.
        return PayTool.api.isWXAppInstalled();
    }

    public static void WXShareWordJNI(String msg){

        infoStr = msg;

        mHandler.sendEmptyMessage(1);
    }

    public static void WXShareImageJNI(String localUrl){

        PayTool.infoStr = localUrl;
        mHandler.sendEmptyMessage(2);
    }

    public static void WXLoginSuccess()
    {
        isLogin = false;
        // Reads the code that WXEntryActivity stored just before calling here.
        nativeWXLogginSuccess(WXEntryActivity.WXCode);
    }

    public static void WXLoginFailed(String errMsg)

    {
        isLogin = false;
        nativeWXLogginFailed(errMsg);
    }

    public static void PlayRecordJni(String fileName)
    {
        // Playback is asynchronous; the player releases itself on completion, or right away when
        // setup throws.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }
    /**
     * Native entry points; the login pair carries the auth code or the error text back to the
     * game.
     */
    static native void nativeWXLogginSuccess(String code);
    static native void nativeWXLogginFailed(String errMsg);
    static native void nativeInitOver();
    static native void nativeFinishGame();
    static native void nativeRecordUpdataOver(String fileName);

	/**
	 * Created at class initialization with the no-argument constructor, so it runs on the looper
	 * of the thread that first loads PayTool, and every WeChat request below is sent from that
	 * thread. Message codes: 0 login, 1 text share, 2 image share, 3 web page share, 4 runs
	 * UpdateArmFile.
	 */
	static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

            switch (msg.what)
            {

                case 0:
                {
                    PayTool.isLogin = true;
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    PayTool.api.sendReq(req);
                }
                    break;
                case 1:
                {

                    WXTextObject textObj = new WXTextObject();
                    textObj.text = PayTool.infoStr;

                    WXMediaMessage wxmsg = new WXMediaMessage();
                    wxmsg.mediaObject = textObj;

                    wxmsg.description = PayTool.infoStr;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("text");
                    req.message = wxmsg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    PayTool.api.sendReq(req);
                }
                    break;
                case 2:
                {
                    // The image path arrives through infoStr.
                    Bitmap bmp = Util.compressImage(BitmapFactory.decodeFile(PayTool.infoStr));

                    final WXImageObject wxImageObject = new WXImageObject(bmp);
                    // 设置缩略图
                    final WXMediaMessage wxmsg = new WXMediaMessage();
                    wxmsg.mediaObject = wxImageObject;
                    // The 120 by 80 thumbnail is made before bmp is recycled, since a recycled
                    // bitmap can no longer be read.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE_HEIGHT, true);


                    bmp.recycle();
                    wxmsg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                    // 构造一个Req
                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = wxmsg;
                    req.scene =   SendMessageToWX.Req.WXSceneSession;
                    PayTool.api.sendReq(req);

                }
                    break;
                case 3:
                {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = PayTool.url;
                    WXMediaMessage wxmsg   = new WXMediaMessage(webpage);
                    wxmsg.title = act.getResources().getString(R.string.app_name);
                    wxmsg.description = PayTool.infoStr;

                    try {
                        // If the icon asset can't be read, thumbData stays unset and the page is
                        // still shared.
                        InputStream inStream = act.getAssets().open("Icon-152.png");
                        Bitmap icon = BitmapFactory.decodeStream(inStream);
                        inStream.close();
                        wxmsg.thumbData = Util.bmpToByteArray(icon, true);
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = wxmsg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    PayTool.api.sendReq(req);
                }
                break;
                case 4:
                {
                    // Runs with whatever url the latest UpdateAmrFileJni call stored.
                    UpdateArmFile task = new UpdateArmFile(PayTool.url);
                    task.execute();
                }
                    break;
                default:
                    break;

            }
		}
	};

}
