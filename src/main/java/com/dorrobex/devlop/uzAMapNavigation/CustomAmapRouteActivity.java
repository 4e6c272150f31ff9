/*
 * Reuses the library's route-planning page unchanged and only switches on edge-to-edge layout
 * through WindowInsetsUtil once the page has been created.
 */
package com.dorrobex.devlop.uzAMapNavigation;

import android.os.Bundle;

import com.amap.api.navi.AmapRouteActivity;

/** AMap's route page, as openNavigation shows it, with the system bar padding applied. */
public class CustomAmapRouteActivity extends AmapRouteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowInsetsUtil.enableEdgeToEdge(this);
    }
}
