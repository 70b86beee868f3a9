/*
 * Base for the wizard pages that edit a PTEditWizardModel. Its factory methods create SWT text,
 * list, button and combo widgets with this page registered as their listener, and modifyText,
 * widgetSelected and widgetDefaultSelected each run the subclass's updateData and then
 * updateStatus. The wizard supplies the model and DirModelHelper through the package-private
 * setters, which must happen before any event arrives, since updateStatus reads m_model. Status is
 * an error unless both the display name and the identifier are non-blank.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.wizard.IWizardPageAt;
import com.novell.prov.common.ui.wizard.StatusInfo;
import com.novell.prov.common.ui.wizard.WizardUtils;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.digest.DirModelHelper;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

abstract class PTWizardPage extends WizardPage implements ModifyListener,
		SelectionListener, IPTEditConstants, IWizardPageAt {

	/**
	 * Set by setModel and read by updateStatus, isPageComplete and the subclasses.
	 */
	PTEditWizardModel m_model;
	DirModelHelper m_modelHelper;
	
	protected Text createSingleText(Composite parent) {
		Text t = new Text(parent, SWT.SINGLE | SWT.BORDER);
		t.addModifyListener(this);
		return t;
	}

	protected Text createMultiText(Composite parent) {
		Text t = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER
				| SWT.WRAP);
		t.addModifyListener(this);
		return t;
	}
	
	protected List createSingleList(Composite parent) {
		List l = new List(parent, SWT.SINGLE | SWT.BORDER);
		l.addSelectionListener(this);
		return l;
	}
	
	protected ListViewer createSingleListViewer(Composite parent) {
		ListViewer l = new ListViewer(parent, SWT.SINGLE | SWT.BORDER);
		l.getList().addSelectionListener(this);
		return l;
	}

	protected Button createButton(Composite parent, int style) {
		Button b = new Button(parent, style);
		b.addSelectionListener(this);
		return b;
	}

	protected ComboViewer createCombo(Composite parent) {
		// Read-only, so the combo only holds items from its list and getKeyAtSelectedIndex can map
		// the index back to a KeyLabelPair.
		ComboViewer c = new ComboViewer(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		c.getCombo().addSelectionListener(this);
		return c;
	}
	
	public PTWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	
	protected PTEditWizard getPTWizard() {
		return (PTEditWizard)getWizard();
	}

	public void modifyText(ModifyEvent e) {
		updateData(e);
		updateStatus();
	}

	public void widgetSelected(SelectionEvent e) {
		updateData(e);
		updateStatus();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		updateData(e);
		updateStatus();
	}

	public abstract void updateData(TypedEvent e);

	void setModel(PTEditWizardModel model) {
		m_model = model;
	}
	
	void setModelHelper(DirModelHelper modelHelper) {
		m_modelHelper = modelHelper;
	}
	
	void updateStatus() {
		StatusInfo status = new StatusInfo();

		// A value of only spaces counts as empty because of trim; e.g. a display name of "  "
		// fails even when an identifier is set.
		if ((m_model.getDisplayName() != null && m_model.getDisplayName().trim().length() > 0)
			&& (m_model.getIdentifier() != null && m_model.getIdentifier().trim().length() > 0)) {
			status.setOK();
		}
		else {
			status.setError(PTEditRsrc.wizard_err_noidentifier);
		}

		WizardUtils.updateStatus(status, this);
	}
	
	public void onActivate() {
		;
	}
	
	public boolean onWizardNext() {
		return true;
	}
	
	public boolean onWizardBack() {
		return true;
	}
	
	/**
	 * Only the entitlement page can report incomplete, when its DN is null or blank; other pages
	 * return true.
	 */
	public boolean isPageComplete() {
		if (this instanceof WPEntitlement) {
			if ((m_model.getEntitlementDN() == null)
				|| (m_model.getEntitlementDN().trim().length() == 0)) {
				return false;
			}
		}
		else if (this instanceof WPAttributes) {
			if (m_model.getAttributes().size() == 0) {
			}
		}
		
		return true;
	}
	
	/**
	 * Linear search by exact string match; e.g. items {"a","b"} and "b" give 1, and no match gives
	 * -1.
	 */
	protected int getItemIndex(Combo c, String item) {
		assert (item != null);
		String[] items = c.getItems();
		for (int i=0; i<items.length; i++) {
			if (item.equals(items[i])) {
				return i;
			}
		}
		return -1;
	}
	
	protected Image getImage(String key) {
		return PTEditWizard.IMAGEREGISTRY.get(key);
	}

	/**
	 * Maps the combo's selected index to the viewer's element at that index and returns its key;
	 * it relies on an item being selected and on the viewer's elements being KeyLabelPairs.
	 */
	String getKeyAtSelectedIndex(ComboViewer cv) {
		int idx = cv.getCombo().getSelectionIndex();
		KeyLabelPair pair = (KeyLabelPair)cv.getElementAt(idx);
		return pair.getKey();
	}
}
