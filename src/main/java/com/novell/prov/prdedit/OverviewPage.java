/*
 * Shows the workspace's targets, PRDs and flows as three side-by-side lists, filtered by a
 * category combo, and draws connector lines on a canvas between the selected row and the rows it
 * is linked to. All data comes from the IDirectoryDigest: lists are filled from getNamePairs or
 * the per-category queries, links are read with getTargetForRequest, getFlowForRequest,
 * getRequestsForTarget and getRequestsForFlow, and are written with setTargetForRequest and
 * setFlowForRequest. Dragging a line end, or dragging from a row toward a neighbouring column,
 * asks for confirmation and then applies a DropEdit. The right-click Delete menu on a line end
 * applies a DeleteEdit. Both edits are grouped inside a compound edit on the PRDOverview's undo
 * manager. Digest change notifications are queued onto the UI thread, and each one refills the
 * lists.
 */
package com.novell.prov.prdedit;

import com.novell.core.CoreFonts;
import com.novell.core.util.NLS;
import com.novell.prov.common.ui.ColorsAndFonts;
import com.novell.prov.common.ui.layout.BorderLayout;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.widgets.DisableableImageHyperlink;
import com.novell.prov.common.ui.wizard.WizardDialogAt;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.util.ProvUtil;
import com.novell.prov.ptedit.PTEditWizard;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.ide.IDE;

/**
 * The page is the listener for the category combo and for every add and delete hyperlink. The
 * nested ListsCanvas owns the three tables and all line and drag state.
 */
class OverviewPage extends Composite implements SelectionListener, IHyperlinkListener, ColorsAndFonts, IPRDConstants
{

	/**
	 * Style for the target and flow tables: one selected row, both scrollbars and a border.
	 */
	private static final int TABLE_STYLE = SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;

	/**
	 * The digest and overview must be stored before init runs, because init asks the digest for
	 * category names and list contents.
	 */
	public OverviewPage(Composite parent, int style, IDirectoryDigest digest, PRDOverview overview) 
	{
		super(parent, style);

		m_overview = overview;
		m_digest = digest;
		init();

		// Add this page to our help system
		PlatformUI.getWorkbench().getHelpSystem().setHelp( this, "com.novell.prov.edit.doc.prov_overview" );//$NON-NLS-1$
	}

	// Our digest.  This is how we talk to the workspace
	private IDirectoryDigest m_digest;

	// Our parent PRD Overview object
	private PRDOverview m_overview;

	// Page items
	private ListsCanvas m_listsCanvas;
	private Label m_header;
	// Technically the Category items are really part of ListsCanvas, but are here for consistency
	// The ComboViewer and Combo are technically the same thing, but both are maintained separately
	// for convenience 
	private Label m_lblCategory;
	private ComboViewer m_cvCategory;
	private Combo m_cbCategory;
	private Label m_lblTargets;
	private ImageHyperlink m_newTarget;
	private ImageHyperlink m_delTarget;
	private TableViewer m_targets;
	private Label m_lblPRD, m_directions;
	private ImageHyperlink m_newPRD;
	private ImageHyperlink m_delPRD;
	private TableViewer m_prds;	
	private Label m_lblFlows;
	private ImageHyperlink m_newFlow;
	private ImageHyperlink m_delFlow;
	private TableViewer m_flows;

	/**
	 * Form-toolkit background colour, read by createLabel and applied to every composite and link
	 * so the page looks like a form.
	 */
	private Color m_background;

	/**
	 * Lays the page out on a three-row grid: a header with the quick-help section, then the
	 * category combo with a spacer, then the lists canvas spanning every column. One
	 * GridBagConstraints object is reused for every child, so each block sets only the fields it
	 * changes and the rest carry over from the previous child.
	 */
	private void init()
	{
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		
		
		// The toolkit supplies both the background colour and the titled quick-help Section.
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		m_background = toolkit.getColors().getBackground();

		// use the form toolkit background
		setBackground(m_background);
		
		/******************************************* Begin top row **************************************************************/
		m_header = createLabel(this, SWT.NONE);
		m_header.setText(PRDEditRsrc.overview_header);
		m_header.setFont(CoreFonts.getSubTitleFont( m_header ));
		m_header.setForeground( new Color( m_header.getDisplay(), HELEN_BLUE ));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		// Near-zero weights keep the header from taking spare space; the lists canvas, with
		// weights of .7, takes most of the growth.
		gbc.weighty = .0001;
		gbc.weightx = .0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		// The header spans the first three grid columns of row 0.
		gbc.gridwidth = 3;
		gbc.insets = new Insets(15, 15, 15, 5);
		gbl.setConstraints(m_header, gbc);
		
		// m_directions is the section's client, and both updateDirections overloads rewrite its
		// text as the user hovers, selects and drags.
		Section helpSection = toolkit.createSection(this, Section.TITLE_BAR);
		helpSection.setText(PRDEditRsrc.overview_quickhelp);
		m_directions = createLabel(helpSection, SWT.WRAP | SWT.LEFT);
		helpSection.setClient( m_directions );
        helpSection.setLayoutData( new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));
        m_directions.setFont(CoreFonts.getStandardFont( m_header ));
		// Still at gridy 0, the help section moves to column 2 and spans two rows, so it sits
		// beside both the header row and the category row.
		gbc.insets = new Insets(15, 50, 0, 15);
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.widthHint = 350;
		gbc.gridx = 2;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		gbl.setConstraints(helpSection, gbc);
		/******************************************* End top row ******************************************************************/
		
		/******************************************* Begin second row **************************************************************/
		
		// put a area in the second row for the category stuff
		Composite category = new Composite(this, SWT.NONE);
		// The category label and combo sit on the west and east of a BorderLayout composite, which
		// occupies one grid cell.
		category.setBackground(m_background);
		BorderLayout bl = new BorderLayout();
		category.setLayout(bl);
		m_lblCategory = createLabel(category, SWT.NONE);
		m_lblCategory.setText(PRDEditRsrc.overview_cat);
		bl.addLayoutComponent(m_lblCategory, BorderLayout.WEST);
		
		m_cvCategory = new ComboViewer(category, SWT.DROP_DOWN | SWT.READ_ONLY);
		m_cbCategory = m_cvCategory.getCombo();
		
		// Selecting a category reaches OverviewPage.widgetSelected, which refills all three lists.
		m_cbCategory.addSelectionListener(this);
		bl.addLayoutComponent(m_cbCategory, BorderLayout.EAST);
		// Fill in our categories, if there are any
		m_cvCategory.add(new KeyLabelPair(ANY_CAT, ANY_CAT));
		m_cvCategory.add(new KeyLabelPair("Uncategorized", NO_CAT)); //$NON-NLS-1$
		m_cbCategory.select(ANY_CAT_INDEX);
		
		// Go get the category names from the digest
		List<KeyLabelPair> cats = m_digest.getDirModelHelper().getCategoryNames(null);
		// Add them to our category combo
		int count = cats.size();
		for(int i = 0; i < count; i++)
			m_cvCategory.add(cats.get(i));
		
		gbc.insets = new Insets(1, 15, 15, 5);
		gbc.gridheight = 1;
		gbc.widthHint = 300;
		gbc.gridx = 0;
		gbc.weightx = .0001;
		// Row 1. The insets and weights set here also carry into the spacer below.
		++gbc.gridy;		
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbl.setConstraints(category, gbc);
		
		Composite spacer = new Composite(this, SWT.NONE);
		spacer.setBackground(m_background);
		gbc.gridx = 1;
		gbc.heightHint = -1;
		gbc.gridwidth = 1;
		// The spacer in column 1 has weightx .9, so it soaks up horizontal slack and the category
		// composite keeps its 300-pixel hint.
		gbc.weightx = .9;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(spacer, gbc);

		/******************************************* End second row ******************************************************************/

		/********************************************* Begin third row ********************************************************************/
		
		// put the lists canvas in the third row
		m_listsCanvas = new ListsCanvas(this, SWT.NONE);
		
