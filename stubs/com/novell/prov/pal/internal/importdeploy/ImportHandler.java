package com.novell.prov.pal.internal.importdeploy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;

/**
 * Stand-in for the host's Import command of the Project Explorer: lists the directory's requests,
 * resources and workflows of the selected application and imports the chosen ones.
 */
public class ImportHandler extends AbstractHandler {

	static final String[] TYPES = { "srvprvRequest", "srvprvResource", "srvprvWorkflow" };

	public Object execute(ExecutionEvent event) {
		try {
			IFolder app = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IFolder.class);
			IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(app);
			List<String[]> entries = new ArrayList<String[]>();
			for (String type : TYPES) {
				for (String dn : ProvImportDeploy.entries(mgr, type)) {
					entries.add(new String[] { type, dn });
				}
			}
			ListSelectionDialog dialog = new ListSelectionDialog(HandlerUtil.getActiveShell(event), entries,
					ArrayContentProvider.getInstance(), new LabelProvider() {
						public String getText(Object element) {
							return ((String[]) element)[1];
						}
					}, "Import these directory entries into " + app.getFullPath() + ":");
			dialog.setTitle("Import");
			if (dialog.open() == Window.OK) {
				for (Object chosen : dialog.getResult()) {
					ProvImportDeploy.importEntry(mgr, ((String[]) chosen)[0], ((String[]) chosen)[1]);
				}
			}
		} catch (Exception e) {
			MessageDialog.openError(HandlerUtil.getActiveShell(event), "Import", String.valueOf(e.getMessage()));
		}
		return null;
	}
}
