package wt.epm.build;

import wt.build.BuildRule;
import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.epm.EPMDocument;
import wt.epm.modelitems.ModelItemMaster;
import wt.fc.ObjectReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionToVersionLink;

/**
 * The build rule from a CAD document (buildSource, role A) to a part (buildTarget, role B).
 * buildType is a bit set: 1 builds the structure, 2 the attributes, 4 marks the document as a CAD
 * representation (image) of the part. uniqueID identifies the rule across iterations; the build
 * references and histories made by the rule carry it.
 */
public class EPMBuildRule extends VersionToVersionLink implements BuildRule {

	private static final long serialVersionUID = 1L;

	public static final String BUILD_SOURCE_ROLE = "buildSource";

	public static final String BUILD_TARGET_ROLE = "buildTarget";

	private int buildType = 7;

	private long uniqueID;

	private ObjectReference modelItemMasterReference;

	/** For each place attributes are published on (1 the part, 2 the usage link, 3 the occurrence, 4 the master): 0 none, 1 all, 2 the default ones, 3 those named by EPMBuildAttribute records. */
	private final int[] attributes = new int[4];

	public static EPMBuildRule newEPMBuildRule(EPMDocument source, BuildTarget target, int buildType) throws WTException {
		EPMBuildRule rule = new EPMBuildRule();
		rule.initialize(source, target);
		rule.buildType = buildType;
		return rule;
	}

	public BuildSource getBuildSource() {
		return (BuildSource) getRoleAObject();
	}

	public BuildTarget getBuildTarget() {
		return (BuildTarget) getRoleBObject();
	}

	public void setBuildTarget(BuildTarget buildTarget) throws WTPropertyVetoException {
		setRoleBObject(buildTarget);
	}

	public int getBuildType() {
		return buildType;
	}

	public long getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(long uniqueID) {
		this.uniqueID = uniqueID;
	}

	public boolean isBuildStructureRole() {
		return (buildType & 1) != 0;
	}

	public boolean isBuildAttributesRole() {
		return (buildType & 2) != 0;
	}

	public boolean isCadRepresentationRole() {
		return (buildType & 4) != 0;
	}

	/** The tag every build reference of this rule carries: the class name and the unique id. */
	public String getApplicationTag() {
		return EPMBuildRule.class.getName() + ":" + uniqueID;
	}

	public int getAttributes(int publishedOn) {
		return attributes[publishedOn - 1];
	}

	/** The model item whose master this rule builds from, or null for a rule on the whole document. */
	public ModelItemMaster getModelItemMaster() {
		return modelItemMasterReference == null ? null : (ModelItemMaster) modelItemMasterReference.getObject();
	}

	public ObjectReference getModelItemMasterReference() {
		return modelItemMasterReference;
	}
}
