package com.novell.prov.pal.integration.listener;

import java.util.List;

import org.eclipse.core.resources.IProject;

import com.novell.idm.model.Application;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IProvDigest;

/**
 * Stand-in for the maker's listener to the life of projects, applications and digests, registered at
 * the extension point com.novell.prov.edit.lifecycleListeners.
 */
public interface IIntegratedLifecycleListener {

	enum ProjectEventTypes {
		CLOSE, DELETE
	}

	enum ApplicationEventTypes {
		DELETE
	}

	enum DigestEventTypes {
		CREATED, REFRESHED, DISPOSED, DELETED
	}

	void handleShutdown();

	void handleProjectEvent(IProject project, ProjectEventTypes eventType);

	void handleApplicationEvent(Application app, String projectName, ApplicationEventTypes eventType);

	void handleDigestObjectChanges(List<IDigestObject> additions, List<IDigestObject> changes, List<IDigestObject> deletions);

	void handleDigestStateEvent(IProvDigest digest, DigestEventTypes eventType);

	void handleValidationEvent(List<IDigestObject> objects);
}
