/*
 * Wraps a workspace folder as an editor input, without image or persistable element.
 */
package com.novell.prov.common.resources;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Stand-in for the maker's editor input of an application folder.
 */
public class ProvStorageEditorInput implements IProvStorageEditorInput {

	private final IFolder m_folder;

	public ProvStorageEditorInput(IFolder folder) {
		m_folder = folder;
	}

	public IFolder getFolder() {
		return m_folder;
	}

	public boolean exists() {
		return m_folder.exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return m_folder.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return m_folder.getFullPath().toString();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(m_folder) ? adapter.cast(m_folder) : null;
	}
}
