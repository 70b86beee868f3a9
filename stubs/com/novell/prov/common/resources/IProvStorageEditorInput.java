package com.novell.prov.common.resources;

import org.eclipse.core.resources.IFolder;
import org.eclipse.ui.IEditorInput;

/**
 * Stand-in for the maker's editor input of an application folder rather than a file.
 */
public interface IProvStorageEditorInput extends IEditorInput {

	IFolder getFolder();
}
