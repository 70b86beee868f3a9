package com.novell.prov.wf;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEntityResolver;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;

public class WFHelper
{
	private IPath m_path;
	private Document m_document;
	
	public static WFHelper getHelper(IFile file) throws Exception
	{
		file.getFullPath();
		return new WFHelper(file);
	}
	
	private WFHelper(IFile file) throws Exception
	{
	}
	
	/**
	 * Throws IllegalArgumentException before opening any stream when the workflow file does not
	 * exist; otherwise parses the contents using ProvEntityResolver's resolver.
	 */
	private Document readDocument(IFile file) throws Exception
	{
		// read in the contents of the workflow file
		if (!file.exists())
			throw new IllegalArgumentException("Error: The file " + file + " does not exist.");
		InputStream is = file.getContents();
		return DOMHelper.createDocument(is, ProvEntityResolver.getResolver());
	}
	
	/**
	 * Builds a new array on every call, so a caller that changes it does not affect later results.
	 */
	public String[] getSourceValues()
	{
		String[] s = new String[] {"Value 1", "Value 2", "Value 3", "Value 4"};
		return s;
	}
	
}
