package com.novell.prov.pal.internal.digest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.novell.core.util.Log;
import com.novell.prov.pal.digest.BasicDigestEvent;
import com.novell.prov.pal.digest.DigestContentChangedEvent;
import com.novell.prov.pal.digest.DigestObjectChangedEvent;
import com.novell.prov.pal.digest.IDigestContentListener;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IDigestObjectListener;
import com.novell.prov.pal.digest.IDigestStateListener;
import com.novell.prov.pal.digest.IProvDigest;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.integration.listener.IIntegratedLifecycleListener;
import com.novell.prov.pal.internal.ProvMgr;
import com.novell.prov.pal.internal.importdeploy.ProvImportDeploy;
import com.novell.prov.pal.save.AbstractSaveableProvObject;
import com.novell.prov.pal.save.IProvSaveManager;
import com.novell.prov.pal.save.ISaveableProvObject;

/**
 * Stand-in for the maker's digest of one application: indexes the files of the type folders of its
 * AppConfig folder (RequestDefs/*.prd, ResourceDefs/*.pr, WorkflowDefs/*.wf), follows their changes
 * in the workspace and tells its listeners; it is also the application's save manager.
 */
public class ProvDigest implements IProvDigest, IProvDigestMgr, IProvSaveManager {

	/**
	 * Type, folder under AppConfig and file extension of each kind of object.
	 */
	static final String[][] TYPES = {
		{ "srvprvRequest", "RequestDefs", "prd" },
		{ "srvprvResource", "ResourceDefs", "pr" },
		{ "srvprvWorkflow", "WorkflowDefs", "wf" },
		{ "srvprvDirectoryModel", "DirectoryModel", null },
		{ "srvprvEntity", "DirectoryModel", "entity" },
		{ "srvprvChoice", "DirectoryModel", "choice" },
	};

	private final ProvMgr m_mgr;
	private final DigestObject m_root;
	private final Map<String, DigestObject> m_containers = new HashMap<String, DigestObject>();
	/** The objects by file path, in the order they were indexed. */
	private final Map<IPath, DigestObject> m_objects = new LinkedHashMap<IPath, DigestObject>();
	/** The read-only and protected flags of each file as last saved. */
	private final Map<IPath, boolean[]> m_flags = new HashMap<IPath, boolean[]>();
	private final List<IDigestContentListener> m_contentListeners = new CopyOnWriteArrayList<IDigestContentListener>();
	private final List<IDigestObjectListener> m_objectListeners = new CopyOnWriteArrayList<IDigestObjectListener>();
	private final List<IDigestStateListener> m_stateListeners = new CopyOnWriteArrayList<IDigestStateListener>();

	public ProvDigest(ProvMgr mgr) {
		m_mgr = mgr;
		m_root = new DigestObject(this, "srvprvContainer", mgr.getAppConfigRoot().getName(), mgr.getAppConfigRoot(), null);
		Set<IFolder> folders = new LinkedHashSet<IFolder>();
		for (String[] type : TYPES) {
			IFolder folder = getContainerFolderForType(type[0]);
			m_containers.put(type[0], new DigestObject(this, "srvprvContainer", folder.getName(), folder, m_root));
			folders.add(folder);
		}
		DependencyStore.load();
		try {
			for (IFolder folder : folders) {
				if (folder.exists()) {
					for (IResource member : folder.members()) {
						if (member instanceof IFile) {
							index((IFile) member);
						}
					}
				}
			}
		} catch (CoreException e) {
			Log.error(e);
		}
	}

	ProvMgr getMgr() {
		return m_mgr;
	}

	/**
	 * The type of a file of the application, or null when it is not an object's file.
	 */
	private String typeOf(IFile file) {
		for (String[] type : TYPES) {
			if (type[2] != null && type[2].equals(file.getFileExtension())
					&& file.getParent().equals(getContainerFolderForType(type[0]))) {
				return type[0];
			}
		}
		return null;
	}

	/**
	 * Reads the file into a new object, replacing the one indexed for it; null when it is not an
	 * object's file or cannot be read.
	 */
	private synchronized DigestObject index(IFile file) {
		String type = typeOf(file);
		if (type == null || !file.exists()) {
			return null;
		}
		String name = file.getName().substring(0, file.getName().length() - file.getFileExtension().length() - 1);
		DigestObject object = new DigestObject(this, type, name, file, m_containers.get(type));
		try {
			object.read();
		} catch (Exception e) {
			Log.error(e);
		}
		boolean[] flags = m_flags.get(file.getFullPath());
		if (flags != null) {
			object.setFlags(flags[0], flags[1]);
		}
		m_objects.put(file.getFullPath(), object);
		return object;
	}

	public void addContentChangeListener(IDigestContentListener listener) {
		m_contentListeners.add(listener);
	}

	public void addObjectChangeListener(IDigestObjectListener listener) {
		m_objectListeners.add(listener);
	}

	public void addDigestStateListener(IDigestStateListener listener) {
		m_stateListeners.add(listener);
	}

	public IFolder getAppConfigRoot() {
		return m_mgr.getAppConfigRoot();
	}

	public IFolder getContainerFolderForType(String type) {
		for (String[] t : TYPES) {
			if (t[0].equals(type)) {
				return getAppConfigRoot().getFolder(t[1]);
			}
		}
		return null;
	}

	public String getResourceFilename(String type, String commonName) {
		for (String[] t : TYPES) {
			if (t[0].equals(type) && t[2] != null) {
				return commonName + "." + t[2];
			}
		}
		return commonName;
	}

	public synchronized List<? extends IDigestObject> objectsOfType(String type) {
		List<DigestObject> list = new ArrayList<DigestObject>();
		for (DigestObject object : m_objects.values()) {
			if (object.getType().equals(type)) {
				list.add(object);
			}
		}
		return list;
	}

