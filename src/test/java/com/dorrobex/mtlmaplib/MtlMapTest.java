/*
 * Drives the map module through the Host under Robolectric, calling AMap's location and geocode
 * callbacks by hand. Methods that open a page start it for result. The test builds that activity
 * from the started intent, works its views, and passes its result code and intent back through
 * Host.result, which returns the module's reply. Navigation tests register packages in the shadow
 * package manager, so the module finds or misses the map apps. Location tests grant the location
 * permissions and feed AMapLocation fixes to the listener the module uses.
 */
package com.dorrobex.mtlmaplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dorrobex.mtlmaplib.activity.MapChooseActivity;
import com.dorrobex.mtlmaplib.activity.MapExtendActivity;
import com.dorrobex.mtlmaplib.activity.MapReLocationActivity;
import com.dorrobex.mtlmaplib.activity.MapShowActivity;
import com.dorrobex.mtlmaplib.entity.MapShowInfo;

import host.Host;
import host.HostActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtlMapTest {

    private HostActivity host;
    private MtlMap map;

    @Before
    public void setUp() {
        host = Host.start();
        map = (MtlMap) Host.module(host, MtlMap.class.getName());
    }

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /**
     * Returns the intent started for result, failing if there is none; peeking leaves it in place.
     */
    private ShadowActivity.IntentForResult startedForResult() {
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /**
     * Registers an installed package by name only, which is enough for the module's installed-app
     * checks.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    @Test
    public void getLocationWithGpsOffAsksForSettings() throws Exception {
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, getLocation shows the location-service dialog instead of
        // replying.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        assertTrue(Host.call(map, "getLocation", null).isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.mtlmap_location_service_title),
                shadowOf(dialog).getTitle().toString());
        // The negative button answers status false with code 12.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JSONObject ret = Host.await(0, 1000).get(0).ret;
        assertFalse(ret.getBoolean("status"));
        assertEquals(12, ret.getInt("code"));

        // OK opens the location settings; coming back with GPS still off asks again.
        Host.call(map, "getLocation", null);
        // The positive button starts the location settings for result; Host.idle(50) gives the
        // click time to run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedForResult().intent.getAction());
        Host.result(Activity.RESULT_CANCELED, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void openLocationChecksRadiusStartsTheChoosePageAndReadsItsResult() throws Exception {
        // A negative radius is refused at once with the param_invalid text.
        JSONObject ret = Host.call(map, "openLocation", json("{\"searchRadius\":-1}")).get(0).ret;
        assertEquals(host.getString(R.string.param_invalid), ret.getString("message"));

        Host.call(map, "openLocation", json("{\"latitude\":39.9,\"longitude\":116.4,\"searchRadius\":300}"));
        Intent intent = startedForResult().intent;
        assertEquals(MapChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0x10000, intent.getIntExtra("option_mode", 0));
        // The radius and coordinates pass through to the page unchanged as extras.
        assertEquals(300, intent.getIntExtra("option_radius", 0));
        assertEquals(39.9, intent.getDoubleExtra("extra_latitude", 0), 0);
        assertEquals(116.4, intent.getDoubleExtra("extra_longitude", 0), 0);

        // The page itself: the searched address of the map's centre is what it returns.
        MapChooseActivity page = Robolectric.buildActivity(MapChooseActivity.class, intent).setup().get();
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("北京市东城区");
        // The geocode result is for 39.91,116.41, not the opening point, so the reply below proves
        // the page returns the searched point.
        page.onRegeocodeSearched(new RegeocodeResult(new RegeocodeQuery(new LatLonPoint(39.91, 116.41), 300,
                GeocodeSearch.AMAP), address), 1000);
        page.findViewById(R.id.mtlmap_confirm).performClick();
        Intent data = shadowOf(page).getResultIntent();

        // Host.result hands the page's result code and intent to the module, which replies with
        // status true, the address and the point.
        ret = Host.result(shadowOf(page).getResultCode(), data).get(0).ret;
        assertTrue(ret.getBoolean("status"));
        assertEquals("北京市东城区", ret.getString("address"));
        assertEquals(39.91, ret.getDouble("latitude"), 0);
        assertEquals(116.41, ret.getDouble("longitude"), 0);
    }

    @Test
    public void reLocationStartsTheRelocationPageAndCancelAnswersStatusFalse() throws Exception {
        Host.call(map, "reLocation", json("{\"searchRadius\":100}"));
        Intent intent = startedForResult().intent;
        assertEquals(MapReLocationActivity.class.getName(), intent.getComponent().getClassName());
        MapReLocationActivity page = Robolectric.buildActivity(MapReLocationActivity.class, intent).setup().get();
        // Cancel closes the page with RESULT_CANCELED; the module then replies status false with
        // no address.
        page.findViewById(R.id.mtlmap_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        JSONObject ret = Host.result(Activity.RESULT_CANCELED, shadowOf(page).getResultIntent()).get(0).ret;
        assertFalse(ret.getBoolean("status"));
        assertFalse(ret.has("address"));
    }

    @Test
    public void mapLocationExtendNeedsCoordinatesAndReturnsTheDistancePagesResult() throws Exception {
        // An empty latitude string is rejected with code 400 before any page opens.
        JSONObject ret = Host.call(map, "mapLocationExtend", json("{\"latitude\":\"\",\"longitude\":\"116.4\"}")).get(0).ret;
        assertEquals(400, ret.getInt("code"));

        Host.call(map, "mapLocationExtend", json("{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"targetDistance\":200}"));
        Intent intent = startedForResult().intent;
        assertEquals(MapExtendActivity.class.getName(), intent.getComponent().getClassName());
        // The coordinates are passed on as the strings received, and the distance as an int.
        assertEquals("39.9", intent.getStringExtra("latitude"));
        assertEquals(200, intent.getIntExtra("targetDistance", 0));

        MapExtendActivity page = Robolectric.buildActivity(MapExtendActivity.class, intent).setup().get();
        // Confirm stays disabled until the page has a fix.
        assertFalse(page.findViewById(R.id.mtlmap_confirm).isEnabled());
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.901);
        fix.setLongitude(116.4);
        fix.setAddress("正义路");
        // The fix is 0.001 degrees of latitude north of the target, about 111 m. That value comes
        // back as the integer distance, along with the address and the current position.
        page.onLocationChanged(fix);
        page.findViewById(R.id.mtlmap_confirm).performClick();

        ret = Host.result(shadowOf(page).getResultCode(), shadowOf(page).getResultIntent()).get(0).ret;
        assertTrue(ret.getBoolean("status"));
        assertEquals("正义路", ret.getString("address"));
        assertEquals(39.901, ret.getDouble("currentLatitude"), 0);
        assertEquals(111, ret.getInt("distance"));
    }

    @Test
    public void markAndNavigationDestinationShowsThePlaceAndNavigatesFromIt() throws Exception {
        Host.call(map, "markAndNavigationDestination",
                json("{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"天安门\",\"address\":\"东长安街\"}"));
        Intent intent = shadowOf(host).peekNextStartedActivity();
        // The destination travels as a serialized MapShowInfo under EXTRA_INFO, and the page is
        // started without a result.
        MapShowInfo info = (MapShowInfo) intent.getSerializableExtra(MapShowActivity.EXTRA_INFO);
        assertEquals("天安门", info.getName());
        assertEquals(116.4, info.getLongitude(), 0);

        // Host.open gives the started page, whose navigation bar shows for a destination.
        MapShowActivity page = (MapShowActivity) Host.open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.mtlmap_navi_bar).getVisibility());
        install("com.baidu.BaiduMap");
        // With Baidu Maps installed, its button starts a baidumap URI for that package. The
        // destination is written as latlng:lat,lng|name:name, with coord_type gcj02.
        page.findViewById(R.id.mtlmap_navi_baidu).performClick();
        Intent navi = shadowOf(page).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        assertEquals("baidumap", navi.getData().getScheme());
        assertEquals("latlng:39.9,116.4|name:天安门", navi.getData().getQueryParameter("destination"));
        assertEquals("gcj02", navi.getData().getQueryParameter("coord_type"));
    }

    @Test
    public void openMapToNaviOpensTheMapAppOrSaysItIsMissing() throws Exception {
        JSONObject point = json("{\"type\":\"GAODE\",\"latitude\":39.9,\"longitude\":116.4}");
        Host.call(map, "openMapToNavi", point);
        // Without the app, the module only shows a toast and starts nothing.
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        install("com.autonavi.minimap");
        Host.call(map, "openMapToNavi", point);
        Intent navi = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        // Once the app is installed, the amapuri intent targets that package with dlat and dlon.
        assertEquals("com.autonavi.minimap", navi.getPackage());
        assertEquals("amapuri", navi.getData().getScheme());
        assertEquals("39.9", navi.getData().getQueryParameter("dlat"));
        assertEquals("116.4", navi.getData().getQueryParameter("dlon"));

        install("com.tencent.map");
        // put changes the same JSON, so only type differs; the Tencent intent joins lat,lng in
        // tocoord, with type drive.
        Host.call(map, "openMapToNavi", point.put("type", "TENCENT"));
        navi = shadowOf(host).getNextStartedActivity();
        assertEquals("com.tencent.map", navi.getPackage());
        assertEquals("drive", navi.getData().getQueryParameter("type"));
        assertEquals("39.9,116.4", navi.getData().getQueryParameter("tocoord"));
    }

    @Test
    public void continuousLocationSendsEachFixUntilStopped() throws Exception {
        // With the permission held, AMap's own client waits for the network and sends nothing here.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Start answers status true at once; Get then has a reply sent for each fix.
        assertTrue(Host.call(map, "continuousLocationStart", null).get(0).ret.getBoolean("status"));
        Host.call(map, "continuousLocationGet", null, 0);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setCity("北京市");
        // The module itself is the location listener; one good fix and one fix with error code 4
        // are fed in.
        map.onLocationChanged(fix);
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(4);
        failed.setErrorInfo("network");
        map.onLocationChanged(failed);
        JSONObject sent = null;
        JSONObject error = null;
        List<Host.Reply> replies = Host.await(0, 1000);
        for (Host.Reply reply : replies) {
            // Good fixes carry lat, and errors are told apart by their code inside the message
            // text, framed as --4--.
            if (reply.ret.has("lat")) {
                sent = reply.ret;
            } else if (reply.ret.optString("message").contains("--4--")) {
                error = reply.ret;
            }
        }
        assertEquals(39.9, sent.getDouble("lat"), 0);
        assertEquals("北京市", sent.getString("city"));
        assertFalse(error.getBoolean("status"));

        int before = replies.size();
        Host.call(map, "continuousLocationStop", null, 0);
        map.onLocationChanged(fix);
        // After stop, a fix sends nothing: the reply count is unchanged after 600 ms.
        assertEquals(before, Host.await(0, 600).size());
        // A later start begins again, and a null fix is answered with status false.
        assertTrue(Host.call(map, "continuousLocationStart", null).get(0).ret.getBoolean("status"));
        Host.call(map, "continuousLocationGet", null, 0);
        map.onLocationChanged(null);
        // The first reply after the earlier ones is the answer to the null fix.
        assertFalse(Host.await(before + 1, 1000).get(0).ret.getBoolean("status"));
    }

    @Test
    public void getLocationAnswersANullFix() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(Host.call(map, "getLocation", null, 0).isEmpty());
        // getLocation uses SingleAddressLocListener's shared instance, so the null fix is fed
        // there directly.
        SingleAddressLocListener.getInstance().onLocationChanged(null);
        assertFalse(Host.await(0, 1000).get(0).ret.getBoolean("status"));
    }

    private String naviPrivacyError(String params) throws Exception {
        // updateLocationPrivacy answers status true; whether AMapNavi can then be created shows
        // which flags reached AMap.
        assertTrue(Host.call(map, "updateLocationPrivacy", json(params)).get(0).ret.getBoolean("status"));
        try {
            AMapNavi.getInstance(host);
            return null;
        } catch (AMapException e) {
            // Returns the exception's message, so a refused state reads as non-null.
            return e.getErrorMessage();
        }
    }

    @Test
    public void updateLocationPrivacyPassesTheCallersFlags() throws Exception {
        // didNotAgree makes AMapNavi refuse to be created; empty params leave it creatable.
        assertNotNull(naviPrivacyError("{\"privacyAgree\":\"didNotAgree\"}"));
        assertNull(naviPrivacyError("{}"));
    }

    private boolean inChina(double latitude, double longitude) throws Exception {
        // Counts the replies so far, so the wait skips earlier checks' answers.
        int from = Host.await(0, 0).size();
        Host.call(map, "isInChina", null, 0);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The helper's private listener is read by reflection, so each check gets exactly the fix
        // fed to it.
        AMapLocationListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(map, "mAMapLocationHelper"), "mListener");
        listener.onLocationChanged(fix);
        return Host.await(from, 1000).get(0).ret.getBoolean("isInChina");
    }

    @Test
    public void isInChinaAnswersEachCheckByItsOwnFix() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        install("com.google.android.apps.maps");
        // The answer follows each fed fix: 48.85,2.35 is outside and 39.9,116.4 is inside.
        assertFalse(inChina(48.85, 2.35));
        assertTrue(inChina(39.9, 116.4));
    }
}
