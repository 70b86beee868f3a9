package com.novell.prov.pal.ui.util;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Display;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.internal.type.IProvTypeDescriptor;
import com.novell.prov.pal.internal.type.ProvTypeMgrUtil;
import com.novell.prov.pal.validation.IProvTypeValidationHandler;

/**
 * Stand-in for the maker's provisioning UI utilities.
 */
public class PalUiUtil {

	/**
	 * Asks whether to delete an object, which cannot be undone, naming the objects that the type's
	 * validation handler reports as depending on it, and offering to undeploy it as well.
	 */
	public static DeletionConfirmationResult confirmDeleteDependentsNotUndoable(IFolder appConfigRoot, String identifier,
			String displayName, String type) {
		StringBuilder message = new StringBuilder("Delete " + displayName + " (" + identifier + ")? This cannot be undone.");
		IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(appConfigRoot);
		IProvTypeDescriptor descriptor = ProvTypeMgrUtil.getTypeDescriptorMap().get(type);
		IProvTypeValidationHandler handler = descriptor == null ? null : descriptor.createValidationHandler();
		if (mgr != null && handler != null) {
			handler.init(mgr);
			List<IProvObject> dependents = handler.getDependents(mgr.getDigest().objectForName(type, identifier));
			if (dependents != null && !dependents.isEmpty()) {
				message.append("\n\nThese objects depend on it:");
				for (IProvObject dependent : dependents) {
					message.append("\n  ").append(dependent.getDisplayName()).append(" (").append(dependent.getCommonName()).append(')');
				}
			}
			handler.dispose();
		}
		MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(Display.getDefault().getActiveShell(),
				"Confirm Delete", message.toString(), "Also undeploy it from the directory", false, null, null);
		return new DeletionConfirmationResult(dialog.getReturnCode() == IDialogConstants.YES_ID, dialog.getToggleState());
	}
}
