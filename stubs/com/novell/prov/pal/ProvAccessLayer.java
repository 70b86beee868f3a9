package com.novell.prov.pal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.novell.prov.pal.integration.listener.IIntegratedLifecycleListener;
import com.novell.prov.pal.internal.ProvMgr;

/**
 * Stand-in for the maker's provisioning access layer. An application is a folder named AppConfig in
 * a workspace project; the layer gives the manager of the application a folder or path lies in,
 * follows the workspace for the digests, and tells the registered lifecycle listeners of closed and
 * deleted projects.
 */
public class ProvAccessLayer implements IResourceChangeListener {

	public static final String APP_CONFIG = "AppConfig";

	private static ProvAccessLayer g_layer;

	private final Map<IFolder, ProvMgr> m_managers = new LinkedHashMap<IFolder, ProvMgr>();

	public static synchronized ProvAccessLayer getProvAccessLayer() {
		if (g_layer == null) {
			g_layer = new ProvAccessLayer();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(g_layer,
					IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
		}
		return g_layer;
	}

	/**
	 * The manager of the application the folder lies in, or null.
	 */
	public IProvMgr getProvMgr(IFolder folder) {
		return folder == null ? null : getProvMgr(folder.getFullPath());
	}

	/**
	 * The manager of the application a workspace path lies in; for another path inside a project,
	 * the project's first application. Null when there is none.
	 */
	public synchronized IProvMgr getProvMgr(IPath path) {
		if (path == null || path.segmentCount() == 0) {
			return null;
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
		IFolder appConfig = null;
		for (int i = 1; i < path.segmentCount() && appConfig == null; i++) {
			if (APP_CONFIG.equals(path.segment(i))) {
				appConfig = project.getFolder(path.uptoSegment(i + 1).removeFirstSegments(1));
			}
		}
		if (appConfig == null) {
			List<IFolder> apps = getApplications(project);
			appConfig = apps.isEmpty() ? null : apps.get(0);
		}
		if (appConfig == null || !appConfig.exists()) {
			return m_managers.get(appConfig);
		}
		ProvMgr mgr = m_managers.get(appConfig);
		if (mgr == null) {
			mgr = new ProvMgr(appConfig);
			m_managers.put(appConfig, mgr);
		}
		return mgr;
	}

	/**
	 * The manager of the application with that GUID in the project, or null.
	 */
	public IProvMgr getProvMgr(String appGuid, String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		for (IFolder app : getApplications(project)) {
			IProvMgr mgr = getProvMgr(app);
			if (mgr != null && ((ProvMgr) mgr).getGuid().equals(appGuid)) {
				return mgr;
			}
		}
		for (ProvMgr mgr : new ArrayList<ProvMgr>(m_managers.values())) {
			if (mgr.getGuid().equals(appGuid) && mgr.getAppConfigRoot().getProject().equals(project)) {
				return mgr;
			}
		}
		return null;
	}

	/**
	 * The service registered under the id, for the application with that GUID in the project.
	 */
	public Object getServiceProvider(String id, String appGuid, String projectName) {
		IProvMgr mgr = getProvMgr(appGuid, projectName);
		return mgr == null ? null : mgr.getServiceProvider(id);
	}

	/**
	 * The AppConfig folders of an open project, nearest first (at most three folders deep).
	 */
	public List<IFolder> getApplications(IProject project) {
		List<IFolder> apps = new ArrayList<IFolder>();
		if (project.isOpen()) {
			findApplications(project, 3, apps);
		}
		return apps;
	}

	private void findApplications(IContainer container, int depth, List<IFolder> apps) {
		try {
			IFolder app = container.getFolder(new org.eclipse.core.runtime.Path(APP_CONFIG));
			if (app.exists()) {
				apps.add(app);
			}
			if (depth > 1) {
				for (IResource member : container.members()) {
					if (member instanceof IFolder && !APP_CONFIG.equals(member.getName())) {
						findApplications((IFolder) member, depth - 1, apps);
					}
				}
			}
		} catch (CoreException e) {
			// an unreadable folder holds no application
		}
	}

	/**
	 * Hands workspace changes to the digests and tells the lifecycle listeners of closing and
	 * deleted projects.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
			IResource project = event.getResource();
			if (project instanceof IProject) {
				IIntegratedLifecycleListener.ProjectEventTypes type = event.getType() == IResourceChangeEvent.PRE_CLOSE
						? IIntegratedLifecycleListener.ProjectEventTypes.CLOSE
						: IIntegratedLifecycleListener.ProjectEventTypes.DELETE;
				for (IIntegratedLifecycleListener listener : ProvMgr.getLifecycleListeners()) {
					listener.handleProjectEvent((IProject) project, type);
				}
			}
			return;
		}
		List<ProvMgr> managers;
		synchronized (this) {
			managers = new ArrayList<ProvMgr>(m_managers.values());
		}
		for (ProvMgr mgr : managers) {
			if (mgr.resourceChanged(event.getDelta())) {
				synchronized (this) {
					m_managers.remove(mgr.getAppConfigRoot());
				}
			}
		}
	}
}
