package com.belronor.android.framework.map.settings.c;

public enum TemperatureUnit {
    F,
    C
}
