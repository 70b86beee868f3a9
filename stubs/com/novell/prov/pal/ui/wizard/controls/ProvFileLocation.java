package com.novell.prov.pal.ui.wizard.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;

/**
 * Stand-in for the maker's location chooser of a new object: a project and an application combo in
 * the parent, giving the application's folder for the type.
 */
public class ProvFileLocation {

	private final String m_type;
	private final Label m_projectLabel;
	private final Combo m_projectCombo;
	private final Label m_appLabel;
	private final Combo m_appCombo;
	private final List<IProject> m_projects = new ArrayList<IProject>();
	private final List<IFolder> m_apps = new ArrayList<IFolder>();

	public ProvFileLocation(Composite parent, String type) {
		m_type = type;
		m_projectLabel = new Label(parent, SWT.NONE);
		m_projectLabel.setText("Project:");
		m_projectCombo = new Combo(parent, SWT.READ_ONLY);
		m_appLabel = new Label(parent, SWT.NONE);
		m_appLabel.setText("Application:");
		m_appCombo = new Combo(parent, SWT.READ_ONLY);
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (!ProvAccessLayer.getProvAccessLayer().getApplications(project).isEmpty()) {
				m_projects.add(project);
				m_projectCombo.add(project.getName());
			}
		}
		m_projectCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillApplications();
			}
		});
		if (!m_projects.isEmpty()) {
			m_projectCombo.select(0);
			fillApplications();
		}
	}

	private void fillApplications() {
		m_apps.clear();
		m_appCombo.removeAll();
		IProject project = m_projects.get(m_projectCombo.getSelectionIndex());
		for (IFolder app : ProvAccessLayer.getProvAccessLayer().getApplications(project)) {
			m_apps.add(app);
			m_appCombo.add(app.getProjectRelativePath().toString());
		}
		if (!m_apps.isEmpty()) {
			m_appCombo.select(0);
		}
	}

	public Label getProjectLabel() {
		return m_projectLabel;
	}

	public Combo getProjectCombo() {
		return m_projectCombo;
	}

	public Label getAppLabel() {
		return m_appLabel;
	}

	public Combo getAppCombo() {
		return m_appCombo;
	}

	/**
	 * The chosen application's folder for the type, or null while none is chosen.
	 */
	public IFolder getFolder() {
		int index = m_appCombo.getSelectionIndex();
		if (index < 0) {
			return null;
		}
		IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(m_apps.get(index));
		return mgr == null ? null : mgr.getDigest().getContainerFolderForType(m_type);
	}
}
