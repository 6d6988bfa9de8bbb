package com.minonor.waza.ad;

public final class BuildConfig {
}
