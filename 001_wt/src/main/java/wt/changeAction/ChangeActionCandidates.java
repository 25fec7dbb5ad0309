/*
 * Many-to-many link from a change action to a part master, with optional Intent and Comments
 * properties declared in the annotation for the generated superclass. Links are built through
 * newChangeActionLink, which also assigns the default intent.
 */
package wt.changeAction;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.change2.ChangeAction;
import wt.fc.ObjectToObjectLink;
import wt.part.WTPartMaster;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@GenAsBinaryLink(superClass = ObjectToObjectLink.class, interfaces = { Typed.class }, serializable = Serialization.EXTERNALIZABLE_BASIC, roleA = @GeneratedRole(name = "theChangeAction", type = ChangeAction.class, cardinality = Cardinality.MANY), roleB = @GeneratedRole(name = "theWTPartMaster", type = WTPartMaster.class, cardinality = Cardinality.MANY),

properties = { @GeneratedProperty(name = "Intent", type = ChangeActionIntent.class, constraints = @PropertyConstraints(required = false)), @GeneratedProperty(name = "Comments", type = String.class, constraints = @PropertyConstraints(required = false)) }

)
public class ChangeActionCandidates extends _ChangeActionCandidates {

	static final long serialVersionUID = 1;

	// No-argument constructor used by newChangeActionLink; it leaves roles and intent unset.
	public ChangeActionCandidates() {
	}

	// Initializes the two roles before setting the intent, so the returned link holds both ends
	// and the default ChangeActionIntent.
	public static ChangeActionCandidates newChangeActionLink(ChangeAction theChangeAction, WTPartMaster theWTPartMaster) throws WTException, WTPropertyVetoException {
		ChangeActionCandidates aCandidateTargetLink = new ChangeActionCandidates();
		aCandidateTargetLink.initialize(theChangeAction, theWTPartMaster);
		aCandidateTargetLink.setIntent(ChangeActionIntent.getChangeActionIntentDefault());
		return aCandidateTargetLink;
	}

	// The Typed members return null and setValue ignores its arguments, so no type definition,
	// value or flex type path comes from this link.
	public TypeDefinitionInfo getTypeDefinitionInfo() {
		return null;
	}

	public Object getValue() {
		return null;
	}

	public void setValue(String arg0, String arg1) {

	}

	public java.lang.String getFlexTypeIdPath() {
		return null;
	}

}
