/*
 * Counts its constructions in a static field so a test can see how often the registry created it;
 * its validation never reports a result.
 */
package com.novell.prov.edit.tests;

import java.util.List;

import com.novell.prov.edit.FlowValidationResult;
import com.novell.prov.edit.IFlowValidator;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.digest.IProvObject;

/**
 * A flow validator the test fragment registers, counting its instances.
 */
public class TestFlowValidator implements IFlowValidator {

	public static int g_instances;

	public TestFlowValidator() {
		g_instances++;
	}

	public List<FlowValidationResult> validateObject(IProvMgr mgr, IProvObject object) {
		return List.of();
	}
}
