package com.novell.prov.edit;

import java.io.InputStream;

/**
 * Supplies the visual part of an activity plus large and small icons as image streams.
 */
public interface IFlowActivityFactory {

    
    /**
     * The returned activity builds its control later, against an IFlowActivityModel passed in.
     */
    IFlowActivity createVisualFlowActivityInstance();
	/**
	 * A larger image for all the Activity components
	 * @return InputStream - the data stream for the Image representing teh activity
	 */
	InputStream getLargeFlowActivityImage();
	
	/**
	 * A smaller input stream for all the Activity components
	 * @return InputStream - the data stream for the Image representing teh activity
	 */
	InputStream getSmallFlowActivityImage();
	
	
}
