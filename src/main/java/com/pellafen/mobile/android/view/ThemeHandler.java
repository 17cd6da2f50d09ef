package com.pellafen.mobile.android.view;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads res/raw/theme_mapping.xml: each theme element maps a card schema to a style name.
 */
public class ThemeHandler extends DefaultHandler {

	private final HashMap<String, String> themes = new HashMap<String, String>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("theme".equals(qName)) {
			themes.put(attributes.getValue("schema"), attributes.getValue("style"));
		}
	}

	public HashMap<String, String> getThemes() {
		return themes;
	}

}
