/*
 * Robolectric test that starts the host activity, loads the module by class name and calls
 * startAlipayCard twice. The first call checks the request the Alipay SDK builds; the second
 * checks the reply passed back from the SDK.
 */
package com.dorrobex.alipaycardpackege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alipay.sdk.app.H5OpenAuthActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import host.Host;
import host.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class AlipayCardModuleTest {

    /**
     * No Alipay app here: the SDK opens its H5 landing page, which hands the request to the app's
     * scheme; the answer would come back through the "uftapp" scheme. A second request within 3 s
     * is answered by the SDK at once (Duplex), and that answer is the module's reply.
     */
    @Test
    public void startAlipayCardHandsTheInvoicePathToTheSdkAndRepliesItsAnswer() throws Exception {
        HostActivity host = Host.start();
        UZModule module = Host.module(host, "com.dorrobex.alipaycardpackege.AlipayCardModule");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the SDK's 3 s gap since boot
        JSONObject params = new JSONObject("{\"einvMerchantId\":\"M1\",\"serverRedirectUrl\":\"http://x/y?a=1\"}");

        // The first call must yield no reply at all.
        assertTrue(Host.call(module, "startAlipayCard", params, 1000).isEmpty());
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(H5OpenAuthActivity.class.getName(), page.getComponent().getClassName());
        Uri app = Uri.parse(Uri.parse(page.getStringExtra("url")).getQueryParameter("scheme"));
        assertEquals("/www/invoiceSelect.htm?scene=INVOICE_EXPENSE&einvMerchantId=M1"
                + "&serverRedirectUrl=http%3A%2F%2Fx%2Fy%3Fa%3D1", app.getQueryParameter("url"));
        assertEquals("uftapp", app.getQueryParameter("mqpScheme"));

        Host.Reply reply = Host.call(module, "startAlipayCard", params).get(0);
        // The SDK's code becomes the whole reply, with no other fields.
        assertEquals("{\"code\":5000}", reply.ret.toString());
        assertEquals(false, reply.isDelete);
    }
}
