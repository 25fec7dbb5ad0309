package wt.epm.navigator.relationship;

import wt.epm.build.EPMBuildHistory;
import wt.fc.Persistable;

/**
 * Along build histories, between the parts built (role A) and the CAD documents that built them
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

	@Override
	public Role getRole() { return isWTPart( getSeedClass() ) ? Role.A : Role.B ;}
}
