package com.novell.prov.edit;

/** 
 * Subclasses of Subscriptions Editors (PTEditor, 
 * PRDEditor, etc) must interface this interface
 *
 */
public interface IProvEditor {

		/**
		 * Lets callers drive any provisioning editor without knowing its concrete class.
		 */
		void activate();
		
		void deactivate();
		
		void closePart();
		
		void setVisible(boolean bVisible);
}
