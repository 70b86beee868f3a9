package com.novell.prov.pal.internal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

import com.novell.core.util.Log;
import com.novell.idm.model.Application;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.IProvServiceProvider;
import com.novell.prov.pal.digest.IProvDigest;
import com.novell.prov.pal.integration.listener.IIntegratedLifecycleListener;
import com.novell.prov.pal.internal.digest.IProvDigestMgr;
import com.novell.prov.pal.internal.digest.ProvDigest;

/**
 * Stand-in for the maker's provisioning manager of one application. The application's settings
 * (guid, version, locales, dn) are read from the plain file application.properties in its AppConfig
 * folder, again whenever it changes; services come from the extension point
 * com.novell.prov.edit.serviceProviders.
 */
public class ProvMgr implements IProvMgr, Application {

	public static final String SETTINGS = "application.properties";

	private final IFolder m_appConfig;
	private final Properties m_settings = new Properties();
	private final Map<String, Object> m_services = new HashMap<String, Object>();
	private ProvDigest m_digest;

	public ProvMgr(IFolder appConfig) {
		m_appConfig = appConfig;
		readSettings();
	}

	private void readSettings() {
		IFile file = m_appConfig.getFile(SETTINGS);
		m_settings.clear();
		if (file.exists()) {
			try (InputStream in = file.getContents(true)) {
				m_settings.load(in);
			} catch (Exception e) {
				Log.error(e);
			}
		}
	}

	private static List<IIntegratedLifecycleListener> g_lifecycleListeners;

	/**
	 * The lifecycle listeners registered at the extension point com.novell.prov.edit.lifecycleListeners,
	 * created once.
	 */
	public static synchronized List<IIntegratedLifecycleListener> getLifecycleListeners() {
		if (g_lifecycleListeners == null) {
			g_lifecycleListeners = new ArrayList<IIntegratedLifecycleListener>();
			for (IConfigurationElement e : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("com.novell.prov.edit.lifecycleListeners")) {
				try {
					g_lifecycleListeners.add((IIntegratedLifecycleListener) e.createExecutableExtension("class"));
				} catch (CoreException ex) {
					Log.error(ex);
				}
			}
		}
		return g_lifecycleListeners;
	}

	public IFolder getAppConfigRoot() {
		return m_appConfig;
	}

	public synchronized IProvDigest getDigest() {
		if (m_digest == null) {
			m_digest = new ProvDigest(this);
		}
		return m_digest;
	}

	public IProvDigestMgr getDigestMgr() {
		return (IProvDigestMgr) getDigest();
	}

	public String getUserApplicationVersion() {
		return m_settings.getProperty("version");
	}

	/**
	 * The application's GUID; the folder path when the settings name none.
	 */
	public String getGuid() {
		return m_settings.getProperty("guid", m_appConfig.getFullPath().toString());
	}

	/**
	 * The application's directory DN in dot form.
	 */
	public String getDn() {
		return m_settings.getProperty("dn", m_appConfig.getProject().getName());
	}

	/**
	 * The locales the application supports, the first being its default.
	 */
	public String[] getLocales() {
		return m_settings.getProperty("locales", "en").split("\\s*,\\s*");
	}

	public synchronized Object getServiceProvider(String id) {
		if (!m_services.containsKey(id)) {
			Object service = null;
			for (IConfigurationElement e : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("com.novell.prov.edit.serviceProviders")) {
				if (id.equals(e.getAttribute("id"))) {
					try {
						service = e.createExecutableExtension("class");
						if (service instanceof IProvServiceProvider) {
							((IProvServiceProvider) service).init(this);
						}
					} catch (CoreException ex) {
						Log.error(ex);
					}
				}
			}
			m_services.put(id, service);
		}
		return m_services.get(id);
	}

	/**
	 * Hands a workspace change to the digest. Returns true, after telling the digest's state listeners
	 * and the lifecycle listeners, when the application was deleted.
	 */
	public boolean resourceChanged(IResourceDelta delta) {
		IResourceDelta appDelta = delta.findMember(m_appConfig.getFullPath());
		if (appDelta == null) {
			return false;
		}
		if (appDelta.getKind() == IResourceDelta.REMOVED) {
			for (IIntegratedLifecycleListener listener : getLifecycleListeners()) {
				listener.handleApplicationEvent(this, m_appConfig.getProject().getName(),
						IIntegratedLifecycleListener.ApplicationEventTypes.DELETE);
			}
			if (m_digest != null) {
				m_digest.deleted();
			}
			return true;
		}
		if (appDelta.findMember(new Path(SETTINGS)) != null) {
			readSettings();
		}
		if (m_digest != null) {
			m_digest.resourceChanged(appDelta);
		}
		return false;
	}
}
