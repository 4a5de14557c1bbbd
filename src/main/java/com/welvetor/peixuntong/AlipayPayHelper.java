/*
 * Launches Alipay payment for an order string from the web page and reports the outcome to the
 * host activity. startPay checks the host activity, the order string and whether Alipay is
 * installed, and returns an ERR: text at the first failure. Otherwise it runs PayTask on a new
 * thread and returns OK at once. That thread maps the result to deliverPaySuccess or
 * deliverPayError, which post onAlipayPayResult to the UI thread of the host activity kept in
 * WeChatAuthHelper.
 */
package com.welvetor.peixuntong;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝移动支付：
 * <ol>
 *   <li>JSBridge {@code startAlipayPay(orderInfo)} 收到服务端生成的 SDK 订单串后，用 PayTask 调起支付宝。</li>
 *   <li>结果回调在子线程，切回主线程后经 {@link WeChatAuthHelper} 宿主 MainActivity 通知 H5。</li>
 * </ol>
 */
public final class AlipayPayHelper {

    /** 支付宝移动端包名（与是否安装判断相关） */
    private static final String ALIPAY_PKG = "com.eg.android.AlipayGphone";

    private AlipayPayHelper() {
    }

    /**
     * Installation is detected by asking the package manager for the package info.
     * NameNotFoundException means Alipay is not installed, and a null activity also yields false.
     */
    public static boolean isAlipayInstalled(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * JS 调用：{@code startAlipayPay(orderInfo)}，orderInfo 为服务端生成的 SDK 订单串，原样交给 PayTask。
     */
    public static String startPay(final String orderInfo) {
        final MainActivity activity = WeChatAuthHelper.getHostActivity();
        if (activity == null) {
            return "ERR:Activity 未就绪";
        }
        if (orderInfo == null || orderInfo.trim().isEmpty()) {
            return "ERR:支付参数为空";
        }
        if (!isAlipayInstalled(activity)) {
            return "ERR:请先安装支付宝客户端";
        }
        // The trimmed string is what reaches PayTask, so whitespace around the order never goes
        // into the payment call.
        final String order = orderInfo.trim();
        // payV2 blocks until payment ends, so it runs on its own thread. The caller gets OK before
        // any result is known, and the real outcome only arrives through the deliver methods.
        new Thread(() -> {
            try {
                Map<String, String> result = new PayTask(activity).payV2(order, true);
                // A null result map gives an empty status and falls through to the generic
                // failure. Status 9000 goes to success and 6001 to a cancel message.
                String resultStatus = result != null ? result.get("resultStatus") : "";
                if ("9000".equals(resultStatus)) {
                    deliverPaySuccess();
                    return;
                }
                if ("6001".equals(resultStatus)) {
                    deliverPayError("用户取消支付");
                    return;
                }
                // Failure text prefers the memo field. With no memo and a missing status key, the
                // text becomes 支付宝支付失败(null).
                String memo = result != null ? result.get("memo") : "";
                if (memo == null || memo.isEmpty()) {
                    memo = "支付宝支付失败(" + resultStatus + ")";
                }
                deliverPayError(memo);
            } catch (Exception e) {
                String msg = e.getMessage() != null ? e.getMessage() : "支付宝支付异常";
                deliverPayError(msg);
            }
        }).start();
        return "OK";
    }

    /**
     * Both deliver methods do nothing when no host is registered, so a result that arrives after
     * clearHost is dropped.
     */
    public static void deliverPaySuccess() {
        MainActivity activity = WeChatAuthHelper.getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> activity.onAlipayPayResult(true, null));
        }
    }

    public static void deliverPayError(String message) {
        MainActivity activity = WeChatAuthHelper.getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> activity.onAlipayPayResult(false, message));
        }
    }
}
