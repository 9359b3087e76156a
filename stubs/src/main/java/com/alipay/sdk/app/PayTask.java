// Stand-in for the Alipay SDK's pay task (a billing service, not rebuilt). payV2 answers unpaid
// (resultStatus 6001, cancelled by the user) unless a test's own call to nextStatus sets the
// status of the next payment. It keeps each order it gets and the thread it ran on.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String next = UNPAID;
    public static final List<String> orders = new CopyOnWriteArrayList<>();
    public static volatile Thread lastThread;

    public PayTask(Activity activity) {
    }

    public static void nextStatus(String status) {
        next = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        orders.add(orderInfo);
        lastThread = Thread.currentThread();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", next);
        result.put("result", UNPAID.equals(next) ? "" : "{\"order\":\"" + orderInfo + "\"}");
        result.put("memo", UNPAID.equals(next) ? "用户中途取消" : "");
        next = UNPAID;
        return result;
    }
}
