package com.novell.prov.common.resources;

import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Stand-in for the maker's file editor input: the same file as the input it wraps, which
 * getPersistable gives back as an IFileEditorInput.
 */
public class ProvFileEditorInput extends FileEditorInput {

	public ProvFileEditorInput(IFileEditorInput input) {
		super(input.getFile());
	}
}
