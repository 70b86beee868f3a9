/*
 * Lets the user tick which attributes of a prov-resource DOM get a replace-all-values flag, and
 * turns the ticks into one undoable edit. The dialog builds a checkbox table from the given
 * attributes. It ticks each one whose prov-attr element already has replace-all-values="true" and
 * copies that state into the attribute object. Pressing OK builds a MultiValueDialogEdit while the
 * table still exists; the edit keeps only the attributes whose tick differs from the document,
 * writes their new flags at once, and can undo and redo them. Callers fetch it with getEdit after
 * the dialog closes.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.PTAttribute;

import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A dialog for choosing which multi-valued attributes 
 * must have all of their values replaced. 
 *
 */
class MultiValueDialog extends TitleAreaDialog {
	/**
	 * Kept by reference, so the replace-all-values flags set here are seen by any other holder of
	 * the same list.
	 */
	private ArrayList<PTAttribute> m_attributes;
	/**
	 * Stays null unless OK was pressed, so getEdit returns null after a cancel.
	 */
	private UndoableEdit m_edit;
	/**
	 * Created in internalCreateDialogArea; the edit reads its check states, so the edit can only
	 * be built while the dialog's widgets exist.
	 */
	private CheckboxTableViewer m_table;
	private Document m_document;
	private Composite m_main;

	/**
	 * Each attribute's key must match the name of a prov-attr element under
	 * /prov-resource/prov-attributes in doc, because every lookup result is dereferenced without a
	 * check.
	 */
	public MultiValueDialog(ArrayList<PTAttribute> list, Document doc, Shell parentShell){
		super(parentShell);
		m_attributes=list;
		m_document=doc;
	 	
	}

	public UndoableEdit getEdit() {
		return m_edit;
	}
	 
	
	/**
	 * An inner class, so it can read the dialog's table and document; constructing it both records
	 * and applies the change.
	 */
	public class MultiValueDialogEdit extends AbstractUndoableEdit{
	private static final long serialVersionUID = 4051326734303376434L;
	/**
	 * Parallel to m_replaceValues: entry i of one list belongs with entry i of the other.
	 */
	private ArrayList<PTAttribute> m_changedAttributes=new ArrayList<PTAttribute>();
	// the flag each changed attribute gets from this edit, as later dialogs change the shared objects
	private ArrayList<Boolean> m_replaceValues=new ArrayList<Boolean>();
	
	public MultiValueDialogEdit(){
		collectUndoableData();
		doEdit(true);
		
	}
	
	@Override
	public String getPresentationName() {
		return "MultiValueDialogEdit";
	}

	private void collectUndoableData() {
		
		for (int i=0;i < m_table.getTable().getItemCount();i++){
			PTAttribute att=(PTAttribute)(m_table.getElementAt(i));
			// the current state is read from the document
			Element attElem=(Element)(DOMHelper.xpathSearch(m_document.getDocumentElement(), 
					MessageFormat.format("/prov-resource/prov-attributes/prov-attr[@name=\"{0}\"]", att.getKey())));
			boolean mustReplace=attElem.hasAttribute("replace-all-values")&&attElem.getAttribute("replace-all-values").equals("true");
			
			// Only differing entries are kept, so undo can restore the old state by writing the
			// opposite of the new flag. For example, a flag of true in the document with the box
			// unticked records false; redo removes the attribute and undo sets it back to "true".
			if 	(mustReplace!=m_table.getChecked(att)){
				// generate the undoable objects
				att.setReplaceAllValues(m_table.getChecked(att));
				m_changedAttributes.add(att);
				m_replaceValues.add(m_table.getChecked(att));
			}
		}
	}

	/**
	 * true writes each attribute's new flag and false writes the opposite, both as recorded in
	 * collectUndoableData.
	 */
	private void doEdit(boolean doEdit){
		// set or remove the replace-all-values flag of each changed entry in the document
		for (int i=0;i < m_changedAttributes.size();i++){
			PTAttribute att=m_changedAttributes.get(i);
			Element attElem=(Element)(DOMHelper.xpathSearch(m_document.getDocumentElement(), 
					MessageFormat.format("/prov-resource/prov-attributes/prov-attr[@name=\"{0}\"]", att.getKey())));

			if (doEdit){
				if (m_replaceValues.get(i)){
					attElem.setAttribute("replace-all-values", "true");
				}else{
					attElem.removeAttribute("replace-all-values");
				}
			}else{
				if (!m_replaceValues.get(i)){
					attElem.setAttribute("replace-all-values", "true");
				}else{
					attElem.removeAttribute("replace-all-values");
				}
			}
		}
	
	}
	
