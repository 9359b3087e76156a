/*
 * Drives the wxPay and zfbPay keys, each call going through Cocos2dxStart.settle, and then reads
 * what WXAPIFactory and PayTask recorded. The WeChat request is checked field by field, while the
 * Alipay call is checked for its trimmed order, the thread it ran on and the logged result.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxStart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Before
    public void start() {
        Cocos2dxStart.launch();
    }

    private static void pay(String key, String info) throws Exception {
        Cocos2dxStart.settle(() -> GameHelper.sdkCallFunc(key, info, 0, 0, ""));
    }

    @Test
    public void wxPaySendsTheOrderFields() throws Exception {
        // The order string is split on #, giving prepay id, sign, timestamp and nonce in that
        // order. The app id, partner id and "Sign=WXPay" are fixed values.
        pay("wxPay", "p1#s1#t1#n1");
        PayReq req = WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
        assertEquals(List.of("YOUR_WX_APP_ID", "YOUR_WX_PARTNER_ID", "p1", "s1", "t1", "n1", "Sign=WXPay"),
                List.of(req.appId, req.partnerId, req.prepayId, req.sign, req.timeStamp, req.nonceStr, req.packageValue));
    }

    @Test
    public void zfbPayRunsOffTheMainThreadAndParsesTheResult() throws Exception {
        // Only the first payment is primed with 9000, and the second, left unprimed, logs
        // resultStatus 6001.
        PayTask.nextStatus("9000");
        // Surrounding spaces are trimmed before PayTask sees the order, and the payment must run
        // on a thread other than the main one.
        pay("zfbPay", "  order  ");
        assertEquals("order", PayTask.orders.get(PayTask.orders.size() - 1));
        assertNotSame(Looper.getMainLooper().getThread(), PayTask.lastThread);
        pay("zfbPay", "order2");
        // Each result is logged under this tag as PayResult.toString, so each message begins with
        // its resultStatus.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("支付宝支付结果");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("resultStatus={9000}"));
        assertTrue(logs.get(1).msg.startsWith("resultStatus={6001}"));
    }
}
