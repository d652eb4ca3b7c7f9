/*
 * Handles the server reply to a delivery request: a successful reply shows its "msg" text as a
 * short toast on the stored activity, and errors are dropped.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import android.app.Activity;
import android.widget.Toast;

import com.yongyong.nsdk.tool.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发货回调函数
 */
class DeliverCallback extends RequestTask {

    final DeliverService deliverService;

    final Activity activity;

    DeliverCallback(DeliverService deliverService, Activity context, String url, Activity activity) {
        super(context, url);
        this.deliverService = deliverService;
        this.activity = activity;
    }

    /**
     * getString throws JSONException when the reply has no "msg" key, so no toast appears in that
     * case.
     */
    @Override
    protected void onHandleResult(JSONObject result) throws JSONException {
        Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onHandleError(String msg) {
        // 错误被忽略
    }
}
