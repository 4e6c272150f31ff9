/*
 * A map screen for picking a place. Each time the map stops moving, the point under the centre pin
 * becomes the choice, and a reverse-geocode request fetches its address, plus nearby places when
 * nearby mode is on. Tapping a place in that list replaces the choice. Confirm hands back whatever
 * choose last stored. Subclasses reach the map, the current choice, moveTo, choose and
 * finishWithChoice through protected members.
 */
package com.dorrobex.mtlmaplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.core.LatLonPoint;
import com.dorrobex.mtlmaplib.R;
import com.dorrobex.mtlmaplib.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a point: the point under the pin in the middle of the map, or one of the
 * places near it. Returns addrstr, latitude and longitude (doubles); cancelling returns no data.
 */
public class MapChooseActivity extends Activity implements AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Intent extras read in onCreate: mode bits, a search radius in metres, and a start point.
     */
    public static final String EXTRA_MODE = "option_mode";
    public static final String EXTRA_RADIUS = "option_radius";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    /** Mode flag: list the places within option_radius of the chosen point. */
    public static final int MODE_NEARBY = 0x10000;
    /** Search radius in metres when option_radius is 0. */
    private static final int DEFAULT_RADIUS = 1000;
    private static final float ZOOM = 16f;

    protected MapView mMapView;
    protected AMap mAMap;
    private TextView mAddressView;
    /**
     * mNearby and the adapter's rows are filled together in one loop, so a list position is also
     * an index into mNearby.
     */
    private ArrayAdapter<String> mNearbyAdapter;
    private final List<PoiItem> mNearby = new ArrayList<>();
    private GeocodeSearch mGeocodeSearch;
    private boolean mShowNearby;
    private int mRadius;

    protected String mAddress;
    protected double mLatitude;
    protected double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mtlmap_activity_choose);
        Intent intent = getIntent();
        // Only the MODE_NEARBY bit is tested and other bits are ignored; for example, 0x10001
        // still shows the list.
        mShowNearby = (intent.getIntExtra(EXTRA_MODE, 0) & MODE_NEARBY) != 0;
        int radius = intent.getIntExtra(EXTRA_RADIUS, 0);
        // A radius of zero or less falls back to 1000 m.
        mRadius = radius > 0 ? radius : DEFAULT_RADIUS;
        mLatitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
        mLongitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);

        mAddressView = findViewById(R.id.mtlmap_address);
        ListView nearbyList = findViewById(R.id.mtlmap_nearby_list);
        mNearbyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        nearbyList.setAdapter(mNearbyAdapter);
        // The list stays hidden unless nearby mode is on.
        nearbyList.setVisibility(mShowNearby ? View.VISIBLE : View.GONE);
        nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poi = mNearby.get(position);
                // The address is the snippet directly followed by the title when a snippet exists,
                // and the title alone otherwise.
                choose(TextUtils.isEmpty(poi.getSnippet()) ? poi.getTitle() : poi.getSnippet() + poi.getTitle(),
                        poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
            }
        });
        findViewById(R.id.mtlmap_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.mtlmap_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithChoice();
            }
        });

        // If the search service cannot be built, mGeocodeSearch stays null. The pin still moves
        // the choice, but no address is looked up and the status text stays on the searching
        // message.
        try {
            // The search SDK keeps its own privacy state; MtlMap has agreed to it for the maps SDK.
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
            mGeocodeSearch = new GeocodeSearch(getApplicationContext());
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            LogUtil.logd("[MapChooseActivity] GeocodeSearch error:" + e.getMessage());
        }
        mMapView = findViewById(R.id.mtlmap_map_view);
        // The MapView must receive onCreate with the saved state before getMap is used; its other
        // lifecycle calls are forwarded below.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.setOnCameraChangeListener(this);
        // A start point of exactly 0,0 counts as none, which leaves the camera where the map puts
        // it by default.
        if (mLatitude != 0 || mLongitude != 0) {
            moveTo(mLatitude, mLongitude);
        }
    }

    protected void moveTo(double latitude, double longitude) {
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), ZOOM));
    }

    /** Shows a chosen point and its address; the confirm button returns it. */
    protected void choose(String address, double latitude, double longitude) {
        // Stores the choice and shows its address, but does not move the map, so a pick from the
        // list leaves the pin where it was.
        mAddress = address;
        mLatitude = latitude;
        mLongitude = longitude;
        mAddressView.setText(address);
    }

    protected void finishWithChoice() {
        Intent data = new Intent();
        // A null address is sent as an empty string, for example when confirm is pressed while the
        // lookup is still running or after it failed. Latitude and longitude are always the last
        // chosen point.
        data.putExtra("addrstr", mAddress == null ? "" : mAddress);
        data.putExtra("latitude", mLatitude);
        data.putExtra("longitude", mLongitude);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng target = cameraPosition.target;
        // The searching text is shown through choose, then mAddress is cleared so that this
        // placeholder is never returned as an address.
        choose(getString(R.string.mtlmap_searching), target.latitude, target.longitude);
        mAddress = null;
        if (mGeocodeSearch != null) {
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(target.latitude, target.longitude),
                    mRadius, GeocodeSearch.AMAP);
            // "all" asks for nearby places as well as the address; "base" is used when the list is
            // hidden.
            query.setExtensions(mShowNearby ? "all" : "base");
            mGeocodeSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        // On a failed or empty result, the failure text with the code is shown. mAddress stays
        // null, the point remains the camera target, and the old nearby list is left as it was.
        if (code != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null) {
            mAddressView.setText(getString(R.string.mtlmap_address_failed, code));
            return;
        }
        // The point comes from the query that was sent, so the choice matches the pin position the
        // lookup was made for.
        LatLonPoint point = result.getRegeocodeQuery().getPoint();
        choose(result.getRegeocodeAddress().getFormatAddress(), point.getLatitude(), point.getLongitude());
        // Both lists are cleared and refilled together, which keeps positions aligned for the
        // click handler.
        mNearby.clear();
        mNearbyAdapter.clear();
        List<PoiItem> pois = result.getRegeocodeAddress().getPois();
        if (pois != null) {
            for (PoiItem poi : pois) {
                mNearby.add(poi);
                mNearbyAdapter.add(poi.getTitle() + "\n" + poi.getSnippet());
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
