package com.novell.prov.edit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ProveditPlugin extends AbstractUIPlugin implements IStartup {

	//
	// static fields 
	//
	
	/**
	 * The global instance of this plugin.
	 */
	private static ProveditPlugin g_plugin;

	/**
	 * The parsed parts of the running Java version.
	 */
	private static int g_javaVersionMajor;
	/**
	 * All three stay 0 until first parsed; a major of 0 means "not parsed yet" and -1 means the
	 * parse failed.
	 */
	private static int g_javaVersionMinor;
	private static int g_javaVersionBugfix;

	//
	// instance fields 
	//

	/**
	 * Resource bundle.
	 */
	private ResourceBundle m_resourceBundle;
	
	/**
	 * The constructor.
	 */
	public ProveditPlugin() {
	}

	/**
	 * Called when Eclipse is started. 
	 * This must be specified in the PLUGIN.XML by using an extension point of org.eclipse.ui.startup.
	 */
	public void earlyStartup() {
	}

	/**
	 * Determines if the java version is compatible.
	 * @param majorVersion the desired minimum major version
	 * @param minorVersion the desired minimum minor version
	 * @param bugfixVersion the desired minimum bugfix version
	 * @return true if the current Java version IS compatible 
	 */
	private static final boolean javaVersionIsCompatible( int majorVersion, int minorVersion, int bugfixVersion)
	{
		// Parsed lazily on first use. After a failed parse the major is -1, so it is not parsed
		// again and every non-negative major is reported as incompatible.
		if (g_javaVersionMajor == 0) {
			parseJavaVersion();
		}
			
		// Compares part by part, with an equal version counted as compatible. With 1.5.0 running,
		// 1.4.2 gives true at the minor part and 1.5.1 gives false at the bugfix part.
		if (majorVersion > g_javaVersionMajor) {
			return false; 
		}
		else if (majorVersion < g_javaVersionMajor) {
			return true;
		}
		if (minorVersion > g_javaVersionMinor) {
			return false; 
		}
		else if (minorVersion < g_javaVersionMinor) {
			return true;
		}
		if (bugfixVersion > g_javaVersionBugfix) {
			return false; 
		}
		return true;
	} 
		
	/**
	 * Parses the  Java Version and stores the major, minor and bugfix parts.
	 */
	private static void parseJavaVersion()
	{
		// A null property makes the StringBuffer constructor throw, which the catch turns into a
		// failed parse.
		String version = System.getProperty( "java.version");
		try {
			// Each call consumes one digit run. For example, "1.6.0_20" gives 1, 6 and 0, and the
			// "_20" is never read.
			StringBuffer b = new StringBuffer( version);			
			g_javaVersionMajor = parseJavaVersionPart( b);
			g_javaVersionMinor = parseJavaVersionPart( b);
			g_javaVersionBugfix = parseJavaVersionPart( b);
		} catch (Exception ex) {
			System.out.println( "Failed to parse Java version " + version);
			ex.printStackTrace();
			g_javaVersionMajor = -1;
		}
	}
	
	/**
	 * Parses the next part of the Java version string into an int and removes it from the buffer
	 * @param version the Java version
	 * @return an int representing the next part of the version
	 */
	private static int parseJavaVersionPart( StringBuffer version)
	{
		// move past non-digits
		int begoffset, endoffset;
		// Skips the leading non-digits. If no digit remains, the part is 0, so "1.6" gives a
		// bugfix of 0.
		for (begoffset=0; begoffset<version.length() && (!Character.isDigit( version.charAt( begoffset))); begoffset++);
		if (begoffset == version.length()) {
			return 0;
		}
		
		// move over digits
		for (endoffset=begoffset; endoffset<version.length() && (Character.isDigit( version.charAt( endoffset))); endoffset++);
		if (endoffset == begoffset) {
			return 0;
		}
				
		// ok, so we really have a number
		String part = version.substring( begoffset, endoffset);
		// A digit run too large for an int throws here, and parseJavaVersion catches it.
		int partValue = Integer.parseInt( part);
				
		// remove from version
		version.delete( 0, endoffset);
		
		return partValue;
	}
	
	/**
	 * This method is called upon plug-in activation
	 * @param context a BundleContext specific to our plugin
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The platform starts the plugin; this publishes it for getDefault until stop clears it.
		// The startup extension makes a second instance, which is never started and so never published.
		g_plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped
	 * @param context a BundleContext specific to our plugin
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// getDefault returns null from here on. The bundle is dropped and is loaded again if it is
		// needed.
		g_plugin = null;
		m_resourceBundle = null;
	}

	//
	// public methods
	//
	
	/**
	 * Throws a dialog and logs an exception
	 * @param e the exception
	 * @param shell the shell 
	 */
	public static void showAndLogException(Exception e, Shell shell) {
		// Needs the plugin to be active, since it goes through getDefault.
		Status status = new Status(Status.ERROR, ProveditPlugin.getDefault().getBundle().getSymbolicName(), 0, 
				e.getMessage(), e);
		ErrorDialog.openError(shell, ProvEditRsrc.error, e.getMessage(), status);
		e.printStackTrace();
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static ProveditPlugin getDefault() {
		return g_plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 * @param key the resource key
	 */
	public static String getResourceString(String key) {
		// Falls back to the key itself when there is no bundle or the key is missing.
		ResourceBundle bundle = ProveditPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		try {
			if (m_resourceBundle == null) {
				// Cached once loaded. A missing bundle leaves null, so the load is tried again on
				// every call.
				m_resourceBundle = ResourceBundle.getBundle("com.novell.prov.edit.ProveditPluginResources");
			}
		} catch (MissingResourceException x) {
			m_resourceBundle = null;
		}
		return m_resourceBundle;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Images are looked up in the bundle with this id.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.novell.prov.edit", path);
	}

	/**
	 * Returns the preference store.
	 */
	public IPreferenceStore getPreferenceStore() {
		// The defaults are set on every call. setDefault changes only the value used when none is
		// stored, not a stored value.
		IPreferenceStore ipst = super.getPreferenceStore();
		
		/*
		 * set defaults for the Vdd update preferences
		 */
		ipst.setDefault("com.novell.prov.ptedit.preference.update.vdd", false);
		ipst.setDefault("com.novell.prov.ptedit.preference.update.vdd.dialog", true);
		return ipst;
	}

	
	//
	// Flyout Palette methods that apply to ALL instances of shapes editors
	//
	
    /**
     * Convenience method for accessing the preference store of the shared instance.
     */
    public static IPreferenceStore getSharedPreferenceStore()
    {
        return getDefault().getPreferenceStore();
    }
    
    private static final int DEFAULT_PALETTE_SIZE = 125;
    
    private static final String PALETTE_DOCK_LOCATION = "ShapesEditorPaletteFactory.Location";
    
    private static final String PALETTE_SIZE = "ShapesEditorPaletteFactory.Size";
    
    private static final String PALETTE_STATE = "ShapesEditorPaletteFactory.State";
    
    /**
     * Returns the preferences for the Palette
     */
    public static FlyoutPaletteComposite.FlyoutPreferences createPalettePreferences()
    {
        // read the preferences or get defaults if NONE
        getSharedPreferenceStore().setDefault(PALETTE_DOCK_LOCATION, -1);
        getSharedPreferenceStore().setDefault(PALETTE_STATE, -1);
        getSharedPreferenceStore().setDefault(PALETTE_SIZE, DEFAULT_PALETTE_SIZE);
        
        // retrieve the preferences
        return new FlyoutPaletteComposite.FlyoutPreferences() {
            /*
             * Gets the preference for dock location.
             * @return the dock location
             */
            public int getDockLocation() {
                // Every getter and setter goes to the shared store on each call, so all editor
                // instances see the same palette settings.
                return getSharedPreferenceStore().getInt(PALETTE_DOCK_LOCATION);
            }

            /**
             * gets the preference for palette state.
             * @return the palette state
             */
            public int getPaletteState() {
                return getSharedPreferenceStore().getInt(PALETTE_STATE);
            }

            /**
             * gets the preference for palette size
             * @return the palette size
             */
            public int getPaletteWidth() {
                return getSharedPreferenceStore().getInt(PALETTE_SIZE);
            }

            /**
             * Stores dock location.
             * @param location the new dock location value
             */
            public void setDockLocation(int location) {
                getSharedPreferenceStore().setValue(PALETTE_DOCK_LOCATION, location);
            }

            /**
             * Stores palette state.
             * @param state the new palette state value
             */
            public void setPaletteState(int state) {
                getSharedPreferenceStore().setValue(PALETTE_STATE, state);
            }

            /**
             * Stores palette size.
             * @param width the new palette size value
             */
            public void setPaletteWidth(int width) {
                getSharedPreferenceStore().setValue(PALETTE_SIZE, width);
            }
        };
    }

}
