package com.emc.activity;

public final class R {
}
