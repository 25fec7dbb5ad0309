/*
 * Keeps the change-order state held on top of ChangeOrder2: description, cycle time, complexity,
 * flexible flag, type reference, attribute container and type info. Each validated setter checks
 * the value before assigning it, so a veto leaves the old value in place. Number and name are not
 * stored here but are forwarded to the master object. State moves through two forms: a Java object
 * stream and named persistent-store columns. Both forms write the superclass state first and then
 * this class's fields. readVersion chooses the stream layout from the leading version number. The
 * attribute container travels only over streams that are not PDS streams and is never stored as a
 * column.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;
import java.sql.Timestamp;

import wt.access.IdentityAccessControlled;
import wt.esi.Releasable;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public abstract class _WTChangeOrder2 extends ChangeOrder2
implements FlexibleChangeOrder2, Typed, Releasable, WTContained, IdentityAccessControlled, WTChangeOrder2TypeInterface, Externalizable
{
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = WTChangeOrder2.class.getName();
	public static final String DESCRIPTION = "description";
	/**
	 * The value -1 means the limit has not been looked up yet; the first validation fills it, and
	 * every instance shares it. A value below 1 triggers a new lookup on each call.
	 */
	static int DESCRIPTION_UPPER_LIMIT = -1;
	String description;
	public static final String CYCLE_TIME = "cycleTime";
	Timestamp cycleTime;
	public static final String CHANGE_NOTICE_COMPLEXITY = "theChangeNoticeComplexity";
	ChangeNoticeComplexity theChangeNoticeComplexity;
	/**
	 * Starts null. flexibleValidate rejects null, and it rejects any change once the object is
	 * persistent, so the flag can only be set before the first store.
	 */
	Boolean flexible = null;
	TypeDefinitionReference typeDefinitionReference;
	AttributeContainer theAttributeContainer;
	/**
	 * New objects start with a fresh instance, but the setter accepts null without any check.
	 */
	WTChangeOrder2TypeInfo typeInfoWTChangeOrder2 = new WTChangeOrder2TypeInfo();
	public static final long EXTERNALIZATION_VERSION_UID = 7261232079067299095L;

	public String getDescription()
	{
		return this.description;
	}

	
	public void setDescription(String description)
	throws WTPropertyVetoException
	{
		descriptionValidate(description);
		this.description = description;
	}

	/**
	 * If introspection fails, the limit falls back to 4000. checkStoredLength tests the value
	 * against that limit, and the veto message reports the smaller of the limit and
	 * DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR. A null value passes both checks, while ""
	 * passes the length check and then fails the minimum-length check of 1.
	 */
	void descriptionValidate(String value)
	throws WTPropertyVetoException
	{
		// Upper limit is looked up lazily from introspection, falling back to 4000
		if (DESCRIPTION_UPPER_LIMIT < 1)
			try
			{
				DESCRIPTION_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("description").getValue("UpperLimit")).intValue();
			}
			catch (WTIntrospectionException e)
			{
				DESCRIPTION_UPPER_LIMIT = 4000;
			}
		if ((value != null) && (!(PersistenceHelper.checkStoredLength(value.toString(), DESCRIPTION_UPPER_LIMIT, true))))
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] { new PropertyDisplayName("wt.change2.WTChangeOrder2", "description"), String.valueOf(Math.min(DESCRIPTION_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) }, new PropertyChangeEvent(this, "description", this.description, value));
		if ((value != null) && (value.toString().length() < 1))
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "21", new Object[] { new PropertyDisplayName("wt.change2.WTChangeOrder2", "description"), "1" }, new PropertyChangeEvent(this, "description", this.description, value));
	}

	public Timestamp getCycleTime()
	{
		return this.cycleTime;
	}

	
	public void setCycleTime(Timestamp cycleTime)
	throws WTPropertyVetoException
	{
		cycleTimeValidate(cycleTime);
		this.cycleTime = cycleTime;
	}

	/**
	 * Accepts any value, including null.
	 */
	void cycleTimeValidate(Timestamp timestamp)
	throws WTPropertyVetoException
	{
	}

	public ChangeNoticeComplexity getChangeNoticeComplexity()
	{
		return this.theChangeNoticeComplexity;
	}

	
	public void setChangeNoticeComplexity(ChangeNoticeComplexity theChangeNoticeComplexity)
	throws WTPropertyVetoException
	{
		theChangeNoticeComplexityValidate(theChangeNoticeComplexity);
		this.theChangeNoticeComplexity = theChangeNoticeComplexity;
	}

	/**
	 * Only null is vetoed; any non-null complexity is accepted.
	 */
	void theChangeNoticeComplexityValidate(ChangeNoticeComplexity complexity)
	throws WTPropertyVetoException
	{
		if (complexity == null)
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName("wt.change2.WTChangeOrder2", "theChangeNoticeComplexity") }, new PropertyChangeEvent(this, "theChangeNoticeComplexity", this.theChangeNoticeComplexity, complexity));
	}

	/**
	 * Any NullPointerException is caught, for example when getMaster() returns null, and null is
	 * returned instead.
	 */
	public String getNumber()
	{
		try
		{
			return ((WTChangeOrder2Master)getMaster()).getNumber();
		}
		catch (NullPointerException e)
		{
		}
		return null;
	}

	/**
	 * Unlike getNumber, there is no guard here, so a missing master surfaces as a
	 * NullPointerException.
	 */
	public void setNumber(String number)
	throws WTPropertyVetoException
	{
		((WTChangeOrder2Master)getMaster()).setNumber(number);
	}

	public String getName()
	{
		try
		{
			return ((WTChangeOrder2Master)getMaster()).getName();
		}
		catch (NullPointerException e)
		{
		}
		return null;
	}

	/**
	 * Unlike getName, there is no guard here, so a missing master surfaces as a
	 * NullPointerException.
	 */
	public void setName(String name)
	throws WTPropertyVetoException
	{
		((WTChangeOrder2Master)getMaster()).setName(name);
	}

	public Boolean getFlexible()
	{
		return this.flexible;
	}

	
	public void setFlexible(Boolean flexible)
	throws WTPropertyVetoException
	{
		flexibleValidate(flexible);
		this.flexible = flexible;
	}

	/**
	 * The persistence check runs first, so a stored object is vetoed even for a non-null value.
	 * Only after that is null rejected.
	 */
	void flexibleValidate(Boolean value)
	throws WTPropertyVetoException
	{
		if (PersistenceHelper.isPersistent(this))
			throw new WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] { new PropertyDisplayName("wt.change2.WTChangeOrder2", "flexible") }, new PropertyChangeEvent(this, "flexible", this.flexible, value));
		if (value == null)
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName("wt.change2.WTChangeOrder2", "flexible") }, new PropertyChangeEvent(this, "flexible", this.flexible, value));
	}

	public TypeDefinitionReference getTypeDefinitionReference()
	{
		return this.typeDefinitionReference;
	}

	
	public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference)
	throws WTPropertyVetoException
	{
		typeDefinitionReferenceValidate(typeDefinitionReference);
		this.typeDefinitionReference = typeDefinitionReference;
	}

	void typeDefinitionReferenceValidate(TypeDefinitionReference reference)
	throws WTPropertyVetoException
	{
		if (reference == null)
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName("wt.change2.WTChangeOrder2", "typeDefinitionReference") }, new PropertyChangeEvent(this, "typeDefinitionReference", this.typeDefinitionReference, reference));
	}

	public AttributeContainer getAttributeContainer()
	{
		return this.theAttributeContainer;
	}

	
	public void setAttributeContainer(AttributeContainer theAttributeContainer)
	{
		this.theAttributeContainer = theAttributeContainer;
	}

	public WTChangeOrder2TypeInfo getTypeInfoWTChangeOrder2()
	{
		return this.typeInfoWTChangeOrder2;
	}

	
	public void setTypeInfoWTChangeOrder2(WTChangeOrder2TypeInfo typeInfoWTChangeOrder2)
	{
		this.typeInfoWTChangeOrder2 = typeInfoWTChangeOrder2;
	}

	public String getConceptualClassname()
	{
		return CLASSNAME;
	}

	public ClassInfo getClassInfo()
	throws WTIntrospectionException
	{
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Falls back to WTStringUtilities.tail of the class name on '.' when introspection throws.
	 */
	public String getType()
	{
		try
		{
			return getClassInfo().getDisplayName();
		}
		catch (WTIntrospectionException e)
		{
		}
		return WTStringUtilities.tail(getConceptualClassname(), '.');
	}

	/**
	 * The fields are written in a fixed order: version, superclass state, cycleTime, description,
	 * flexible, complexity, type reference, type info and then the attribute container.
	 * readVersion7261232079067299095L must read them back in exactly this order.
	 */
	public void writeExternal(ObjectOutput output)
	throws IOException
	{
		output.writeLong(7261232079067299095L);
		super.writeExternal(output);
		output.writeObject(this.cycleTime);
		output.writeObject(this.description);
		output.writeObject(this.flexible);
		// The complexity travels as its string value, and null stays null.
		output.writeObject(this.theChangeNoticeComplexity == null ? null : this.theChangeNoticeComplexity.getStringValue());
		output.writeObject(this.typeDefinitionReference);
		output.writeObject(this.typeInfoWTChangeOrder2);
		// PDS outputs omit the attribute container, and the matching read skips it for
		// PDSObjectInput.
		if (!(output instanceof PDSObjectOutput))
			output.writeObject(this.theAttributeContainer);
	}

	/**
	 * Writes only the superclass state, without this class's fields.
	 */
	protected void super_writeExternal_WTChangeOrder2(ObjectOutput output)
	throws IOException
	{
		super.writeExternal(output);
	}

	public void readExternal(ObjectInput input)
	throws IOException, ClassNotFoundException
	{
		long versionUid = input.readLong();
		// Passing superDone as false makes the chosen reader consume the superclass state as well.
		readVersion((WTChangeOrder2)this, input, versionUid, false, false);
	}

	protected void super_readExternal_WTChangeOrder2(ObjectInput input)
	throws IOException, ClassNotFoundException
	{
		super.readExternal(input);
	}

	/**
	 * Columns are addressed by name, so order does not matter here. The attribute container has no
	 * column.
	 */
	public void writeExternal(PersistentStoreIfc store)
	throws SQLException, DatastoreException
	{
		super.writeExternal(store);
		store.setTimestamp("cycleTime", this.cycleTime);
		store.setString("description", this.description);
		store.setBooleanObject("flexible", this.flexible);
		// In this form the complexity is stored as its toString() text.
		store.setString("theChangeNoticeComplexity", this.theChangeNoticeComplexity == null ? null : this.theChangeNoticeComplexity.toString());
		store.writeObject("typeDefinitionReference", this.typeDefinitionReference, TypeDefinitionReference.class, true);
		store.writeObject("typeInfoWTChangeOrder2", this.typeInfoWTChangeOrder2, WTChangeOrder2TypeInfo.class, true);
	}

	public void readExternal(PersistentRetrieveIfc retrieve)
	throws SQLException, DatastoreException
	{
		super.readExternal(retrieve);
		this.cycleTime = retrieve.getTimestamp("cycleTime");
		this.description = retrieve.getString("description");
		this.flexible = retrieve.getBooleanObject("flexible");
		String value = retrieve.getString("theChangeNoticeComplexity");
		// A null column leaves the field at whatever value it already held. Otherwise the
		// constrained enum for this class's property is tried first, with toChangeNoticeComplexity
		// as the fallback.
		if (value != null)
		{
			this.theChangeNoticeComplexity = ((ChangeNoticeComplexity)ClassInfo.getConstrainedEnum(getClass(), "theChangeNoticeComplexity", value));
			if (this.theChangeNoticeComplexity == null)
				this.theChangeNoticeComplexity = ChangeNoticeComplexity.toChangeNoticeComplexity(value);
		}
		this.typeDefinitionReference = ((TypeDefinitionReference)retrieve.readObject("typeDefinitionReference", this.typeDefinitionReference, TypeDefinitionReference.class, true));
		this.typeInfoWTChangeOrder2 = ((WTChangeOrder2TypeInfo)retrieve.readObject("typeInfoWTChangeOrder2", this.typeInfoWTChangeOrder2, WTChangeOrder2TypeInfo.class, true));
	}

	/**
	 * superDone is true when the superclass state has already been consumed, and in that case it
	 * is not read again.
	 */
	boolean readVersion7261232079067299095L(ObjectInput input, long versionUid, boolean superDone)
	throws IOException, ClassNotFoundException
	{
		if (!superDone)
			super.readExternal(input);
		this.cycleTime = ((Timestamp)input.readObject());
		this.description = ((String)input.readObject());
		this.flexible = ((Boolean)input.readObject());
		String value = (String)input.readObject();
		try
		{
			// If EnumeratedTypeUtil rejects the text with WTInvalidParameterException, the value
			// is rebuilt with toChangeNoticeComplexity instead.
			this.theChangeNoticeComplexity = ((ChangeNoticeComplexity)EnumeratedTypeUtil.toEnumeratedType(value));
		}
		catch (WTInvalidParameterException e)
		{
			this.theChangeNoticeComplexity = ChangeNoticeComplexity.toChangeNoticeComplexity(value);
		}
		this.typeDefinitionReference = ((TypeDefinitionReference)input.readObject());
		this.typeInfoWTChangeOrder2 = ((WTChangeOrder2TypeInfo)input.readObject());
		// Mirrors the writer: the attribute container is read only from streams that are not PDS
		// streams.
		if (!(input instanceof PDSObjectInput))
			this.theAttributeContainer = ((AttributeContainer)input.readObject());
		return true;
	}

	// Dispatches on the externalization version read from the stream
	protected boolean readVersion(WTChangeOrder2 order, ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
	throws IOException, ClassNotFoundException
	{
		int i = 1;
		// The current version is read here. Three older version numbers go to readers declared on
		// WTChangeOrder2, which is why this is cast. Any other number goes to readOldVersion.
		if (versionUid == 7261232079067299095L)
			return readVersion7261232079067299095L(input, versionUid, superDone);
		if (versionUid == 4065653265209886236L)
			return ((WTChangeOrder2)this).readVersion4065653265209886236L(input, versionUid, superDone);
		if (versionUid == 3379713975629216131L)
			return ((WTChangeOrder2)this).readVersion3379713975629216131L(input, versionUid, superDone);
		if (versionUid == -2164569230847344760L)
			return ((WTChangeOrder2)this).readVersion_2164569230847344760L(input, versionUid, superDone);
		// The rewrite request for PDS input is reached only if readOldVersion returns rather than
		// throws, which in this class it never does.
		boolean result = readOldVersion(input, versionUid, passThrough, superDone);
		if ((input instanceof PDSObjectInput))
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return result;
	}

	/**
	 * Gives subclasses a route to ChangeOrder2's version dispatch that skips this class's own
	 * dispatch.
	 */
	protected boolean super_readVersion_WTChangeOrder2(_WTChangeOrder2 order, ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
	throws IOException, ClassNotFoundException
	{
		return super.readVersion(order, input, versionUid, passThrough, superDone);
	}

	/**
	 * Throws InvalidClassException naming both the stream's version number and the local one.
	 */
	boolean readOldVersion(ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
	throws IOException, ClassNotFoundException
	{
		throw new InvalidClassException(CLASSNAME, new StringBuilder().append("Local class not compatible: stream classdesc externalizationVersionUID=").append(versionUid).append(" local class externalizationVersionUID=").append(7261232079067299095L).toString());
	}
}
