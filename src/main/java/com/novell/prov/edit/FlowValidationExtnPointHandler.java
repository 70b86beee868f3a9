package com.novell.prov.edit;

import com.novell.core.ecmaexprbuilder.impl.KeyValuePair;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class handles the process of finding flow designer validators, registered via  
 * an extension point, in the overall project, and making them available to callers.
 * 
 */
public final class FlowValidationExtnPointHandler
{	
	/**
	 * Created on the first getDefault call and reused after that.
	 */
	private static FlowValidationExtnPointHandler g_default = null;
	
	/** Extension point information. Broken down as an array of KeyValuePairs:
	 * Key = ValidatorID. Value = Validator instance **/
	private KeyValuePair[] m_pairs;
	
	/** Private constructor; use getDefault() */
	private FlowValidationExtnPointHandler()
	{
		super();    
	}
    /**
     * Return the default flow validator exension handler object
     * @return FlowValidationExtnPointHandler
     */
    public static FlowValidationExtnPointHandler getDefault()
    {
		if ( g_default == null )
		{
		    g_default = new FlowValidationExtnPointHandler();
		}
		return g_default;
    }

    /*
     * returns the FlowValidators KeyValue pairs
     */
    public KeyValuePair[] getFlowValidators()
    {
        // Validators are loaded once on first use and cached. If none load, the result is an empty
        // array, not null, so loading is not retried.
        if (m_pairs == null)
        	setupExtensionPointsInfo();
    	return m_pairs;
    }
    /* 
     * Find all the flow validator (in other plugins) and create 
     * a list of this information for later use.
     */
	private void setupExtensionPointsInfo()
	{
		ArrayList<KeyValuePair> lList = new ArrayList<KeyValuePair>();
		
		//create the Entry flow validators..
		IConfigurationElement[] members = getConfigurationElems( "com.novell.prov.edit.PRDValidator" ); //$NON-NLS-1$
		
		// Each element either gives a pair or is skipped, so the array can be shorter than
		// members.
		for ( int m=0; m < members.length; m++ )
		{
		    IConfigurationElement member = members[m];
				KeyValuePair lPair = getFlowValidatorInfo( member );
				if ( lPair != null )
				{
					lList.add( lPair );
				}
		}
		m_pairs = lList.toArray( new KeyValuePair[ lList.size() ] );
	}
	
	/**
	 * Get the configuration elements for the specified extension id.
	 * @param asExtensionID String
	 * @return IConfigurationElement[]
	 */
	private static IConfigurationElement[]getConfigurationElems( String asExtensionID )
	{
	    final IExtensionRegistry registry = Platform.getExtensionRegistry();

		final IExtensionPoint extensionPoint = registry.getExtensionPoint( asExtensionID );
		return extensionPoint.getConfigurationElements();
	}
	
	/** Load FlowValidator information from the confiuration element into a keyValuePair object */
	private static KeyValuePair getFlowValidatorInfo( final IConfigurationElement configElem )
	{
		KeyValuePair lPair = null;
		if ( configElem == null )
		{
			return null;
		}
		// Elements without an id are skipped.
		String validatorId = configElem.getAttribute("id");
		if (validatorId == null) {// this is mandatory.
			return null;
		}
		// name and description are read but their values are ignored.
		configElem.getAttribute("name"); // not used
		
		configElem.getAttribute("description"); // not used
		String flowValidator = configElem.getAttribute("validator");
		Class flowValidatorClass = null;
		// The class is loaded through the contributing plugin's bundle, so that plugin's classpath
		// is used to find it.
		final Bundle componentBundle = getConfigurationsBundle( configElem );
		try 
		{
		    flowValidatorClass = componentBundle.loadClass(flowValidator);
		    // The validator class needs a public no-argument constructor.
		    Object validatorObject = flowValidatorClass.newInstance();
		    
		    lPair = new KeyValuePair( validatorId, validatorObject );
		} catch (Exception e) {
			// Any load or instantiation failure is printed and the validator is skipped, since
			// lPair stays null.
			e.printStackTrace();
		}
	    return lPair;
	}
	
	/**
	 * Get the bundle associated with the configuration element.
	 * 
	 * @param configElement IConfigurationElement
	 * @return Bundle
	 */
	static Bundle getConfigurationsBundle( final IConfigurationElement configElement )
	{
	    Bundle theBundle = null;
	    
		final IExtension extension = configElement.getDeclaringExtension();
		// The extension's namespace is used as the bundle symbolic name for the lookup.
		String symbolicName = extension.getNamespace();
		theBundle = Platform.getBundle( symbolicName );

		return theBundle;
	}
}
