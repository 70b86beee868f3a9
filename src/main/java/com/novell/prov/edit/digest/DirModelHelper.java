package com.novell.prov.edit.digest;

import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.common.util.StringMisc;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.PTCategories;
import com.novell.prov.edit.digest.listeners.IDirModelListener;
import com.novell.prov.edit.digest.listeners.IDirectoryDigestListener;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.vdd.model.Attribute;
import com.novell.prov.vdd.model.Choice;
import com.novell.prov.vdd.model.Entity;
import com.novell.prov.vdd.model.Vdd;
import com.novell.prov.vdd.model.VddItem;
import com.novell.prov.vdd.util.VddUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

/**
 * This class provides support for obtaining the directory model datas used by the various editors.
 */
public class DirModelHelper implements IDirectoryDigestListener {
	/**
	 * The VDD file.
	 */
	private Vdd m_vdd;

	/**
	 * The vdd's category definition.
	 */
	private PTCategories m_cats;

	/**
	 * A map of entity definitions, keyed by EntityKey. 
	 * The value is the corresponding KeyLabelPair.
	 */
	private HashMap<String, KeyLabelPair> m_entityKeyToPairMap = new HashMap<String, KeyLabelPair>();

	/**
	 * A map of entity definitions, keyed by the EntityDisplayLabel. 
	 * The value is the corresponding KeyLabelPair.
	 */
	private HashMap<String, KeyLabelPair> m_entityLabelToPairMap = new HashMap<String, KeyLabelPair>();

	/**
	 * A cache of attribute maps, keyed by entity type.
	 * Each attribute map is keyed by attribute key.
	 */
	private HashMap<String, HashMap<String /* attKey */, PTAttribute>> m_entityToAttributesMap = 
		new HashMap<String, HashMap<String, PTAttribute>>();

	/**
	 * The digest type of the directory model container.
	 */
	private static final String DIRMODEL_DEFS = "srvprvDirectoryModel";

	public static final String DEFAULT_LOCALE = "en";

	public static final String DEFAULT_ENTITY = "user";

	private IDirectoryDigest m_digest;
	
	/**
	 * Keeps list of registered listeners.
	 */
	private List<IDirModelListener> m_dirModelListeners = new ArrayList<IDirModelListener>();

	/**
	 * Creates a helper for the given digest and registers it for choice and entity changes.
	 */
	DirModelHelper(IDirectoryDigest digest) {
		// Only choice and entity digest changes reach vddUpdated.
		m_digest = digest;
		m_digest.addDirectoryDigestListener(this, "srvprvChoice",
				"srvprvEntity");
		// Only clears; the VDD is loaded lazily on first access.
		refresh();
	}

	/**
	 * Drops the VDD, categories, entity pair maps and attribute cache so the next access reloads them.
	 */
	public void refresh() {
		m_vdd = null;
		m_cats = null;
		m_entityKeyToPairMap.clear();
		m_entityLabelToPairMap.clear();
		m_entityToAttributesMap.clear();
	}

	private synchronized Vdd getVdd() {
		if (m_vdd == null) {
			IFolder dirModelFolder = m_digest.getContainerFolderForType(DIRMODEL_DEFS);
			m_vdd = VddUtil.getVddCopy(dirModelFolder);
			// Categories are built only when the VDD defines this choice.
			// Otherwise m_cats stays null and getCategoryNames returns an empty list.
			Choice choice = m_vdd.getChoice("provisioning-category");
			if (choice != null) {
				m_cats = new PTCategories(m_vdd, choice);
			}
			// m_vdd is already assigned, so setupEntities' own getVdd call returns it without
			// recursion. The pair maps always use DEFAULT_LOCALE, whatever locale callers pass
			// later.
			setupEntities(DEFAULT_LOCALE);
		}
		return m_vdd;
	}

	private synchronized PTCategories getCategories() {
		if (m_cats == null) {
			// If the VDD lacks the category choice, this returns null without reloading, because
			// m_vdd is already set.
			getVdd(); // initializes both m_vdd and m_cats
		}
		return m_cats;
	}

