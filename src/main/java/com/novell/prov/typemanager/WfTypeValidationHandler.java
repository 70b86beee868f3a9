/*
 * Supplies the checks for workflow objects. validateObject reports nothing, and getDependents
 * finds the request objects that use a given workflow by using the directory digest and the
 * designer digest.
 */
package com.novell.prov.typemanager;

import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IProvDigest;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.util.ProvUtil;
import com.novell.prov.pal.validation.IProvValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the validation handler for Workflow objects.
 */
public class WfTypeValidationHandler extends BaseValidationHandler {

	@Override
	public IProvValidationResult validateObject(IProvObject object) {
		// Returns no validation result for any workflow.
		return null;
	}
	
	/**
	 * Returns the request objects that refer to the specified workflow.
	 */
	public List<IProvObject> getDependents(IProvObject object)
	{
		// Before init, or after dispose, there is no manager, so there are no dependents.
		if (m_provMgr == null)
		{
			return null;
		}	
		
		// Any other type gives null, as does a workflow with no requests.
		if ("srvprvWorkflow".equals(object.getType()))
		{
			IDirectoryDigest directoryDigest = DirectoryDigest
					.getInstance(m_provMgr.getAppConfigRoot()
							.getFullPath());
			IProvDigest digest = m_provMgr.getDigest();
			if (directoryDigest == null || digest == null)
			{
				return null;
			}
			
			// Request keys come from the directory digest's flow lookup, by the workflow's map
			// key.
			List<String> requests = directoryDigest.getRequestsForFlow(object
					.getMapKey());
			if (requests != null && requests.size() > 0)
			{
				List<IProvObject> dependents = new ArrayList<IProvObject>();
				for (String requestKey : requests)
				{
					// Looks a request up first by its converted map key, then by its raw key;
					// requests found under neither key are left out, so the list may be empty.
					String mapKey = ProvUtil.RequestMapKey(requestKey);
					IDigestObject dependentObject = digest.objectForName(
							"srvprvRequest", mapKey);
					if (dependentObject == null)
					{
						dependentObject = digest.objectForName(
								"srvprvRequest", requestKey);
					}
					if (dependentObject != null)
					{
						dependents.add(dependentObject);
					}
				}
				return dependents;
			}
		
		}
		return null;
	}

}
