/*
 * Marks a setting that carries text alongside its name, key and state.
 */
package com.belronor.android.framework.map.settings.a;

public interface TextSetting extends Setting {}
