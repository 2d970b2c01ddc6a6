package com.lorvetia.common;

public final class R {
    private R() {}
}
