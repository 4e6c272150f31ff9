/*
 * Robolectric tests for the AMap navigation module, driven through the host. One test checks that
 * the flags passed to updateNavigationPrivacy decide whether AMapNavi will start. The others open
 * navigation with the same three-point route and check how the points are sorted into start, way
 * and end. They then call the navigation callbacks directly and read the events the module replies
 * with.
 */
package com.dorrobex.devlop.uzAMapNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviTheme;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import host.Host;
import host.HostActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UzAMapNavigationTest {

    /**
     * planPOIType sets each point's role, as the assertions below show: 0 is the start (北京站), 2 a
     * way point (王府井) and 1 the end (西站). themeType 1 selects the white theme.
     */
    private static final String ROUTES = "{\"themeType\":1,\"routes\":["
            + "{\"planPOIType\":1,\"name\":\"西站\",\"latitude\":39.89,\"longitude\":116.32},"
            + "{\"planPOIType\":2,\"name\":\"王府井\",\"latitude\":39.91,\"longitude\":116.41},"
            + "{\"planPOIType\":0,\"name\":\"北京站\",\"latitude\":39.90,\"longitude\":116.42}]}";

    private HostActivity host;
    private UzAMapNavigation navigation;

    @Before
    public void setUp() {
        host = Host.start();
        navigation = (UzAMapNavigation) Host.module(host, UzAMapNavigation.class.getName());
    }

    /**
     * Returns null when AMapNavi starts after these flags are applied, and AMap's error message
     * otherwise.
     */
    private String privacyError(String params) throws Exception {
        Host.call(navigation, "updateNavigationPrivacy", new JSONObject(params), 0);
        try {
            assertNotNull(AMapNavi.getInstance(host));
            return null;
        } catch (AMapException e) {
            return e.getErrorMessage();
        }
    }

    @Test
    public void privacyFlagsReachAMap() throws Exception {
        // AMap's navigator refuses to start unless the privacy notice was shown, contained and agreed to.
        assertNotNull(privacyError("{\"privacyShow\":\"didNotShow\"}"));
        assertNotNull(privacyError("{\"containStatus\":\"didNotContain\"}"));
        assertNotNull(privacyError("{\"privacyAgree\":\"didNotAgree\"}"));
        // With no flags given, the module's defaults let AMapNavi start.
        assertNull(privacyError("{}"));
    }

    @Test
    public void openNavigationHandsTheRouteToTheRoutePageAndTurnsItsCallbacksIntoEvents() throws Exception {
        // Run with empty flags first, so the calls below are not refused.
        Host.call(navigation, "updateNavigationPrivacy", new JSONObject(), 0);
        Host.call(navigation, "openNavigation", new JSONObject(ROUTES));
        assertSame(navigation, AmapNaviPage.getInstance().getCallback());
        // The route page's parameters are read by reflection from its private mParams field.
        Field field = AmapNaviPage.class.getDeclaredField("mParams");
        field.setAccessible(true);
        AmapNaviParams params = (AmapNaviParams) field.get(AmapNaviPage.getInstance());
        assertEquals("北京站", params.getStart().getName());
        assertEquals(1, params.getWays().size());
        // The single way point is 王府井, identified by its latitude 39.91.
        assertEquals(39.91, params.getWays().get(0).getCoordinate().latitude, 0);
        assertEquals("西站", params.getEnd().getName());
        assertEquals(AmapNaviTheme.WHITE, params.getTheme());

        AMapNaviLocation location = new AMapNaviLocation();
        location.setCoord(new NaviLatLng(39.9, 116.4));
        location.setSpeed(12f);
        // Each callback yields one reply in call order, so index i of replies matches the i-th
        // call below.
        navigation.onInitNaviFailure();
        navigation.onCalculateRouteSuccess(new int[]{12});
        navigation.onCalculateRouteFailure(3);
        navigation.onStartNavi(1);
        navigation.onLocationChange(location);
        navigation.onArrivedWayPoint(0);
        navigation.onArriveDestination(true);
        navigation.onExitPage(1);
        navigation.onDayAndNightModeChanged(2);
        navigation.onBroadcastModeChanged(2);
        List<String> events = new ArrayList<>();
        List<Host.Reply> replies = Host.await(0, 1000);
        for (Host.Reply reply : replies) {
            events.add(reply.ret.getString("eventType"));
        }
        assertEquals("[compositeError, calculateRouteSuccess, calculateRouteFailure, didStartNavi, updateNaviLocation, "
                + "onArrivedWayPoint, didArrivedDestination, didBackwardAction, didChangeDayNightType, didChangeBroadcastType]",
                events.toString());
        // Worked values: failure code 3 becomes errCode 3, exit type 1 becomes backwardActionType
        // 1, and day/night mode 2 gives showStandardNightType true.
        assertEquals(3, replies.get(2).ret.getInt("errCode"));
        assertEquals(39.9, replies.get(4).ret.getJSONObject("coordinate").getDouble("latitude"), 0);
        assertEquals(1, replies.get(7).ret.getInt("backwardActionType"));
        assertTrue(replies.get(8).ret.getBoolean("showStandardNightType"));
        // Broadcast mode 2 is reported as broadcastType 1.
        assertEquals(1, replies.get(9).ret.getInt("broadcastType"));
    }

    @Test
    public void startOpensTheNavigationPageWhichSendsEventsAndTextUntilClosed() throws Exception {
        Host.call(navigation, "updateNavigationPrivacy", new JSONObject(), 0);
        // The text listener is turned on before start, so the page's navigation text is relayed.
        Host.call(navigation, "navigationTextListener", new JSONObject(), 0);
        Host.call(navigation, "start", new JSONObject(ROUTES), 0);
        NaviActivity page = (NaviActivity) Host.open();
        // The module keeps the open page in the static NAVI_ACTIVITY.
        assertSame(page, UzAMapNavigation.NAVI_ACTIVITY);
        assertEquals("北京站", page.mStart.getName());
        assertEquals("王府井", page.mWays.get(0).getName());
        assertEquals("西站", page.mEnd.getName());

        AMapCalcRouteResult failure = new AMapCalcRouteResult();
        failure.setErrorCode(6);
        page.mNaviListener.onCalculateRouteFailure(failure);
        page.mNaviListener.onGetNavigationText(1, "前方路口左转");
        page.mNaviListener.onArriveDestination();
        List<Host.Reply> replies = Host.await(0, 1000);
        // The route failure is answered on the start call, with the route result's code 6 as
        // errCode.
        assertEquals("start", replies.get(0).method);
        assertEquals(6, replies.get(0).ret.getInt("errCode"));
        assertEquals("navigationTextListener", replies.get(1).method);
        assertEquals("前方路口左转", replies.get(1).ret.getString("text"));
        assertEquals("didArrivedDestination", replies.get(2).ret.getString("eventType"));

        // state false turns the text listener off.
        Host.call(navigation, "navigationTextListener", new JSONObject().put("state", false), 0);
        page.mNaviListener.onGetNavigationText(1, "到达目的地");
        // Still three replies: text spoken after the listener is off sends nothing.
        assertEquals(3, Host.await(0, 600).size());

        // close finishes the page the module holds.
        Host.call(navigation, "close", null, 0);
        assertTrue(page.isFinishing());
    }
}
