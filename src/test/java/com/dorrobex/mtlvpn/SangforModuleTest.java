/*
 * Exercises the VPN module through the test host: the helpers invoke a module method by name and
 * return the ret of its first reply. Sign-in, auto-ticket and logout share the module's sign-in
 * state, so tests that depend on it set it first with logout or signIn. SPA configs are stored per
 * address, and the test uses a fresh address so that configs stored by earlier runs cannot make
 * the first check true.
 */
package com.dorrobex.mtlvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SangforModuleTest {
    private UZModule vpn;

    @Before
    public void startHostWithTheVpnDelegate() {
        vpn = Host.module(Host.start(), "com.dorrobex.mtlvpn.SangforModule");
    }

    /**
     * Password sign-in with a fixed URL and user; an empty password is the input the failure test
     * relies on to make sign-in fail.
     */
    private JSONObject signIn(String password) throws Exception {
        JSONObject params = new JSONObject().put("vpnUrl", "https://vpn.test").put("username", "alice")
                .put("password", password);
        return Host.call(vpn, "startPasswordAuth", params).get(0).ret;
    }

    /**
     * Sends a single string parameter and returns the first reply's ret, for methods that answer
     * once.
     */
    private JSONObject call(String method, String key, String value) throws Exception {
        return Host.call(vpn, method, new JSONObject().put(key, value)).get(0).ret;
    }

    @Test
    public void passwordAuthSucceedsWithTheUserAsDisplayName() throws Exception {
        JSONObject ret = signIn("pw");
        assertEquals("onAuthSuccess", ret.getString("eventType"));
        JSONObject msg = ret.getJSONObject("msg");
        assertEquals("0", msg.getString("errCode"));
        assertEquals("alice", msg.getString("displayName"));
        // A successful sign-in answers errCode "0" with an empty nextServiceList.
        assertEquals(0, msg.getJSONArray("nextServiceList").length());
    }

    @Test
    public void aFailedSignInsMsgCarriesErrCodeAndErrStr() throws Exception {
        JSONObject ret = signIn("");
        assertEquals("onAuthFailed", ret.getString("eventType"));
        JSONObject msg = ret.getJSONObject("msg");
        assertNotEquals("0", msg.getString("errCode"));
        assertFalse(msg.getString("errStr").isEmpty());
        assertFalse(msg.has("displayName"));
    }

    @Test
    public void autoTicketAnswersWhetherASignInHolds() throws Exception {
        // Logging out first makes the false case independent of sign-ins left by earlier tests.
        Host.call(vpn, "logout", null);
        assertEquals("{\"status\":false}", Host.call(vpn, "startAutoTicket", null).get(0).ret.toString());
        signIn("pw");
        assertEquals("{\"status\":true}", Host.call(vpn, "startAutoTicket", null).get(0).ret.toString());
    }

    @Test
    public void logoutReportsToTheLogoutListener() throws Exception {
        // Registering answers nothing at once; the listener's report is the last reply produced by
        // logout and is tagged with addLogoutListener as its method.
        assertTrue(Host.call(vpn, "addLogoutListener", null).isEmpty());
        List<Host.Reply> replies = Host.call(vpn, "logout", null);
        Host.Reply reply = replies.get(replies.size() - 1);
        assertEquals("addLogoutListener", reply.method);
        assertTrue(reply.ret.has("type"));
        assertEquals("0", reply.ret.getJSONObject("msg").getString("errCode"));
    }

    @Test
    public void aSpaConfigIsKeptForItsAddress() throws Exception {
        // nanoTime gives an address that no earlier run stored, so the first lookup answers false.
        String address = "https://spa-" + System.nanoTime() + ".test";
        assertEquals(false, call("isSpaSeedExist", "url", address).getBoolean("status"));
        String config = new JSONObject().put("address", address).put("seed", "c2VlZA==").toString();
        assertEquals("{\"status\":true}", call("setSPAConfig", "spaConfig", config).toString());
        assertEquals(true, call("isSpaSeedExist", "url", address).getBoolean("status"));
    }

    @Test
    public void aSpaConfigThatFailsAnswersStatusFalse() throws Exception {
        // A string that is not a config answers status false in ret.
        assertEquals("{\"status\":false}", call("setSPAConfig", "spaConfig", "not a config").toString());
    }
}
