package com.galnovex.plugin.uba;

@SuppressWarnings("all")
public final class R {
    private R(){}
}
