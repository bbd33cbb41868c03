/*
 * Gives the XML settings parser the root element name of the skin files.
 */
package com.belronor.android.framework.map;

/**
 * Reads master_skin.xml and map_skin.xml.
 */
class SkinParser extends XmlSettingsParser {
	@Override
	String getRootElementName() {
		return "Skin";
	}
}