	private void setupEntities(String locale) {
		Collection<Entity> entities = getVdd().getEntities();

		for (Iterator<Entity> i = entities.iterator(); i.hasNext();) {
			Entity entity = i.next();
			KeyLabelPair keyLabel = getLocalizedLabel(entity, locale, true);
			m_entityKeyToPairMap.put(keyLabel.getKey(), keyLabel);
			// Keyed by label text, so of two entities sharing a label only the last one put is
			// kept.
			m_entityLabelToPairMap.put(keyLabel.toString(), keyLabel);
		}
	}

	/**
	 * Gets the entities
	 * @param locale
	 * @return a sorted list of userEntityNames key/label pairs of entities.
	 */
	public List<KeyLabelPair> getUserEntities(String locale) {
		List<KeyLabelPair> userTypes = new ArrayList<KeyLabelPair>();
		// Only inetOrgPerson entities count as user entities.
		Collection<Entity> userEntities = getVdd().getInetOrgPersons();

		for (Iterator<Entity> i = userEntities.iterator(); i.hasNext();) {
			Entity userEntity = i.next();
			KeyLabelPair keyLabel = getLocalizedLabel(userEntity, locale, true);
			userTypes.add(keyLabel);
		}
		Collections.sort(userTypes);
		return userTypes;
	}

	/**
	 * Gets the entities
	 * @param locale
	 * @return a sorted list of entityNames key/label pairs of entities.
	 */
	public List<KeyLabelPair> getAllEntities(String locale) {
		List<KeyLabelPair> entityTypes = new ArrayList<KeyLabelPair>();
		Collection<Entity> entities = getVdd().getEntities();

		for (Iterator<Entity> i = entities.iterator(); i.hasNext();) {
			Entity entity = i.next();
			KeyLabelPair keyLabel = getLocalizedLabel(entity, locale, true);
			entityTypes.add(keyLabel);
		}
		Collections.sort(entityTypes);
		return entityTypes;
	}

	/**
	 * Gets the entity keys
	 * @return list of entityNames as string.
	 */
	public ArrayList<String> getAllEntityKeys() {
		ArrayList<String> entityKeys = new ArrayList<String>();
		Collection<Entity> entities = getVdd().getEntities();
		for (Iterator<Entity> i = entities.iterator(); i.hasNext();) {
			Entity entity = i.next();
			entityKeys.add(entity.getKey());
		}
		return entityKeys;
	}

	/**
	 * Gets the attributes for the specified entity
	 * @param entityType the key for the entity to obtain attributes for
	 * @param locale the locale
	 * @return a sorted list of attributes.
	 */
	public List<PTAttribute> getSortedEntityAttributes(String entityType,
			String locale) {
		List<PTAttribute> keyLabelList = getEntityAttributes(entityType, locale);
		Collections.sort(keyLabelList);
		return keyLabelList;
	}

	/**
	 * Gets the attributes for the specified entity
	 * @param entityType the key for the entity to obtain attributes for
	 * @param locale the locale
	 * @return a list of attributes.
	 */
	public List<PTAttribute> getEntityAttributes(String entityType, String locale) {
		ArrayList<PTAttribute> attList = new ArrayList<PTAttribute>();
		// Null for an entity type the VDD does not know; the result is then an empty list.
		Collection<Attribute> entityAttributes = getVdd().getEntityAttributes(
				entityType);

		if (entityAttributes != null) {
			for (Iterator<Attribute> i = entityAttributes.iterator(); i.hasNext();) {
				Attribute entityAtt = i.next();

				KeyLabelPair keyLabel = getLocalizedLabel(entityAtt, locale, true);
				PTAttribute att = new PTAttribute(keyLabel, entityAtt.getType(),
						entityAtt.getSubType().getType(), entityAtt.isMultivalue(),
						entityAtt.isRequired());
				attList.add(att);
			}
			return attList;
		}
		return attList;
	}

	/**
	 * Returns the cache of attribute maps, keyed by entity type.
	 */
	public HashMap<String, HashMap<String /* attKey */, PTAttribute>> getEntityToAttributesMap(
			String entityType, String locale) {
		// Returns the live cache, not a copy; entries put by callers are served by
		// getAttributeMap.
		return m_entityToAttributesMap;
	}

