/*
 * Runs the inherited choose page and, as soon as it is created, requests one location fix. A
 * successful fix recentres the map there and selects that place together with its address.
 */
package com.dorrobex.mtlmaplib.activity;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dorrobex.mtlmaplib.AMapLocationHelper;
import com.dorrobex.mtlmaplib.R;

/**
 * The choose page, first moved to the device's own position. Same extras and result as
 * MapChooseActivity.
 */
public class MapReLocationActivity extends MapChooseActivity implements AMapLocationListener {

    private AMapLocationHelper mLocationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationHelper = new AMapLocationHelper();
        mLocationHelper.init(this, mLocationHelper.getSingleLocationOption(), this);
        mLocationHelper.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null location is ignored. A failed one is passed to choose with the error text in
        // place of an address and the inherited mLatitude/mLongitude, and mAddress is cleared
        // after choose has run.
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            moveTo(location.getLatitude(), location.getLongitude());
            choose(location.getAddress(), location.getLatitude(), location.getLongitude());
        } else if (location != null) {
            choose(getString(R.string.mtlmap_location_failed, location.getErrorInfo()), mLatitude, mLongitude);
            mAddress = null;
        }
    }

    @Override
    protected void onDestroy() {
        mLocationHelper.destroyLocation();
        super.onDestroy();
    }
}
