package com.novell.prov.edit;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class implements an EntityResolver for Provisioning resources.
 */
public class ProvEntityResolver implements EntityResolver {
	//
	// static fields
	//
	
	/**
	 * DTD catalog
	 */
	private static final Properties CATALOG = loadCatalog();
	
	/**
	 * A singleton insance of the resolver.
	 */
	private static final ProvEntityResolver RESOLVER = new ProvEntityResolver();
	
	//
	// public methods
	//
	
	/**
	 * Returns the resolver.
	 */
	public static ProvEntityResolver getResolver() {
		// Shared by all parsers; it holds no per-parse state.
		return RESOLVER;
	}
	
	/*
	 * Implementation of EntityResolver
	 * @param publicId the PublicId
	 * @param systemId the SystemId
	 * @return an InputSource for the entity if it is known
	 * @throws SAXException
	 * @throws IOException
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		// Only public identifiers are looked up. An unknown or null public id returns null, which
		// tells a SAX parser to resolve the entity by its system id as usual.
		if (publicId != null) {
			String file = CATALOG.getProperty(publicId);
			if (file != null) {
				// Catalog values are file names under /dtds/ on the plugin's class path.
				return new InputSource(new BufferedInputStream(ProveditPlugin.class.getResourceAsStream("/dtds/" + file)));
			}
		}
		return null;
	}
	
	//
	// private methods
	//
	
	/**
	 * Default constructor. Use getResolver.
	 */
	private ProvEntityResolver() {
		
	}
	
	/**
	 * Loads the catalog
	 * @return a Properties object containing publicID to resource mappings.
	 */
	private static Properties loadCatalog() {
		Properties props = new Properties();
		// Runs once, while the class is initialized and before RESOLVER is created; a read failure
		// makes it return null.
		InputStream st = ProveditPlugin.class.getResourceAsStream("/dtds/catalog.props");
		try {
			props.load(st);
		} catch (Exception ex) {
			ex.printStackTrace();
			props = null;
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (IOException ex) {
					// ignored
				}
			}
		}
		return props;
	}
}
