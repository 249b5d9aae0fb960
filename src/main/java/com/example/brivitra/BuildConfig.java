package com.example.brivitra;

public final class BuildConfig {
}
