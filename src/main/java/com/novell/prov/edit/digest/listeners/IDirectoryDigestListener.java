package com.novell.prov.edit.digest.listeners;

import com.novell.prov.pal.digest.IDigestObject;

import java.util.Set;

/**
 * Callbacks for changes to the directory digest. Every call passes the set of affected objects
 * together with the context path they belong to.
 */
public interface IDirectoryDigestListener
{
    /**
     * Informs listeners that objects have been Added to the Directory Digest
     * 
     * @param objectsAffected
     *            the objects that have been added
     * @param contextPath
     *            context for added objects
     */
    public void objectsAdded(Set<IDigestObject> objectsAffected, String contextPath);

    /**
     * Informs listeners that objects have been Deleted from the Directory Digest
     * 
     * @param objectsAffected
     *            the objects that have been Deleted
     */
    public void objectsDeleted(Set<IDigestObject> objectsAffected, String contextPath);

    /**
     * Informs listeners that objects have been modifed in the Directory Digest
     * 
     * @param objectsAffected
     *            the objects that have been modified
     */
    public void objectsChanged(Set<IDigestObject> objectsAffected, String contextPath);

}
