package com.novell.prov.edit;

import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class maintains a static instance which implements IPartListener2 
 * and forwards part events to provisioning editors.
 */
public class ProvEditorPartListener implements IPartListener2 {
	//
	// static fields
	//
	
	/**
	 * The shared static instance
	 */
	private static final ProvEditorPartListener INSTANCE = new ProvEditorPartListener();

	//
	// instance fields
	//
	
	/**
	 * Whether or not this instance is currently added to a page.
	 */
	private boolean m_added = false;

	//
	// public methods
	//
	
	/**
	 * The static instance
	 */
	public static ProvEditorPartListener getProvEditorPartListener() {
		// The instance is created when the class is loaded, so the constructor's page registration
		// is attempted at most once.
		return INSTANCE;
	}

	/**
	 * Implementation of IPartListener2. Only IProvEditor parts are handled.
	 * @param partRef the reference to the part
	 */
	public void partActivated(IWorkbenchPartReference partRef) {
		// With false, getPart returns null for a part that has not been created yet instead of
		// creating it; the instanceof test then ignores it.
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof IProvEditor) {
			((IProvEditor)part).activate();
		}
	}

	/**
	 * Implementation of IPartListener2.
	 * @param partRef the reference to the part
	 */
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		// do nothing
	}

	/**
	 * Implementation of IPartListener2. Only IProvEditor parts are handled.
	 * @param partRef the reference to the part
	 */
	public void partClosed(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof IProvEditor) {
			((IProvEditor)part).closePart();
		}
	}

	/**
	 * Implementation of IPartListener2. Only IProvEditor parts are handled.
	 * @param partRef the reference to the part
	 */
	public void partDeactivated(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof IProvEditor) {
			((IProvEditor)part).deactivate();
		}
	}

	/**
	 * Implementation of IPartListener2.
	 * @param partRef the reference to the part
	 */
	public void partOpened(IWorkbenchPartReference partRef) {
		/*
		 * careful - don't do a getPart as it creates problems when Part-A
		 * is opened and before it's partActivated is called, Part-B's 
		 * partOpened method is invoked
		 */
		// do nothing
	}

	/**
	 * Implementation of IPartListener2. Only IProvEditor parts are handled.
	 * @param partRef the reference to the part
	 */
	public void partHidden(IWorkbenchPartReference partRef) {
		// Hidden and visible events both go to setVisible, so the editor's flag follows the page.
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof IProvEditor) {
			((IProvEditor) part).setVisible(false);
		}
	}

	/**
	 * Implementation of IPartListener2. Only IProvEditor parts are handled.
	 * @param partRef the reference to the part
	 */
	public void partVisible(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof IProvEditor) {
			((IProvEditor) part).setVisible(true);
		}
	}

	/*
	 * Implementation of IPartListener2.
	 * @param partRef the reference to the part
	 */
	public void partInputChanged(IWorkbenchPartReference partRef) {
		// do nothing
	}

	//
	// private methods
	//
	
	/**
	 * Creates one of these - use getProvEditorPartListener instead 
	 */
	private ProvEditorPartListener() {
		// Registration happens only here: with no workbench or no active window nothing is
		// registered, and with no active page it waits for the first page activation.
		IWorkbench wbench = PlatformUI.getWorkbench();
		if (wbench != null) {
			IWorkbenchWindow wbenchWin = wbench.getActiveWorkbenchWindow();
			if (wbenchWin != null) {
				IWorkbenchPage wbenchPage = wbenchWin.getActivePage();
				// Registered on one page only, so only part events of that page are forwarded.
				if (wbenchPage != null) {
					// add this listener at the page level
					wbenchPage.addPartListener(this);
				}
				else {
					/*
					 * Register a page listener to install the listener on the active page.
					 */
					wbenchWin.addPageListener(new IPageListener() {
						/*
						 * Implementation of IPageListener
						 */
						public void pageActivated(IWorkbenchPage page) {
							if (page != null) {
								if ( !m_added ) {
									// Registers the outer singleton, not this page listener, on
									// the activated page.
									page.addPartListener(ProvEditorPartListener.this);
									m_added = true;
								}
							}
						}
						/*
						 * Implementation of IPageListener
						 */
						public void pageClosed(IWorkbenchPage page) {
							// do nothing
						}
						/*
						 * Implementation of IPageListener
						 */
						public void pageOpened(IWorkbenchPage page) {
							// do nothing
						}
					} );
				}
			}
		}
	}
}
