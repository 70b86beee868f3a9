package org.eclipse.gef.ui.palette;

/**
 * Stand-in for GEF's palette composite, which Maven Central does not serve: only the preferences
 * interface the plug-in's activator implements.
 */
public class FlyoutPaletteComposite {

	/**
	 * Where a flyout palette keeps its dock location, state and width.
	 */
	public interface FlyoutPreferences {
		int getDockLocation();

		int getPaletteState();

		int getPaletteWidth();

		void setDockLocation(int location);

		void setPaletteState(int state);

		void setPaletteWidth(int width);
	}
}
