/*
 * Base class for a change review on ChangeReview, holding category, description, notes, a flexible
 * flag and type info. Number and name are not stored here; they are read from and written to the
 * WTChangeReviewMaster returned by getMaster. Each checked setter runs its validate method before
 * assigning, and flexible may only be set to a non-null value before the object is persistent.
 * Stream serialization writes a version long, the superclass state and then five fields in a fixed
 * order, and readVersion8561179845079670804L reads them back in that order. The datastore path
 * uses named columns and turns the stored category string back into a Category.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.access.IdentityAccessControlled;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContained;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.type.Typed;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.Iterated;

public abstract class _WTChangeReview extends ChangeReview implements
		FlexibleChangeReview, Typed, WTContained, IdentityAccessControlled,
		Iterated, WTChangeReviewTypeInterface, Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = WTChangeReview.class.getName();
	public static final String CATEGORY = "theCategory";
	/**
	 * The category is kept as an enumerated value but stored as a string, in both the stream and
	 * the datastore, and resolved back on read.
	 */
	Category theCategory;

	public Category getCategory() {
		return theCategory;
	}

	public void setCategory(Category theCategory) throws WTPropertyVetoException {
		theCategoryValidate(theCategory);
		this.theCategory = theCategory;
	}

	/**
	 * The method body is empty, so any category, null included, is accepted.
	 */
	void theCategoryValidate(Category theCategory)
			throws WTPropertyVetoException {
	}

	public static final String DESCRIPTION = "description";
	/**
	 * Static and shared by all instances. The value -1 means the limit is not loaded yet. The
	 * first description validation fills it from the introspection property "UpperLimit", or uses
	 * 2000 if introspection fails.
	 */
	static int DESCRIPTION_UPPER_LIMIT = -1;
	String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description)
			throws WTPropertyVetoException {
		descriptionValidate(description);
		this.description = description;
	}

	void descriptionValidate(String description) throws WTPropertyVetoException {
		// The lookup repeats on every call while the cached value is below 1. A metadata limit of
		// 0 or less would therefore be fetched again each time.
		if (DESCRIPTION_UPPER_LIMIT < 1) {
			try {
				DESCRIPTION_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(
						CLASSNAME).getPropertyDescriptor(DESCRIPTION)
						.getValue("UpperLimit")).intValue();
			} catch (WTIntrospectionException wtiex) {
				DESCRIPTION_UPPER_LIMIT = 2000;
			}
		}
		// The length check is PersistenceHelper.checkStoredLength. On failure, the message reports
		// the smaller of the limit and DB_MAX_SQL_STRING_SIZE divided by DB_MAX_BYTES_PER_CHAR.
		if ((description != null)
				&& (!PersistenceHelper.checkStoredLength(description.toString(),
						DESCRIPTION_UPPER_LIMIT, true))) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {
							new PropertyDisplayName(CLASSNAME,
									DESCRIPTION),
							String.valueOf(Math
									.min(DESCRIPTION_UPPER_LIMIT,
											(PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))) },
					new PropertyChangeEvent(this, DESCRIPTION, this.description,
							description));
		}
		// Null is accepted, but an empty string is rejected with a minimum length of "1".
		if ((description != null) && (description.toString().length() < 1)) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"21",
					new Object[] {
							new PropertyDisplayName(CLASSNAME,
									DESCRIPTION), "1" }, new PropertyChangeEvent(
							this, DESCRIPTION, this.description, description));
		}
	}

	public static final String NOTES = "notes";
	static int NOTES_UPPER_LIMIT = -1;
	String notes;

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) throws WTPropertyVetoException {
		notesValidate(notes);
		this.notes = notes;
	}

	/**
	 * The method body is empty, so notes get no null or length check on set.
	 */
	void notesValidate(String notes) throws WTPropertyVetoException {
	}

	public String getNumber() {
		try {
			// When the master is null, the resulting NullPointerException is caught and the getter
			// returns null. getName below does the same.
			return ((WTChangeReviewMaster) getMaster()).getNumber();
		} catch (NullPointerException npex) {
		}
		return null;
	}

	/**
	 * This setter has no such guard: a null master lets the NullPointerException reach the caller.
	 * setName behaves the same way.
	 */
	public void setNumber(String value) throws WTPropertyVetoException {
		((WTChangeReviewMaster) getMaster()).setNumber(value);
	}

	public String getName() {
		try {
			return ((WTChangeReviewMaster) getMaster()).getName();
		} catch (NullPointerException npex) {
		}
		return null;
	}

	public void setName(String value) throws WTPropertyVetoException {
		((WTChangeReviewMaster) getMaster()).setName(value);
	}

	Boolean flexible = null;

	public Boolean getFlexible() {
		return flexible;
	}

	public void setFlexible(Boolean flexible) throws WTPropertyVetoException {
		flexibleValidate(flexible);
		this.flexible = flexible;
	}

	/**
	 * Any change to flexible is refused once the object is persistent, and null is always refused.
	 * The field therefore starts null and can only receive a non-null value before it is first
	 * stored.
	 */
	void flexibleValidate(Boolean flexible) throws WTPropertyVetoException {
		if (PersistenceHelper.isPersistent(this)) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "36",
					new Object[] { new PropertyDisplayName(CLASSNAME,
							"flexible") }, new PropertyChangeEvent(this,
							"flexible", this.flexible, flexible));
		}
		if (flexible == null) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22",
					new Object[] { new PropertyDisplayName(CLASSNAME,
							"flexible") }, new PropertyChangeEvent(this,
							"flexible", this.flexible, flexible));
		}
	}

	/**
	 * Created eagerly with each instance. Its setter assigns without any validation.
	 */
	WTChangeReviewTypeInfo typeInfoWTChangeReview = new WTChangeReviewTypeInfo();

	public WTChangeReviewTypeInfo getTypeInfoWTChangeReview() {
		return typeInfoWTChangeReview;
	}

	public void setTypeInfoWTChangeReview(
			WTChangeReviewTypeInfo typeInfoWTChangeReview) {
		this.typeInfoWTChangeReview = typeInfoWTChangeReview;
	}

	public String getConceptualClassname() {
		return _WTChangeReview.CLASSNAME;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	public String getType() {
		try {
			ClassInfo ci = getClassInfo();
			return ci.getDisplayName();
		} catch (WTIntrospectionException ex) {
		}
		return WTStringUtilities.tail(getConceptualClassname(), '.');
	}

	public static final long EXTERNALIZATION_VERSION_UID = 8561179845079670804L;

	public void writeExternal(ObjectOutput output) throws IOException {
		// The field order after the version long is description, flexible, notes, category string,
		// type info. readVersion8561179845079670804L depends on exactly this order.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super_writeExternal_WTChangeReview(output);
		output.writeObject(this.description);
		output.writeObject(this.flexible);
		output.writeObject(this.notes);
		// The category is written as its string value, or as null when it is unset.
		output
				.writeObject(this.theCategory == null ? null : this.theCategory
						.getStringValue());
		output.writeObject(this.typeInfoWTChangeReview);
	}

	protected void super_writeExternal_WTChangeReview(ObjectOutput output)
			throws IOException {
		super.writeExternal(output);
	}

	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		long readSerialVersionUID;
		readSerialVersionUID = input.readLong();
		readVersion((WTChangeReview) this, input, readSerialVersionUID,
				false, false);
	}

	protected void super_readExternal_WTChangeReview(ObjectInput input)
			throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	public void writeExternal(PersistentStoreIfc store)
			throws java.sql.SQLException, DatastoreException {
		super.writeExternal(store);
		store.setString("description", this.description);
		store.setBooleanObject("flexible", this.flexible);
		// Notes are passed to setInlineObject with the extra column name "blob$notes", while
		// description is a plain string column.
		store.setInlineObject("notes", "blob$notes", this.notes);
		store.setString("theCategory", this.theCategory == null ? null
				: this.theCategory.toString());
		store.writeObject("typeInfoWTChangeReview", this.typeInfoWTChangeReview,
				WTChangeReviewTypeInfo.class, true);
	}

	public void readExternal(PersistentRetrieveIfc retrieve)
			throws java.sql.SQLException, DatastoreException {
		super.readExternal(retrieve);
		this.description = retrieve.getString("description");
		this.flexible = retrieve.getBooleanObject("flexible");
		this.notes = (String) retrieve.getInlineObject("notes",
				"blob$notes");
		String toCategoryValue = retrieve.getString("theCategory");
		// A null column leaves theCategory at its current value rather than clearing it. Otherwise
		// the constrained enum for this class and property is tried first, then
		// Category.toCategory.
		if (toCategoryValue != null) {
			this.theCategory = (wt.change2.Category) ClassInfo
					.getConstrainedEnum(getClass(), "theCategory",
							toCategoryValue);
			if (this.theCategory == null)
				this.theCategory = Category.toCategory(toCategoryValue);
		}
		this.typeInfoWTChangeReview = (WTChangeReviewTypeInfo) retrieve
				.readObject("typeInfoWTChangeReview", this.typeInfoWTChangeReview,
						WTChangeReviewTypeInfo.class, true);
	}

	boolean readVersion8561179845079670804L(ObjectInput input,
			long readSerialVersionUID, boolean skipSuper) throws IOException,
			ClassNotFoundException {
		if (!skipSuper)
			super_readExternal_WTChangeReview(input);
		// The reads must mirror writeExternal's order, since the stream carries no field names.
		this.description = ((String) input.readObject());
		this.flexible = ((Boolean) input.readObject());
		this.notes = ((String) input.readObject());
		String curTemp = (String) null;
		curTemp = (String) input.readObject();
		try {
			// The string is resolved by EnumeratedTypeUtil first. If that throws
			// WTInvalidParameterException, Category.toCategory is tried instead.
			this.theCategory = (Category) EnumeratedTypeUtil
					.toEnumeratedType(curTemp);
		} catch (WTInvalidParameterException wtipex) {
			this.theCategory = Category.toCategory(curTemp);
		}

		this.typeInfoWTChangeReview = (WTChangeReviewTypeInfo) input
				.readObject();
		return true;
	}

	protected boolean readVersion(WTChangeReview concreteInvoker,
			ObjectInput input, long readSerialVersionUID, boolean skipSuper,
			boolean skipSuperOwn) throws IOException, ClassNotFoundException {
		boolean doneReadingMe;
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			doneReadingMe = readVersion8561179845079670804L(input,
					readSerialVersionUID, skipSuperOwn);
		} else {
			// A version mismatch goes to readOldVersion, which throws. The rewrite request below
			// is reached only if readOldVersion returns.
			doneReadingMe = readOldVersion(input, readSerialVersionUID,
					skipSuper, skipSuperOwn);
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return doneReadingMe;
	}

	protected boolean super_readVersion_WTChangeReview(
			_WTChangeReview concreteInvoker, ObjectInput input,
			long readSerialVersionUID, boolean skipSuper, boolean skipSuperOwn)
			throws IOException, ClassNotFoundException {
		// The cast to ChangeReview selects the parent class's version dispatch.
		return super.readVersion((ChangeReview) concreteInvoker, input,
				readSerialVersionUID, skipSuper, skipSuperOwn);
	}

	boolean readOldVersion(ObjectInput input, long readSerialVersionUID,
			boolean skipSuper, boolean skipSuperOwn) throws IOException,
			ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME,
				"Local class not compatible: stream classdesc externalizationVersionUID="
						+ readSerialVersionUID
						+ " local class externalizationVersionUID="
						+ EXTERNALIZATION_VERSION_UID);
	}
}
