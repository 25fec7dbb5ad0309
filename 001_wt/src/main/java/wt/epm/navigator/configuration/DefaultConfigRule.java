package wt.epm.navigator.configuration;

import wt.inf.container.WTContainerRef;
import wt.vc.config.LatestConfigSpec;

/**
 * Resolves what no other rule resolved to the latest iteration.
 */
public class DefaultConfigRule extends ConfigSpecRuleAdapter
{
	public DefaultConfigRule( WTContainerRef target ) { super( new LatestConfigSpec() ) ;}
}
