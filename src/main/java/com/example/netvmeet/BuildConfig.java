package com.example.netvmeet;

public final class BuildConfig {
}
