/*
 * Receives WeChat payment responses, maps them to WeChatPayHelper's success or error callbacks,
 * and then finishes. Like WXEntryActivity, it passes each incoming intent through handleIntent,
 * and it acts only on PayResp objects.
 */
package com.welvetor.peixuntong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvetor.peixuntong.WeChatAuthHelper;
import com.welvetor.peixuntong.WeChatPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信 App 支付结果：类名固定为 {@code <包名>.wxapi.WXPayEntryActivity}。
 * 与授权回调区分：登录走 {@link WXEntryActivity} + SendAuth.Resp；支付走本类 + PayResp。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This API only parses incoming intents. Requests from WeChat reach onReq and are ignored.
        wxApi = WXAPIFactory.createWXAPI(this, WeChatAuthHelper.APP_ID, false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // This handles a result that is re-delivered while the activity is already running.
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof PayResp) {
            // Only ERR_OK counts as paid. Cancel gets its own text, and any other code is put into
            // the message.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeChatPayHelper.deliverPaySuccess();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WeChatPayHelper.deliverPayError("用户取消支付");
            } else {
                WeChatPayHelper.deliverPayError("微信支付失败(" + baseResp.errCode + ")");
            }
        }
        // Finishing after every response keeps this activity from staying on the back stack.
        finish();
    }
}
