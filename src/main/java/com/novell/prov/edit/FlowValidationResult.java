package com.novell.prov.edit;

import com.novell.prov.pal.digest.IDigestObject;

/**
 * Returns the  result of a flow validation.
 *
 */
public class FlowValidationResult 
{
	
	/** the digest object of this result */
	private IDigestObject m_digestObject = null;
	
	/** The result string. */
	private String m_validationResultStr = null;
	
	/** The type of validation - Warning or Error. *
	 * 1 is for Warning
	 * 2 is for Error */
	private int m_iValidationResultType;
	
	/** Technical details of the validation */
	private String m_technicalData;
	
	/** Solution for the validation warning/error */
	private String m_solutionMsg;
	
	/**
	 * Constructor.
	 * @param aDigestObject IDigestObject the digestObject whose data needs to be validated.
	 * @param aiResultType int the type of the validation result (warning or error).
	 * @param asResultStr String the result message of the validation.
	 */
	public FlowValidationResult (IDigestObject aDigestObject, int aiResultType, String asResultStr) 
	{
		m_digestObject = aDigestObject;
		m_validationResultStr = asResultStr;
		// The type is expected to be IFlowValidator.VALIDATION_WARNING (1) or VALIDATION_ERROR
		// (2); it is not checked. Technical data and the solution stay null until their setters
		// are called.
		m_iValidationResultType = aiResultType;
		
	}
	
	/**
	 * Get the corresponding digest object
	 * @return IDigestObject the corresponding flow object
	 */
	public IDigestObject getDigestObject() 
	{
		return m_digestObject;
	}

	/**
	 * Returns the int corresponding to the error type of this validation, appropriate values hav been defined in {@link IFlowValidator}
	 * @return int - the type of validation error
	 */
	public int getResultType () 
	{
		return m_iValidationResultType;
	}

	/**
	 * Gets the resultant string of a validation.
	 * @return the String containing the result of flow validation.
	 */
	public String getResultStr() 
	{
		return m_validationResultStr;
	}
	
	/**
	 * Get Technical details of the validation 
	 * @return - String - technical details
	 */
	public String getTechnicalData() 
	{
		return m_technicalData;
	}
	
	/**
	 * Sets the Technical details of the validation  
	 */
	public void setTechnicalData(String technicalData) 
	{
		m_technicalData = technicalData;
	}

	/**
	 * Gets Solution for the validation warning/error 
	 * @return solutionMsg
	 */
	public String getSolutionMsg() 
	{
		return m_solutionMsg;
	}
	
	/**
	 * Sets Solution for the validation warning/error 
	 */
	public void setSolutionMessage(String solutionMsg) 
	{
		m_solutionMsg = solutionMsg;
	}
}
