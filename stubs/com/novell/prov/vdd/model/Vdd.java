package com.novell.prov.vdd.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;

import com.novell.core.util.Log;
import com.novell.prov.common.util.DOMHelper;

/**
 * Stand-in for the maker's directory model of an application: the DirectoryModel folder holds one
 * file per entity (&lt;key&gt;.entity, an entity element) and per choice (&lt;key&gt;.choice, a choice element).
 */
public class Vdd {

	private final IFolder m_folder;
	private final Map<String, Entity> m_entities = new LinkedHashMap<String, Entity>();
	private final Map<String, Choice> m_choices = new LinkedHashMap<String, Choice>();

	public Vdd(IFolder folder) {
		m_folder = folder;
	}

	/**
	 * Reads every entity and choice file of the folder.
	 */
	public void loadAllResources() {
		m_entities.clear();
		m_choices.clear();
		try {
			if (!m_folder.exists()) {
				return;
			}
			for (IResource member : m_folder.members()) {
				if (member instanceof IFile && ("entity".equals(member.getFileExtension())
						|| "choice".equals(member.getFileExtension()))) {
					try (InputStream in = ((IFile) member).getContents(true)) {
						Element root = DOMHelper.createDocument(in).getDocumentElement();
						if ("entity".equals(member.getFileExtension())) {
							Entity entity = new Entity(root);
							m_entities.put(entity.getKey(), entity);
						}
						else {
							Choice choice = new Choice(root);
							m_choices.put(choice.getKey(), choice);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * The choice with that key, or null.
	 */
	public Choice getChoice(String key) {
		return m_choices.get(key);
	}

	public Collection<Entity> getEntities() {
		return m_entities.values();
	}

	/**
	 * The user entities, offered as recipients.
	 */
	public Collection<Entity> getInetOrgPersons() {
		Collection<Entity> users = new ArrayList<Entity>();
		for (Entity entity : m_entities.values()) {
			if (entity.isInetOrgPerson()) {
				users.add(entity);
			}
		}
		return users;
	}

	/**
	 * The attributes of the entity with that key, or null for an unknown entity.
	 */
	public Collection<Attribute> getEntityAttributes(String entityKey) {
		Entity entity = m_entities.get(entityKey);
		return entity == null ? null : entity.getAttributes();
	}

	/**
	 * Writes the choice's file.
	 */
	public void saveChoice(Choice choice) {
		try {
			DOMHelper.writeDocument(choice.toDocument(), m_folder.getFile(choice.getKey() + ".choice"));
		} catch (Exception e) {
			Log.error(e);
		}
	}
}
