package wt.epm.navigator.relationship;

import wt.epm.build.EPMBuildHistory;
import wt.fc.Persistable;

/**
 * Along build histories, between the CAD documents that built parts (role A) and the parts built
 * (role B).
 */
public class BuildHistories extends BuildRules
{
	public BuildHistories( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass )
	{
		super( seedClass, otherSideClass, EPMBuildHistory.class ) ;
	}

	protected BuildHistories( BuildHistories other ) { super( other ) ;}

	@Override
	public BuildHistories duplicate() { return new BuildHistories( this ) ;}
}
