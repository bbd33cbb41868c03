/*
 * Callback a parser invokes once it has finished reading each file.
 */
package com.belronor.android.framework.map;

/**
 * Called after each file a parser has read.
 */
interface FinishHandler {
	void onAfterParse();
}
