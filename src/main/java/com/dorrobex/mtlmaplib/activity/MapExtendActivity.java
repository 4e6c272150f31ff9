/*
 * Shows a target point with a shaded circle around it, asks for one device location fix and
 * reports the straight-line distance to it. onCreate reads the target from the launching intent,
 * draws it and starts the location request. Each successful onLocationChanged stores the fix in
 * the m-fields, moves the device marker and enables the confirm button. The confirm click packs
 * those stored values into the result, so the result reflects the latest successful fix. Every
 * activity lifecycle callback is forwarded to the MapView.
 */
package com.dorrobex.mtlmaplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorrobex.mtlmaplib.AMapLocationHelper;
import com.dorrobex.mtlmaplib.R;

/**
 * Shows the target (extras latitude and longitude as strings) with a circle of targetDistance
 * metres, and the device's position. Returns addrstr, latitude, longitude and distance (whole
 * metres from the target), all as strings; cancelling returns no data.
 */
public class MapExtendActivity extends Activity implements AMapLocationListener {

    private MapView mMapView;
    private AMap mAMap;
    private TextView mInfoView;
    private View mConfirm;
    private Marker mDeviceMarker;
    private AMapLocationHelper mLocationHelper;
    private LatLng mTarget;

    /**
     * The latest successful fix. These keep their defaults (null and 0) until a fix arrives, which
     * is why confirm starts disabled.
     */
    private String mAddress;
    private double mLatitude;
    private double mLongitude;
    private int mDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mtlmap_activity_extend);
        Intent intent = getIntent();
        // Both extras must be numeric strings. A missing one makes parseDouble throw a
        // NullPointerException, and bad text throws a NumberFormatException, either of which ends
        // onCreate.
        mTarget = new LatLng(Double.parseDouble(intent.getStringExtra("latitude")),
                Double.parseDouble(intent.getStringExtra("longitude")));
        // Radius of the drawn circle in metres, 1000 when the extra is absent. It only sizes the
        // circle and is never compared with the measured distance.
        int targetDistance = intent.getIntExtra("targetDistance", 1000);

        mInfoView = findViewById(R.id.mtlmap_info);
        mConfirm = findViewById(R.id.mtlmap_confirm);
        // Stays disabled until the first successful fix, so confirm never returns the unset zero
        // coordinates.
        mConfirm.setEnabled(false);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("addrstr", mAddress);
                data.putExtra("latitude", String.valueOf(mLatitude));
                data.putExtra("longitude", String.valueOf(mLongitude));
                data.putExtra("distance", String.valueOf(mDistance));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.mtlmap_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mMapView = findViewById(R.id.mtlmap_map_view);
        // The MapView must get onCreate with the saved state before getMap is used; the lifecycle
        // forwards below keep it in step with the activity.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.addMarker(new MarkerOptions().position(mTarget).title(getString(R.string.mtlmap_target)));
        mAMap.addCircle(new CircleOptions().center(mTarget).radius(targetDistance)
                .strokeColor(Color.parseColor("#1E88E5")).strokeWidth(4).fillColor(Color.parseColor("#331E88E5")));
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTarget, 16f));

        mInfoView.setText(R.string.mtlmap_locating);
        mLocationHelper = new AMapLocationHelper();
        // This activity is passed as the listener, so fixes arrive in onLocationChanged; the
        // option is the helper's single-shot one.
        mLocationHelper.init(this, mLocationHelper.getSingleLocationOption(), this);
        mLocationHelper.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // On failure the earlier fix, the marker and the confirm state are kept, and only the
        // message changes. A null location shows an empty error detail.
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            mInfoView.setText(getString(R.string.mtlmap_location_failed,
                    location == null ? "" : location.getErrorInfo()));
            return;
        }
        mAddress = location.getAddress();
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        LatLng device = new LatLng(mLatitude, mLongitude);
        // calculateLineDistance gives metres as a float, and Math.round turns it into an int, e.g.
        // 1234.5 becomes 1235.
        mDistance = Math.round(AMapUtils.calculateLineDistance(mTarget, device));
        // The device marker is added on the first fix and moved on later ones, so at most one
        // exists.
        if (mDeviceMarker == null) {
            mDeviceMarker = mAMap.addMarker(new MarkerOptions().position(device)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        } else {
            mDeviceMarker.setPosition(device);
        }
        mInfoView.setText(getString(R.string.mtlmap_distance_info, mAddress, mDistance));
        mConfirm.setEnabled(true);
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
        // Stops the location helper started in onCreate before the activity and its map are torn
        // down.
        mLocationHelper.destroyLocation();
        super.onDestroy();
        mMapView.onDestroy();
    }
}
