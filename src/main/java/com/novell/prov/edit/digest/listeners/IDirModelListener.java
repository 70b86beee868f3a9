package com.novell.prov.edit.digest.listeners;

import java.util.Set;

/**
 * Callbacks fired when directory models change. One overload reports a set of affected models, the
 * other a single model path.
 */
public interface IDirModelListener
{
	/**
	 * Tells a listener which kind of helper data changed, so it can limit what it refreshes.
	 */
	public static enum DirModelHelperUpdates
	{
		NONE,
		CATEGORY,
		RECIPIENT_TYPES,
		CATEGORY_RECIPIENT_TYPES,
		CATEGORY_ENTITIES,
		ENTITIES,
		VDD
	};

    /**
     * Indicates that the Dir Model status has changed.
     *
     * @param dirModelsAffected the list of dir models that has been updated.
     * @param dirModelHelperUpdates type of update
     */
    public void dirModelUpdated(Set<String> dirModelsAffected, DirModelHelperUpdates dirModelHelperUpdates);


    /**
     * Informs listeners that the Dir Model status has changed.
     *
     * @param pathToDirModelAffected the name of the dirModel that has been updated.
     * @param dirModelHelperUpdates type of update
   */
    public void dirModelUpdated(String pathToDirModelAffected, DirModelHelperUpdates dirModelHelperUpdates);

}
