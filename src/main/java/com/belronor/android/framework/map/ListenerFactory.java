/*
 * Lets each settings object supply its own XML listener to the loader.
 */
package com.belronor.android.framework.map;

/**
 * Gives the XML listener that fills this object; null when it reads no XML.
 */
interface ListenerFactory {
	XmlListener createListener();
}
