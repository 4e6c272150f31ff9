/*
 * Starts an Alipay invoice selection from a JS call and returns its outcome.
 * jsmethod_startAlipayCard builds a page path from a fixed scene plus the caller's merchant id and
 * redirect URL. chooseInvoice hands that path to the Alipay SDK's OpenAuthTask as the Invoice
 * business type. The SDK's callback passes its result code and the bundle's "token" string to
 * callback, which sends both back as JSON.
 */
package com.dorrobex.alipaycardpackege;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayCardModule extends UZModule {

    public AlipayCardModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_startAlipayCard(UZModuleContext moduleContext) {
        String einvMerchantId = moduleContext.optString("einvMerchantId");
        String serverRedirectUrl = moduleContext.optString("serverRedirectUrl");
        StringBuilder buffer = new StringBuilder();
        buffer.append("/www/invoiceSelect.htm?");
        buffer.append("scene=");
        buffer.append("INVOICE_EXPENSE");
        buffer.append("&");
        buffer.append("einvMerchantId=");
        buffer.append(einvMerchantId);
        buffer.append("&");
        buffer.append("serverRedirectUrl=");
        // The redirect URL is percent-encoded so its own ?, & and = stay inside this one parameter
        // instead of splitting the query; if encoding throws, the path ends at
        // "serverRedirectUrl=" with no value.
        try {
            buffer.append(URLEncoder.encode(serverRedirectUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = buffer.toString();
        chooseInvoice(url, moduleContext);
    }

    private void chooseInvoice(String url, final UZModuleContext moduleContext) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        // The module's context must be an Activity, or this cast throws ClassCastException.
        OpenAuthTask task = new OpenAuthTask((Activity) context());
        task.execute("uftapp", OpenAuthTask.BizType.Invoice, map, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
                String selectedInvoices = null;
                // With no bundle the token stays null, and JSONObject.put with a null value drops
                // the key, so JS then sees only "code".
                if (bundle != null) {
                    selectedInvoices = bundle.getString("token");
                }
                callback(moduleContext, code, selectedInvoices);
            }
        }, true);
    }

    public void callback(UZModuleContext moduleContext, int code, String token) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("token", token);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
