/*
 * A package-private holder, with no methods, that groups a PRD form's UI context and its XML
 * position so they can be passed around together.
 */
package com.novell.prov.prdedit;

import com.novell.prov.edit.ProvEditor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Element;

class PRDStruct {
    Composite m_parent;
    FormToolkit m_toolkit;
    ProvEditor m_editor;
    Color m_background;
    Element m_root;
    Element m_formRoot;
    String m_formXPath;
    int m_tab;
}