	/**
	 * Gets the category names
	 * @param locale the locale
	 * @return a list of categories.
	 */
	public List<KeyLabelPair> getCategoryNames(String locale) {
		if (getCategories() != null) {
			return getCategories().getCategoryNames(locale);
		} else {
			return new ArrayList<KeyLabelPair>();
		}
	}

	/**
	 * Gets the category names
	 * @param locale
	 * @return a map of KeyLabelPairs.
	 */
	public Map<String, KeyLabelPair> getCategoryMap(String locale) {
		HashMap<String, KeyLabelPair> map = new HashMap<String, KeyLabelPair>();
		List<KeyLabelPair> catLabels = getCategoryNames(locale);

		for (int i = 0, len = catLabels.size(); i < len; i++) {
			KeyLabelPair pair = catLabels.get(i);
			map.put(pair.getKey(), pair);
		}
		return map;
	}

	/**
	 * Gets the attributes of an entity, keyed by attribute key
	 * @param entityType the entity key
	 * @param locale
	 * @return a map of PTAttributes.
	 */
	public Map<String, PTAttribute> getAttributeMap(String entityType, String locale) {
		// Cached per entity type only, so the locale of the first call decides the labels returned
		// for later calls in any locale.
		HashMap<String, PTAttribute> map = m_entityToAttributesMap.get(entityType);

		if (map != null) {
			return map;
		} else {
			map = new HashMap<String, PTAttribute>();
			List<PTAttribute> attLabels = getEntityAttributes(entityType, locale);

			for (int i = 0, len = attLabels.size(); i < len; i++) {
				PTAttribute att = attLabels.get(i);
				map.put(att.getKey(), att);
			}
			// cache attributes for the entity
			m_entityToAttributesMap.put(entityType, map);
		}
		return map;
	}

	/**
	 * Gets the localized label of an attribute
	 * @param entityAtt
	 * @param locale
	 * @param useDefault
	 * @return a key/label pair of the attribute in the locale.
	 */
	public KeyLabelPair getLocalizedLabel(Attribute entityAtt, String locale, boolean useDefault) {
		String key = entityAtt.getKey();
		return getLocalizedLabel(entityAtt, locale, key, useDefault);
	}

	/**
	 * Gets the localized label of an entity
	 * @param entity
	 * @param locale
	 * @param useDefault
	 * @return a key/label pair of the entity in the locale.
	 */
	public KeyLabelPair getLocalizedLabel(Entity entity, String locale, boolean useDefault) {
		String key = entity.getKey();
		return getLocalizedLabel(entity, locale, key, useDefault);
	}

	public KeyLabelPair getLocalizedLabel(VddItem entityAtt, String locale, String key, boolean useDefault) {
		String label = entityAtt.getLocalizedDisplayLabel(locale, useDefault);

		// Falls back to the plain display label when no localized one is returned.
		if (label == null) {
			label = entityAtt.getDisplayLabel();
		}
		return new KeyLabelPair(key, label);
	}

	/**
	 * Adds a category
	 * @param key
	 * @param displayLabel
	 */
	public void addCategory(String key, String displayLabel) {
		PTCategories cats = getCategories();
		// Without the category choice in the VDD, getCategories returns null and there is no
		// category list to add the key to.
		if (cats != null)
			cats.addCategory(key, displayLabel, null);
	}

	/**
	 * Gets the entity pair
	 * @param entityKey
	 * @param locale
	 * @return the entity key/label pair.
	 */
	public KeyLabelPair getEntityPairFromKey(String entityKey, String locale, boolean useDefault) {
		// Reads the pairs built when the VDD is loaded, in DEFAULT_LOCALE; an unknown key gives null.
		getVdd();
		return m_entityKeyToPairMap.get(entityKey);
	}

	/**
	 * Gets the entity pair
	 * @param entityDisplayLabel
	 * @param locale
	 * @return the entity key/label pair.
	 */
	public KeyLabelPair getEntityPairFromLabel(String entityDisplayLabel, String locale, boolean useDefault) {
		getVdd();
		return m_entityLabelToPairMap.get(entityDisplayLabel);
	}

