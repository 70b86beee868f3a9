package com.novell.prov.edit;

import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.vdd.model.Choice;
import com.novell.prov.vdd.model.ListItem;
import com.novell.prov.vdd.model.Vdd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Provisioning Categories object. Used by PTCombo on
 * Resource Editor 'Overview' Page.
 * 
 *
 */
public class PTCategories {

	private Vdd m_vdd;
	private Choice m_choice;
	
	/**
	 * Constructor
	 */
	public PTCategories(Vdd vdd, Choice choice) {
		m_vdd = vdd;
		m_choice = choice;
        getCategoryNames("en");
	}
	
	/**
	 * Return a sorted list of translated category names
	 * @return	list of translated category names
	 */
	@SuppressWarnings("deprecation")
	public List<KeyLabelPair> getCategoryNames(String language) {

		ArrayList<KeyLabelPair> keyLabelList = new ArrayList<KeyLabelPair>();
		Collection<ListItem> cats = m_choice.getListItems();
		Iterator<ListItem>   it   = cats.iterator();
		
		while (it.hasNext()) {
			ListItem cat = it.next();
			KeyLabelPair keyLabel = getLocalizedLabel(cat, language, true);
			keyLabelList.add(keyLabel);
		}
		
		// Sorting is by key, not by translated label, so labels may not look alphabetical in other
		// languages.
		sortIgnorecase ( keyLabelList );
		return keyLabelList;
	}

	/**
	 * Bubble sort of the list by key, ignoring case
	 * @param keyLabelList
	 */
	private void sortIgnorecase( ArrayList<KeyLabelPair> keyLabelList ) {
		int i;
		int j;
		int liResult;
		boolean doesSort ;	// true if this pass swapped any elements
			
		// At most size-1 passes; lists of zero or one item skip the loop. Swapping only on
		// strictly greater keeps equal keys in their order. Example: b, A, c becomes A, b, c after
		// pass one, and pass two returns.
		for ( i = 0; i < ( keyLabelList.size() - 1 ); i++ ) {
			doesSort = false;
			for ( j = 0; j < ( keyLabelList.size() - 1 ); j++ ) {

				KeyLabelPair lPairA = keyLabelList.get( j );
				KeyLabelPair lPairB = keyLabelList.get( j + 1 );

				// Keys must not be null.
				liResult = lPairA.getKey().compareToIgnoreCase( lPairB.getKey()  );
				if ( liResult > 0 ) {
					keyLabelList.set( j, lPairB );
					keyLabelList.set( j + 1, lPairA );
					doesSort = true;
				}
			}
			// A pass with no swap means the list is sorted.
			if ( ! doesSort )
				return;
		}
	}
	
	/**
	 * Return the localized category label for a specific language
	 * @param cat      category
	 * @param language locale 'language' or ' ' for default   
	 * @return	the localized category label
	 */
	public KeyLabelPair getLocalizedLabel(ListItem cat, String language, boolean useDefault) {
		String key = cat.getKey();
		String label;
		try {
			// A failing lookup or a blank label falls back to the key, so a label is always
			// produced.
			label = cat.getLocalizedDisplayLabel(language, useDefault);
		} catch (Exception e) {
			label = key;
		}
		if (label == null || label.trim().equals(""))
			label = key;
	
		return new KeyLabelPair(key,label);
	}

	/**
	 * Add a new Category
	 *
	 */
	public void addCategory(String key, String displayLabel, String locale) {
		ListItem cat = findCategory(key);
		// A null locale sets the default label; otherwise only that locale's label changes.
		if (locale == null)
			cat.setDisplayLabel(displayLabel);
		else
			cat.setLocalizedDisplayLabel(locale, displayLabel);

		// The whole choice is written back to the VDD on every call.
		m_vdd.saveChoice(m_choice);
	}

	/**
	 * Return ListItem found by key, adding it if missing
	 *
	 */
	@SuppressWarnings("deprecation")
	private ListItem findCategory(String key) {

		Collection<ListItem> cats = m_choice.getListItems();
		Iterator<ListItem>   it   = cats.iterator();
		while (it.hasNext()) {
			ListItem cat = it.next();
			// Key matching here is case-sensitive, unlike the sort.
			if (key.equals(cat.getKey()))
				return cat;			
		}

		// does not exists, add it
		ListItem li = new ListItem(key);
		// Missing keys are appended, so addCategory always has an item to label.
		cats.add(li);
		return li;
	}
	

}
