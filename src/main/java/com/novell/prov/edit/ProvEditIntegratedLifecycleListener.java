package com.novell.prov.edit;

import com.novell.core.util.Log;
import com.novell.idm.model.Application;
import com.novell.prov.common.resources.ProvFileEditorInput;
import com.novell.prov.common.resources.ProvStorageEditorInput;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IProvDigest;
import com.novell.prov.pal.integration.listener.IIntegratedLifecycleListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handles various lifecycle events for the provisioning editor.
 * This class is primarily responsible for shutting down any editors related to
 * any affected resources.
 * 
 */
public class ProvEditIntegratedLifecycleListener implements
		IIntegratedLifecycleListener 
{
	/**
	 * Handle a shutdown event of the integrated lifecycle service.
	 */
	@Override
	public void handleShutdown() 
	{
		// NA
	}

	/**
	 * Returns the Map of open Provisioning Editors that are editing a resource.
	 * 
	 * @return the Map of open Provisioning Editors contained in the workspace
	 */
	Map<IResource, IEditorReference> getOpenProvEditors() 
	{
		// Only editors with the PRD editor id are collected. The key is the file for file inputs
		// and the folder for storage inputs; other input types are skipped. If two editors share
		// one resource, only the later is kept. The map is empty when no workbench is running.
		Map<IResource, IEditorReference> map = new HashMap<IResource, IEditorReference>();
		IWorkbenchWindow windows[];
		if( PlatformUI.isWorkbenchRunning() ){
			IWorkbench workbench = PlatformUI.getWorkbench();
			if( workbench != null && workbench.getWorkbenchWindowCount() > 0 ){
				windows = workbench.getWorkbenchWindows();
				for( IWorkbenchWindow window : windows ){
					IWorkbenchPage pages[] = window.getPages();
					if( pages != null && pages.length > 0 ){
						for( IWorkbenchPage page : pages ){
							IEditorReference references[] = page.getEditorReferences();
							for( IEditorReference editorReference : references ){
								if( "com.novell.prov.wf.flow.ui.PRDEditor".equals( editorReference.getId() ) ){
									try {
										IEditorInput input = editorReference.getEditorInput();
										IResource resource = null;
										if( input instanceof IFileEditorInput ){
											resource = ((IFileEditorInput)input).getFile();
										} else if( input instanceof ProvFileEditorInput ){
											resource = ((ProvFileEditorInput)input).getFile();
										} else if( input instanceof ProvStorageEditorInput ){
											resource = ((ProvStorageEditorInput)input).getFolder();
										}
										if( resource != null ){
											map.put( resource, editorReference );
										}
									} catch (PartInitException e) {
										// An editor whose input cannot be restored is logged and
										// left out of the map.
										Log.error(e);
									}
								}
							}
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Closes the editor referenced by the specified IEditorReference object.
	 * 
	 * @param editor  the specified IEditorReference object
	 * @param save    whether to save the associated PRD before closing the editor
	 */
	void closeEditor( final IEditorReference editor, final boolean save )
	{
		Display display = Display.getDefault();
		// The close is posted to the UI thread and runs later, so callers that are not on that
		// thread can still call this method.
		display.asyncExec(new Runnable() 
		{
			public void run() 
			{
				editor.getPage().closeEditors(new IEditorReference [] { editor }, save);
			}
		});
	}
	
	/**
	 * Handle a Project-related event.
	 * 
	 * @param project    the affected project
	 * @param eventType  the affected project's event type
	 */
	@Override
	public void handleProjectEvent(
		IProject project, 
		IIntegratedLifecycleListener.ProjectEventTypes eventType) 
	{
		if( eventType == IIntegratedLifecycleListener.ProjectEventTypes.CLOSE ||
		    eventType == IIntegratedLifecycleListener.ProjectEventTypes.DELETE ){
			Map<IResource, IEditorReference> provEditors = getOpenProvEditors();
			IPath projectPath = project.getFullPath();
			for( IResource resource : provEditors.keySet() ){
				if( resource == null ){
					continue;
				}
				if( projectPath.isPrefixOf( resource.getFullPath() ) ){
					IEditorReference provEditor = provEditors.get( resource );
					// On project close the editor saves before closing; on project delete changes
					// are discarded.
					closeEditor( provEditor, eventType == IIntegratedLifecycleListener.ProjectEventTypes.CLOSE );
				}
			}
		}
	}

	/**
	 * Handle an Application-related event.
	 * 
	 * @param app          the affected Application
	 * @param projectName  the name of the project containing the Application
	 * @param eventType    the affected Application's event type
	 */
	@Override
	public void handleApplicationEvent(
		Application app, 
		String projectName, 
		IIntegratedLifecycleListener.ApplicationEventTypes eventType) 
	{
		if( eventType == IIntegratedLifecycleListener.ApplicationEventTypes.DELETE ){
			Map<IResource, IEditorReference> provEditors = getOpenProvEditors();
			// When no manager exists for the application, no editor is closed.
			IProvMgr provMgr = ProvAccessLayer.getProvAccessLayer().getProvMgr( app.getGuid(), projectName );
			if( provMgr != null ){
				// Every PRD editor under the application's config root is closed without saving.
				IPath appPath = provMgr.getAppConfigRoot().getFullPath();
				for( IResource resource : provEditors.keySet() ){
					if( resource == null ){
						continue;
					}
					if( appPath.isPrefixOf( resource.getFullPath() ) ){
						IEditorReference provEditor = provEditors.get( resource );
						closeEditor( provEditor, false );
					}
				}
			}
		}
	}

	/**
	 * Handle Digest Object Change events.
	 * 
	 * @param additions    the additions
	 * @param changes      the changes
	 * @param deletions    the deletions
	 */
	@Override
	public void handleDigestObjectChanges(
		List<IDigestObject> additions,
		List<IDigestObject> changes, 
		List<IDigestObject> deletions) 
	{
		// A null or empty deletion list closes nothing.
		if( deletions != null && deletions.size() > 0 ){
			Map<IResource, IEditorReference> provEditors = getOpenProvEditors();
			for( IDigestObject deletion : deletions ){
				IPath path = deletion.getResourcePath();
				Iterator<IResource> iter = provEditors.keySet().iterator();
				while( iter.hasNext() ){
					IResource resource = iter.next();
					if( resource == null ){
						continue;
					}
					// Only an exact path match closes an editor; a deleted child of an edited
					// folder does not match.
					if( path.equals( resource.getFullPath() ) ){
						IEditorReference provEditor = provEditors.get( resource );
						closeEditor( provEditor, false );
					}
				}
			}
		}
	}

	/**
	 * Handle a Digest-related state change event.
	 * 
	 * @param digest       the affected Digest
	 * @param eventType    the affected Digest's event type
	 */
	@Override
	public void handleDigestStateEvent(
		IProvDigest digest, 
		IIntegratedLifecycleListener.DigestEventTypes eventType) 
	{
		// NA
	}

	/**
	 * Handle a Digest-related validation event.
	 * 
	 * @param invalidObjects  the validated Digest objects
	 */
	@Override
	public void handleValidationEvent(
		List<IDigestObject> invalidObjects) 
	{
		// NA
	}

}
