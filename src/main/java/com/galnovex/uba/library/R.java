package com.galnovex.uba.library;

public final class R {

    private R() {
    }
}
