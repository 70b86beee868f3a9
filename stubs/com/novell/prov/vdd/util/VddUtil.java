package com.novell.prov.vdd.util;

import org.eclipse.core.resources.IFolder;

import com.novell.prov.vdd.model.Vdd;

/**
 * Stand-in for the maker's directory-model utilities.
 */
public class VddUtil {

	/**
	 * A directory model read afresh from the folder.
	 */
	public static Vdd getVddCopy(IFolder folder) {
		Vdd vdd = new Vdd(folder);
		vdd.loadAllResources();
		return vdd;
	}
}
