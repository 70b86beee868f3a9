/*
 * Checks that the handler's default instance holds one validator, and that asking for the
 * validators again constructs no further TestFlowValidator.
 */
package com.novell.prov.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.novell.prov.edit.tests.TestFlowValidator;

class FlowValidationExtnPointHandlerTest {

	@Test
	void theRegisteredValidatorsAreCreatedOnce() {
		assertEquals(1, FlowValidationExtnPointHandler.getDefault().getFlowValidators().length);
		assertEquals(1, TestFlowValidator.g_instances);
		FlowValidationExtnPointHandler.getDefault().getFlowValidators();
		assertEquals(1, TestFlowValidator.g_instances);
	}
}
