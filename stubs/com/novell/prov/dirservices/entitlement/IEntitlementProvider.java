package com.novell.prov.dirservices.entitlement;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's entitlement service of an application: the drivers of its driver set and
 * their entitlements.
 */
public interface IEntitlementProvider {

	/**
	 * What an entitlement needs as its parameter.
	 */
	enum ENTITLEMENT_PARAMETER {
		NO_PARAMETER, SINGLE_PARAMETER, LIST_PARAMETER, QUERY_PARAMETER
	}

	ENTITLEMENT_PARAMETER getParameterType(String entitlementDn) throws Exception;

	/**
	 * The values a list entitlement offers.
	 */
	List<String> getParameterList(String entitlementDn) throws Exception;

	/**
	 * The names of the drivers that have entitlements.
	 */
	List<String> getEntitlementDrivers();

	/**
	 * The entitlements of the driver: name to DN, in dot or LDAP form.
	 */
	Map<String, String> getEntitlements(String driverName, boolean useDot);

	boolean isDriverSetConfigured();
}
