package wt.epm.navigator.relationship;

import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.fc.Persistable;

/**
 * Along the associations a build rule made, from the CAD document (role A) to the associated
 * objects (role B), or back.
 */
public class BuildAssociatedObjects extends BuildRules
{
	public BuildAssociatedObjects( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass )
	{
		super( seedClass, otherSideClass, EPMBuildRuleAssociationLink.class ) ;
	}

	protected BuildAssociatedObjects( BuildAssociatedObjects other ) { super( other ) ;}

	@Override
	public BuildAssociatedObjects duplicate() { return new BuildAssociatedObjects( this ) ;}
}
