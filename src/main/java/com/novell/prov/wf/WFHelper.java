package com.novell.prov.wf;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEntityResolver;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
		m_path = file.getFullPath();
		m_document = readDocument(file);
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
	 * The names of the workflow's data items, each once, in document order. Builds a new array on
	 * every call, so a caller that changes it does not affect later results.
	 */
	public String[] getSourceValues()
	{
		Set<String> names = new LinkedHashSet<String>();
		NodeList items = m_document.getElementsByTagName("data-item");
		for (int i = 0; i < items.getLength(); i++)
			names.add(((Element) items.item(i)).getAttribute("name"));
		return names.toArray(new String[0]);
	}
	
}