	/**
	 * Converts the space delimited string of categories to a list of category keys 
	 * @param cats a string of categories
	 * @return a list of category keys, or null if the string is null or blank
	 */
	static public List<String> getCategoryKeyList(String cats) {
		List<String> list = null;

		// Null or whitespace-only input yields null, not an empty list.
		if ((cats != null) && (cats.trim().length() != 0)) {
			list = new ArrayList<String>();
			StringMisc.split(cats, " ", list);
		}
		return list;
	}

	/**
	 * Disposes of the resources in this helper 
	 */
	void dispose() {
		// After this the helper cannot be used again, because the digest and maps are nulled.
		m_digest = null;
		m_vdd = null;
		m_cats = null;

		if (m_entityKeyToPairMap != null) {
			m_entityKeyToPairMap.clear();
			m_entityKeyToPairMap = null;
		}
		if (m_entityLabelToPairMap != null) {
			m_entityLabelToPairMap.clear();
			m_entityLabelToPairMap = null;
		}
		if (m_entityToAttributesMap != null) {
			m_entityToAttributesMap.clear();
			m_entityToAttributesMap = null;
		}
	}
	
	private boolean containsRecipientTypes(Set<String> keys) {
		
		IFolder dirModelFolder = m_digest.getContainerFolderForType(DIRMODEL_DEFS);
		// A fresh load is checked as well as the cached copy. A newly added inetOrgPerson appears
		// only in the fresh one, and a deleted one only in the cached one.
		Vdd tmp = new Vdd(dirModelFolder);
		tmp.loadAllResources();
		Collection<Entity> userEntities = tmp.getInetOrgPersons();
		if (userEntities != null) {
			for (Entity entity : userEntities) {
				if (keys.contains(entity.getKey())) {
					return true;
				}
			}
		}
		userEntities = getVdd().getInetOrgPersons();
		if (userEntities != null) {
			for (Entity entity : userEntities) {
				if (keys.contains(entity.getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	public void vddUpdated(Set<IDigestObject> objects, String type) {
		// Keys are the common names of the changed objects; a null set gives no keys, which an
		// entity change reports as ENTITIES.
		Set<String> keys = getCommonNames(objects);
		IDirModelListener.DirModelHelperUpdates dirModelUpdate = null;
		
		if ("srvprvEntity".equals(type)) {
			if (containsRecipientTypes(keys)) {
				// inetOrgPerson entitities has been changed
				dirModelUpdate = IDirModelListener.DirModelHelperUpdates.RECIPIENT_TYPES;
			} else {
				// non inetOrgPerson entities have been changed
				dirModelUpdate = IDirModelListener.DirModelHelperUpdates.ENTITIES;
			}
		} else if ("srvprvChoice".equals(type)) {
			// Among choices, only a change to the category choice is reported.
			if (keys.contains("provisioning-category")) {
				dirModelUpdate = IDirModelListener.DirModelHelperUpdates.CATEGORY;
			}
		}
		
		// Refreshed before listeners are told, so a listener reading through this helper during the
		// callback sees the new VDD.
		if (dirModelUpdate != null) {
			refresh();
			for (IDirModelListener listener : m_dirModelListeners) {
				listener.dirModelUpdated(keys, dirModelUpdate);
			}
		}
	}

	/**
	 * Add dir model listener - the IProvEditor can register
	 * listening to directory model changes
	 * @param listener
	 */
	public void addDirModelListener(IDirModelListener listener) {
		// No duplicate check: a listener added twice is notified twice, and each remove takes away
		// one occurrence.
		m_dirModelListeners.add(listener);
	}

	/**
	 * Remove dir model listener
	 * @param listener
	 */
	public void removeDirModelListener(IDirModelListener listener) {
		m_dirModelListeners.remove(listener);
	}
	
	private Set<String> getCommonNames(Set<IDigestObject> objects) {
		Set<String> res = new HashSet<String>();
		if (objects != null) {
			for (IDigestObject o : objects) {
				res.add(o.getCommonName());
			}
		}
		return res;
	}

	/**
	 * Additions, deletions and changes are all handled the same way.
	 */
	public void objectsAdded(Set<IDigestObject> objects, String type) {
		vddUpdated(objects, type);
	}

	public void objectsDeleted(Set<IDigestObject> objects, String type) {
		vddUpdated(objects, type);
	}

	public void objectsChanged(Set<IDigestObject> objects, String type) {
		vddUpdated(objects, type);
	}
}