	@Override
	public boolean isSignificant() {
		// Reports whether at least one attribute's flag differed from the document when the edit
		// was built.
		if (m_changedAttributes.size()>0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void undo() throws CannotUndoException {
		// super.undo throws CannotUndoException when the edit cannot be undone in its current
		// state, so the document is left untouched in that case.
		super.undo();
		doEdit(false);
	}

	@Override
	public void redo() throws CannotUndoException {
		// Same order as undo: the state check in super.redo runs before the document changes.
		super.redo();
		doEdit(true);
	}

	
}

	
	/**
	 * Overrides the TitleAreaDialog version.  In this instance,
	 * this method is duplicated to add the help system.  
	 * 
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
	    Composite composite = (Composite) super.createDialogArea(parent);
	    // Links the dialog area to a workbench help context by its id.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.novell.prov.edit.doc.prov_pt_edit_multidialog");
	    Control pageContainer = internalCreateDialogArea(composite);
	    
	    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
	                             GridData.VERTICAL_ALIGN_FILL |
	                             GridData.GRAB_HORIZONTAL | 
	                             GridData.GRAB_VERTICAL);
	    // SWT.DEFAULT makes the container use its computed size, and the fill and grab
	    // flags let it take any spare space.
	    gd.widthHint = SWT.DEFAULT;
	    gd.heightHint = SWT.DEFAULT;
	    pageContainer.setLayoutData(gd);
	    pageContainer.setFont(parent.getFont());
	    return composite;
	}
	
	
	private Control internalCreateDialogArea(Composite parent){
		setMessage(PTEditRsrc.multivalue_areatitle);
		m_main=new Composite(parent, SWT.NONE);
		GridBagLayout gbl=new GridBagLayout();
		m_main.setLayout(gbl);
		
		m_table=CheckboxTableViewer.newCheckList(m_main, SWT.BORDER);
		// add the attributes to the table
		for (int i=0;i < m_attributes.size();i++){
			PTAttribute att=m_attributes.get(i);
			m_table.add(att);
			
			Element attElem=(Element)(DOMHelper.xpathSearch(m_document.getDocumentElement(), 
					MessageFormat.format("/prov-resource/prov-attributes/prov-attr[@name=\"{0}\"]", att.getKey())));
			// An absent attribute, or any value other than "true", leaves the box unticked.
			boolean mustReplace=attElem.hasAttribute("replace-all-values")&&attElem.getAttribute("replace-all-values").equals("true");
			att.setReplaceAllValues(mustReplace);
				
			if (att.mustReplaceAllValues())
				m_table.setChecked(att, true);
		}
		
		Label title=new Label(m_main, SWT.WRAP);
		title.setText(PTEditRsrc.multivalue_subtitle);
		// SWT fonts hold system resources, so the listener below disposes this one together with
		// the label.
		title.setFont(new Font(title.getDisplay(), IPTEditConstants.FD_BIG_WIZARD));
		title.addDisposeListener(e -> title.getFont().dispose());
		
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.weighty=.0001;
		gbc.weightx=.0001;
		// The table is created before this label, but the gridy values put the label in row 0 and
		// the table in row 1.
		gbc.gridy=0;
		gbc.widthHint=500;
		gbc.gridx=0;
		gbc.gridheight=1;
		gbc.gridwidth=1;
		gbc.insets=new Insets(15,10,1,10);
		gbl.setConstraints(title, gbc);
		
		// table
		gbc.gridy=gbc.gridy+1;
		gbc.widthHint=SWT.DEFAULT;
		gbc.heightHint=150;
		gbl.setConstraints(m_table.getControl(), gbc);
		
		return m_main;
		
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(PTEditRsrc.multivalue_title);
	
	}
	
	@Override
	protected void buttonPressed(int buttonId){
		if (buttonId==IDialogConstants.OK_ID){
			// Built before super.buttonPressed, which for OK closes the dialog and disposes the
			// table that the edit constructor reads.
			m_edit=new MultiValueDialogEdit();
		}
		super.buttonPressed(buttonId);
	}
	
}
