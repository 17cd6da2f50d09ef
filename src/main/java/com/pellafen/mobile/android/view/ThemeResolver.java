/*
 * Loads a raw XML resource that maps card schema names to style names, parsing it once through a
 * SAX ThemeHandler inside a lazily created singleton. refreshTheme looks up a schema in that map,
 * turns the style name into a resource id and stores it in PGSettings. setTheme applies whatever
 * id the settings hold, so refreshTheme decides which theme later activities get. Parse failures
 * are logged and leave the map empty, so every schema then gets the default brand theme.
 */
package com.pellafen.mobile.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.util.PGSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ThemeResolver {

	private static final String TAG = ThemeResolver.class.getSimpleName();

	private static ThemeResolver instance = null;

	private final PGSettings settings;

	private HashMap<String, String> themes;

	public static ThemeResolver getInstance(Context context) {
		// Locks on the shared application context so that concurrent first calls build only one
		// instance; later calls ignore the context they pass.
		synchronized (context.getApplicationContext()) {
			if (instance == null)
				instance = new ThemeResolver(context);
		}
		return instance;
	}

	private ThemeResolver(Context context) {

		super();

		final InputStream mapping = context.getResources().openRawResource(R.raw.theme_mapping);
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			ThemeHandler themeHandler = new ThemeHandler();

			xr.setContentHandler(themeHandler);

			xr.parse(new InputSource(mapping));

			this.themes = themeHandler.getThemes();

		} catch (IOException e) {

			Log.e(TAG, "IOException occurred in ThemeResolver constructor: " + e.getMessage());

		} catch (ParserConfigurationException e) {

			Log.e(TAG, "ParserConfigurationException occurred in ThemeResolver constructor: " + e.getMessage());

		} catch (SAXException e) {

			Log.e(TAG, "SAXException occurred in ThemeResolver constructor: " + e.getMessage());

		} finally {

			// Fall back to an empty mapping when parsing yielded nothing
			if (this.themes == null)
				this.themes = new HashMap<String, String>();

			// A failed close is ignored because the map has already been parsed.
			try {
				mapping.close();
			} catch (IOException e) {
			}

		}

		this.settings = PGSettings.getInstance(context);
	}

	public void refreshTheme(Context context, String cardSchema) {

		// Kept when no key equals cardSchema, including when the map is empty or cardSchema is
		// null.
		int theme = R.style.Theme_PellaFen_Love2ShopBrand;

		for (Map.Entry<String, String> entry : themes.entrySet()) {

			if (entry.getKey().equals(cardSchema)) {
				// getIdentifier returns 0 if no style has that name, and that 0 is what gets
				// stored.
				theme = context.getResources().getIdentifier(entry.getValue(), "style", context.getPackageName());
				break;
			}
		}

		this.settings.setActiveTheme(theme);

	}

	public void setTheme(Activity activity) {
		activity.setTheme(this.settings.getActiveTheme());

	}

}
