/*
 * Fans one SAX element's start and end out to several listeners, so several handlers can share the
 * root element.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * The root element's listener: passes its start and end to every registered listener, in
 * registration order.
 */
class ElementDispatcher implements ElementListener {
	/**
	 * Kept in an ArrayList, so a listener added twice is called twice per event.
	 */
	private final List<ElementListener> listeners = new ArrayList<>();

	void addElementListener(ElementListener listener) {
		listeners.add(listener);
	}

	@Override
	public void start(Attributes attributes) {
		for (ElementListener listener : listeners) {
			listener.start(attributes);
		}
	}

	@Override
	public void end() {
		for (ElementListener listener : listeners) {
			listener.end();
		}
	}
}
