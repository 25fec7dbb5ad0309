/*
 * Base class for a ForeignKeyLink whose role B object is a WTChangeRequest2, exposed through
 * getIteration and setIteration. The link adds no fields of its own. On a stream it writes a
 * version long and then the superclass state. readExternal reads that long back and passes it to
 * readVersion, which reads the superclass state when the long matches and otherwise throws
 * InvalidClassException through readOldVersion. Datastore reads and writes pass straight to the
 * superclass.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public abstract class _WTChangeRequest2MasterIteration extends ForeignKeyLink
implements Externalizable
{
static final long serialVersionUID = 1;
static final String RESOURCE = "wt.change2.change2Resource";
static final String CLASSNAME = WTChangeRequest2MasterIteration.class.getName();
public static final String MASTER_ROLE = "master";
public static final String ITERATION_ROLE = "iteration";

public WTChangeRequest2
getIteration()
{
	// The cast expects role B to hold a WTChangeRequest2, as setIteration stores it. Any other
	// role B object fails here with ClassCastException.
	return (WTChangeRequest2) getRoleBObject();
}
protected void
setIteration( WTChangeRequest2 value )
throws WTPropertyVetoException
{
	setRoleBObject( value );
}

@Override
public String
getConceptualClassname()
{
	return _WTChangeRequest2MasterIteration.CLASSNAME;
}
@Override
public ClassInfo
getClassInfo()
throws WTIntrospectionException
{
	// Metadata is looked up by the conceptual class name. A subclass that overrides
	// getConceptualClassname therefore changes what getClassInfo and getType report.
	return WTIntrospector.getClassInfo( getConceptualClassname() );
}
public String
getType()
{
	try
	{
		ClassInfo ci = getClassInfo();
		return ci.getDisplayName();
	}
	catch( WTIntrospectionException ex )
	{
		// When no introspection data exists, the type is the text after the last dot. For example,
		// "wt.change2.WTChangeRequest2MasterIteration" gives "WTChangeRequest2MasterIteration".
		return WTStringUtilities.tail( getConceptualClassname(), '.' );
	}
}
/**
 * Written first on every stream write and compared on every read. Changing it makes streams
 * already written fail in readVersion.
 */
public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
@Override
public void
writeExternal( ObjectOutput output )
throws IOException
{
	// The version must come before the superclass data, because readExternal consumes it before
	// anything else.
	output.writeLong(EXTERNALIZATION_VERSION_UID);
	super_writeExternal_WTChangeRequest2MasterIteration( output );
}
protected void
super_writeExternal_WTChangeRequest2MasterIteration( ObjectOutput output )
throws IOException
{
	super.writeExternal( output );
}
@Override
public void
readExternal( ObjectInput input )
throws IOException, ClassNotFoundException
{
	long readSerialVersionUID;
	readSerialVersionUID = input.readLong();
	// Both skip flags are false on this path, so the superclass state is always read from the
	// stream.
	readVersion((WTChangeRequest2MasterIteration) this,input,readSerialVersionUID, false, false );
}
protected void
super_readExternal_WTChangeRequest2MasterIteration( ObjectInput input )
throws IOException, ClassNotFoundException
{
	super.readExternal( input );
}
@Override
public void
writeExternal( PersistentStoreIfc store )
throws java.sql.SQLException, DatastoreException
{
	super.writeExternal(store);
}
@Override
public void
readExternal( PersistentRetrieveIfc retrieve )
throws java.sql.SQLException, DatastoreException
{
	super.readExternal(retrieve);
}
boolean
readVersion2454203546147727912L(ObjectInput input,long readSerialVersionUID, boolean skipSuper )
throws IOException, ClassNotFoundException
{
	// This parameter receives readVersion's skipSuperOwn argument. A caller that has already read
	// the parent state can set it to skip that state.
	if ( ! skipSuper )
		super_readExternal_WTChangeRequest2MasterIteration(input);
	return true;
}
protected boolean
readVersion(WTChangeRequest2MasterIteration concreteInvoker,ObjectInput input,long readSerialVersionUID, boolean skipSuper, boolean skipSuperOwn )
throws IOException, ClassNotFoundException
{
	boolean doneReadingMe;
	if ( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
	{
		doneReadingMe = readVersion2454203546147727912L(input,readSerialVersionUID,skipSuperOwn);
	}
	else
	{
		// an older stream layout marks blobbed objects for rewriting in the current layout
		doneReadingMe = readOldVersion(input,readSerialVersionUID,skipSuper,skipSuperOwn);
		if ( input instanceof PDSObjectInput )
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
	}
	return doneReadingMe;
}
protected boolean
super_readVersion_WTChangeRequest2MasterIteration(_WTChangeRequest2MasterIteration concreteInvoker,ObjectInput input,long readSerialVersionUID, boolean skipSuper, boolean skipSuperOwn )
throws IOException, ClassNotFoundException
{
	// The cast to ForeignKeyLink selects the parent's readVersion, so a caller can run the
	// parent's version check on its own.
	return super.readVersion((ForeignKeyLink)concreteInvoker,input,readSerialVersionUID, skipSuper, skipSuperOwn );
}
boolean
readOldVersion(ObjectInput input,long readSerialVersionUID, boolean skipSuper, boolean skipSuperOwn )
throws IOException, ClassNotFoundException
{
	// No other stream layout is supported. Any version other than EXTERNALIZATION_VERSION_UID is
	// rejected, and the message gives both numbers.
	throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
}
}