		++gbc.gridy;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.widthHint = -1;
		gbc.widthHint = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 45, 30, 5);
		// REMAINDER lets the canvas span every column from 0 onward, and the .7 weights give it
		// most of the extra space in both directions.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = .7;
		gbc.weightx = .7;
		gbl.setConstraints(m_listsCanvas, gbc);

		// The first fill needs both m_cbCategory and the tables, so it can only run once the
		// canvas exists.
		m_listsCanvas.updateListsForCategory();
		
		updateDirections();
	}	
	
	/**
	 * Hosts the three tables as child controls and paints connector lines in the gaps between
	 * them. It listens to its own mouse, paint and resize events and to the tables' mouse events
	 * and scrollbars. Every location in its rectangle maps is in canvas coordinates.
	 */
	private class ListsCanvas extends Canvas implements PaintListener, MouseMoveListener, MouseListener, ISelectionChangedListener, SelectionListener, ControlListener 
	{
		public ListsCanvas(Composite parent, int style) 
		{
			super(parent, style);
			// init creates the tables, so it must run before the listeners below are attached to
			// them.
			init();
			
			addPaintListener(this);
			addMouseMoveListener(this);
			addMouseListener(this);
			addControlListener(this);
			
			// We also need to listen to the scrollbars on the tables
			m_targets.getTable().getVerticalBar().addSelectionListener(this);
			m_targets.getTable().getHorizontalBar().addSelectionListener(this);
			m_prds.getTable().getVerticalBar().addSelectionListener(this);
			m_prds.getTable().getHorizontalBar().addSelectionListener(this);
			m_flows.getTable().getVerticalBar().addSelectionListener(this);
			m_flows.getTable().getHorizontalBar().addSelectionListener(this);
			
			// Table mouse events arrive in table coordinates; mouseMove, mouseDown and mouseUp
			// shift them into canvas coordinates before hit-testing.
			m_targets.getTable().addMouseMoveListener(this);
			m_prds.getTable().addMouseMoveListener(this);
			m_flows.getTable().addMouseMoveListener(this);
			
			m_targets.getTable().addMouseListener(this);
			m_prds.getTable().addMouseListener(this);
			m_flows.getTable().addMouseListener(this);
			

		}
		
		/**
		 * Maps each line-end rectangle (the arrow beside a connected row) to the source rectangle
		 * its line starts from; paintControl draws one line per entry. SWT Rectangle compares by
		 * value, so two ends with identical bounds share one entry.
		 */
		private HashMap<Rectangle, Rectangle> m_targetRects = new HashMap<Rectangle,  Rectangle>();
		/**
		 * Maps each line-end rectangle to the table it lies beside; mouseDown and the Delete menu
		 * use it to find which rows a line end refers to.
		 */
		private HashMap<Rectangle, Table> m_targetRectsAndTables = new HashMap<Rectangle,  Table>();
		/**
		 * Start markers drawn at the selected row's edge; several lines can share one.
		 */
		private ArrayList<Rectangle> m_sourceRects = new ArrayList<Rectangle>();
		
		/**
		 * True while a line end is being moved or a new line is being pulled; mouseUp drops only
		 * when this and m_canDrop are both true.
		 */
		private boolean m_inDrag = false;
		/**
		 * True when the drag began on a list row, not on an existing line end; then there is no
		 * old link to remove.
		 */
		private boolean m_inNewLineDrag = false;
		/**
		 * The moving end, itself a key in m_targetRects; paintControl skips it while looping over
		 * the map so it is drawn only once, at its live position.
		 */
		private Rectangle m_dragRect;
		private TableItem m_dragTargetItemOrig;
		private Rectangle m_dragSourceRect;
		private Rectangle m_dragRectOrig;
		private Table m_dragTargetTable;
		private TableItem m_dragTableItem;
		/**
		 * Index in m_dragTargetTable of the row the moving end started on, or -1 when no row was
		 * there.
		 */
		private int m_dragSelection;
		/**
		 * Selection of m_dragTargetTable before the drag, restored by resetDragMoveCursors and
		 * rewritten by moveDragRect.
		 */
		private int[] m_dragSelectionOrig;
		private boolean m_canDrop = false;
		private int m_prevScrollSelection = 0;
		/**
		 * Pixels the drag target table has scrolled since the drag began, added to the y of the
		 * other line ends in paintControl.
		 */
		private int m_heightAdjust = 0; // used to track scrolling down.
		private Menu m_menu;
        private MenuItem m_menuItem;
        /**
         * Set by controlResized and consumed by the next paintControl, which then rebuilds the
         * lines.
         */
        private boolean m_needsUpdateFromResize = false;
		
		private boolean inTargetRectangle(Point p, Rectangle r)
		{
			return inTargetRectangle(p.x, p.y, r);
		}
		/**
		 * A null rectangle never contains a point, so callers can pass unset fields.
		 */
		private boolean inTargetRectangle(int x, int y, Rectangle r)
		{
			if (r == null)
				return false;
			return r.contains(x, y);
		}

		private boolean inTargetRectangle(int x, int y)
		{
			if(getTargetRectangle(x,y) != null)
				return true;
			return false;
		}
		/**
		 * Returns the first line end containing the point, or null. If ends overlap, which one
		 * wins depends on HashMap iteration order.
		 */
		private Rectangle getTargetRectangle(int x, int y)
		{
			Iterator<Rectangle> iter = m_targetRects.keySet().iterator();
			while(iter.hasNext())
			{
				Rectangle r = iter.next();
				if(inTargetRectangle(x, y, r))
					return r;
			}
			return null;
		}
		
		/**
		 * Tables are checked in order targets, PRDs, flows, and the last match wins. The probe x
		 * of 10 lands in the first column, so only the y offset picks the row; the result is null
		 * outside all tables or below the last row.
		 */
		private TableItem getTargetListItem(int x, int y)
		{
			Table table = null;
			
			Rectangle tableRect = m_targets.getTable().getBounds();
			if (inTargetRectangle( x, y, tableRect ))
				table = m_targets.getTable();
			
			tableRect = m_prds.getTable().getBounds();
			if (inTargetRectangle( x, y, tableRect ))
				table = m_prds.getTable();
			
			tableRect = m_flows.getTable().getBounds();
			if (inTargetRectangle( x, y, tableRect ))
				table = m_flows.getTable();

			if (table != null)
				return table.getItem( new Point(10, y - tableRect.y) );
			return null;
		}
		
		/**
		 * Puts the moving end back at its origin row, restores the original selection and shows
		 * the no-drop cursor. Example: table top 40, item y 36, height 18 gives y = 40 + 36 + 9 =
		 * 85.
		 */
		private void resetDragMoveCursors()
		{
			
			m_dragRect.x = m_dragRectOrig.x;
			if (m_dragTargetItemOrig == null)
			{
				// In the case we can't find an original target (ugh - this should never happen)
				// retention of the orig rect would have an adverse affect on the line display.
				// (Big X from mid of drag (offscreen), to original drag point.)  Set to MAX_VALUE
				// so it at least won't display (lines to infinity can't display... they are infinite..
				// they would show as minus infinity...)
				m_dragRect.y = Integer.MAX_VALUE;
				
			}
			else
			{
				m_dragRect.y = m_dragTargetTable.getBounds().y + (m_dragTargetItemOrig.getBounds(0).y + 
						(m_dragTargetItemOrig.getBounds(0).height / 2));
				
			}
			m_dragTargetTable.deselectAll();
			m_dragTargetTable.select(m_dragSelectionOrig);
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_NO));
			// In the case we pass over some other valid target, we'll be putting
			// a drag rect back where we started, and we need to get our own rect
			// back in case someone is expecting to drop here.
			if (m_canDrop)
			{
				redrawDragAreas();
				m_canDrop = false;
			}
		}
		
		/**
		 * Moves the end to the pointer and highlights the row it would connect to. Example:
		 * original selection {2, 5} with the drag started on row 5, hovering row 7, gives {2, 7};
		 * a new-line drag instead prepends, giving {7, 2, 5}.
		 */
		private void moveDragRect( MouseEvent e, TableItem item )
		{
			m_dragRect.x = e.x;
			m_dragRect.y = e.y;
			int newIndex = m_dragTargetTable.indexOf(item);
			int[] selection = new int[0];
			if (!m_inNewLineDrag)
			{
				selection = new int[ m_dragSelectionOrig.length ];
				for (int i = 0; i < selection.length; i++) {
					if( m_dragSelectionOrig[i] == m_dragSelection )
						selection[i] = newIndex;
					else
						selection[i] = m_dragSelectionOrig[i];
				}
			}
			else
			{
				// If we are in a new line drag, we just add the new
				// connection to selection
				selection = new int[ m_dragSelectionOrig.length + 1 ];
				System.arraycopy(m_dragSelectionOrig, 0, selection, 1, m_dragSelectionOrig.length  );
				selection[0] =  newIndex;
			}
			m_dragTargetTable.deselectAll();
			m_dragTargetTable.select(selection);
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			m_canDrop = true;
			redrawDragAreas();
		}
		
        public void mouseMove(MouseEvent e) 
        {
            try
            {
                // Adding the table's location converts table coordinates into canvas coordinates.
                if (e.getSource() != this)
                {
                    // If we aren't the canvas, we need to adjust for the fact that they will look for the lines
                    // based on the canvas, so we change the mouse event to be source agnostic.
                    Control c = (Control)e.getSource();
                    e.x += c.getLocation().x;
                    e.y += c.getLocation().y;
                }
                // check if we are over a target rectangle.
                Rectangle r = getTargetRectangle(e.x, e.y) ;
                if (m_inDrag)
                {
                	// For drags that start on a PRD row, this call re-targets the line to the
                	// target or flow column on every move; it returns false when no drop is
                	// allowed there.
                	boolean prdDrop = handleDragNewPRDLineMouseMove(e);
                	assert m_dragRect != null;
                	// The target rect is in absolute co-ords, so we need to find the relative
                	// position of the item that we are currently closest to. so we want 
                	// the relative drop point (current position - position of table)
                	TableItem item = m_dragTargetTable.getItem( new Point(10, e.y - m_dragTargetTable.getBounds().y ));
                	// But if it is bigger than the length of the table, then we aren't over
                	// a valid target/
                	if (  (e.y - m_dragTargetTable.getBounds().y) > m_dragTargetTable.getBounds().height)
                		item = null;
                	
                	// A refused new-line drop, or a pointer more than 200 pixels sideways from the
                	// end's origin, cancels the hover and shows the no-drop cursor.
                	if ( ( m_inNewLineDrag && !prdDrop) ||
                		 Math.abs( e.x - m_dragRectOrig.x) > 200)
                	{
                		resetDragMoveCursors();
                		return;
                	}
                	// Off the ends of the visible rows: within 10 pixels of the bottom or top edge
                	// the table scrolls one row per move, then the end is placed on whatever row
                	// is now under the pointer.
                	if (item == null)
                	{
                		// The user is dragging a line, and is off top or bottom of the table, and
                		// we want to scroll up or down.
                		ScrollBar vertScroll = m_dragTargetTable.getVerticalBar();
                		try 
                		{
							if (e.y > m_dragTargetTable.getBounds().y + m_dragTargetTable.getBounds().height - 10)
							{
								if (m_dragTargetTable.getVerticalBar().isVisible() && vertScroll.getSelection() < vertScroll.getMaximum())
								{
									// Probes 15 pixels above the bottom to find the last visible
									// row, and shows the row after it so the table scrolls down by
									// one.
									item = m_dragTargetTable.getItem( new Point(10, m_dragTargetTable.getBounds().height - 15) );
									if (item != null)
									{
										int index = m_dragTargetTable.indexOf(item);
										if (index < m_dragTargetTable.getItemCount() - 1)
											m_dragTargetTable.showItem(m_dragTargetTable.getItem(index+1 ));
									}
									
									item = m_dragTargetTable.getItem( new Point(10, e.y - m_dragTargetTable.getBounds().y) );
									// Records the scroll so the other line ends move with their
									// rows.
									adjustRectanglesForScroll(m_dragTargetTable);
									if (item != null)
									{
										moveDragRect( e, item);
										return;
									}
								}
							}
							else if (e.y < m_dragTargetTable.getBounds().y + 10)
							{
								if (m_dragTargetTable.getVerticalBar().isVisible() && vertScroll.getSelection() > 0)
								{
									// Probes 15 pixels below the top to find the first visible
									// row, and shows the row before it.
									item = m_dragTargetTable.getItem( new Point(10, 15) );
									if (item != null)
									{
										int index = m_dragTargetTable.indexOf(item);
										if (index > 0)
											m_dragTargetTable.showItem(m_dragTargetTable.getItem(index-1 ));
									}
									
									item = m_dragTargetTable.getItem( new Point(10, e.y - m_dragTargetTable.getBounds().y) );
									adjustRectanglesForScroll(m_dragTargetTable);

									if (item != null)
									{
										moveDragRect( e, item);
										return;
									}

								}
								
							}
						}
                		catch (Exception ex) 
                		{
                			ex.printStackTrace();
						}
	                    // No item here, or, can't line this thing up.. reset
                		resetDragMoveCursors();
                		return;
                	}

            		moveDragRect( e, item);
            		return;

                }
                // Outside a drag, the hand cursor marks a grabbable line end. Elsewhere the arrow
                // cursor returns and the directions fall back to the current selection's text.
                if (r != null)   
                    setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                else
                {
                    setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
                    updateDirections();
                }
            }
            catch (Exception exc) 
            {
				exc.printStackTrace();
			}
        }
        
        /**
         * Converts the scrollbar change into pixels using the first row's height. Example:
         * 18-pixel rows scrolled from selection 0 to 2 add 18 * (0 - 2) = -36, lifting the other
         * ends by 36. It reads row 0, so the table must have rows; callers run inside try blocks.
         */
        private void adjustRectanglesForScroll(Table table)
        {
            ScrollBar vertScroll = table.getVerticalBar();

        	// Track how far the table scrolled since the last adjustment
    		TableItem ti = table.getItem(0);
    		m_heightAdjust = m_heightAdjust + 
    				(ti.getBounds(0).height * (m_prevScrollSelection - vertScroll.getSelection()));
    		m_prevScrollSelection = vertScroll.getSelection();   		
        }
        
        /**
         * Acts only when the drag began on a row. For PRD rows it points the line at the target
         * column or the flow column, depending on which half of the PRD table the pointer is over,
         * rebuilds the drag rectangles and updates the directions. It returns whether a drop is
         * allowed; drags from target or flow rows always return true.
         */
        private boolean handleDragNewPRDLineMouseMove(MouseEvent e)
        {
        	if (m_dragTableItem == null)
        		return false;
    		Table dragSourceTable = m_dragTableItem.getParent();
    		m_canDrop = true;
    		if (dragSourceTable == m_prds.getTable())
    		{
    			Rectangle tableRect = dragSourceTable.getBounds();
    			// If we are over the target panel when we started the
    			// over panel item, and we are now over the target panel
    			// then we cannot drop (it was a delete)
    			if (e.x < tableRect.x && m_dragTargetTable == m_targets.getTable() )
    			{
            		int prdIndex = dragSourceTable.indexOf(m_dragTableItem);
            		if (getTargetIndex(prdIndex) == -1)
    		        	return true;
            		else
            			return false;
    			}
    			else if (e.x > tableRect.x + tableRect.width && m_dragTargetTable == m_flows.getTable())
    			{
            		int prdIndex = dragSourceTable.indexOf(m_dragTableItem);
            		if (getFlowIndex(prdIndex) == -1)
    		        	return true;
            		else
            			return false;
    			}
    			// If we are un drag mode, we need to reset our rectangles so 
    			// they can be properly drawn.
    			Rectangle sourceRect = null;
    			// The previous move's rectangles are removed first, so repeated moves leave only
    			// one line.
    			m_sourceRects.remove(m_dragSourceRect);
    			m_targetRects.remove(m_dragRect);
    			if (e.x < tableRect.x + tableRect.width/2)
    			{
        			sourceRect = new Rectangle(tableRect.x - LINE_START_WIDTH, 
    	    				tableRect.y + m_dragTableItem.getBounds(0).y + m_dragTableItem.getBounds(0).height / 2, LINE_START_WIDTH, LINE_START_HEIGHT  );
    	    		m_sourceRects.add(sourceRect);
		    		m_dragSourceRect = sourceRect;
		    		// The end starts at the right edge of the target table, level with the PRD
		    		// row, and is mapped to the new source marker.
		    		m_dragRect = new Rectangle(m_targets.getTable().getBounds().x + m_targets.getTable().getBounds().width, sourceRect.y, sourceRect.width, sourceRect.height);


		    		m_dragTargetItemOrig = m_targets.getTable().getItem( new Point(10, m_dragRect.y - m_targets.getTable().getBounds().y));
            		if (m_dragTargetTable != null)
            			m_dragTargetTable.deselectAll();
	    			m_dragTargetTable = m_targets.getTable();
		    		m_targetRects.put(m_dragRect, sourceRect );
		    		m_dragRectOrig = new Rectangle( m_dragRect.x, m_dragRect.y, m_dragRect.width, m_dragRect.height );
		    		m_dragSelectionOrig = m_dragTargetTable.getSelectionIndices();
		    		// The target row at the same height as the PRD row (y + 5 into the table) is
		    		// where the end starts; without one there is nothing to connect.
		    		if (m_dragTargetTable.getItem( new Point(10, m_dragTableItem.getBounds(0).y + 5  )) == null)
		    		{
		    			// Not over valid object
		    			m_canDrop = false;
		    			return false;
		    		}
		    		m_dragSelection = m_dragTargetTable.indexOf(m_dragTargetTable.getItem( new Point(10, m_dragTableItem.getBounds(0).y + 5  )));		    		
		    		// A PRD that already has a target cannot take a second one by dragging; the
		    		// directions explain why and the drop is refused.
		    		if(getTargetIndex(dragSourceTable.indexOf(m_dragTableItem)) != -1)
	        		{
		        		updateDirections(PRDEditRsrc.overview_directions_existingprdtarget);
		        		return false;
	        		}
	        		updateDirections(PRDEditRsrc.overview_directions_prdtargetdrop );

    			}
    			else
    			{
        			sourceRect = new Rectangle(tableRect.x + tableRect.width, 
    	    				tableRect.y + m_dragTableItem.getBounds(0).y + m_dragTableItem.getBounds(0).height / 2, LINE_START_WIDTH, LINE_START_HEIGHT  );
    	    		m_sourceRects.add(sourceRect);
		    		m_dragSourceRect = sourceRect;
		    		// Mirror of the target case: the end starts at the flow table's left edge,
		    		// level with the PRD row.
		    		m_dragRect = new Rectangle(m_flows.getTable().getBounds().x - LINE_START_WIDTH, sourceRect.y, sourceRect.width, sourceRect.height);
		    		
		    		m_dragTargetItemOrig = m_flows.getTable().getItem( new Point(10, m_dragRect.y - m_flows.getTable().getBounds().y));
            		if (m_dragTargetTable != null)
            			m_dragTargetTable.deselectAll();
	    			m_dragTargetTable = m_flows.getTable();
		    		m_targetRects.put(m_dragRect, sourceRect );
		    		m_dragRectOrig = new Rectangle( m_dragRect.x, m_dragRect.y, m_dragRect.width, m_dragRect.height );
		    		m_dragSelectionOrig = m_dragTargetTable.getSelectionIndices();
		    		if (m_dragTargetTable.getItem( new Point(10, m_dragTableItem.getBounds(0).y + 5  )) == null)
		    		{
		    			// Not over valid object
		    			m_canDrop = false;
		    			return false;
		    		}

		    		m_dragSelection = m_dragTargetTable.indexOf(m_dragTargetTable.getItem( new Point(10, m_dragTableItem.getBounds(0).y + 5  )));		    		
	        		if(getFlowIndex(dragSourceTable.indexOf(m_dragTableItem)) != -1)
	        		{
	        			updateDirections(PRDEditRsrc.overview_directions_existingprdflow);
	        			return false;
	        		}
	        		updateDirections(PRDEditRsrc.overview_directions_prdflowdrop);
    			}
    			
    		}
        	
        	return true;
        }
		/**
		 * Starts a new-line drag from a pressed row. Target and flow rows get a line toward the
		 * PRD column, with the end placed at the PRD table edge level with the pressed row. PRD
		 * rows only set the flags, because the column is chosen later on mouse move.
		 */
		private void handleDragNewLineMouseDown(MouseEvent e) 
		{			
			try 
			{
				Table dragSourceTable = m_dragTableItem.getParent();
				Rectangle tableRect = dragSourceTable.getBounds();
				Rectangle sourceRect = null;
				if (dragSourceTable == m_targets.getTable())
				{
	    			sourceRect = new Rectangle(tableRect.x + tableRect.width, 
	    	    				tableRect.y + m_dragTableItem.getBounds(0).y + m_dragTableItem.getBounds(0).height / 2, LINE_START_WIDTH, LINE_START_HEIGHT  );

	    			m_sourceRects.add(sourceRect);
		    		m_dragSourceRect = sourceRect;
		    		m_dragRect = new Rectangle(m_prds.getTable().getBounds().x - LINE_START_WIDTH, sourceRect.y, sourceRect.width, sourceRect.height);
		    		
		    		m_dragTargetItemOrig = m_prds.getTable().getItem( new Point(10, m_dragRect.y - m_prds.getTable().getBounds().y));
		    		// Registering the end with the PRD table lets later moves and the drop resolve
		    		// rows in that table.
		    		m_targetRectsAndTables.put(m_dragRect, m_prds.getTable());
		    		m_dragTargetTable = m_prds.getTable();
				}
				else if (dragSourceTable == m_prds.getTable())
				{
					// The rectangles are set up in handleDragNewPRDLineMouseMove
					m_inDrag = true;
					m_inNewLineDrag = true;
					return;
				}
				else if (dragSourceTable == m_flows.getTable())
				{
	    			sourceRect = new Rectangle(tableRect.x - LINE_START_WIDTH, 
		    				tableRect.y + m_dragTableItem.getBounds(0).y + m_dragTableItem.getBounds(0).height / 2, LINE_START_WIDTH, LINE_START_HEIGHT  );

	    			m_sourceRects.add(sourceRect);
		    		m_dragSourceRect = sourceRect;
		    		m_dragRect = new Rectangle(m_prds.getTable().getBounds().x + m_prds.getTable().getBounds().width, sourceRect.y, sourceRect.width, sourceRect.height);
		    		m_dragTargetItemOrig = m_prds.getTable().getItem( new Point(10, m_dragRect.y - m_prds.getTable().getBounds().y));
	    			m_targetRectsAndTables.put(m_dragRect, m_prds.getTable());
		    		m_dragTargetTable = m_prds.getTable();
					
				}
	    		m_targetRects.put(m_dragRect, sourceRect );
	    		
	    		// For resetting purposes later on.
	    		m_dragRectOrig = new Rectangle( m_dragRect.x, m_dragRect.y, m_dragRect.width, m_dragRect.height ); 
	    		m_dragSelectionOrig = m_dragTargetTable.getSelectionIndices();
	    		TableItem targetStart = m_dragTargetTable.getItem( new Point(10, m_dragTableItem.getBounds(0).y + 5 ) );
	    		// -1 marks that no PRD row lay level with the pressed row.
	    		m_dragSelection = targetStart == null ? -1 : m_dragTargetTable.indexOf(targetStart);
	    		
	    		// That's it.  Now all we have to do is respond to mouse moves.
	    		m_inDrag = true;
	    		m_inNewLineDrag = true;
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}	

		}
		
		/**
		 * Decides what the press starts: a right-click on a line end opens the Delete menu, a
		 * press on a line end starts moving it, and a press on a list row may start a new line.
		 * Any other press clears the drag flags.
		 */
		public void mouseDown(MouseEvent e) {
			if (e.getSource() != this)
			{
				// If we aren't the canvas, we need to adjust for the fact that they will look for the lines
				// based on the canvas, so we change the mouse event to be source agnostic.
				Control c = (Control)e.getSource();
				// For a child control, its bounds' x and y equal its location, so this matches the
				// translation in mouseMove.
				Rectangle r = c.getBounds();
				e.y += r.y;
				e.x += r.x;
			}
			// Check if we have any target rectangle at this location...
			// If we do, we are in drag state.  If we don't.. nothing happens.
			m_dragRect = getTargetRectangle( e.x, e.y );
			// If we have an existing connected target rect, we 
			// may have a popup request
			if (e.button == 3 && m_dragRect != null)
			{
				// translate our mouse position into the form's coordinates (menus need absolute points)
				int x = e.x;
				int y = e.y;
				// The menu is positioned in display coordinates, so the location of every ancestor
				// up to the shell is summed.
				for (Control c = this; c != null; c = c.getParent())
				{
					x += c.getLocation().x;
					y += c.getLocation().y;
				}
				y += 40; // empirical vertical offset for the popup menu
				
				// widgetSelected reads m_dragRect and this table when the Delete item is chosen,
				// so both must stay set after the menu opens.
				m_dragTargetTable = m_targetRectsAndTables.get(m_dragRect);
				m_menu.setLocation(x,y);
				m_menu.setVisible(true);
				return;
			}
			if (m_dragRect != null)
			{
				m_dragSourceRect = m_targetRects.get(m_dragRect);
				m_dragRectOrig = new Rectangle( m_dragRect.x, m_dragRect.y, m_dragRect.width, m_dragRect.height );
				m_dragTargetTable = m_targetRectsAndTables.get(m_dragRect);
	    		// Row the end sat on originally; mouseUp uses its key as the request that loses
	    		// its link.
	    		m_dragTargetItemOrig = m_dragTargetTable.getItem( new Point(10, m_dragRectOrig.y - m_dragTargetTable.getBounds().y));
				m_dragSelectionOrig = m_dragTargetTable.getSelectionIndices();
				m_dragSelection = m_dragTargetTable.indexOf( m_dragTargetTable.getItem( new Point(10, e.y - m_dragTargetTable.getBounds().y)));
				
				m_inDrag = true;
			}
			else
			{
				// If we have found a list item, we may be dragging 
				// a new line
				m_dragTableItem = getTargetListItem(e.x, e.y);
				if( m_dragTableItem != null)
				{
					handleDragNewLineMouseDown(e);
				}
				else
				{
					m_inDrag = false;
					m_inNewLineDrag = false;
				}
			}
		}
		/**
		 * Applies a drop when a drag ends over a valid row. The focused table, which owns the
		 * selection that produced the lines, decides which request gets which value. The cursor
		 * and all drag state are reset afterwards whether or not anything was dropped.
		 */
		public void mouseUp(MouseEvent e) 
		{

			if (e.getSource() != this)
			{
				// If we aren't the canvas, we need to adjust for the fact that they will look for the lines
				// based on the canvas, so we change the mouse event to be source agnostic.
				Control c = (Control)e.getSource();
				Rectangle r = c.getBounds();
				e.y += r.y;
				e.x += r.x;
			}
			DropEdit edit = null;
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			if ( m_inDrag && m_canDrop )
			{
				System.out.println("\n\n=========================================\nDROP -> Connected " + getCurrentSelection() + " to " + m_dragTargetTable.getItem(new Point(10, e.y - m_dragTargetTable.getBounds().y)).getText());				
				// The source key is the focused table's selected row; the target key is the row
				// under the pointer in the table the end was dragged along.
				String dragSource = ((KeyLabelPair)getCurrentSelection()).getKey();
				KeyLabelPair dragTargetObject = (KeyLabelPair)m_dragTargetTable.getItem(new Point(10, e.y - m_dragTargetTable.getBounds().y)).getData();
				String dragTarget = dragTargetObject.getKey();
				// The compound edit is closed in finally, so a failing dialog or digest call still
				// ends it.
				beginCompoundEdit();
				
				try
				{
					// With a target selected, the ends sit on PRD rows. The PRD under the pointer
					// gets the target. When an existing end was moved, the PRD it came from (or
					// the drop PRD if that row is unknown) loses it.
					if (m_targets.getTable().isFocusControl())
					{
						KeyLabelPair dragTargetItemOrigObject = m_dragTargetItemOrig == null ? dragTargetObject : (KeyLabelPair)m_dragTargetItemOrig.getData();
						edit = createDropEdit( dragTarget, dragTargetItemOrigObject.getKey(), dragSource,
								!m_inNewLineDrag, m_dragSelection, false, m_targets);

					}
					else if (m_prds.getTable().isFocusControl())
					{
						// With a PRD selected, the PRD itself is the request and the dropped row
						// supplies its new target or flow, depending on which column the line went
						// to.
						if (m_dragTargetTable == m_targets.getTable())
						{
							edit = createDropEdit ( dragSource, dragSource,dragTarget,
									!m_inNewLineDrag, getCurrentSelectionIndex(), false, m_prds);
						}
						else if (m_dragTargetTable == m_flows.getTable())
						{
							edit = createDropEdit ( dragSource, dragSource,dragTarget,
									!m_inNewLineDrag, getCurrentSelectionIndex(), true, m_prds);
						}
					}
					else if (m_flows.getTable().isFocusControl())
					{
						// Same as the targets case, but it sets and clears flows on PRD rows.
						KeyLabelPair dragTargetItemOrigObject = m_dragTargetItemOrig == null ? dragTargetObject : (KeyLabelPair)m_dragTargetItemOrig.getData();
						edit = createDropEdit( dragTarget, dragTargetItemOrigObject.getKey(), dragSource,
								!m_inNewLineDrag, m_dragSelection, true, m_flows);

					}
					else
					{
						System.out.println("We somehow ended a drag that started with no selection.  This is a bad state."); //$NON-NLS-1$
					}
					if (edit != null)
							addEdit(edit);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					endCompoundEdit();
				}

			}
			updateAfterchange();
		}
		
		/**
		 * Clears every drag field and rebuilds the lines from the current selection and digest. It
		 * runs after each mouse-up and after every edit, undo and redo.
		 */
		private void updateAfterchange()
		{
			// Reset our states
			m_targetRects.clear();
			m_targetRectsAndTables.clear();
			m_sourceRects.clear();
			m_inDrag = false;
			m_inNewLineDrag = false;
			m_dragRect = null;
			m_dragTargetItemOrig = null;
			m_dragSourceRect = null;
			m_dragRectOrig = null;
			m_dragTargetTable = null;
			m_dragTableItem = null;
			m_dragSelection = -1;
			m_dragSelectionOrig = null;
			m_canDrop = false;
			m_prevScrollSelection = 0;
			m_heightAdjust = 0; // used to track scrolling down.
			
			// Update the lines
			updateLines();
			updateDirections( );
		}

		private void addEdit(UndoableEdit edit)
		{
			// A declined confirmation gives a null edit, which is not recorded.
			if (edit == null)
				return;
			m_overview.addEdit(edit);			
		}
		private void beginCompoundEdit()
		{
			m_overview.getUndoManager().beginCompoundEdit();
		}
		private void endCompoundEdit()
		{
			m_overview.getUndoManager().endCompoundEdit();			
		}
		/**
		 * Removes a request's target or flow. The constructor applies the change at once, so
		 * addEdit only records it. Undo writes back the value captured before the change, and redo
		 * clears it again.
		 */
		private class DeleteEdit extends AbstractUndoableEdit
		{
			private static final long serialVersionUID = 3762535598598337847L;
			private String m_request;
			private String m_oldValue;
			private int m_requestIndex;
			private TableViewer m_list;
			private int m_listSelectionIndex;
			private boolean m_isFlowChange;

			
			public DeleteEdit(String request, int  requestIndex, boolean isflowChange, TableViewer list  )
			{
				m_request = request;
				m_isFlowChange = isflowChange;
				m_requestIndex = requestIndex;
				m_list = list;
				// The list's selected row is saved so undo and redo can reselect it and redraw the
				// same lines.
				m_listSelectionIndex = list.getTable().getSelectionIndex();
				if (m_isFlowChange)
					m_oldValue = m_digest.getFlowForRequest(m_request);
				else
					m_oldValue = m_digest.getTargetForRequest(m_request);
				doEdit( null);
				updateAfterchange();
			}
			/* (non-Javadoc)
			 * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
			 */
			public String getPresentationName() 
			{
				return "DeleteEdit"; //$NON-NLS-1$
			}
			
			private String[] doEdit( String value)
			{
				if (m_isFlowChange)
				{
					m_digest.setFlowForRequest( m_request, value);
				}
				else
				{
					m_digest.setTargetForRequest( m_request, value);
				}
				// Returns the request's resulting target and flow, in that order.
				String[] s = { m_digest.getTargetForRequest(m_request), m_digest.getFlowForRequest(m_request)};
				return s;
			}
			

			private void updateSelection()
			{
				// Focus must be restored too, because updateLines picks its mode from the focused
				// table.
				m_list.getTable().setSelection(m_listSelectionIndex);
				
				m_list.getTable().setFocus();
			}

			/* (non-Javadoc)
			 * @see javax.swing.undo.AbstractUndoableEdit#undo()
			 */
			public void undo() throws CannotUndoException 
			{
				super.undo();
				doEdit( m_oldValue );
				updateSelection();
				updateAfterchange();
			}
			
			public void redo() throws CannotUndoException {
				super.redo();
				doEdit(null);
				updateSelection();
				updateAfterchange();
			}

		}
		/**
		 * Asks for confirmation naming the request about to change. Only the Yes button (index 0)
		 * builds, and so applies, a DropEdit; any other outcome returns null and changes nothing.
		 */
		private DropEdit createDropEdit(String newRequest, String oldRequest, String newValue, 
				boolean removeOldConnection, int requestIndex, boolean isflowChange, TableViewer list)
		{
    		MessageDialog dialog = new MessageDialog(getShell(), PRDEditRsrc.prd_changetargetorflow_title, 
    				null, NLS.bind(PRDEditRsrc.prd_changetargetorflow, 
    						newRequest), MessageDialog.WARNING, 
    						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
    		// 0 is the index of the "Yes" button
    		if (dialog.open() == 0)
    		{
    	    	return new DropEdit(newRequest, oldRequest, newValue, removeOldConnection, requestIndex, isflowChange, list);
    		}
    		return null;
		}
		
		/**
		 * Links a request to a target or flow and, when an existing line end was moved, clears the
		 * link from the request it came from. Example: PRD A had target T and the end moves to PRD
		 * B, which had U. Doing the edit sets A = null and B = T; undo sets B = U, then A = T.
		 */
		private class DropEdit extends AbstractUndoableEdit
		{
			private static final long serialVersionUID = 3256722887934490676L;
			private String m_oldRequest;
			private String m_oldRequestOldValue;
			private String m_newRequest;
			private String m_newValue;
			private String m_oldValue;
			private boolean m_removeOldConnection;
			private int m_requestIndex;
			private TableViewer m_list;
			private int m_listSelectionIndex;
			private boolean m_isFlowChange;
			
			public DropEdit(String newRequest, String oldRequest, String newValue, 
					boolean removeOldConnection, int requestIndex, boolean isflowChange, TableViewer list  )
			{
				m_newRequest = newRequest;
				m_oldRequest = oldRequest;
				m_newValue = newValue;
				m_removeOldConnection = removeOldConnection;
				m_isFlowChange = isflowChange;
				m_requestIndex = requestIndex;
				m_list = list;
				m_listSelectionIndex = list.getTable().getSelectionIndex();
				if (m_isFlowChange)
				{
					// Both requests' prior values are captured before doEdit, because undo needs
					// them. When old and new request are the same, both fields hold the same
					// value.
					m_oldRequestOldValue = m_digest.getFlowForRequest(m_oldRequest);
					m_oldValue = m_digest.getFlowForRequest(m_newRequest);
				}
				else
				{
					m_oldRequestOldValue = m_digest.getTargetForRequest(m_oldRequest);
					m_oldValue = m_digest.getTargetForRequest(m_newRequest);
				}
				doEdit( m_newRequest, m_oldRequest, m_newValue, null, m_removeOldConnection );
				
				

				updateAfterchange();
			}
			/* (non-Javadoc)
			 * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
			 */
			public String getPresentationName() 
			{
				return "DropEdit"; //$NON-NLS-1$
			}
			
			/**
			 * The old request is cleared, or on undo restored, before the new request is written,
			 * so that in the same-request case the final write wins.
			 */
			private String[] doEdit(String newRequest, String oldRequest, String newValue, String oldValue, boolean removeOldConnection)
			{
				if (m_isFlowChange)
				{
					if (removeOldConnection)
						m_digest.setFlowForRequest( oldRequest, oldValue);
					m_digest.setFlowForRequest( newRequest, newValue);
				}
				else
				{
					if (removeOldConnection)
						m_digest.setTargetForRequest( oldRequest, oldValue );
					m_digest.setTargetForRequest( newRequest, newValue);
				}
				String[] s = { m_digest.getTargetForRequest(newRequest), m_digest.getFlowForRequest(newRequest)};
				return s;
			}
			
			
			private void updateSelection()
			{
				m_list.getTable().setSelection(m_listSelectionIndex);
				
				m_list.getTable().setFocus();
			}

			/* (non-Javadoc)
			 * @see javax.swing.undo.AbstractUndoableEdit#undo()
			 */
			public void undo() throws CannotUndoException 
			{
				super.undo();
				// Arguments are swapped: the former new request receives its saved value first,
				// then the old request gets back its original value.
				doEdit( m_oldRequest, m_newRequest, m_oldRequestOldValue, m_oldValue, true );
				updateSelection();
				updateAfterchange();
			}
			
			public void redo() throws CannotUndoException {
				super.redo();
				doEdit( m_newRequest, m_oldRequest, m_newValue, null, m_removeOldConnection );
				updateSelection();
				updateAfterchange();
			}

		}
		
		/**
		 * Returns the element selected in whichever table has focus, or null when none of the
		 * three does.
		 */
		private Object getCurrentSelection()
		{
			if (m_targets.getTable().isFocusControl())
				return m_targets.getElementAt(m_targets.getTable().getSelectionIndex());
			else if (m_prds.getTable().isFocusControl())
				return m_prds.getElementAt(m_prds.getTable().getSelectionIndex());
			else if (m_flows.getTable().isFocusControl())
				return m_flows.getElementAt(m_flows.getTable().getSelectionIndex());
			return null;
		}
		private int getCurrentSelectionIndex()
		{
			if (m_targets.getTable().isFocusControl())
				return m_targets.getTable().getSelectionIndex();
			else if (m_prds.getTable().isFocusControl())
				return m_prds.getTable().getSelectionIndex();
			else if (m_flows.getTable().isFocusControl())
				return m_flows.getTable().getSelectionIndex();
			return -1;
		}
		
		/**
		 * Resolves the object's file through the digest. A missing file produces an error dialog
		 * and a console message. An existing file opens in the workbench's editor for it in the
		 * active page.
		 */
		private void editProvFile( String type, String name )
		{
			IFile file = m_digest.getFile( type, name );
			IWorkbenchWindow dw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	
			//Does the file exist?
			if ( !file.exists() )
			{
				String[]  buttons = {"OK"};//$NON-NLS-1$
				MessageDialog md = new MessageDialog( dw.getShell(), 
						"File Does Not Exist", //$NON-NLS-1$
						null,  //No accompanying image
						"Error: The file "+ file + " does not exist.",  //$NON-NLS-1$ //$NON-NLS-2$
						MessageDialog.ERROR, //kind
						buttons, //button names
						0 );//Index of default 
		
				md.open();
		
				System.out.println("Error: The file "+ file + " does not exist.") ; //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
	
			try 
			{
				if (dw != null) 
				{
					IWorkbenchPage page = dw.getActivePage();
					if (page != null) 
					{
						IDE.openEditor(page, file, true);
					}
					
				}
			} 
			catch (PartInitException pie) 
			{
				ProveditPlugin.showAndLogException(pie, dw.getShell());
			}
					
		}
		
        public void mouseDoubleClick(MouseEvent e) 
        {
	        // stop drag b/c after double click up gets sent
	        m_inDrag = false;
	        m_canDrop = false;
	
	        String item = null;
	        String typeName = null;
	        // Each column maps to its digest type: targets srvprvResource, PRDs srvprvRequest,
	        // flows srvprvWorkflow. The row used is the one selected by the double-click's first
	        // click; a double-click on the canvas or beside the rows opens nothing.
	        if (!(e.getSource() instanceof Table) || ((Table)e.getSource()).getSelectionIndex() == -1)
	        	return;
	        if (e.getSource() == m_targets.getTable())
	        {
	        	int srcRow = m_targets.getTable().getSelectionIndex();
		        TableItem ti = m_targets.getTable().getItem(srcRow);
		        KeyLabelPair data = (KeyLabelPair)ti.getData();
		        item = ProvUtil.RequestMapKey(data.getKey());
	            typeName = "srvprvResource"; //$NON-NLS-1$
	        }
	        else if (e.getSource() == m_prds.getTable())
	        {
	        	int srcRow = m_prds.getTable().getSelectionIndex();
		        TableItem ti = m_prds.getTable().getItem(srcRow);
		        KeyLabelPair data = (KeyLabelPair)ti.getData();
		        item = ProvUtil.RequestMapKey(data.getKey());
	            typeName = "srvprvRequest"; //$NON-NLS-1$
	        }
	        else if (e.getSource() == m_flows.getTable())
	        {
	        	int srcRow = m_flows.getTable().getSelectionIndex();
		        TableItem ti = m_flows.getTable().getItem(srcRow);
		        KeyLabelPair data = (KeyLabelPair)ti.getData();
		        item = ProvUtil.RequestMapKey(data.getKey());
	            typeName = "srvprvWorkflow"; //$NON-NLS-1$
	        }
	        
	        // typeName and item are always set here, because the guard above only lets through
	        // events from a table with a selected row, and only the three tables carry this
	        // listener.
	        editProvFile( typeName, item );
        }
        
		/**
		 * Draws every line with a 3-pixel line width, and only while some table has a selected
		 * row. During a drag, the moving line keeps its original x but follows the pointer's y,
		 * and the other ends are shifted by m_heightAdjust.
		 */
		public void paintControl(PaintEvent e) {
			
			if (m_needsUpdateFromResize)
			{
				// The flag is cleared before the redraw request, so the repaint it triggers does
				// not rebuild the lines again.
				m_needsUpdateFromResize = false;
				updateLines();
				redrawEverything();
			}
			// The line color is made for this paint and disposed at its end.
			Color lineColor = new Color(e.display, HELEN_BLUE);
			try
			{
				GC g = e.gc;

				g.setForeground(lineColor);
				g.setLineWidth(3);
				if (m_targets.getTable().getSelectionIndex() != -1 ||
						m_prds.getTable().getSelectionIndex() != -1 ||
						m_flows.getTable().getSelectionIndex() != -1)
				{
					if (m_inDrag)
					{
						assert m_dragRect != null;
						assert m_dragSourceRect != null;
						if ((m_inNewLineDrag && m_canDrop) || !m_inNewLineDrag )
						{
							// The moving line runs from the source marker's mid-height to the
							// end's original x at its current y. During a new-line drag it is
							// drawn only while a drop is allowed.
							g.drawLine(m_dragSourceRect.x, m_dragSourceRect.y + m_dragSourceRect.height / 2, m_dragRectOrig.x, m_dragRect.y + m_dragRect.height / 2);
							g.drawImage(IMAGEREGISTRY.get(LINE_START), m_dragRectOrig.x, m_dragRect.y);
							g.drawImage(IMAGEREGISTRY.get(LINE_END), m_dragSourceRect.x ,m_dragSourceRect.y);
						}
						
						Rectangle source;
						Iterator<Rectangle> iter = m_targetRects.keySet().iterator();
						while(iter.hasNext())
						{
							Rectangle r = iter.next();
							source = m_targetRects.get(r);
							if (r == m_dragRect || source == null)
								continue;
							g.drawLine(source.x, source.y + source.height / 2, r.x, r.y + m_heightAdjust + r.height / 2);
							g.drawImage(IMAGEREGISTRY.get(LINE_START), r.x, r.y + m_heightAdjust);
						}
						for (int i = 0; i < m_sourceRects.size(); i++) {
							g.drawImage(IMAGEREGISTRY.get(LINE_END), m_sourceRects.get(i).x, m_sourceRects.get(i).y );
						}
					}
					else
					{

						Iterator<Rectangle> iter = m_targetRects.keySet().iterator();
						while(iter.hasNext())
						{
							Rectangle r = iter.next();
							if (m_targetRects.get(r) == null)
								continue;
							// At rest, lines start one third of the way down the source marker and
							// end at the middle of each end marker.
							g.drawLine(m_targetRects.get(r).x, m_targetRects.get(r).y + (m_targetRects.get(r).height / 3), r.x, r.y + (r.height / 2) );
							g.drawImage(IMAGEREGISTRY.get(LINE_START), r.x, r.y);
						}

						for (int i = 0; i < m_sourceRects.size(); i++) {
							g.drawImage(IMAGEREGISTRY.get(LINE_END) , m_sourceRects.get(i).x, m_sourceRects.get(i).y);
						}
					}
									
				}
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			finally
			{
				lineColor.dispose();
			}
			
		}

        /**
         * The Delete menu item and the table scrollbars share this handler. For the menu, the
         * right-clicked end (m_dragRect, in m_dragTargetTable) names the link. With targets or
         * flows focused, the PRD beside the end loses its target or flow; with a PRD focused, the
         * selected PRD loses the link on the side the end lies on.
         */
        public void widgetSelected(SelectionEvent e) {
	        if (e.getSource() instanceof MenuItem)
	        {
	    		try 
	    		{

	    			String menuSource = ((KeyLabelPair)getCurrentSelection()).getKey();
	        		KeyLabelPair menuTargetObject = (KeyLabelPair)m_dragTargetTable.getItem(new Point(10, m_dragRect.y - m_dragTargetTable.getBounds().y)).getData();
	        		String menuTarget = menuTargetObject.getKey();
	        		UndoableEdit edit = null;
					beginCompoundEdit();
					
					try
					{

						if (m_targets.getTable().isFocusControl())
						{
	    					edit = new DeleteEdit( menuTarget, m_dragSelection, false, m_targets);

						}
						else if (m_prds.getTable().isFocusControl())
						{
	    					edit = new DeleteEdit( menuSource, m_dragSelection, 
	    							m_dragTargetTable == m_flows.getTable(), m_prds);

						}
						else if (m_flows.getTable().isFocusControl())
						{
	    					edit = new DeleteEdit( menuTarget, m_dragSelection, true, m_flows);

						}
						if (edit != null)
								addEdit(edit);
					}
					finally
					{
						endCompoundEdit();
					}
				} 
	    		catch (Exception ex) 
	    		{
	    			ex.printStackTrace();
				}
	    		return;
	        }
	        // otherwise a table scrollbar moved
	        updateLines();

        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }

		/**
		 * A delete link is enabled only when its table both has focus and has a selected row, so
		 * at most one delete link is active at a time.
		 */
		public void selectionChanged(SelectionChangedEvent e) 
		{

			m_delTarget.setEnabled(m_targets.getTable().isFocusControl() && 
					m_targets.getTable().getSelectionCount() != 0);

			m_delPRD.setEnabled(m_prds.getTable().isFocusControl() && 
					m_prds.getTable().getSelectionCount() != 0);

			m_delFlow.setEnabled( m_flows.getTable().isFocusControl() && 
					m_flows.getTable().getSelectionCount() != 0);

			updateLines();
			updateDirections();

		}
		public void controlMoved( ControlEvent e )
        {
           updateLines();
        }
        /**
         * A resize only sets a flag; the lines are rebuilt at the start of the next paintControl.
         */
        public void controlResized( ControlEvent e )
        {
            m_needsUpdateFromResize = true;
        }
		
		private void redrawEverything()
		{
			Rectangle r = m_listsCanvas.getBounds();
			// The final true also repaints the child tables inside the area.
			m_listsCanvas.redraw( r.x, r.y, r.width, r.height, true );
		}
		private void resetLines()
		{
	    	m_targetRects.clear();
	    	m_sourceRects.clear();
	    	m_targetRectsAndTables.clear();
		}
		
    	/**
    	 * Rebuilds the line rectangles from the focused table's selected row: a target links to
    	 * its PRDs, a PRD links to its target and flow, and a flow links to its PRDs. The rows
    	 * linked to the selection are highlighted in the other lists, and the gaps between columns
    	 * are repainted. Without a focused table, the lines are cleared.
    	 */
    	private void updateLines()
    	{
    		// A focused table without a selected row has no lines.
    		for (Table t : new Table[] { m_targets.getTable(), m_prds.getTable(), m_flows.getTable() })
    			if (t.isFocusControl() && t.getSelectionIndex() == -1)
    				return;
    		if (m_targets.getTable().isFocusControl())
    		{
    			// Deselect all rows on the other lists - leave the one they clicked on
    			m_prds.getTable().deselectAll();
    			m_flows.getTable().deselectAll();
    			
    			// OK, they selected a row on the target rect, be sure, deselect all the
    			// rows on the other lists, it might have the next or previous selected
    			// row by being at the same a y position (they will have no connection
    			// to the selected target truly however).
    			Rectangle table = m_targets.getTable().getBounds();
    			m_targetRects.clear();
    			m_targetRectsAndTables.clear();
        		int selectedTargetIndex = m_targets.getTable().getSelectionIndex();
        		
        		// For all the PRD connections...
        		int[] prds = getPRDIndexesFromTarget( selectedTargetIndex );
	    		// Linked PRDs are highlighted. Requests not shown under the current category come
	    		// back as -1, which Table.select ignores and the loop below skips.
	    		m_prds.getTable().select(prds);
        		
	    		m_sourceRects.clear();
	    		Rectangle sourceRect = null;
	    		// All lines from a target share one source marker at the right edge of its
	    		// selected row; it is added only if at least one PRD is linked.
	    		if (prds.length > 0)
	    		{
	        		TableItem ti = m_targets.getTable().getSelection()[0]; 
		    		sourceRect = new Rectangle(table.x + table.width, 
		    				table.y + (ti.getBounds(0).y) + (ti.getBounds(0).height / 2), LINE_START_WIDTH, LINE_START_HEIGHT  );
		    		m_sourceRects.add(sourceRect);
	    		}
        		for (int i = 0; i < prds.length; i++)
    	        {
        			
    	        	if (prds[i] == -1)
    	        		continue;
    	        	TableItem ti = m_prds.getTable().getItem(prds[i]); 
    	        	Rectangle r = new Rectangle(m_prds.getTable().getLocation().x - LINE_END_WIDTH, 
    	        			m_prds.getTable().getLocation().y + ti.getBounds(0).y +( ti.getBounds(0).height / 2), LINE_END_WIDTH, LINE_END_HEIGHT);
    	        	m_targetRects.put(r, sourceRect);
    	        	m_targetRectsAndTables.put(r,  m_prds.getTable() );
    	        }
    		}
    		else if (m_prds.getTable().isFocusControl())
    		{
    			// OK, they selected a row on the prd rect, be sure, deselect all the
    			// rows on the other lists, it might have the next or previous selected
    			// row by being at the same a y position (they will have no connection
    			// to the PRD truly however).
    			m_targets.getTable().deselectAll();
    			m_flows.getTable().deselectAll();
    				
    			// If we have a multiple selection, we are either in the drag, 
    			// which will move one row as we mouse over the row
    			// Or, we are using the control key or shift key to multi-select,
    			// and we won't do anything anyways.
    			if (m_prds.getTable().getSelectionCount() > 1)
    			{
    				int index = m_prds.getTable().getSelectionIndex();
    				m_prds.getTable().deselectAll();
    				m_prds.getTable().select(index);
    				return;
    			}
    			Rectangle table = m_prds.getTable().getBounds();
    			
    				
    			// OK, one row selected
    			TableItem ti1; 
    			Rectangle sourceRect;

    			Rectangle targetsTable = m_targets.getTable().getBounds();
    	        Rectangle flowsTable = m_flows.getTable().getBounds();
    	        
    			m_targetRects.clear();
    			m_sourceRects.clear();
    	    	m_targetRectsAndTables.clear();

    	        
    			// TARGET
    	        int targetSelection = getTargetIndex(m_prds.getTable().getSelectionIndex());
    	        
    			// If we have one, highlight these two guys.
    	        if(targetSelection != -1)
    	        {
    	        	// update the target list so that it highlights the correct
    	        	// entry
    	        	m_targets.getTable().select(targetSelection);
    	        	// L----+  
	    			ti1 = m_prds.getTable().getSelection()[0]; 
		    		sourceRect = new Rectangle(table.x - LINE_START_WIDTH, 
		    				table.y + (ti1.getBounds(0).y) + (ti1.getBounds(0).height / 2), LINE_START_WIDTH, LINE_START_HEIGHT  );    	        	
	        		m_sourceRects.add(sourceRect);
    	        	// +-----> 
    	        	ti1 = m_targets.getTable().getItem(targetSelection);
    	        	Rectangle r = new Rectangle(targetsTable.x + targetsTable.width, 
    	        			targetsTable.y + ti1.getBounds(0).y +( ti1.getBounds(0).height / 2), LINE_END_WIDTH, LINE_END_HEIGHT);
    	        	m_targetRects.put(r, sourceRect);
    	        	m_targetRectsAndTables.put(r,  m_targets.getTable() );
    	        }
    			
	            // FLOW
    	        
    	        int flowsSelection = getFlowIndex(m_prds.getTable().getSelectionIndex());
    			
    			// If we have one, highlight these two guys.
    	        if(flowsSelection != -1)
    	        {
    	        	// update the flow list so that it highlights the correct
    	        	// entry
    	        	m_flows.getTable().select(flowsSelection);
    	        	// L----+  
	    			ti1 = m_prds.getTable().getSelection()[0]; 
		    		sourceRect = new Rectangle(table.x + table.width, 
		    				table.y + (ti1.getBounds(0).y) + (ti1.getBounds(0).height / 2), LINE_START_WIDTH, LINE_START_HEIGHT  );    	        	
	        		m_sourceRects.add(sourceRect);
    	        	// +-----> 
    	        	ti1 = m_flows.getTable().getItem(flowsSelection);
    	        	Rectangle r = new Rectangle(flowsTable.x - LINE_END_WIDTH , 
    	        			flowsTable.y + ti1.getBounds(0).y +( ti1.getBounds(0).height / 2), LINE_END_WIDTH, LINE_END_HEIGHT);
    	        	m_targetRects.put(r, sourceRect);
    	        	m_targetRectsAndTables.put(r,  m_flows.getTable() );
    	        }
    	        
 
    		}
    		else if (m_flows.getTable().isFocusControl())
    		{
    			// OK, they selected a row on the flow rect, be sure, deselect all the
    			// rows on the other lists, it might have the next or previous selected
    			// row by being at the same a y position (they will have no connection
    			// to the flow truly however).
    			m_prds.getTable().deselectAll();
    			m_targets.getTable().deselectAll();
    			
    			Rectangle prdsTable = m_prds.getTable().getBounds();
    			Rectangle targetsTable = m_targets.getTable().getBounds();
    	        Rectangle flowsTable = m_flows.getTable().getBounds();

    			// All the prds
    	        TableItem ti1; 
    			Rectangle sourceRect, targetRect;

	        	m_targetRects.clear();
    			m_sourceRects.clear();
    	    	m_targetRectsAndTables.clear();

    	    	// Flow mode mirrors target mode: one source marker on the flow row's left edge,
    	    	// and an end at the right edge of each linked PRD.
    	    	int[] prdSelection = getPRDIndexesFromFlow(m_flows.getTable().getSelectionIndex());
    	    	
        		// update the prd list so that it highlights the correct
    	    	// entries
    	    	m_prds.getTable().select(prdSelection);
	
             	// L----+  
    			ti1 = m_flows.getTable().getSelection()[0]; 
	    		sourceRect = new Rectangle(flowsTable.x - LINE_END_WIDTH, 
	    				flowsTable.y + (ti1.getBounds(0).y) + (ti1.getBounds(0).height / 2), LINE_END_WIDTH, LINE_END_HEIGHT);
                if (prdSelection.length > 0)
                	m_sourceRects.add(sourceRect);

    	    	for (int i = 0; i < prdSelection.length; i++)
    	        {
    	        	if (prdSelection[i] == -1)
    	        		continue;
    	        	// L----+  
    	        	ti1 = m_prds.getTable().getItem(prdSelection[i]); 

    	        	// +-> 
    	        	targetRect = new Rectangle(prdsTable.x + prdsTable.width, 
    	        			prdsTable.y + ti1.getBounds(0).y +( ti1.getBounds(0).height / 2), LINE_END_WIDTH, LINE_END_HEIGHT);
    	        	m_targetRects.put(targetRect, sourceRect);
    	        	m_targetRectsAndTables.put(targetRect,  m_prds.getTable() );
    	        }

    		}
    		else
    		{
    			resetLines();
    		}
    		redrawDragAreas();
    	}
    	
    	/**
    	 * Only the gaps between columns are repainted. Example: targets at x 15 with width 175 end
    	 * at 190; if the PRDs start at 205, a 15-pixel strip is redrawn.
    	 */
    	private void redrawDragAreas()
    	{
    		Rectangle prdsTable = m_prds.getTable().getBounds();
			Rectangle targetsTable = m_targets.getTable().getBounds();
	        Rectangle flowsTable = m_flows.getTable().getBounds();

	        // Redraw the drag area between regions
			m_listsCanvas.redraw(targetsTable.x + targetsTable.width, 
					targetsTable.y, prdsTable.x - (targetsTable.x + targetsTable.width), targetsTable.height, true );
			m_listsCanvas.redraw(prdsTable.x + prdsTable.width, 
					prdsTable.y, flowsTable.x - (prdsTable.x + prdsTable.width), prdsTable.height, true );
    	}
    	
    	/**
    	 * Refills the tables for the chosen category. Lines are cleared first because row
    	 * positions change. Flows are never filtered; targets and PRDs are filtered unless the ANY
    	 * entry is selected. A null list leaves its table empty.
    	 */
    	private void updateListsForCategory()
    	{
    		resetLines();
    		redrawDragAreas();
    		List<KeyLabelPair> targets;
    		List<KeyLabelPair> prds;
    		List<KeyLabelPair> flows = m_digest.getNamePairs("srvprvWorkflow"); //$NON-NLS-1$
            if (m_cbCategory.getSelectionIndex() == ANY_CAT_INDEX)
            {
                targets = m_digest.getNamePairs("srvprvResource"); //$NON-NLS-1$
        		prds = m_digest.getNamePairs("srvprvRequest"); //$NON-NLS-1$
            }
            else
            {
            	int idx = m_cbCategory.getSelectionIndex();
                KeyLabelPair categoryPair = (KeyLabelPair)m_cvCategory.getElementAt(idx);
        		targets = m_digest.getTargetsForCat( categoryPair.getKey());
        		prds = m_digest.getRequestsForCat( categoryPair.getKey());
            }
    		m_targets.getTable().removeAll();
    		if (targets != null)
    			m_targets.add(targets.toArray());
    		m_prds.getTable().removeAll();
    		if (prds != null)
    			m_prds.add(prds.toArray());
    		m_flows.getTable().removeAll();
    		if (flows != null)
    			m_flows.add(flows.toArray());

    	}

    	/**
    	 * Builds three grid columns, each holding a title label, a pair of add and delete links,
    	 * and a table filling the remaining height. Targets are in column 0, PRDs in column 1 and
    	 * flows in column 4, with nothing placed in columns 2 and 3.
    	 */
    	private void init(  )
		{
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);
			setBackground(m_background);

			/******************************************** Begin Row 0 *********************************************************************/
			
			m_lblTargets = createLabel(this, SWT.NONE);
			m_lblTargets.setText(PRDEditRsrc.overview_targets);
			// Fonts and colour are derived from m_header, so the outer page must create the header
			// before this canvas.
			m_lblTargets.setFont(CoreFonts.getTitleFont( m_header ));
			m_lblTargets.setForeground( new Color( m_header.getDisplay(), HELEN_BLUE ));
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			
			gbc.weighty = .0001;
			gbc.weightx = .0001;
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0, 15, 5, 5);
			gbl.setConstraints(m_lblTargets, gbc);

			Composite targetButtons = new Composite(this, SWT.NONE);
			targetButtons.setBackground(m_background);
			BorderLayout bl = new BorderLayout();
			targetButtons.setLayout(bl);

			m_newTarget = new ImageHyperlink(targetButtons, SWT.CENTER);
			m_newTarget.setToolTipText( PRDEditRsrc.overview_newtarget_tooltip );
			m_newTarget.setBackground(m_background);
			m_newTarget.setImage( IMAGEREGISTRY.get(ADD) );
			m_newTarget.addHyperlinkListener( OverviewPage.this );
			bl.addLayoutComponent(m_newTarget, BorderLayout.WEST);
			
			m_delTarget = new DisableableImageHyperlink(targetButtons, SWT.CENTER);
			// The delete links start disabled; selectionChanged enables one when its table has
			// focus and a selected row.
			m_delTarget.setEnabled( false );
			m_delTarget.setToolTipText( PRDEditRsrc.overview_deltarget_tooltip );
			bl.addLayoutComponent(m_delTarget, BorderLayout.EAST);
			m_delTarget.setBackground(m_background);
			m_delTarget.setImage( IMAGEREGISTRY.get(DELETE) );
			m_delTarget.addHyperlinkListener( OverviewPage.this );
			
			++gbc.gridy;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			gbl.setConstraints(targetButtons, gbc);

			m_targets = new TableViewer(this, TABLE_STYLE);
			m_targets.addSelectionChangedListener( this );
			
			++gbc.gridy;
			gbc.widthHint = 175;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			// REMAINDER lets the table fill every row below the link pair.
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.insets = new Insets(0, 15, 5, 5);
			gbc.weighty = .7;
			gbl.setConstraints(m_targets.getControl(), gbc);
			
			m_lblPRD = createLabel(this, SWT.WRAP);
			m_lblPRD.setText(PRDEditRsrc.overview_prd);
			m_lblPRD.setFont(CoreFonts.getTitleFont( m_header ));
			m_lblPRD.setForeground( new Color( m_header.getDisplay(), HELEN_BLUE ));
			
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(0, 15, 5, 5);
			gbc.widthHint = 200;
			gbc.weighty = .0001;
			gbc.weightx = .0001;
			gbc.gridy = 0;
			++gbc.gridx;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbl.setConstraints(m_lblPRD, gbc);

			Composite prdButtons = new Composite(this, SWT.NONE);
			prdButtons.setBackground(m_background);
			bl = new BorderLayout();
			prdButtons.setLayout(bl);
			
			m_newPRD = new ImageHyperlink(prdButtons, SWT.CENTER);
			m_newPRD.setToolTipText( PRDEditRsrc.overview_newrequest_tooltip ); 
			bl.addLayoutComponent(m_newPRD, BorderLayout.WEST);
			m_newPRD.setBackground(m_background);
			m_newPRD.setImage( IMAGEREGISTRY.get(ADD) );
			m_newPRD.addHyperlinkListener( OverviewPage.this );

			++gbc.gridy;
			gbc.widthHint = 0;
			gbc.gridwidth = 1;
			// Width for the add and delete pair: 2.5 times the add icon's width, e.g. 16 pixels
			// gives 40.
			gbc.widthHint = (int)(IMAGEREGISTRY.get(ADD).getBounds().width * 2.5);
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			gbl.setConstraints(prdButtons, gbc);

			m_delPRD = new DisableableImageHyperlink(prdButtons, SWT.CENTER);
			m_delPRD.setEnabled( false );
			m_delPRD.setToolTipText( PRDEditRsrc.overview_delrequest_tooltip );
			bl.addLayoutComponent(m_delPRD, BorderLayout.EAST);
			m_delPRD.setBackground(m_background);
			m_delPRD.setImage( IMAGEREGISTRY.get(DELETE) );
			m_delPRD.addHyperlinkListener( OverviewPage.this );
			
			// Built with the viewer's default style, which permits multiple selection, so
			// updateLines can highlight several PRDs linked to one target or flow.
			m_prds = new TableViewer(this);
			m_prds.addSelectionChangedListener(this);
			
			gbc.gridy++;
			gbc.gridwidth = 1;
			gbc.widthHint = 175;
			gbc.insets = new Insets(0, 15, 5, 5);
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.weighty = .7;
			gbl.setConstraints(m_prds.getControl(), gbc);

			m_lblFlows = createLabel(this, SWT.NONE);
			m_lblFlows.setText(PRDEditRsrc.overview_flows);
			m_lblFlows.setFont(CoreFonts.getTitleFont( m_header ));
			m_lblFlows.setForeground( new Color( m_header.getDisplay(), HELEN_BLUE ));
			
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weighty = .0001;
			gbc.weightx = .0001;
			gbc.gridy = 0;
			gbc.widthHint = 0;
			// Flows jump from column 1 to column 4.
			gbc.gridx+=3;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0, 15, 5, 5);

			gbl.setConstraints(m_lblFlows, gbc);
			
			Composite flowButtons = new Composite(this, SWT.NONE);
			flowButtons.setBackground(m_background);
			bl = new BorderLayout();
			flowButtons.setLayout(bl);
			gbc.gridy++;
			gbc.fill = GridBagConstraints.NONE;
			gbc.widthHint = (int)(IMAGEREGISTRY.get(ADD).getBounds().width * 2.5);
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			gbl.setConstraints(flowButtons, gbc);

			m_newFlow = new ImageHyperlink(flowButtons, SWT.CENTER);
			m_newFlow.setToolTipText( PRDEditRsrc.overview_newflow_tooltip );
			m_newFlow.setBackground(m_background);
			m_newFlow.setImage( IMAGEREGISTRY.get(ADD) );
			m_newFlow.addHyperlinkListener( OverviewPage.this );
			bl.addLayoutComponent(m_newFlow, BorderLayout.WEST);


			m_delFlow = new DisableableImageHyperlink(flowButtons, SWT.CENTER);
			m_delFlow.setEnabled( false );
			m_delFlow.setToolTipText( PRDEditRsrc.overview_delflow_tooltip );
			
			m_delFlow.setBackground(m_background);
			m_delFlow.setImage( IMAGEREGISTRY.get(DELETE) );
			m_delFlow.addHyperlinkListener( OverviewPage.this );
			bl.addLayoutComponent(m_delFlow, BorderLayout.EAST);

			m_flows = new TableViewer(this, TABLE_STYLE);
			m_flows.addSelectionChangedListener( this );
			gbc.gridy++;
			gbc.widthHint = 175;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.insets = new Insets(0, 15, 5, 5);
			gbc.weighty = .7;
			gbl.setConstraints(m_flows.getControl(), gbc);
			
			// Context menu
			m_menu = new Menu(this);
	        
	        m_menuItem = new MenuItem(m_menu, SWT.NONE);
            m_menuItem.setText(PRDEditRsrc.overview_delete);
            m_menuItem.addSelectionListener(this);
		}

	}
	
	/**
	 * Gives each label the page background; m_background must already be set by init.
	 */
	private Label createLabel( Composite parent, int style)
	{
		Label l = new Label(parent, style);
		l.setBackground(m_background);
		return l;
	}

	/**
	 * Shared by every instance. A no-argument ImageRegistry needs a Display on the current thread,
	 * so this class must first load on the UI thread.
	 */
	private static final ImageRegistry IMAGEREGISTRY = new ImageRegistry();
	private static final String    ADD = "add.gif";//$NON-NLS-1$
	private static final String    DELETE = "delete.gif"; //$NON-NLS-1$
	private static final String    LINE_END = "line_end.gif"; //$NON-NLS-1$
	private static final String    LINE_START = "line_start.gif"; //$NON-NLS-1$
	/**
	 * Line marker sizes come from the images themselves, so the hit-test rectangles match what is
	 * drawn.
	 */
	static private final int LINE_END_WIDTH;
	static private final int LINE_END_HEIGHT;
	static private final int LINE_START_WIDTH;
	static private final int LINE_START_HEIGHT;
	
	static
	{
		// grab our images
		String iconPath = "/images/"; //$NON-NLS-1$
		
		IMAGEREGISTRY.put(ADD, ImageDescriptor.createFromFile(OverviewPage.class, iconPath + ADD));

		IMAGEREGISTRY.put(DELETE, ImageDescriptor.createFromFile(OverviewPage.class, iconPath + DELETE));
		
		IMAGEREGISTRY.put(LINE_END, ImageDescriptor.createFromFile(OverviewPage.class, iconPath + LINE_END));
		
		IMAGEREGISTRY.put(LINE_START, ImageDescriptor.createFromFile(OverviewPage.class, iconPath + LINE_START));

    	LINE_END_WIDTH = IMAGEREGISTRY.get(LINE_END).getBounds().width;
    	LINE_END_HEIGHT = IMAGEREGISTRY.get(LINE_END).getBounds().height;

    	LINE_START_WIDTH = IMAGEREGISTRY.get(LINE_START).getBounds().width;
    	LINE_START_HEIGHT = IMAGEREGISTRY.get(LINE_START).getBounds().height;

	}


	/**
	 * Only the category combo is routed here; a change refills all three lists.
	 */
	public void widgetSelected(SelectionEvent e) 
	{
        // the category combo changed
        if (e.getSource() == m_cbCategory)
            m_listsCanvas.updateListsForCategory();
	}
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
	 */
	public void linkActivated(HyperlinkEvent e) 
	{
		if (e.getSource() == m_newTarget)
		{
			PTEditWizard wizard = new PTEditWizard();
            wizard.setFolder(m_digest.getContainerFolderForType("srvprvResource")); //$NON-NLS-1$
			WizardDialog dialog = new WizardDialogAt(getShell(), wizard);
			dialog.open();
		}
		else if (e.getSource() == m_newPRD)
		{
			PRDWizard wizard = new PRDWizard();
            wizard.setFolder(m_digest.getContainerFolderForType("srvprvRequest")); //$NON-NLS-1$
			WizardDialog dialog = new WizardDialogAt(getShell(), wizard);
			dialog.open();
		}
		else if (e.getSource() == m_delTarget)
		{
			int selectionIndex = m_targets.getTable().getSelectionIndex();
			if (selectionIndex != -1)
			{
				KeyLabelPair data = (KeyLabelPair)m_targets.getTable().getItem(selectionIndex).getData();
				String key = data.getKey();
				if (m_digest.removeResource( key ))
				{
					m_listsCanvas.updateListsForCategory();
					updateDirections();
				}
			}
		}
		else if (e.getSource() == m_delPRD)
		{
			int selectionIndex = m_prds.getTable().getSelectionIndex();
			if (selectionIndex != -1)
			{
				KeyLabelPair data = (KeyLabelPair)m_prds.getTable().getItem(selectionIndex).getData();
				String key = data.getKey();
				
				if (m_digest.removeRequest( key ))
				{
					m_listsCanvas.updateListsForCategory();
					updateDirections();
				}
			}
		}
		else if (e.getSource() == m_delFlow)
		{
			int selectionIndex = m_flows.getTable().getSelectionIndex();
			if (selectionIndex != -1)
			{
				KeyLabelPair data = (KeyLabelPair)m_flows.getTable().getItem(selectionIndex).getData();
				String key = data.getKey();
				if (m_digest.removeFlow( key ))
				{
					m_listsCanvas.updateListsForCategory();
					updateDirections();
				}
			}
		}
		else
		{
			e.getSource();
		}
	}
	// We don't do anything on enter/exit for ImageLinks (aka buttons)
	public void linkEntered(HyperlinkEvent e) 
	{
	}
	public void linkExited(HyperlinkEvent e) {
	}

	/**
	 * setText is skipped when the text is unchanged; mouseMove calls this on every move over empty
	 * canvas.
	 */
	private void updateDirections(String message)
	{
		if (!m_directions.getText().equals(message))
			m_directions.setText(message);
	}
	/**
	 * Chooses the directions from the focused table with a selection, checking PRDs first, then
	 * targets, then flows; otherwise the default text is used.
	 */
	private void updateDirections()
	{
		String message = PRDEditRsrc.overview_directions_default;
		// HACK:  This is not so elegant... but hey, it's not overly egregious
		if (m_prds.getTable().isFocusControl() && 
				m_prds.getTable().getSelectionCount() != 0)
			message = PRDEditRsrc.overview_directions_prdselected;

		else if (m_targets.getTable().isFocusControl() && 
				m_targets.getTable().getSelectionCount() != 0)
			message =  PRDEditRsrc.overview_directions_targetselected;
		else if (m_flows.getTable().isFocusControl() && 
				m_flows.getTable().getSelectionCount() != 0)
			message = PRDEditRsrc.overview_directions_flowselected;
		updateDirections(message);
	}
	
	/**
	 * Maps keys to row indices, with -1 for keys not present in the table. Example: rows keyed [a,
	 * b, c] and keys [c, x] give [2, -1]. A null list gives an empty array.
	 */
	private int[] getIndexesFromTable( List<String> items, Table table )
	{
		if (items == null)
			return new int[0];

		ArrayList<String> tableItems = new ArrayList<String>();
		TableItem aTableItems[] = table.getItems();
		for (int i = 0; i < aTableItems.length; i++) 
		{
			Object data = aTableItems[i].getData();
			if ( data instanceof KeyLabelPair )
				tableItems.add( ((KeyLabelPair) data).getKey());
		}
		int[] indexes = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			indexes[i] = tableItems.indexOf(items.get(i));
		}
		return indexes; 
	}

	
	/**
	 * Returns the first row whose key equals item, or -1 when item is null or absent.
	 */
	private int getIndexFromTable( String item, Table table )
	{
		if (item == null)
			return -1;

		TableItem aTableItems[] = table.getItems();
		for (int i = 0; i < aTableItems.length; i++) 
		{
			Object data = aTableItems[i].getData();
			if (data instanceof KeyLabelPair &&
					((KeyLabelPair) data).getKey().equals(item))
				return i;

		}
		return -1;
	}

	/**
	 * Returns the target row linked to the PRD at prdIndex, or -1 when the PRD has no target or
	 * its target is filtered out of the list.
	 */
	private int getTargetIndex( int prdIndex )
	{
		KeyLabelPair p = (KeyLabelPair)m_prds.getElementAt(prdIndex);
		String r = m_digest.getTargetForRequest(p.getKey());
		return getIndexFromTable( r, m_targets.getTable() );
	}
	private int getFlowIndex( int prdIndex )
	{
		KeyLabelPair p = (KeyLabelPair)m_prds.getElementAt(prdIndex);
		String r = m_digest.getFlowForRequest(p.getKey());
		return getIndexFromTable( r, m_flows.getTable() );
	}
	// Map a target or flow row to the rows of the PRDs connected to it
	
	private int[] getPRDIndexesFromTarget( int targetIndex )
	{
		KeyLabelPair t = (KeyLabelPair)m_targets.getElementAt(targetIndex);
		List<String> r = m_digest.getRequestsForTarget(t.getKey());
		return getIndexesFromTable( r, m_prds.getTable() );
	}
	private int[] getPRDIndexesFromFlow( int flowIndex )
	{
		KeyLabelPair flow = (KeyLabelPair)m_flows.getElementAt(flowIndex);
		List<String> r = m_digest.getRequestsForFlow(flow.getKey());
		return getIndexesFromTable( r, m_prds.getTable() );
	}
		
	/**
	 * The refresh is queued with asyncExec so it runs on the display's UI thread whatever thread
	 * delivers the notice. Choice objects do not affect the lists and are ignored.
	 */
	public void objectsAdded(final Set<IDigestObject> objects, final String type)
	{
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() 
			{
				if (!"srvprvChoice".equals(type)) //$NON-NLS-1$
				{
					m_listsCanvas.updateListsForCategory();
					updateDirections();
				}
				
			}
		});
		
		
	}

	// handler for object deletion.
	public void objectsDeleted(final Set<IDigestObject> objects, final String type)
	{
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() 
			{
				if (!"srvprvChoice".equals(type)) //$NON-NLS-1$
				{
					m_listsCanvas.updateListsForCategory();
					updateDirections();
				}
				
			}
		});
		
		
	}

	/**
	 * For choice changes whose objects include one named "provisioning-category", the category
	 * combo is rebuilt the same way init builds it, and the earlier selection is then reapplied.
	 * Every change ends with a refill of the lists.
	 */
	public void objectsChanged(final Set<IDigestObject> objects, final String type)
	{
		
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() 
			{
			    if (type.equals("srvprvChoice")) //$NON-NLS-1$
			    {
	                for (Iterator iterator = objects.iterator(); iterator.hasNext();) 
	                {
	                    IDigestObject object = (IDigestObject) iterator.next();
	                    if ("provisioning-category".equals(object.getCommonName())) //$NON-NLS-1$
	                    {
	        	            ISelection selection = m_cvCategory.getSelection();
	        	            
	                        m_cbCategory.removeAll();
	                        // The helper is refreshed before category names are read again, so the
	                        // rebuilt combo reflects the change.
	                        m_digest.getDirModelHelper().refresh();
	                        m_cvCategory.add(new KeyLabelPair(ANY_CAT, ANY_CAT));
	                        m_cvCategory.add(new KeyLabelPair("Uncategorized", NO_CAT)); //$NON-NLS-1$
	                        m_cbCategory.select(ANY_CAT_INDEX);
	                        
	                        // Go get the category names from the digest
	                        List<KeyLabelPair> cats = m_digest.getDirModelHelper().getCategoryNames(null);
	                        // Add them to our category combo
	                        int count = cats.size();
	                        for(int i = 0; i < count; i++)
	                            m_cvCategory.add(cats.get(i));
	                        // The previous selection is reapplied after the ANY entry was selected
	                        // above.
	                        m_cvCategory.setSelection(selection);
	                        break;
	                    }
	                }
			    }

                m_listsCanvas.updateListsForCategory();
				updateDirections();
			}
		});
	}

}
