package com.novell.prov.edit;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.digest.IProvObject;

import java.util.List;

/**
 * Interface for any custom flow validators to use. These flow validators would be created by other developers
 * through the extn point framework.
 * 
 * 
 *
 */
public interface IFlowValidator 
{
	/**
	 * int corresponding to validation having one or more waning.
	 */
	public static final int VALIDATION_WARNING = 1;
	
	/**
	 * int corresponding to validation containing atleast one error
	 */
	public static final int VALIDATION_ERROR = 2;

	/**
	 * This method gets overriden by all the flow validators. The PRD designed can loop over all the digest objects 
	 * of a PRD Definition and call this method for each and get the validator's comments. A FlowValidationResult  
	 * object is required as it gives almost all the details required about the validity of the selected 
	 * digest object.
	 * @param mgr the provisioning manager
	 * @param digestObject the IProvObject (or specific instance of this) whose data is to be validated
	 * @return null if no comments/warnings identified, else returns the result of the validation.
	 */
	List<FlowValidationResult> validateObject(IProvMgr mgr, IProvObject digestObject);
}
