package com.novell.prov.edit;

/**
 * 
 * This is the ModelFactory interface that is used to create
 * any model of an Activity Extension.
 * 
 */
public interface IFlowActivityModelFactory
{
	/**
	 * Creates the model that IFlowActivity.createVisualControl receives.
	 */
	IFlowActivityModel createFlowActivityInstance();
}
