/*
 * Carries the externalization format for EPMIBAConstraintFactory. writeExternal writes the version
 * UID and then the superclass's data. readExternal reads that long back and dispatches on it in
 * readVersion. A matching UID leads to readVersion7535684327190336346L, which the concrete
 * subclass overrides to read the superclass data; any other UID goes to readOldVersion, which
 * rejects it.
 */
package wt.epm.attributes;

import java.io.Externalizable;
import java.io.InvalidClassException;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;

public abstract class _EPMIBAConstraintFactory extends wt.iba.constraint.AbstractConstraintGroupFactory implements
        Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.epm.attributes.attributesResource";
	static final String CLASSNAME = EPMIBAConstraintFactory.class.getName();
public static final long EXTERNALIZATION_VERSION_UID = 7535684327190336346L;
public String getConceptualClassname() {
		return CLASSNAME;
	}
/**
 * The lookup uses the conceptual class name, so the introspection info is that of
 * EPMIBAConstraintFactory whatever the runtime class.
 */
public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}
@Override
public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
// The UID must come first: readExternal consumes exactly one long before dispatching, so the write
// and read sides have to change together.
output.writeLong(EXTERNALIZATION_VERSION_UID);
super.writeExternal(output);
}
/**
 * Writes only the superclass data, without the leading UID.
 */
protected void super_writeExternal_EPMIBAConstraintFactory(java.io.ObjectOutput output) throws java.io.IOException {
super.writeExternal(output);
}
@Override
public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
long readExtVersionUID = input.readLong();
readVersion((EPMIBAConstraintFactory)this,input,readExtVersionUID,false,false);
}
protected void super_readExternal_EPMIBAConstraintFactory(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
super.readExternal(input);
}
boolean readVersion7535684327190336346L(java.io.ObjectInput input, long readExtVersionUID,boolean skipSuper)
throws java.io.IOException, ClassNotFoundException {
boolean skipSuperFlag = skipSuper;
if(!skipSuperFlag) super.readExternal(input);
return true;
}
protected boolean readVersion(EPMIBAConstraintFactory thisObj,java.io.ObjectInput input,long readExtVersionUID,boolean skipSuper,boolean strict)
throws java.io.IOException, ClassNotFoundException {
boolean skipSuperFlag = skipSuper;
if ( (readExtVersionUID == EXTERNALIZATION_VERSION_UID)) {
// strict is passed into the skipSuper parameter. From readExternal it is false, so the superclass
// data is read.
return readVersion7535684327190336346L ( input, readExtVersionUID,strict);
}
else if ( (readExtVersionUID == 7535684327190336346L))
{ return ((EPMIBAConstraintFactory)this).readVersion7535684327190336346L ( input, readExtVersionUID,strict);
}

else skipSuperFlag = readOldVersion ( input, readExtVersionUID,skipSuper,strict);
if (input instanceof PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
return skipSuperFlag;
}
protected boolean super_readVersion_EPMIBAConstraintFactory(_EPMIBAConstraintFactory thisObj,java.io.ObjectInput input, long readExtVersionUID,boolean skipSuper,boolean strict)
throws java.io.IOException, ClassNotFoundException {
boolean skipSuperFlag = skipSuper;
// Lets a subclass reach the superclass's own version dispatch, bypassing this class's readVersion.
skipSuperFlag = super.readVersion(thisObj,input, readExtVersionUID, skipSuper, strict);
return skipSuperFlag;
}
boolean readOldVersion ( java.io.ObjectInput input, long readExtVersionUID,boolean skipSuper,boolean strict)
throws java.io.IOException, ClassNotFoundException {
// For example, a stream whose first long is 1 fails with a message ending "stream classdesc
// externalizationVersionUID=1 local class externalizationVersionUID=7535684327190336346".
throw new InvalidClassException(CLASSNAME,
"Local class not compatible: "
+ "stream classdesc externalizationVersionUID="
+ readExtVersionUID
+ " local class externalizationVersionUID="
+ EXTERNALIZATION_VERSION_UID);
}
}