	public synchronized List<? extends IDigestObject> objectsOfTypeWithKey(String type, String key) {
		List<IDigestObject> list = new ArrayList<IDigestObject>();
		for (IDigestObject object : objectsOfType(type)) {
			if (key == null ? object.getKeys().isEmpty() : object.getKeys().contains(key)) {
				list.add(object);
			}
		}
		return list;
	}

	public synchronized IDigestObject objectForName(String type, String name) {
		for (IDigestObject object : objectsOfType(type)) {
			if (object.getCommonName().equals(name) || object.getMapKey().equals(name)) {
				return object;
			}
		}
		return null;
	}

	/**
	 * The container object of the type's folder.
	 */
	public IDigestObject getContainer(String type) {
		return m_containers.get(type);
	}

	/**
	 * The object stored in the file at that path, or null.
	 */
	public synchronized IDigestObject objectForPath(IPath path) {
		return m_objects.get(path);
	}

	public void addKeyToObject(IDigestObject object, String key) {
		((DigestObject) object).setKey(key, true);
	}

	public void removeKeyFromObject(IDigestObject object, String key) {
		((DigestObject) object).setKey(key, false);
	}

	public void removeProvObject(IDigestObject object, boolean undeploy, boolean force) throws Exception {
		if (undeploy) {
			ProvImportDeploy.undeploy(object);
		}
		((DigestObject) object).getFile().delete(true, null);
	}

	public IProvSaveManager getSaveManager() {
		return this;
	}

	public void save(ISaveableProvObject object) throws Exception {
		AbstractSaveableProvObject saveable = (AbstractSaveableProvObject) object;
		IFolder folder = saveable.getFolder() != null ? saveable.getFolder() : getContainerFolderForType(saveable.getType());
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
		IFile file = folder.getFile(getResourceFilename(saveable.getType(), saveable.getCommonName()));
		saveable.saveContent(file);
		synchronized (this) {
			m_flags.put(file.getFullPath(), new boolean[] { saveable.isReadOnly(), saveable.isProtected() });
			DigestObject saved = index(file);
			if (saved != null) {
				saved.record(saveable.getDisplayNames(), saveable.getDescriptions(), saveable.getKeys());
			}
		}
		saveable.onSaveComplete(this);
	}

	public void rename(IProvObject object, String newCommonName) throws Exception {
		IFile file = ((DigestObject) object).getFile();
		IPath target = file.getFullPath().removeLastSegments(1)
				.append(getResourceFilename(object.getType(), newCommonName));
		synchronized (this) {
			boolean[] flags = m_flags.remove(file.getFullPath());
			if (flags != null) {
				m_flags.put(target, flags);
			}
		}
		file.move(target, true, null);
	}

	/**
	 * Follows the changes of the application's files and tells the listeners: the additions and
	 * deletions, then each changed object. A deleted or moved file's entry in the DependencyStore
	 * is dropped or moved with it.
	 */
	public void resourceChanged(IResourceDelta appDelta) {
		List<IDigestObject> additions = new ArrayList<IDigestObject>();
		List<IDigestObject> deletions = new ArrayList<IDigestObject>();
		List<IDigestObject> changes = new ArrayList<IDigestObject>();
		try {
			appDelta.accept(delta -> {
				if (delta.getResource() instanceof IFile) {
					IFile file = (IFile) delta.getResource();
					if (delta.getKind() == IResourceDelta.REMOVED) {
						DependencyStore.move(file.getFullPath(), (delta.getFlags() & IResourceDelta.MOVED_TO) != 0 ? delta.getMovedToPath() : null);
						DigestObject old;
						synchronized (this) {
							old = m_objects.remove(file.getFullPath());
						}
						if (old != null) {
							deletions.add(old);
						}
					}
					else if (delta.getKind() == IResourceDelta.ADDED) {
						if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
							DependencyStore.move(delta.getMovedFromPath(), file.getFullPath());
						}
						DigestObject added = index(file);
						if (added != null) {
							additions.add(added);
						}
					}
					else if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
						DigestObject changed = index(file);
						if (changed != null) {
							changes.add(changed);
						}
					}
				}
				return true;
			});
		} catch (CoreException e) {
			Log.error(e);
		}
		if (!additions.isEmpty() || !deletions.isEmpty()) {
			DigestContentChangedEvent event = new DigestContentChangedEvent(this,
					additions.isEmpty() ? null : additions.toArray(new IDigestObject[0]),
					deletions.isEmpty() ? null : deletions.toArray(new IDigestObject[0]));
			for (IDigestContentListener listener : m_contentListeners) {
				listener.digestContentChanged(event);
			}
		}
		for (IDigestObject changed : changes) {
			for (IDigestObjectListener listener : m_objectListeners) {
				listener.digestObjectChanged(new DigestObjectChangedEvent(changed));
			}
		}
		if (!additions.isEmpty() || !deletions.isEmpty() || !changes.isEmpty()) {
			for (IIntegratedLifecycleListener listener : ProvMgr.getLifecycleListeners()) {
				listener.handleDigestObjectChanges(additions, changes, deletions);
			}
		}
	}

	/**
	 * Tells the state listeners that the application, and so the digest, is gone; drops its
	 * requests' entries in the DependencyStore unless its project was only closed.
	 */
	public void deleted() {
		if (getAppConfigRoot().getProject().isOpen() || !getAppConfigRoot().getProject().exists()) {
			DependencyStore.move(getAppConfigRoot().getFullPath(), null);
		}
		for (IDigestStateListener listener : m_stateListeners) {
			listener.digestDeleted(new BasicDigestEvent(this));
		}
		m_stateListeners.clear();
		m_contentListeners.clear();
		m_objectListeners.clear();
	}
}
