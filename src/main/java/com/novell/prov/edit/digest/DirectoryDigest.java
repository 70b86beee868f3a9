package com.novell.prov.edit.digest;

import com.novell.core.util.Log;
import com.novell.core.util.NLS;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.ProvEditRsrc;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.digest.listeners.IDirectoryDigestListener;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.ApplicationRenamedEvent;
import com.novell.prov.pal.digest.BasicDigestEvent;
import com.novell.prov.pal.digest.DigestContentChangedEvent;
import com.novell.prov.pal.digest.DigestObjectChangedEvent;
import com.novell.prov.pal.digest.IDigestContentListener;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IDigestObjectListener;
import com.novell.prov.pal.digest.IDigestStateListener;
import com.novell.prov.pal.digest.IProvDigest;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.save.ISaveableProvObject;
import com.novell.prov.pal.ui.util.DeletionConfirmationResult;
import com.novell.prov.pal.ui.util.PalUiUtil;
import com.novell.prov.pal.util.ProvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/**
 * Wraps one IProvDigest and re-sends its addition, deletion and change events to listeners
 * registered by object type. Instances are shared through getInstance, one per digest.
 */
public class DirectoryDigest 
implements 	IDirectoryDigest,
			IDigestContentListener,
			IDigestObjectListener,
			IDigestStateListener
{


	/**
	 * Holds one wrapper per digest. An entry leaves the map only in dispose, which runs when the
	 * digest reports it was disposed or deleted.
	 */
	private static Map<IProvDigest, IDirectoryDigest> g_digestMap = new HashMap<IProvDigest, IDirectoryDigest>();

	/**
	 * Logs and returns null when the folder's prov manager has no digest. Otherwise returns the
	 * cached wrapper, creating it on first use.
	 */
	public static IDirectoryDigest getInstance(IPath folder) {
		IProvDigest provDigest = ProvAccessLayer.getProvAccessLayer().getProvMgr(folder).getDigest();
		if (provDigest == null) {
			Log.error(ProveditPlugin.getDefault(), 
					NLS.bind(ProvEditRsrc.DirectoryDigest_noProvDigest, folder.toOSString()), 
					null);
			return null;
		}
		// The map is keyed by the digest object, so folders whose managers return the same digest
		// share one wrapper.
		IDirectoryDigest instance = g_digestMap.get(provDigest);
		if (instance == null) {
			instance = new DirectoryDigest(provDigest);
			g_digestMap.put(provDigest, instance);
		}
		return instance;
	}

	private IProvDigest		m_provDigest;
	private DirModelHelper 	m_dirModelHelper;
	private Map<String, Set<IDirectoryDigestListener>> m_changeListeners = new HashMap<String, Set<IDirectoryDigestListener>>();

	/**
	 * The state-listener registration delivers digestDisposed and digestDeleted, and those drop
	 * this instance from the shared map.
	 */
	private DirectoryDigest(IProvDigest provDigest) {
		m_provDigest = provDigest;
		m_provDigest.addContentChangeListener(this);
		m_provDigest.addDigestStateListener(this);
		m_provDigest.addObjectChangeListener(this);
	}
	
	/**
	 * The helper is created on the first call. dispose and digestRefreshed act on it only if it
	 * already exists.
	 */
	public DirModelHelper getDirModelHelper() {
		if ( m_dirModelHelper == null ) {
			m_dirModelHelper = new DirModelHelper(this);
		}
		return m_dirModelHelper;
	}

	public IFolder getContainerFolderForType(String type) {
		return m_provDigest.getContainerFolderForType(type);
	}

	/**
	 * Returns a workspace handle, so the file need not exist yet. The name comes from the digest's
	 * naming rule for the type.
	 */
	public IFile getFile(String type, String commonName) {
		IFolder folder = m_provDigest.getContainerFolderForType(type);
		return folder.getFile(m_provDigest.getResourceFilename(type, commonName));
	}
	
	/**
	 * @param type, an object type.
	 * @return, a list of "name=map key, display=display name" pairs, one for each object of the given type.
	 */
	public List<KeyLabelPair> getNamePairs(String type) {
		List<? extends IDigestObject> objects = m_provDigest.objectsOfType(type);
		List<KeyLabelPair> names = new ArrayList<KeyLabelPair>(objects.size() + 10);
		for(IDigestObject dObj : objects) {
			names.add(new KeyLabelPair(dObj.getMapKey(), dObj.getDisplayName()));
		}
		return names;
	}

	/**
	 * @param type, an object type.
	 * @return, a list of "name=common name, display=display name" pairs, one for each object of the given type.
	 */
	public List<KeyLabelPair> getDisplayNamePairs(String type) {
		List<? extends IDigestObject> objects = m_provDigest.objectsOfType(type);
		List<KeyLabelPair> names = new ArrayList<KeyLabelPair>(objects.size() + 10);
		for(IDigestObject dObj : objects) {
			names.add(new KeyLabelPair(dObj.getCommonName(),dObj.getDisplayName()));
		}
		return names;
	}
	
	public String getTargetForRequest(String request) {
		return getDependencyOfRequest(request,"srvprvResource");
	}

	public String getFlowForRequest(String request) {
		return getDependencyOfRequest(request,"srvprvWorkflow");
	}

	/**
	 * A string containing "+" is taken as a map key as it stands; anything else gets a request map
	 * key built from it. If nothing is found, the raw string is tried as the name. Returns the
	 * common name of the first dependency of depType, or null when the request or the dependency
	 * is not found.
	 */
	private String getDependencyOfRequest(String request, String depType) {
		String mapKey = request;
		// request must not be null, because contains throws on null.
		if ( !request.contains("+") ) {
			mapKey = ProvUtil.RequestMapKey(request);
		}
		IDigestObject dObj = m_provDigest.objectForName("srvprvRequest", mapKey);
		if ( dObj == null ) {
			dObj = m_provDigest.objectForName("srvprvRequest", request); // Is it not using a map key?  That happens
		}
		if ( dObj != null ) {
			List<IDigestObject> refs = dObj.getDependencies();
			for ( IDigestObject refObj : refs ) {
				if ( depType.equals( refObj.getType() ) ) {
					// TODO: If requests get to a point of having multiple workflows,
					// the new map key will be a concat of multiple workflows that should be
					// parsed apart somehow.  Or a multi-select for "getFlowsforRequest" needs
					// to be created.
					return refObj.getCommonName();
				}
			}
		}
		return null;
	}

	public List<String> getRequestsForTarget(String target) {
		return getDependents("srvprvResource",target);
	}


	public List<String> getRequestsForFlow(String flow) {
		return getDependents("srvprvWorkflow",flow);
	}
	/**
	 * Collects common names of srvprvRequest dependents only. Returns an empty list, never null,
	 * when the selected object is not found.
	 */
	List<String> getDependents(String selType, String selName) {
		List<String> requests = new ArrayList<String>(0);
		IDigestObject dObj = m_provDigest.objectForName(selType, selName);
		if ( dObj != null ) {
			List<IDigestObject> deps = dObj.getDependents();
			for ( IDigestObject dep : deps ) {
				if ( "srvprvRequest".equals( dep.getType() )) {
					requests.add(dep.getCommonName());
				}
			}
			return requests;
		}
		return requests;
	}
	
	/**
	 * Uses the same two-step request lookup as getDependencyOfRequest. Does nothing when no
	 * request matches.
	 */
	public void addCatToRequest(String request,String cat) {
		String mapKey = request;
		if ( !request.contains("+") ) {
			mapKey = ProvUtil.RequestMapKey(request);
		}
		IDigestObject dObj = m_provDigest.objectForName("srvprvRequest", mapKey);
		if ( dObj == null ) {
			dObj = m_provDigest.objectForName("srvprvRequest", request); // Is it not using a map key?  That happens
		}
		if ( dObj != null ) {
			m_provDigest.addKeyToObject(dObj, cat);
		}
	}
	
	public void removeCatFromRequest(String request,String cat) {
		String mapKey = request;
		if ( !request.contains("+") ) {
			mapKey = ProvUtil.RequestMapKey(request);
		}
		IDigestObject dObj = m_provDigest.objectForName("srvprvRequest", mapKey);
		if ( dObj == null ) {
			dObj = m_provDigest.objectForName("srvprvRequest", request); // Is it not using a map key?  That happens
		}
		if ( dObj != null ) {
			m_provDigest.removeKeyFromObject(dObj, cat);
		}
	}
	
	public List<KeyLabelPair> getRequestsForCat(String cat) {
		
		return getObjectsOfTypeWithCat("srvprvRequest", cat);
	}

	/**
	 * Unlike the request methods, a null name is passed through unchanged, and there is no second
	 * lookup by the raw name.
	 */
	public void addCatToTarget(String targetMapKey,String cat) {
		String mapKey = targetMapKey;  // It's almost always the case a full MapKey was passed here
		if ( targetMapKey != null && !targetMapKey.contains("+") ) {
			mapKey = ProvUtil.ResourceMapKey(targetMapKey);
		}
		IDigestObject dObj = m_provDigest.objectForName("srvprvResource", mapKey);
		if ( dObj != null ) {
			m_provDigest.addKeyToObject(dObj, cat);
		}
	}
	
	public void removeCatFromTarget(String target,String cat) {
		String mapKey = target;  // It's almost always the case a full MapKey was passed here
		if ( target != null && !target.contains("+") ) {
			mapKey = ProvUtil.ResourceMapKey(target);
		}
		IDigestObject dObj = m_provDigest.objectForName("srvprvResource",mapKey);
		if ( dObj != null ) {
			m_provDigest.removeKeyFromObject(dObj, cat);
		}
	}
	
	/**
	 * cat must not be null, because the contains call would throw.
	 */
	public List<KeyLabelPair> getTargetsForCat(String cat) {
		// cat will almost always be already mapKeyed.  In fact it will only be not mapkeyed
		// when it is the Uncat function
		String mapKey = cat;  
		// UNCAT_KEY is left unconverted so getObjectsOfTypeWithCat can recognise it.
		if(!IDirectoryDigest.UNCAT_KEY.equals(cat)) {
			if ( !cat.contains("+") ) {
				mapKey = ProvUtil.ResourceMapKey(cat);
			}
		}
		return getObjectsOfTypeWithCat("srvprvResource", mapKey);
	}
	
	private List<KeyLabelPair> getObjectsOfTypeWithCat(String type,String cat) {
		List<KeyLabelPair> pairs = new ArrayList<KeyLabelPair>();
		// The digest is queried with a null key in place of UNCAT_KEY.
		if(IDirectoryDigest.UNCAT_KEY.equals(cat)) {
			cat = null;
		}
		List<? extends IDigestObject> dObjs = m_provDigest.objectsOfTypeWithKey(type,cat);
		for(IDigestObject dObj : dObjs) {
			pairs.add(new KeyLabelPair(dObj.getCommonName(),dObj.getDisplayName()));
		}
		return pairs;
	}

	public void save(ISaveableProvObject obj) throws Exception {
		m_provDigest.getSaveManager().save(obj);
	}

	/**
	 * Throws when no object of that type has the old name. The rename itself is done by the
	 * digest's save manager.
	 */
	public void rename(String type, String oldCommonName, String newCommonName) throws Exception {
		IProvObject obj = m_provDigest.objectForName(type, oldCommonName);
		if ( obj == null ) {
			throw new Exception("Attempt to rename object not in digest: type=" + type +
									", commonName=" + oldCommonName);
		}
		m_provDigest.getSaveManager().rename(obj, newCommonName);		
	}

	
	// TODO: * Change this to a list?  What if multiple resources?
	public String setTargetForRequest(String request, String target) {
		String oldTarget = null;
		String mapKey = request;
		if ( !request.contains("+") ) { // This should almost never be necessary since these things are being passed around as map keys... except when they're not.
			mapKey = ProvUtil.RequestMapKey(request);
		}
		IDigestObject dObj = m_provDigest.objectForName("srvprvRequest", mapKey);
		if ( dObj == null ) {
			dObj = m_provDigest.objectForName("srvprvRequest", request); // Is it not using a map key?  That happens
		}
		if ( dObj != null ) {
			oldTarget = removeOldDependency(dObj, "srvprvResource");
			if (target != null) {
				dObj.addDependency(m_provDigest.objectForName("srvprvResource",target));
			}
		}
		return oldTarget;
	}
	
	// TODO: Change this to a list? What if multiple flows?
	public String setFlowForRequest(String request, String flow) {
		String oldFlow = null;
		String mapKey = request;
		if ( !request.contains("+") ) { // This should almost never be necessary since these things are being passed around as map keys... except when they're not.
			mapKey = ProvUtil.RequestMapKey(request);
		}
		IDigestObject reqObj = m_provDigest.objectForName("srvprvRequest", mapKey);
		if ( reqObj == null ) {
			reqObj = m_provDigest.objectForName("srvprvRequest", request); // Is it not using a map key?  That happens
		}
		if ( reqObj != null ) {
			oldFlow = removeOldDependency(reqObj, "srvprvWorkflow");
			if ( flow != null && flow.length() > 0 ) {
				reqObj.addDependency(m_provDigest.objectForName("srvprvWorkflow", flow));
			}
		}
		return oldFlow;
	}
	
	/**
	 * Removes the first dependency of the given type and returns its common name, or null when
	 * there is none.
	 */
	private String removeOldDependency(IDigestObject dObj, String type) {
		List<IDigestObject> dependencies = dObj.getDependencies();
		for ( IDigestObject dep : dependencies ) {
			if ( type.equals(dep.getType()) ) {
				// TODO: What if that isn't the only/primary one??
				dObj.removeDependency(dep);
				return dep.getCommonName();
			}
		}
		return null;
	}

	
	/**
	 * Removing the map entry first lets a later getInstance for the same digest build a new
	 * wrapper. Afterwards m_changeListeners is null, which removeDirectoryDigestListener checks
	 * for.
	 */
	private void dispose() {
		g_digestMap.remove(m_provDigest);
		m_provDigest = null;
		if ( m_dirModelHelper != null ) {
			m_dirModelHelper.dispose();
			m_dirModelHelper = null;
		}
		if ( m_changeListeners != null ) {
			m_changeListeners.clear();
			m_changeListeners = null;
		}
	}
	
	@Override
	public void digestObjectChanged(DigestObjectChangedEvent event) {
		IDigestObject object = event.getSource();
		String type = object.getType();
		Set<IDirectoryDigestListener> listeners = m_changeListeners.get(type);
		if ( listeners != null ) {
			// Wraps the single object in a set so listeners receive the same set-based argument as
			// for additions and deletions.
			Set<IDigestObject> tmp = new HashSet<IDigestObject>();
			tmp.add(object);
			for ( IDirectoryDigestListener listener : listeners ) {
				listener.objectsChanged(tmp, type);
			}
		}
	}

	@Override
	public void digestContentChanged(DigestContentChangedEvent event) {
		IDigestObject[] additions = event.getAdditions();
		IDigestObject[] deletions = event.getDeletions();
		IDigestObject object;
		String type;
		Set<IDigestObject> set;
		
		// Groups the objects by type, so each listener is called once per type with every object
		// of that type. A null array is skipped. All additions are sent before any deletions.
		if ( additions != null ) {
			// re-arranging these lists by type:
			// Since I don't know that all the objects in the additions were the same type
			Map<String, Set<IDigestObject>> map = new HashMap<String, Set<IDigestObject>>();
			for ( IDigestObject addition : additions ) {
				object = addition;
				type = object.getType();
				set = map.get(type);
				if ( set == null ) {
					set = new HashSet<IDigestObject>();
					map.put(type, set);
				}
				set.add(object);
			}
			for ( String tmp : map.keySet() ) {
				type = tmp;
				Set<IDirectoryDigestListener> listeners = m_changeListeners.get(type);
				if ( listeners != null ) {
					for ( IDirectoryDigestListener listener : listeners ) {
						listener.objectsAdded(map.get(type), type);
					}
				}
			}
		}
		// Deletions use the same grouping and are sent after all additions.
		if ( deletions != null ) {
			Map<String, Set<IDigestObject>> map = new HashMap<String, Set<IDigestObject>>();
			for ( IDigestObject deletion : deletions ) {
				object = deletion;
				type = object.getType();
				set = map.get(type);
				if ( set == null ) {
					set = new HashSet<IDigestObject>();
					map.put(type, set);
				}
				set.add(object);
			}
			for ( String tmp : map.keySet() ) {
				type = tmp;
				Set<IDirectoryDigestListener> listeners = m_changeListeners.get(type);
				if ( listeners != null ) {
					for ( IDirectoryDigestListener listener : listeners ) {
						listener.objectsDeleted(map.get(type), type);
					}
				}
			}
		}
	}

	@Override
	public void digestDisposed(BasicDigestEvent event) {
		dispose();
	}
	
	@Override
	public void digestDeleted(BasicDigestEvent event) {
		dispose();
	}

	@Override
	public void applicationRenamed(ApplicationRenamedEvent event) {
	}
	
	/**
	 * One listener may register for several types. Registering the same listener twice for a type
	 * has no extra effect, because each type keeps a set.
	 */
	@Override
	public void addDirectoryDigestListener(IDirectoryDigestListener listener,String... types) {
		for ( String type : types ) {
			Set<IDirectoryDigestListener> listeners = m_changeListeners.get(type);
			if ( listeners == null ) {
				listeners = new HashSet<IDirectoryDigestListener>();
				m_changeListeners.put(type,listeners);
			}
			listeners.add(listener);
		}
	}
	
	@Override
	public void removeDirectoryDigestListener(	IDirectoryDigestListener listener,
			String... types) {
		// Calls made after dispose do nothing.
		if ( m_changeListeners != null ) {
			for ( String type : types ) {
				Set<IDirectoryDigestListener> listeners = m_changeListeners.get(type);
				if ( listeners != null ) {
					listeners.remove(listener);
				}
			}
		}
	}

	@Override
	public boolean removeRequest(String identifier) {
		// The map key is the more appropriate identifier, but if this call has come from
		// the Event table, which should arguably also be using map keys, the common
		// name is the identifier being passed.
		String mapKey = identifier;  
		// Tries the map key first, then falls back to the identifier as a common name.
		if ( !identifier.contains("+") ) {
			mapKey = ProvUtil.RequestMapKey(identifier);
		}
		if ( remove(mapKey, "srvprvRequest") ) {
			return true;
		}
		// revert to Common Name
		return remove(identifier,"srvprvRequest");
	}

	@Override
	public boolean removeFlow(String identifier) {
		return remove(identifier,"srvprvWorkflow");
	}

	@Override
	public boolean removeResource(String identifier) {
		return remove(identifier,"srvprvResource");
	}
	
	/**
	 * Asks the user to confirm before deleting. Returns true once the user confirms; an exception
	 * from removeProvObject is logged, not rethrown.
	 */
	private boolean remove(String identifier,String type) {
		IDigestObject object = m_provDigest.objectForName(type, identifier);
		if ( object != null ) {
			DeletionConfirmationResult result = PalUiUtil.confirmDeleteDependentsNotUndoable(
														m_provDigest.getAppConfigRoot(),
													  	identifier,
													  	object.getDisplayName(),
													  	type);
			if ( result.delete() ) {
				try {
					// The undeploy flag comes from the user's choice in the confirmation dialog.
					m_provDigest.removeProvObject(object, result.undeploy(), false);
				} catch (Exception e) {
					Log.error(e);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void digestRefreshed(BasicDigestEvent event) {
		// Nothing is refreshed until the helper has been created.
		if ( m_dirModelHelper != null ) {
			m_dirModelHelper.refresh();
		}
	}

	@Override
	public void digestCreated(BasicDigestEvent event) {
		// Not much to do here.  
	}

}
