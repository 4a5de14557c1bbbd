/*
 * Receives the WeChat login response, turns it into an auth code or an error text for
 * WeChatAuthHelper, then closes itself. Every intent, whether it arrives at creation or is
 * re-delivered to a running instance, goes through the SDK's handleIntent, which calls onResp.
 * Responses other than SendAuth.Resp are ignored but still finish the activity.
 */
package com.welvetor.peixuntong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvetor.peixuntong.WeChatAuthHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权回调（包名必须为 com.welvetor.peixuntong.wxapi）。
 * 仅处理 {@link SendAuth.Resp}：把授权码或错误投递给宿主 MainActivity；处理后 finish()。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity creates its own API only to parse incoming intents into onReq or onResp
        // calls.
        wxApi = WXAPIFactory.createWXAPI(this, WeChatAuthHelper.APP_ID, false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 当前仅使用授权，忽略从微信发来的请求
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // Success needs both ERR_OK and a non-null code. ERR_OK with a null code falls to the
            // last branch.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.code != null) {
                WeChatAuthHelper.deliverAuthCode(resp.code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WeChatAuthHelper.deliverAuthError("用户取消微信授权");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                WeChatAuthHelper.deliverAuthError("微信授权被拒绝");
            } else {
                // A null or blank errStr is replaced by a text that carries errCode in
                // parentheses.
                String extra = resp.errStr != null ? resp.errStr.trim() : "";
                WeChatAuthHelper.deliverAuthError(extra.isEmpty() ? "微信授权失败(" + resp.errCode + ")" : extra);
            }
        }
        // finish runs after every response, handled or not, so this activity never stays open.
        finish();
    }
}
