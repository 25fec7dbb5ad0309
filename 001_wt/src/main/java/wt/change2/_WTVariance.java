/*
 * Abstract base for a variance record: an owner principal reference, four bounded free-text
 * fields, a reason, a non-negative approved quantity, a category enum, a one-time "flexible" flag
 * and a type-info object, while name and number live on the master object. Every validated setter
 * runs its validator before assigning, so a WTPropertyVetoException leaves the field unchanged;
 * the veto carries a resource key and a PropertyChangeEvent with the old and proposed values.
 * State moves through two paths: a version-prefixed object stream and a column-keyed persistent
 * store. On the stream path, writeExternal and readVersion_4188460005435619108L must list the
 * fields in the same order.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.util.WTPropertyVetoException;

// Attribute header declarations
/////////////////////////////////////////////
// CLASSNAME, AddOns, InterfaceList
/////////////////////////////////////////////

public abstract class _WTVariance extends wt.change2.ChangeIssue
	implements  wt.change2.FlexibleChangeIssue,wt.access.IdentityAccessControlled,wt.change2.WTVarianceTypeInterface,Externalizable{
	final static long serialVersionUID=1;
	final static String RESOURCE="wt.change2.change2Resource";
	/**
	 * Conceptual class name used for all introspection lookups, display names and veto messages;
	 * it names WTVariance, not this abstract class.
	 */
	final static String CLASSNAME="wt.change2.WTVariance";
/////////////////////////////////////////////
// VARIANCE_OWNER,CORRECTIVE_ACTION,EFFECT_ON_COST,EFFECT_ON_SCHEDULE,EFFECT_ON_SUPPORT,REASON,APPROVED_QUANTITY,VARIANCE_CATEGORY,NAME,NUMBER
/////////////////////////////////////////////
	
	public static final java.lang.String VARIANCE_OWNER="varianceOwner";
/////////////////////////////////////////////
// accessors, mutators, validators
/////////////////////////////////////////////
	wt.org.WTPrincipalReference varianceOwner;
	public wt.org.WTPrincipalReference getVarianceOwner(){
		return varianceOwner;
	}
	/**
	 * Validation happens before assignment, so a rejected owner keeps the previous reference.
	 */
	public void setVarianceOwner(wt.org.WTPrincipalReference varianceOwner) throws wt.util.WTPropertyVetoException
	{
		varianceOwnerValidate(varianceOwner);
		this.varianceOwner=varianceOwner;
	}
	/**
	 * Only null is rejected here; the event pairs the current owner with the proposed null.
	 */
	void varianceOwnerValidate(wt.org.WTPrincipalReference varianceOwner) throws WTPropertyVetoException
	{
		// assertion or required value
		if (varianceOwner== null) {
			throw new WTPropertyVetoException(
				 "wt.fc.fcResource",
				"22",
				new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,VARIANCE_OWNER)},
				new java.beans.PropertyChangeEvent(this,VARIANCE_OWNER,this.varianceOwner,varianceOwner));
		}
	}

