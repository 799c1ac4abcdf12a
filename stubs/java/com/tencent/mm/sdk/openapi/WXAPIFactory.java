/* Stand-in for the WeChat SDK (served by no registry): only what the game calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    /**
     * Carries a request to the WeChat app as an Intent (action {@link #ACTION_REQ}, extras "appId"
     * and "req"), and reads WeChat's answer back from the Intent that starts the app's
     * WXEntryActivity: extras "errCode", "type" ("auth" for a login answer) and "code".
     */
    private static class WXApi implements IWXAPI {
        static final String WECHAT = "com.tencent.mm";
        static final String ACTION_REQ = "com.tencent.mm.sdk.REQ";

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent(ACTION_REQ).setPackage(WECHAT)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("appId", appId).putExtra("req", req);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("errCode"))
                return false;
            BaseResp resp;
            if ("auth".equals(intent.getStringExtra("type"))) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("code");
                resp = auth;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
