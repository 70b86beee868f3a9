/*
 * Loads a bundled XML registry of UI controls once, through a lazily created single instance, and
 * indexes it by data type so callers can ask which controls fit a type. The private constructor
 * parses the resource into the shared document and root. setupLists then walks each ctrl element,
 * looks up its label through a PRDEditRsrc field, and files the key/label pair under its type in
 * either the single-valued or the multi-valued map. After loading, the single-valued list for type
 * all is appended to every other single-valued list, and getControlsForType falls back to it when
 * a type has no list of its own.
 */
package com.novell.prov.prdedit;

import com.novell.core.util.Log;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.ProveditPlugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UIControlRegistryHelper class. Contains fundamental information on all UIControls.
 */
public class UIControlRegistryHelper implements IPRDConstants {
	/**
	 * Creates the instance on the first call. The maps are static, so this first call is the one
	 * that fills them; later calls return the same object without reading the resource again.
	 */
	public static UIControlRegistryHelper getInstance() {
		if(g_instance == null) {
			g_instance = new UIControlRegistryHelper();
		}
		return g_instance;
	}
	
	private UIControlRegistryHelper() {
		InputStream    in = null;
		String fileName = "/com/novell/prov/resource/UIControlRegistry.xml";
		
        // A read or parse failure is logged and printed but not rethrown, leaving g_root as it
        // was, and setupLists still runs afterwards.
        try {
           in = ProveditPlugin.class.getResourceAsStream(fileName);
           g_doc = DOMHelper.createDocument(in);
           g_root = g_doc.getDocumentElement();
			
        } catch (Exception ex) {
            Log.error(ProveditPlugin.getDefault(), "Failed to read " + fileName, ex);
            ex.printStackTrace();
            
        } finally {
            // The stream is null when the resource is not found, and this check keeps close from
            // being called in that case; a failure while closing is only printed.
            if (null != in) {
              try {
                 in.close();
              } catch (Exception ex) {
                  ex.printStackTrace();                  
              }
            }
        }
		
		// Runs after the finally block, so the stream is already closed and the lists are built
		// from the in-memory DOM alone.
		setupLists();
	}
	
	private void setupLists() {
		Element ctrls = DOMHelper.findChild(g_root, "ctrls");
		List<Element> uiControls = DOMHelper.getElementList(ctrls, "ctrl");
		
		for(Element ctrl : uiControls) {
			String key = DOMHelper.getAttributeValue(ctrl, "key");
			String type = DOMHelper.getChildText(ctrl, "type");
			// Only the exact lowercase string true marks a control multi-valued; a missing
			// attribute, TRUE, or any other value counts as single-valued.
			boolean isMultiValued = "true".equals(DOMHelper.getAttributeValue(ctrl, "multi-value"));
			String extended = DOMHelper.getAttributeValue(ctrl, "extends");
			
			UIControl uic = new UIControl(key, type, isMultiValued, extended);
			
			KeyLabelPair labelPair = makePair(key);
			// A control whose label field cannot be found is skipped entirely: it goes into
			// neither type map nor g_keyToControlMap, even though its UIControl was already built.
			if ( labelPair == null )
				continue;
			
			// Example: a ctrl with key text, type string and no multi-value attribute adds the
			// pair for text to the single-valued list under string, creating that list when it is
			// the first control of that type.
			if(isMultiValued) {
				// populate multi-valued hashes.
				List<KeyLabelPair> keys = g_multiTypeToControlMap.get(type);
				if(keys == null) {
					keys = new ArrayList<KeyLabelPair>();
					g_multiTypeToControlMap.put(type, keys);
				}
				
				keys.add(labelPair);
				
			} else {
				List<KeyLabelPair> keys = g_singleTypeToControlMap.get(type);
				if(keys == null) {
					keys = new ArrayList<KeyLabelPair>();
					g_singleTypeToControlMap.put(type, keys);
				}
				
				keys.add(labelPair);
			}
			
			// A later ctrl with the same key replaces this entry, while the pairs of both controls
			// stay in the type lists.
			g_keyToControlMap.put(key, uic);
		}
		
		// once everything's loaded, set UIControls which accept all object tyeps into the other hashes.
		List<KeyLabelPair> allTypes = g_singleTypeToControlMap.get("all");
		// The lists are compared by reference, so the all list is not appended to itself. Every
		// other single-valued list gets all the all controls after its own, e.g. string [a] with
		// all [b] becomes [a, b]; multi-valued lists get no such merge.
		Iterator<List<KeyLabelPair> > iter = g_singleTypeToControlMap.values().iterator();
		while ( iter.hasNext() ) {
			List<KeyLabelPair> l = iter.next();
			if ( l != allTypes )
				l.addAll(allTypes);
		}
	}
	
	/**
	 * Gets the label by reflection, reading the static field named ui_ctrl_label_ plus the key
	 * from PRDEditRsrc. Any failure, such as a missing field or a value that is not a String,
	 * returns null instead of a pair.
	 */
	private KeyLabelPair makePair(String key) {
		String resourceKey = "ui_ctrl_label_" + key;
		String label = key;
		try
		{
			label = (String) PRDEditRsrc.class.getField(resourceKey).get(null);
		}
		catch(Exception e)
		{
			return null;
		}
		
		return new KeyLabelPair(key, label);
	}
	
	/**
	 * A multi-valued lookup returns the exact list for the type, or null. A single-valued lookup
	 * falls back to the all list when the type has no entry. The returned list is the map's own,
	 * so a caller that changes it changes the registry.
	 */
	public List<KeyLabelPair> getControlsForType(boolean isMultiValued, String dataType) {
		if(isMultiValued) 
			return g_multiTypeToControlMap.get(dataType);

		List<KeyLabelPair> l;
		l =  g_singleTypeToControlMap.get(dataType);

		if ( l == null )
			l = g_singleTypeToControlMap.get("all");
		
		return l;
	}

	// get list of properties possible to set on the control.
	List getAllControlProps(String ctrlname) { return null; }
	List getValuesForProperty(UIControl ctrl,String propName) { return null; }
	
	/**
	 * Holds one registry entry. Its label pair uses the key as the label as well, unlike the pairs
	 * in the type maps, and m_props stays null until setProps is called.
	 */
	public class UIControl {
		KeyLabelPair m_labelPair;
		boolean m_isMultiValued;
		String m_dataType;
		String m_extends;
		List<String> m_props;
		
		public UIControl(String key, String type, boolean isMultiValued, String extended) {
			m_labelPair = new KeyLabelPair(key, key);
			m_isMultiValued = isMultiValued;
			m_dataType = type;
			m_extends = extended;
		}
		
		void setProps(List<String> props) {
			m_props = props;
		}
	}
	
	// single shared instance; the UIControlRegistry is loaded once and accessed through it.
	private static UIControlRegistryHelper g_instance;
	
	private static Document g_doc;
	private static Element  g_root;

	private static HashMap<String, List<KeyLabelPair>>   g_singleTypeToControlMap = new HashMap<String, List<KeyLabelPair>>();
	private static HashMap<String, List<KeyLabelPair>>   g_multiTypeToControlMap = new HashMap<String, List<KeyLabelPair>>();  
	private static HashMap<String, UIControl>    g_keyToControlMap = new HashMap<String, UIControl>();
}
