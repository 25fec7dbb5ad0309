package wt.epm.filter;

import wt.filter.NavigationFilter2;

/**
 * Navigation filter applying the result rules of simplified representations (ESRs): below an ESR
 * only the members of the assembly it represents are kept.
 */
public class EPMResultRuleFilter extends NavigationFilter2 {

	static final long serialVersionUID = 1L;
}
