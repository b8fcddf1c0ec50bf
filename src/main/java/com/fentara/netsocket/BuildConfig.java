package com.fentara.netsocket;

public final class BuildConfig {
}
