package com.landalia.device;

public final class BuildConfig {
}
