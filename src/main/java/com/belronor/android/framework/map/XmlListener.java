/*
 * Hook through which a settings object binds its own element listeners to the parser's root
 * element.
 */
package com.belronor.android.framework.map;

import android.sax.Element;

/**
 * Binds its own element listeners under the parser's root element.
 */
interface XmlListener {
	void initElement(Element element);
}