/////////////////////////////////////////////
// attribute  correctiveAction
/////////////////////////////////////////////
	public static final java.lang.String CORRECTIVE_ACTION="correctiveAction";
	/**
	 * Shared by all instances; -1 means the limit has not been resolved yet, and the first
	 * validation resolves it once.
	 */
	static int CORRECTIVE_ACTION_UPPER_LIMIT=-1;
	String correctiveAction;
	public String getCorrectiveAction(){
		return correctiveAction;
	}
	public void setCorrectiveAction(String correctiveAction) throws wt.util.WTPropertyVetoException
	{
		correctiveActionValidate(correctiveAction);
		this.correctiveAction=correctiveAction;
	}
	void correctiveActionValidate(String correctiveAction) throws WTPropertyVetoException
	{
		// verify upper limit on string length
		if (CORRECTIVE_ACTION_UPPER_LIMIT < 1) {
			try {
				// Reads the "UpperLimit" value from the introspected property descriptor and
				// unboxes it as an Integer.
				CORRECTIVE_ACTION_UPPER_LIMIT=((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(CORRECTIVE_ACTION).getValue("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException e) {
				// When introspection fails, a limit of 4000 is cached instead, so later calls skip
				// the lookup.
				CORRECTIVE_ACTION_UPPER_LIMIT=4000;
			}
		}
		// Null skips the check entirely. On failure the message reports the smaller of the cached
		// limit and DB_MAX_SQL_STRING_SIZE divided by DB_MAX_BYTES_PER_CHAR. For example, a limit
		// of 4000 and a quotient of 1000 would show 1000.
		if (correctiveAction != null && !wt.fc.PersistenceHelper.checkStoredLength(correctiveAction.toString(),CORRECTIVE_ACTION_UPPER_LIMIT,true)) {
			throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"20",
			new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CORRECTIVE_ACTION),String.valueOf(Math.min(CORRECTIVE_ACTION_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
			new java.beans.PropertyChangeEvent(this,CORRECTIVE_ACTION,this.correctiveAction,correctiveAction));
		}
	}

/////////////////////////////////////////////
// attribute  effectOnCost
/////////////////////////////////////////////
	public static final java.lang.String EFFECT_ON_COST="effectOnCost";
	/**
	 * Same lazily resolved, statically cached limit scheme as correctiveAction, kept separately
	 * for effectOnCost.
	 */
	static int EFFECT_ON_COST_UPPER_LIMIT=-1;
	String effectOnCost;
	public String getEffectOnCost(){
		return effectOnCost;
	}
	public void setEffectOnCost(String effectOnCost) throws wt.util.WTPropertyVetoException
	{
		effectOnCostValidate(effectOnCost);
		this.effectOnCost=effectOnCost;
	}
	void effectOnCostValidate(String effectOnCost) throws WTPropertyVetoException
	{
		// verify upper limit on string length
		if (EFFECT_ON_COST_UPPER_LIMIT < 1) {
			try {
				EFFECT_ON_COST_UPPER_LIMIT=((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(EFFECT_ON_COST).getValue("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException e) {
				EFFECT_ON_COST_UPPER_LIMIT=4000;
			}
		}
		// Null passes; a non-null value failing the stored-length check is vetoed with the same
		// code "20" message as the other text fields.
		if (effectOnCost != null && !wt.fc.PersistenceHelper.checkStoredLength(effectOnCost.toString(),EFFECT_ON_COST_UPPER_LIMIT,true)) {
			throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"20",
			new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,EFFECT_ON_COST),String.valueOf(Math.min(EFFECT_ON_COST_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
			new java.beans.PropertyChangeEvent(this,EFFECT_ON_COST,this.effectOnCost,effectOnCost));
		}
	}

/////////////////////////////////////////////
// attribute  effectOnSchedule
/////////////////////////////////////////////
	public static final java.lang.String EFFECT_ON_SCHEDULE="effectOnSchedule";
	/**
	 * Separate cached limit for effectOnSchedule, resolved on first validation with the same 4000
	 * fallback.
	 */
	static int EFFECT_ON_SCHEDULE_UPPER_LIMIT=-1;
	String effectOnSchedule;
	public String getEffectOnSchedule(){
		return effectOnSchedule;
	}
	public void setEffectOnSchedule(String effectOnSchedule) throws wt.util.WTPropertyVetoException
	{
		effectOnScheduleValidate(effectOnSchedule);
		this.effectOnSchedule=effectOnSchedule;
	}
	void effectOnScheduleValidate(String effectOnSchedule) throws WTPropertyVetoException
	{
		// verify upper limit on string length
		if (EFFECT_ON_SCHEDULE_UPPER_LIMIT < 1) {
			try {
				EFFECT_ON_SCHEDULE_UPPER_LIMIT=((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(EFFECT_ON_SCHEDULE).getValue("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException e) {
				EFFECT_ON_SCHEDULE_UPPER_LIMIT=4000;
			}
		}
		if (effectOnSchedule != null && !wt.fc.PersistenceHelper.checkStoredLength(effectOnSchedule.toString(),EFFECT_ON_SCHEDULE_UPPER_LIMIT,true)) {
			throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"20",
			new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,EFFECT_ON_SCHEDULE),String.valueOf(Math.min(EFFECT_ON_SCHEDULE_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
			new java.beans.PropertyChangeEvent(this,EFFECT_ON_SCHEDULE,this.effectOnSchedule,effectOnSchedule));
		}
	}

/////////////////////////////////////////////
// attribute  effectOnSupport
/////////////////////////////////////////////
	public static final java.lang.String EFFECT_ON_SUPPORT="effectOnSupport";
	/**
	 * Separate cached limit for effectOnSupport, resolved on first validation with the same 4000
	 * fallback.
	 */
	static int EFFECT_ON_SUPPORT_UPPER_LIMIT=-1;
	String effectOnSupport;
	public String getEffectOnSupport(){
		return effectOnSupport;
	}
	public void setEffectOnSupport(String effectOnSupport) throws wt.util.WTPropertyVetoException
	{
		effectOnSupportValidate(effectOnSupport);
		this.effectOnSupport=effectOnSupport;
	}
	void effectOnSupportValidate(String effectOnSupport) throws WTPropertyVetoException
	{
		// verify upper limit on string length
		if (EFFECT_ON_SUPPORT_UPPER_LIMIT < 1) {
			try {
				EFFECT_ON_SUPPORT_UPPER_LIMIT=((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(EFFECT_ON_SUPPORT).getValue("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException e) {
				EFFECT_ON_SUPPORT_UPPER_LIMIT=4000;
			}
		}
		if (effectOnSupport != null && !wt.fc.PersistenceHelper.checkStoredLength(effectOnSupport.toString(),EFFECT_ON_SUPPORT_UPPER_LIMIT,true)) {
			throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"20",
			new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,EFFECT_ON_SUPPORT),String.valueOf(Math.min(EFFECT_ON_SUPPORT_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
			new java.beans.PropertyChangeEvent(this,EFFECT_ON_SUPPORT,this.effectOnSupport,effectOnSupport));
		}
	}

/////////////////////////////////////////////
// attribute  reason
/////////////////////////////////////////////
	public static final java.lang.String REASON="reason";
	/**
	 * Separate cached limit for reason; reason is the only text field here that also enforces a
	 * minimum length.
	 */
	static int REASON_UPPER_LIMIT=-1;
	String reason;
	public String getReason(){
		return reason;
	}
	public void setReason(String reason) throws wt.util.WTPropertyVetoException
	{
		reasonValidate(reason);
		this.reason=reason;
	}
	void reasonValidate(String reason) throws WTPropertyVetoException
	{
		// verify upper limit on string length
		if (REASON_UPPER_LIMIT < 1) {
			try {
				REASON_UPPER_LIMIT=((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(REASON).getValue("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException e) {
				REASON_UPPER_LIMIT=4000;
			}
		}
		// The length limit is checked first, so an overlong value gets code "20" before the
		// minimum-length rule is reached.
		if (reason != null && !wt.fc.PersistenceHelper.checkStoredLength(reason.toString(),REASON_UPPER_LIMIT,true)) {
			throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"20",
			new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,REASON),String.valueOf(Math.min(REASON_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
			new java.beans.PropertyChangeEvent(this,REASON,this.reason,reason));
		}

		// verify minimum length of 1 for string attribute reason
		if (reason != null && !(reason.toString().length() >= 1)) {
			// An empty string, length 0, is vetoed with code "21" and minimum "1", while null is
			// still accepted because of the null guard.
			throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"21",
			new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,REASON),"1"},
			new java.beans.PropertyChangeEvent(this,REASON,this.reason,reason));
		}

	}

/////////////////////////////////////////////
// attribute  approvedQuantity
/////////////////////////////////////////////
	public static final java.lang.String APPROVED_QUANTITY="approvedQuantity";
	/**
	 * The default 0.0 satisfies the non-negative rule, so a fresh object is valid without calling
	 * the setter.
	 */
	double approvedQuantity=0.0;
	public double getApprovedQuantity(){
		return approvedQuantity;
	}
	public void setApprovedQuantity(double approvedQuantity) throws wt.util.WTPropertyVetoException
	{
		approvedQuantityValidate(approvedQuantity);
		this.approvedQuantity=approvedQuantity;
	}
	void approvedQuantityValidate(double approvedQuantity) throws WTPropertyVetoException
	{
		// verify minimum value of 0 for numeric attribute approvedQuantity
		if (approvedQuantity < 0) {
			// Only values below zero are vetoed, so -0.5 fails and 0.0 passes. By Java comparison
			// rules, -0.0 and NaN also pass. The doubles are boxed for the event.
			throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"21",
			new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,APPROVED_QUANTITY),"0"},
			new java.beans.PropertyChangeEvent(this,APPROVED_QUANTITY,Double.valueOf(this.approvedQuantity),Double.valueOf(approvedQuantity)));
		}

	}

/////////////////////////////////////////////
// attribute  theVarianceCategory
/////////////////////////////////////////////
	public static final java.lang.String VARIANCE_CATEGORY="theVarianceCategory";
	VarianceCategory theVarianceCategory;
	public VarianceCategory getVarianceCategory(){
		return theVarianceCategory;
	}
	public void setVarianceCategory(VarianceCategory theVarianceCategory) throws wt.util.WTPropertyVetoException
	{
		theVarianceCategoryValidate(theVarianceCategory);
		this.theVarianceCategory=theVarianceCategory;
	}
	/**
	 * Empty validator: any category, including null, is accepted.
	 */
	void theVarianceCategoryValidate(VarianceCategory theVarianceCategory) throws WTPropertyVetoException
	{
	}

/////////////////////////////////////////////
// Attribute accessors,mutators,and validators inherited from  _ChangeIssue
/////////////////////////////////////////////

	public java.lang.String getName(){
		// Returns null instead of throwing when the master is absent; the catch also covers a
		// NullPointerException raised inside the master's getName.
		String name=null;
		try {
			name =((WTVarianceMaster)getMaster()).getName();
		} catch (NullPointerException xre) {
		}
		return name;
	}
	/**
	 * No null guard: without a master this throws NullPointerException, and a master that is not a
	 * WTVarianceMaster fails the cast.
	 */
	public void setName(java.lang.String s) throws wt.util.WTPropertyVetoException{
		((WTVarianceMaster)getMaster()).setName(s);
	}
	/**
	 * Property path that reaches the name through the master link rather than a column of this
	 * object.
	 */
	public static final java.lang.String NAME="master>name";
	public java.lang.String getNumber(){
		String number=null;
		try {
			number =((WTVarianceMaster)getMaster()).getNumber();
		} catch (NullPointerException xre) {
		}
		return number;
	}
	/**
	 * Same delegation as setName, with no guard against a missing master.
	 */
	public void setNumber(java.lang.String s) throws wt.util.WTPropertyVetoException{
		((WTVarianceMaster)getMaster()).setNumber(s);
	}
	public static final java.lang.String NUMBER="master>number";

/////////////////////////////////////////////
// attribute  flexible
/////////////////////////////////////////////
	Boolean flexible=null;
	public Boolean getFlexible(){
		return flexible;
	}
	public void setFlexible(Boolean flexible) throws wt.util.WTPropertyVetoException
	{
		flexibleValidate(flexible);
		this.flexible=flexible;
	}
	void flexibleValidate(Boolean flexible) throws WTPropertyVetoException
	{

		// WTTypedUtilityServiceBased.immutableAfterPersist validation
		// verify that WTVariance.flexible isn't changing
		if (wt.fc.PersistenceHelper.isPersistent(this) ) {
			// Once the object is persistent, every set is vetoed, even with an unchanged value.
			// This check runs first, so on a persistent object a null gives code "36" rather than
			// "22".
			throw new WTPropertyVetoException(
				 "wt.fc.fcResource",
				"36",
				new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,"flexible")},
				new java.beans.PropertyChangeEvent(this,"flexible",this.flexible,flexible));
		}

		// assertion or required value
		if (flexible== null) {
			// Before persistence, null is refused with the "required value" code "22".
			throw new WTPropertyVetoException(
				 "wt.fc.fcResource",
				"22",
				new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,"flexible")},
				new java.beans.PropertyChangeEvent(this,"flexible",this.flexible,flexible));
		}
	}

/////////////////////////////////////////////
// attribute  typeInfoWTVariance
/////////////////////////////////////////////
	WTVarianceTypeInfo typeInfoWTVariance=new WTVarianceTypeInfo();
	public WTVarianceTypeInfo getTypeInfoWTVariance(){
		return typeInfoWTVariance;
	}
	/**
	 * Unlike the other setters, this one has no validator, so null or any instance is stored as
	 * is.
	 */
	public void setTypeInfoWTVariance(WTVarianceTypeInfo typeInfoWTVariance) {
		this.typeInfoWTVariance=typeInfoWTVariance;
	}
	/**
	 * Written as the first long of the stream form; readVersion compares it to choose how to parse
	 * the rest.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -4188460005435619108L;
/////////////////////////////////////////////
// Introspection
/////////////////////////////////////////////
	public java.lang.String getConceptualClassname(){
		return CLASSNAME;
	}
	public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException{
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}
	public java.lang.String getType(){
		try {
			// Uses the introspected display name when class info can be resolved.
			return getClassInfo().getDisplayName();
		} catch (wt.introspection.WTIntrospectionException wte) {
			// On introspection failure, falls back to WTStringUtilities.tail applied to the
			// conceptual class name with '.' as separator.
			return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
		}
	}
/////////////////////////////////////////////
// writeExternal
/////////////////////////////////////////////
	public void writeExternal( ObjectOutput output ) throws IOException{
		// The version goes first so the reader can choose a field layout before consuming anything
		// else.
		output.writeLong( EXTERNALIZATION_VERSION_UID );
		// Superclass state precedes this class's fields; readVersion_4188460005435619108L reads
		// super first for the same reason.
		super.writeExternal(output);
		// The fields below follow alphabetical order, and readVersion_4188460005435619108L reads
		// them back in exactly this order; changing one side alone corrupts the stream.
		output.writeDouble(approvedQuantity);
		output.writeObject(correctiveAction);
		output.writeObject(effectOnCost);
		output.writeObject(effectOnSchedule);
		output.writeObject(effectOnSupport);
		output.writeObject(flexible);
		output.writeObject(reason);
		// The category is written as its string value, or null if unset, and is turned back into
		// an enum on read.
		output.writeObject(theVarianceCategory==null?null:theVarianceCategory.getStringValue());
		output.writeObject(typeInfoWTVariance);
		output.writeObject(varianceOwner);
	}

	/**
	 * Lets subclasses write only the superclass portion of the stream.
	 */
	protected void super_writeExternal_WTVariance(ObjectOutput output)throws IOException{
		super.writeExternal(output);
	}

/////////////////////////////////////////////
// readExternal
/////////////////////////////////////////////
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException{
		// Consumes the version long that writeExternal wrote first.
		long readVersion = input.readLong();
		// Casts this to WTVariance, so the runtime object must be that subclass. Passing false for
		// passMessage means the matching reader receives doSuper false and reads superclass state
		// itself.
		readVersion( (WTVariance) this,input,readVersion,false,false);
	}
	protected void super_readExternal_WTVariance(ObjectInput input)throws IOException, ClassNotFoundException{
		super.readExternal(input);
	}

/////////////////////////////////////////////
// readWriteExternal
/////////////////////////////////////////////
	public void writeExternal(wt.pds.PersistentStoreIfc store) throws java.sql.SQLException,wt.pom.DatastoreException{
		// Store path: each field goes to a column named by its constant, except flexible and
		// typeInfoWTVariance, which use literal names.
		super.writeExternal(store);
		store.setDouble(APPROVED_QUANTITY,approvedQuantity);
		store.setString(CORRECTIVE_ACTION,correctiveAction);
		store.setString(EFFECT_ON_COST,effectOnCost);
		store.setString(EFFECT_ON_SCHEDULE,effectOnSchedule);
		store.setString(EFFECT_ON_SUPPORT,effectOnSupport);
		store.setBooleanObject("flexible",flexible);
		store.setString(REASON,reason);
		// Stores the category's toString form, while the stream path uses getStringValue.
		store.setString(VARIANCE_CATEGORY,theVarianceCategory==null?null:theVarianceCategory.toString());
		store.writeObject("typeInfoWTVariance",typeInfoWTVariance,WTVarianceTypeInfo.class,true);
		store.writeObject(VARIANCE_OWNER,varianceOwner,wt.org.WTPrincipalReference.class,true);
	}
	public void readExternal(wt.pds.PersistentRetrieveIfc retrieve) throws java.sql.SQLException,wt.pom.DatastoreException{
		super.readExternal(retrieve);
		approvedQuantity =  (double) retrieve.getDouble(APPROVED_QUANTITY);
		correctiveAction = (String) retrieve.getString(CORRECTIVE_ACTION);
		effectOnCost = (String) retrieve.getString(EFFECT_ON_COST);
		effectOnSchedule = (String) retrieve.getString(EFFECT_ON_SCHEDULE);
		effectOnSupport = (String) retrieve.getString(EFFECT_ON_SUPPORT);
		flexible = (Boolean) retrieve.getBooleanObject("flexible");
		reason = (String) retrieve.getString(REASON);
		// A null category column leaves the field as it was rather than clearing it.
		String ___myVal = (String) retrieve.getString(VARIANCE_CATEGORY);
		if(___myVal!=null){
			// First tries the constrained enum registered for the runtime class and property; only
			// if that yields null does it fall back to VarianceCategory.toVarianceCategory.
			theVarianceCategory  = (VarianceCategory) wt.introspection.ClassInfo.getConstrainedEnum(this.getClass(), VARIANCE_CATEGORY,___myVal);
			if(theVarianceCategory==null){
				theVarianceCategory = VarianceCategory.toVarianceCategory(___myVal);
			}
		};
		// The current value is passed in along with the class and the same flag used when writing.
		typeInfoWTVariance = (WTVarianceTypeInfo) retrieve.readObject("typeInfoWTVariance",(WTVarianceTypeInfo)typeInfoWTVariance, WTVarianceTypeInfo.class,true);
		varianceOwner = (wt.org.WTPrincipalReference) retrieve.readObject(VARIANCE_OWNER,(wt.org.WTPrincipalReference)varianceOwner, wt.org.WTPrincipalReference.class,true);
	}

/////////////////////////////////////////////
// readVersion
/////////////////////////////////////////////
	boolean readVersion_4188460005435619108L( ObjectInput input,  long readVersion, boolean doSuper )
	throws IOException, ClassNotFoundException{
	// With doSuper false, the superclass portion is read here first; readExternal reaches this
	// path with false.
	if(!doSuper){
		super.readExternal(input);
	}
		approvedQuantity =  input.readDouble();
		correctiveAction = (String) input.readObject();
		effectOnCost = (String) input.readObject();
		effectOnSchedule = (String) input.readObject();
		effectOnSupport = (String) input.readObject();
		flexible = (Boolean) input.readObject();
		reason = (String) input.readObject();
		String ___myVal = (String) input.readObject();
		try{
			// Converts the stored string through EnumeratedTypeUtil. If that rejects it with
			// WTInvalidParameterException, the VarianceCategory lookup is tried next.
			theVarianceCategory  = (VarianceCategory) wt.fc.EnumeratedTypeUtil.toEnumeratedType( ___myVal);
		}catch(wt.util.WTInvalidParameterException ipe){
			theVarianceCategory = VarianceCategory.toVarianceCategory(___myVal);
		};
		typeInfoWTVariance = (WTVarianceTypeInfo) input.readObject();
		varianceOwner = (wt.org.WTPrincipalReference) input.readObject();
		// Always reports success once every field has been read.
		return true;
	}

	protected boolean readVersion( WTVariance thisObj, ObjectInput input, long readVersion, boolean doSuper,boolean passMessage)
	throws IOException, ClassNotFoundException{

		// The current layout is handled here; two older version ids are delegated to reader
		// methods defined on WTVariance.
		if(EXTERNALIZATION_VERSION_UID==readVersion){
			return readVersion_4188460005435619108L(input,readVersion,passMessage);
		}
		if(-6689303187098566910L==readVersion){
			return ((WTVariance)this).readVersion_6689303187098566910L(input,readVersion,passMessage);
		}
		if(5944983663853012448L==readVersion){
			return ((WTVariance)this).readVersion5944983663853012448L(input,readVersion,passMessage);
		}
		// Any other id goes to readOldVersion, which in this class throws InvalidClassException,
		// so the lines below run only if that method returns normally.
		boolean originalBehavior =  readOldVersion(input, readVersion, doSuper,passMessage);
		if (input instanceof wt.pds.PDSObjectInput){
			// For evolved data read through PDSObjectInput, a rewrite of the stored blob is
			// requested.
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return originalBehavior;
	}

	/**
	 * Gives subclasses direct access to the superclass's version dispatch.
	 */
	protected boolean super_readVersion_WTVariance( _WTVariance thisObj, ObjectInput input, long readVersion, boolean doSuper,boolean passMessage)
	throws IOException, ClassNotFoundException{

		return super.readVersion(thisObj, input, readVersion, doSuper,passMessage);
	}

/////////////////////////////////////////////
// readOldVersion
/////////////////////////////////////////////
	boolean readOldVersion( ObjectInput input,  long readVersion, boolean doSuper,boolean passMessage)
	throws IOException, ClassNotFoundException{
		// The message pairs the incoming stream's id with this class's EXTERNALIZATION_VERSION_UID
		// to show the mismatch.
		String str= "Local class not compatible: " +"stream classdesc externalizationVersionUID=" + readVersion +
			" local class externalizationVersionUID=" +EXTERNALIZATION_VERSION_UID ;
		throw new InvalidClassException(CLASSNAME, str);
	}
}
