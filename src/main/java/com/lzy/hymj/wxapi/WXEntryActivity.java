/*
 * Receives WeChat SDK callbacks: each launch or new intent is handed to the shared PayTool.api,
 * which calls back onReq or onResp, and the activity finishes afterwards. Only auth responses are
 * acted on, and their outcome goes to PayTool, with the static WXCode holding the code for
 * PayTool.WXLoginSuccess to read.
 */
package com.lzy.hymj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.cpp.PayTool;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler
{

    public String TAG = this.getClass().getSimpleName();
    /**
     * Must be set before WXLoginSuccess is called so that method can forward it; it stays empty
     * until a successful auth response arrives.
     */
    public static String WXCode = "";
    public static String AppID;
    public static String AppSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayTool.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp)
    {
        if(!(resp instanceof SendAuth.Resp))
        {
            finish();
            return;
        }

        switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                PayTool.WXLoginFailed("被拒绝");
                Toast.makeText(this,"被拒绝",Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                PayTool.WXLoginFailed("取消");
                Toast.makeText(this,"取消!",Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A success is forwarded only while a login started by PayTool.WXLoginJNI is
                // pending; otherwise the code is dropped.
                if(PayTool.isLogin)
                {
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    WXCode = sendResp.code;
                    PayTool.WXLoginSuccess();
                }
                break;
            default:
                PayTool.WXLoginFailed("失败");
                Toast.makeText(this,"失败!",Toast.LENGTH_LONG).show();
                break;
        }

        // Cleared on every auth outcome, so a later WXLoginJNI call is not blocked by its guard.
        PayTool.isLogin = false;
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
		PayTool.api.handleIntent(intent, this);
		finish();
	}
}
