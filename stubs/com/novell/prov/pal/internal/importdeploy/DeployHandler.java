package com.novell.prov.pal.internal.importdeploy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.handlers.HandlerUtil;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.internal.digest.ProvDigest;

/**
 * Stand-in for the host's Deploy command of the Project Explorer: deploys the selected request,
 * resource and workflow files to the directory and tells what was written.
 */
public class DeployHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		List<String> written = new ArrayList<String>();
		try {
			for (Object selected : HandlerUtil.getCurrentStructuredSelection(event).toList()) {
				IFile file = Adapters.adapt(selected, IFile.class);
				IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(file.getFullPath());
				IDigestObject object = mgr == null ? null : ((ProvDigest) mgr.getDigest()).objectForPath(file.getFullPath());
				if (object == null) {
					throw new IllegalStateException(file.getName() + " is not an object of an application");
				}
				written.addAll(ProvImportDeploy.deploy(object));
			}
			MessageDialog.openInformation(HandlerUtil.getActiveShell(event), "Deploy", "Written to the directory:\n" + String.join("\n", written));
		} catch (Exception e) {
			MessageDialog.openError(HandlerUtil.getActiveShell(event), "Deploy", String.valueOf(e.getMessage()));
		}
		return null;
	}
}
