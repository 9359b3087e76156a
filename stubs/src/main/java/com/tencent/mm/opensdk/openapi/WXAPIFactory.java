// Stand-in for the WeChat open SDK's factory (a billing service, not rebuilt). The API it makes
// keeps the app ids registered and every request sent, for tests to read, and answers false:
// WeChat is not installed here, so nothing is paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    public static final List<String> registered = new CopyOnWriteArrayList<>();
    public static final List<PayReq> sent = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registered.add(id);
                return appId.equals(id);
            }

            @Override
            public boolean sendReq(PayReq req) {
                sent.add(req);
                return false;
            }
        };
    }
}
