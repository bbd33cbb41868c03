/*
 * Hook a parser calls before each file it reads.
 */
package com.belronor.android.framework.map;

/**
 * Called before each file a parser reads.
 */
interface StartHandler {
	void onBeforeParse();
}
