/*
 * Displays one destination from a MapShowInfo extra as a titled marker and lets the user hand it
 * to an installed navigation app. start builds the intent, and onCreate reads the extra and sets
 * up the map, labels and buttons. onClick sends the same name and coordinates to NavigationUtils
 * for the chosen app. Every activity lifecycle callback is forwarded to the MapView.
 */
package com.dorrobex.mtlmaplib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dorrobex.mtlmaplib.R;
import com.dorrobex.mtlmaplib.entity.MapShowInfo;
import com.dorrobex.mtlmaplib.utils.NavigationUtils;

/** Marks a destination on the map and offers navigation to it in an installed map app. */
public class MapShowActivity extends Activity implements View.OnClickListener {

    /**
     * Intent key under which start puts the serialized MapShowInfo and onCreate reads it back.
     */
    public static final String EXTRA_INFO = "map_show_info";

    private MapView mMapView;
    private MapShowInfo mInfo;

    public static void start(Context context, MapShowInfo info) {
        Intent intent = new Intent(context, MapShowActivity.class);
        intent.putExtra(EXTRA_INFO, info);
        // Starting an activity from a non-activity context, such as the application context, needs
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mtlmap_activity_show);
        mInfo = (MapShowInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        mMapView = findViewById(R.id.mtlmap_map_view);
        // Forwarded before the null check below, so the MapView is created even when the page has
        // no destination.
        mMapView.onCreate(savedInstanceState);
        // Without info the navigation bar is hidden and the map stays empty. The buttons then get
        // no listener, so onClick never sees a null mInfo.
        if (mInfo == null) {
            findViewById(R.id.mtlmap_navi_bar).setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.mtlmap_name)).setText(mInfo.getName());
        ((TextView) findViewById(R.id.mtlmap_address)).setText(mInfo.getAddress());
        findViewById(R.id.mtlmap_navi_gaode).setOnClickListener(this);
        findViewById(R.id.mtlmap_navi_baidu).setOnClickListener(this);
        findViewById(R.id.mtlmap_navi_tencent).setOnClickListener(this);
        LatLng destination = new LatLng(mInfo.getLatitude(), mInfo.getLongitude());
        // The marker's title and snippet come from the getters, which give empty text instead of
        // null.
        mMapView.getMap().addMarker(new MarkerOptions().position(destination)
                .title(mInfo.getName()).snippet(mInfo.getAddress()));
        mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 16f));
    }

    @Override
    public void onClick(View v) {
        // Each button sends the same name and coordinates, and only the target app differs. An id
        // not listed does nothing.
        int id = v.getId();
        if (id == R.id.mtlmap_navi_gaode) {
            NavigationUtils.getGaodeNav(this, mInfo.getName(), mInfo.getLatitude(), mInfo.getLongitude());
        } else if (id == R.id.mtlmap_navi_baidu) {
            NavigationUtils.getBaiduNav(this, mInfo.getName(), mInfo.getLatitude(), mInfo.getLongitude());
        } else if (id == R.id.mtlmap_navi_tencent) {
            NavigationUtils.getTencentNav(this, mInfo.getName(), mInfo.getLatitude(), mInfo.getLongitude());
        }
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
