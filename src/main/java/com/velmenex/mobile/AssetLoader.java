/*
 * Finds XML configuration and parses it into DOM documents, either from a stream or from text
 * already in hand. loadXMLDocument tries three places in a fixed order: the app's files directory,
 * the packaged assets, then META-INF resources on the class path. It returns the first document
 * that parses, paired with the name of its source. getDomElement parses text such as a server
 * reply. Every failure comes back as null, not as an exception.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Loads the app's configuration files.
 */
public class AssetLoader {

	/**
	 * The asset's stream, null when there is none.
	 */
	public static InputStream readFromAsset(String name, Context context) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The parsed document, null when the text does not parse.
	 */
	public static Document getDomElement(String xml) {
		return parse(new InputSource(new StringReader(xml)));
	}

	private static Document parse(InputSource source) {
		try {
			// Any exception, including one from creating the parser, is caught below, so callers
			// only ever see null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first document found of: the copy cached in the files dir, the asset, META-INF on the
	 * class path; with the name of where it came from. Null when none is found.
	 */
	public static Pair<String, Document> loadXMLDocument(String name, Context context) {
		String[] sources = {"cache", "asset", "META-INF"};
		for (String source : sources) {
			InputStream is = null;
			try {
				if (source.equals("cache")) {
					File file = new File(context.getFilesDir(), name);
					is = file.exists() ? new FileInputStream(file) : null;
				} else if (source.equals("asset")) {
					is = readFromAsset(name, context);
				} else {
					is = AssetLoader.class.getClassLoader().getResourceAsStream("META-INF/" + name);
				}
				// A source that exists but does not parse falls through to the next one, so a
				// corrupt cached copy gives way to the asset.
				Document doc = is == null ? null : parse(new InputSource(is));
				if (doc != null) {
					return new Pair<String, Document>(source, doc);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so each source is released before the next one
				// is tried, whether or not it parsed.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
