/*
 * Carries sixteen string properties on top of BACDeleteRecord and moves them between two forms: a
 * Java object stream, and a persistent store keyed by property name. Each setter runs its
 * validator before assigning, so a vetoed value never replaces the current one. The validators
 * share per-property static length limits. Each limit is read from introspection metadata on first
 * use and then cached. The stream form begins with EXTERNALIZATION_VERSION_UID, and readExternal
 * dispatches on it through readVersion, so the order of writes in writeExternal must match the
 * order of reads in readVersion1248663726403385947L.
 */
package wt.access.bac;

/**
 * Declared abstract, but CLASSNAME and the cast in readExternal both name BACPACRDeleteRecord, so
 * instances are expected to be of that concrete subclass at run time.
 */
public abstract class _BACPACRDeleteRecord extends com.ptc.windchill.bac.BACDeleteRecord
	implements com.ptc.windchill.bac.search.SearchableByObjectType, com.ptc.windchill.bac.search.SearchableByLSState, com.ptc.windchill.bac.search.SearchableByDomain, com.ptc.windchill.bac.search.SearchableByContainer, com.ptc.windchill.bac.search.SearchableByPrincipalPACR, com.ptc.windchill.bac.search.SearchableByAllExceptPrincipal, java.io.Externalizable 
{
	/**
	 * The layout of the stream content is checked separately, against EXTERNALIZATION_VERSION_UID
	 * in readVersion; this value only takes part in the standard serialization class descriptor.
	 */
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.access.bac.bacResource";
	/**
	 * Holds the concrete subclass name rather than this abstract class's name. Every introspection
	 * lookup and PropertyDisplayName uses it, so length limits and display names come from the
	 * subclass's metadata.
	 */
	static final String CLASSNAME = BACPACRDeleteRecord.class.getName();

		/**
		 * Cached maximum stored length for typeId, shared by all instances; -1 means not loaded
		 * yet. typeIdValidate fills it lazily, and every other *_UPPER_LIMIT field below works the
		 * same way for its own property.
		 */
		static int TYPE_ID_UPPER_LIMIT = -1;

	String typeId;

	public String getTypeId()
	{
		return typeId;
	}

	/**
	 * Validation runs before the assignment, so when WTPropertyVetoException is thrown the field
	 * keeps its previous value.
	 */
	public void setTypeId(String typeId) throws wt.util.WTPropertyVetoException
	{
		typeIdValidate(typeId);
		this.typeId = typeId;
	}

	void typeIdValidate(String typeId) throws wt.util.WTPropertyVetoException
	{
		// typeId is required: null, "" and whitespace-only values such as "   " are vetoed with
		// fcResource message "22" before any length check. The PropertyChangeEvent carries the
		// current field value as old and the rejected argument as new.
		if(typeId == null || typeId.trim().length() == 0) {
			throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "typeId")}, new java.beans.PropertyChangeEvent(this, "typeId", this.typeId, typeId));
		}

		// Any value below 1 counts as not loaded, so the lookup repeats on each call until a
		// positive limit is stored; after that the cached value is reused for as long as the class
		// stays loaded.
		if(TYPE_ID_UPPER_LIMIT < 1) {
			try
			{
				// Reads the "UpperLimit" value of the typeId property descriptor and unboxes it as
				// an Integer. Only WTIntrospectionException is caught here; any other exception
				// from this chain reaches the setter's caller.
				TYPE_ID_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("typeId").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				// Fallback when introspection fails. Because 200 is positive, later calls skip the
				// lookup and keep using 200.
				TYPE_ID_UPPER_LIMIT = 200;
			}
		}

		// A false result from checkStoredLength, comparing the string against the cached limit,
		// vetoes the value. The null guard matters for the optional properties below, where null
		// passes with no length check; here null was already rejected above.
		if((((typeId != null)) && !wt.fc.PersistenceHelper.checkStoredLength(typeId.toString(), TYPE_ID_UPPER_LIMIT, true))) {
			// The message reports the smaller of the cached limit and DB_MAX_SQL_STRING_SIZE /
			// DB_MAX_BYTES_PER_CHAR (integer division). So if the limit exceeds that quotient, the
			// quotient is the number the user sees.
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "typeId"), String.valueOf(Math.min(TYPE_ID_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "typeId", this.typeId, typeId));
		}
	}

		/**
		 * Cached limit for stateName; -1 until stateNameValidate loads it, falling back to 200.
		 */
		static int STATE_NAME_UPPER_LIMIT = -1;

	String stateName;

	public String getStateName()
	{
		return stateName;
	}

	public void setStateName(String stateName) throws wt.util.WTPropertyVetoException
	{
		stateNameValidate(stateName);
		this.stateName = stateName;
	}

	void stateNameValidate(String stateName) throws wt.util.WTPropertyVetoException
	{
		// stateName is required in the same way as typeId: null or blank is vetoed before the
		// length check.
		if(stateName == null || stateName.trim().length() == 0) {
			throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "stateName")}, new java.beans.PropertyChangeEvent(this, "stateName", this.stateName, stateName));
		}

		if(STATE_NAME_UPPER_LIMIT < 1) {
			try
			{
				STATE_NAME_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("stateName").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				STATE_NAME_UPPER_LIMIT = 200;
			}
		}

		if((((stateName != null)) && !wt.fc.PersistenceHelper.checkStoredLength(stateName.toString(), STATE_NAME_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "stateName"), String.valueOf(Math.min(STATE_NAME_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "stateName", this.stateName, stateName));
		}
	}

		/**
		 * Cached limit for domainPath, loaded lazily by domainPathValidate with a fallback of 200.
		 */
		static int DOMAIN_PATH_UPPER_LIMIT = -1;

	String domainPath;

	public String getDomainPath()
	{
		return domainPath;
	}

	public void setDomainPath(String domainPath) throws wt.util.WTPropertyVetoException
	{
		domainPathValidate(domainPath);
		this.domainPath = domainPath;
	}

	void domainPathValidate(String domainPath) throws wt.util.WTPropertyVetoException
	{
		// domainPath is also required; null or whitespace-only input is vetoed with message "22".
		if(domainPath == null || domainPath.trim().length() == 0) {
			throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "domainPath")}, new java.beans.PropertyChangeEvent(this, "domainPath", this.domainPath, domainPath));
		}

		if(DOMAIN_PATH_UPPER_LIMIT < 1) {
			try
			{
				DOMAIN_PATH_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("domainPath").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				DOMAIN_PATH_UPPER_LIMIT = 200;
			}
		}

		if((((domainPath != null)) && !wt.fc.PersistenceHelper.checkStoredLength(domainPath.toString(), DOMAIN_PATH_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "domainPath"), String.valueOf(Math.min(DOMAIN_PATH_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "domainPath", this.domainPath, domainPath));
		}
	}

		/**
		 * Cached limit for principalName, loaded on first validation, fallback 200.
		 */
		static int PRINCIPAL_NAME_UPPER_LIMIT = -1;

	String principalName;

	public String getPrincipalName()
	{
		return principalName;
	}

	public void setPrincipalName(String principalName) throws wt.util.WTPropertyVetoException
	{
		principalNameValidate(principalName);
		this.principalName = principalName;
	}

	void principalNameValidate(String principalName) throws wt.util.WTPropertyVetoException
	{
		// Unlike typeId, this validator has no required check. Blank strings go through the length
		// check like any other value.
		if(PRINCIPAL_NAME_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_NAME_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalName").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				PRINCIPAL_NAME_UPPER_LIMIT = 200;
			}
		}

		// A null principalName skips the length check, so setPrincipalName(null) passes validation
		// and stores null.
		if((((principalName != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalName.toString(), PRINCIPAL_NAME_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalName"), String.valueOf(Math.min(PRINCIPAL_NAME_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalName", this.principalName, principalName));
		}
	}

		/**
		 * Cached limit for principalClass; optional property, fallback 200.
		 */
		static int PRINCIPAL_CLASS_UPPER_LIMIT = -1;

	String principalClass;

	public String getPrincipalClass()
	{
		return principalClass;
	}

	public void setPrincipalClass(String principalClass) throws wt.util.WTPropertyVetoException
	{
		principalClassValidate(principalClass);
		this.principalClass = principalClass;
	}

	void principalClassValidate(String principalClass) throws wt.util.WTPropertyVetoException
	{
		// No null or blank check: only the length limit applies to principalClass.
		if(PRINCIPAL_CLASS_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_CLASS_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalClass").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				PRINCIPAL_CLASS_UPPER_LIMIT = 200;
			}
		}

		if((((principalClass != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalClass.toString(), PRINCIPAL_CLASS_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalClass"), String.valueOf(Math.min(PRINCIPAL_CLASS_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalClass", this.principalClass, principalClass));
		}
	}

		/**
		 * Cached limit for principalContainerpath; optional property, fallback 200.
		 */
		static int PRINCIPAL_CONTAINERPATH_UPPER_LIMIT = -1;

	String principalContainerpath;

	public String getPrincipalContainerpath()
	{
		return principalContainerpath;
	}

	public void setPrincipalContainerpath(String principalContainerpath) throws wt.util.WTPropertyVetoException
	{
		principalContainerpathValidate(principalContainerpath);
		this.principalContainerpath = principalContainerpath;
	}

	void principalContainerpathValidate(String principalContainerpath) throws wt.util.WTPropertyVetoException
	{
		// Only the length limit applies; null is stored without a check.
		if(PRINCIPAL_CONTAINERPATH_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_CONTAINERPATH_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalContainerpath").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				PRINCIPAL_CONTAINERPATH_UPPER_LIMIT = 200;
			}
		}

		if((((principalContainerpath != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalContainerpath.toString(), PRINCIPAL_CONTAINERPATH_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalContainerpath"), String.valueOf(Math.min(PRINCIPAL_CONTAINERPATH_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalContainerpath", this.principalContainerpath, principalContainerpath));
		}
	}

		/**
		 * Cached limit for groupName; optional property, fallback 200.
		 */
		static int GROUP_NAME_UPPER_LIMIT = -1;

	String groupName;

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName) throws wt.util.WTPropertyVetoException
	{
		groupNameValidate(groupName);
		this.groupName = groupName;
	}

	void groupNameValidate(String groupName) throws wt.util.WTPropertyVetoException
	{
		if(GROUP_NAME_UPPER_LIMIT < 1) {
			try
			{
				GROUP_NAME_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("groupName").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				GROUP_NAME_UPPER_LIMIT = 200;
			}
		}

		if((((groupName != null)) && !wt.fc.PersistenceHelper.checkStoredLength(groupName.toString(), GROUP_NAME_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "groupName"), String.valueOf(Math.min(GROUP_NAME_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "groupName", this.groupName, groupName));
		}
	}

		/**
		 * Cached limit for disabled, which is held as a String, not a boolean. Any text within the
		 * length limit is accepted, and so is null.
		 */
		static int DISABLED_UPPER_LIMIT = -1;

	String disabled;

	public String getDisabled()
	{
		return disabled;
	}

	public void setDisabled(String disabled) throws wt.util.WTPropertyVetoException
	{
		disabledValidate(disabled);
		this.disabled = disabled;
	}

	void disabledValidate(String disabled) throws wt.util.WTPropertyVetoException
	{
		if(DISABLED_UPPER_LIMIT < 1) {
			try
			{
				DISABLED_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("disabled").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				DISABLED_UPPER_LIMIT = 200;
			}
		}

		if((((disabled != null)) && !wt.fc.PersistenceHelper.checkStoredLength(disabled.toString(), DISABLED_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "disabled"), String.valueOf(Math.min(DISABLED_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "disabled", this.disabled, disabled));
		}
	}

		/**
		 * Cached limit for userEmail. The validator checks only stored length; no format check is
		 * made here.
		 */
		static int USER_EMAIL_UPPER_LIMIT = -1;

	String userEmail;

	public String getUserEmail()
	{
		return userEmail;
	}

	public void setUserEmail(String userEmail) throws wt.util.WTPropertyVetoException
	{
		userEmailValidate(userEmail);
		this.userEmail = userEmail;
	}

	void userEmailValidate(String userEmail) throws wt.util.WTPropertyVetoException
	{
		if(USER_EMAIL_UPPER_LIMIT < 1) {
			try
			{
				USER_EMAIL_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("userEmail").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				USER_EMAIL_UPPER_LIMIT = 200;
			}
		}

		if((((userEmail != null)) && !wt.fc.PersistenceHelper.checkStoredLength(userEmail.toString(), USER_EMAIL_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "userEmail"), String.valueOf(Math.min(USER_EMAIL_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "userEmail", this.userEmail, userEmail));
		}
	}

		/**
		 * Cached limit for principalStatus; optional property, fallback 200.
		 */
		static int PRINCIPAL_STATUS_UPPER_LIMIT = -1;

	String principalStatus;

	public String getPrincipalStatus()
	{
		return principalStatus;
	}

	public void setPrincipalStatus(String principalStatus) throws wt.util.WTPropertyVetoException
	{
		principalStatusValidate(principalStatus);
		this.principalStatus = principalStatus;
	}

	void principalStatusValidate(String principalStatus) throws wt.util.WTPropertyVetoException
	{
		if(PRINCIPAL_STATUS_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_STATUS_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalStatus").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				PRINCIPAL_STATUS_UPPER_LIMIT = 200;
			}
		}

		if((((principalStatus != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalStatus.toString(), PRINCIPAL_STATUS_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalStatus"), String.valueOf(Math.min(PRINCIPAL_STATUS_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalStatus", this.principalStatus, principalStatus));
		}
	}

		/**
		 * Cached limit for principalFullName; optional property, fallback 200.
		 */
		static int PRINCIPAL_FULL_NAME_UPPER_LIMIT = -1;

	String principalFullName;

	public String getPrincipalFullName()
	{
		return principalFullName;
	}

	public void setPrincipalFullName(String principalFullName) throws wt.util.WTPropertyVetoException
	{
		principalFullNameValidate(principalFullName);
		this.principalFullName = principalFullName;
	}

	void principalFullNameValidate(String principalFullName) throws wt.util.WTPropertyVetoException
	{
		if(PRINCIPAL_FULL_NAME_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_FULL_NAME_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalFullName").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				PRINCIPAL_FULL_NAME_UPPER_LIMIT = 200;
			}
		}

		if((((principalFullName != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalFullName.toString(), PRINCIPAL_FULL_NAME_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalFullName"), String.valueOf(Math.min(PRINCIPAL_FULL_NAME_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalFullName", this.principalFullName, principalFullName));
		}
	}

		/**
		 * Cached limit for principalSurName; optional property, fallback 200.
		 */
		static int PRINCIPAL_SUR_NAME_UPPER_LIMIT = -1;

	String principalSurName;

	public String getPrincipalSurName()
	{
		return principalSurName;
	}

	public void setPrincipalSurName(String principalSurName) throws wt.util.WTPropertyVetoException
	{
		principalSurNameValidate(principalSurName);
		this.principalSurName = principalSurName;
	}

	void principalSurNameValidate(String principalSurName) throws wt.util.WTPropertyVetoException
	{
		if(PRINCIPAL_SUR_NAME_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_SUR_NAME_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalSurName").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				PRINCIPAL_SUR_NAME_UPPER_LIMIT = 200;
			}
		}

		if((((principalSurName != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalSurName.toString(), PRINCIPAL_SUR_NAME_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalSurName"), String.valueOf(Math.min(PRINCIPAL_SUR_NAME_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalSurName", this.principalSurName, principalSurName));
		}
	}

		/**
		 * Cached limit for principalIsInternal, another flag-like value kept as free text; only
		 * its length is checked.
		 */
		static int PRINCIPAL_IS_INTERNAL_UPPER_LIMIT = -1;

	String principalIsInternal;

	public String getPrincipalIsInternal()
	{
		return principalIsInternal;
	}

	public void setPrincipalIsInternal(String principalIsInternal) throws wt.util.WTPropertyVetoException
	{
		principalIsInternalValidate(principalIsInternal);
		this.principalIsInternal = principalIsInternal;
	}

	void principalIsInternalValidate(String principalIsInternal) throws wt.util.WTPropertyVetoException
	{
		if(PRINCIPAL_IS_INTERNAL_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_IS_INTERNAL_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalIsInternal").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				PRINCIPAL_IS_INTERNAL_UPPER_LIMIT = 200;
			}
		}

		if((((principalIsInternal != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalIsInternal.toString(), PRINCIPAL_IS_INTERNAL_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalIsInternal"), String.valueOf(Math.min(PRINCIPAL_IS_INTERNAL_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalIsInternal", this.principalIsInternal, principalIsInternal));
		}
	}

		/**
		 * Cached limit for principalUfid; optional property.
		 */
		static int PRINCIPAL_UFID_UPPER_LIMIT = -1;

	String principalUfid;

	public String getPrincipalUfid()
	{
		return principalUfid;
	}

	public void setPrincipalUfid(String principalUfid) throws wt.util.WTPropertyVetoException
	{
		principalUfidValidate(principalUfid);
		this.principalUfid = principalUfid;
	}

	void principalUfidValidate(String principalUfid) throws wt.util.WTPropertyVetoException
	{
		if(PRINCIPAL_UFID_UPPER_LIMIT < 1) {
			try
			{
				PRINCIPAL_UFID_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("principalUfid").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				// This property falls back to 4000 instead of the 200 used by every other property
				// here. A value of up to 4000 can therefore pass when introspection fails, subject
				// to what checkStoredLength itself enforces.
				PRINCIPAL_UFID_UPPER_LIMIT = 4000;
			}
		}

		if((((principalUfid != null)) && !wt.fc.PersistenceHelper.checkStoredLength(principalUfid.toString(), PRINCIPAL_UFID_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "principalUfid"), String.valueOf(Math.min(PRINCIPAL_UFID_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "principalUfid", this.principalUfid, principalUfid));
		}
	}

		/**
		 * Cached limit for groupType; optional property, fallback 200.
		 */
		static int GROUP_TYPE_UPPER_LIMIT = -1;

	String groupType;

	public String getGroupType()
	{
		return groupType;
	}

	public void setGroupType(String groupType) throws wt.util.WTPropertyVetoException
	{
		groupTypeValidate(groupType);
		this.groupType = groupType;
	}

	void groupTypeValidate(String groupType) throws wt.util.WTPropertyVetoException
	{
		if(GROUP_TYPE_UPPER_LIMIT < 1) {
			try
			{
				GROUP_TYPE_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("groupType").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				GROUP_TYPE_UPPER_LIMIT = 200;
			}
		}

		if((((groupType != null)) && !wt.fc.PersistenceHelper.checkStoredLength(groupType.toString(), GROUP_TYPE_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "groupType"), String.valueOf(Math.min(GROUP_TYPE_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "groupType", this.groupType, groupType));
		}
	}

		/**
		 * Cached limit for isAllExceptPrincipal, the fourth required property alongside typeId,
		 * stateName and domainPath.
		 */
		static int IS_ALL_EXCEPT_PRINCIPAL_UPPER_LIMIT = -1;

	String isAllExceptPrincipal;

	public String getIsAllExceptPrincipal()
	{
		return isAllExceptPrincipal;
	}

	public void setIsAllExceptPrincipal(String isAllExceptPrincipal) throws wt.util.WTPropertyVetoException
	{
		isAllExceptPrincipalValidate(isAllExceptPrincipal);
		this.isAllExceptPrincipal = isAllExceptPrincipal;
	}

	void isAllExceptPrincipalValidate(String isAllExceptPrincipal) throws wt.util.WTPropertyVetoException
	{
		// Even though the value is flag-like, null or blank is vetoed here just as for typeId, so
		// this property must always be set to non-blank text.
		if(isAllExceptPrincipal == null || isAllExceptPrincipal.trim().length() == 0) {
			throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "isAllExceptPrincipal")}, new java.beans.PropertyChangeEvent(this, "isAllExceptPrincipal", this.isAllExceptPrincipal, isAllExceptPrincipal));
		}

		if(IS_ALL_EXCEPT_PRINCIPAL_UPPER_LIMIT < 1) {
			try
			{
				IS_ALL_EXCEPT_PRINCIPAL_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("isAllExceptPrincipal").getValue("UpperLimit")).intValue();
			}
			catch(wt.introspection.WTIntrospectionException internalException)
			{
				IS_ALL_EXCEPT_PRINCIPAL_UPPER_LIMIT = 200;
			}
		}

		if((((isAllExceptPrincipal != null)) && !wt.fc.PersistenceHelper.checkStoredLength(isAllExceptPrincipal.toString(), IS_ALL_EXCEPT_PRINCIPAL_UPPER_LIMIT, true))) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "isAllExceptPrincipal"), String.valueOf(Math.min(IS_ALL_EXCEPT_PRINCIPAL_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))}, new java.beans.PropertyChangeEvent(this, "isAllExceptPrincipal", this.isAllExceptPrincipal, isAllExceptPrincipal));
		}
	}

	/**
	 * Returns CLASSNAME, the subclass name, so getClassInfo and getType resolve against the
	 * subclass's introspection metadata.
	 */
	public String getConceptualClassname()
	{
		return CLASSNAME;
	}

	/**
	 * Each call goes through WTIntrospector; nothing is cached on the instance.
	 */
	public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException
	{
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}

	public String getType()
	{
		try
		{
			// The normal path is the display name from introspection metadata.
			return getClassInfo().getDisplayName();
		}
		catch(wt.introspection.WTIntrospectionException e)
		{
			// If metadata cannot be found, falls back to WTStringUtilities.tail of the conceptual
			// class name split on '.', so getType still returns a name instead of throwing.
			return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
		}
	}

// 1248663726403385947L
	public static final long EXTERNALIZATION_VERSION_UID = 1248663726403385947L;

	/**
	 * Stream layout: the version long, then superclass state, then the sixteen fields. Changing
	 * the field list without changing EXTERNALIZATION_VERSION_UID would let readVersion accept
	 * streams whose layout no longer matches.
	 */
	public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
	{
		// Written first so readExternal can read it before anything else and choose how to parse
		// the rest.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		// Superclass state comes before this class's fields; readVersion1248663726403385947L reads
		// it in the same position when skipSuper is false.
		super.writeExternal(output);

		// Fields are written in alphabetical order by name. Each one is a writeObject of a
		// possibly null String, and the reader must cast them back in exactly this sequence.
		output.writeObject(disabled);
		output.writeObject(domainPath);
		output.writeObject(groupName);
		output.writeObject(groupType);
		output.writeObject(isAllExceptPrincipal);
		output.writeObject(principalClass);
		output.writeObject(principalContainerpath);
		output.writeObject(principalFullName);
		output.writeObject(principalIsInternal);
		output.writeObject(principalName);
		output.writeObject(principalStatus);
		output.writeObject(principalSurName);
		output.writeObject(principalUfid);
		output.writeObject(stateName);
		output.writeObject(typeId);
		output.writeObject(userEmail);
	}

	/**
	 * Gives subclasses a way to run only the superclass stream writer, without this class's
	 * version number and fields.
	 */
	protected void super_writeExternal_BACPACRDeleteRecord(java.io.ObjectOutput output) throws java.io.IOException
	{
		super.writeExternal(output);
	}


	/**
	 * Only the version long is read here; everything after it is parsed by readVersion.
	 */
	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException
	{
		final long version = input.readLong();

		// The cast throws ClassCastException if this is not a BACPACRDeleteRecord. Passing false
		// for both skip flags means the superclass state in the stream is read rather than
		// skipped.
		readVersion((BACPACRDeleteRecord)this,input,version,false,false);
	}

	/**
	 * Gives subclasses a way to run only the superclass stream reader.
	 */
	protected void super_readExternal_BACPACRDeleteRecord(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException
	{
		super.readExternal(input);
	}

	/**
	 * Store form: values are set by property name with no version prefix. The names here must
	 * match those read in readExternal(PersistentRetrieveIfc), or a column would come back null or
	 * fail to be found.
	 */
	public void writeExternal(wt.pds.PersistentStoreIfc store) throws java.sql.SQLException, wt.pom.DatastoreException
	{
		// The superclass writes its own columns first; this class then adds its sixteen strings,
		// null values included.
		super.writeExternal(store);
		store.setString("disabled", disabled);
		store.setString("domainPath", domainPath);
		store.setString("groupName", groupName);
		store.setString("groupType", groupType);
		store.setString("isAllExceptPrincipal", isAllExceptPrincipal);
		store.setString("principalClass", principalClass);
		store.setString("principalContainerpath", principalContainerpath);
		store.setString("principalFullName", principalFullName);
		store.setString("principalIsInternal", principalIsInternal);
		store.setString("principalName", principalName);
		store.setString("principalStatus", principalStatus);
		store.setString("principalSurName", principalSurName);
		store.setString("principalUfid", principalUfid);
		store.setString("stateName", stateName);
		store.setString("typeId", typeId);
		store.setString("userEmail", userEmail);
	}

	/**
	 * Restores each field by the same name used in writeExternal(PersistentStoreIfc). Values are
	 * assigned directly, so the setters' validation is bypassed and a stored null or blank
	 * required field is accepted as is.
	 */
	public void readExternal(wt.pds.PersistentRetrieveIfc retrieve) throws java.sql.SQLException, wt.pom.DatastoreException
	{
		// Superclass columns are restored before this class's fields, matching the write order.
		super.readExternal(retrieve);
		disabled = retrieve.getString("disabled");
		domainPath = retrieve.getString("domainPath");
		groupName = retrieve.getString("groupName");
		groupType = retrieve.getString("groupType");
		isAllExceptPrincipal = retrieve.getString("isAllExceptPrincipal");
		principalClass = retrieve.getString("principalClass");
		principalContainerpath = retrieve.getString("principalContainerpath");
		principalFullName = retrieve.getString("principalFullName");
		principalIsInternal = retrieve.getString("principalIsInternal");
		principalName = retrieve.getString("principalName");
		principalStatus = retrieve.getString("principalStatus");
		principalSurName = retrieve.getString("principalSurName");
		principalUfid = retrieve.getString("principalUfid");
		stateName = retrieve.getString("stateName");
		typeId = retrieve.getString("typeId");
		userEmail = retrieve.getString("userEmail");
	}

	/**
	 * Reads the current stream layout. Fields are assigned directly, skipping validation, and each
	 * readObject result is cast to String, so an object of any other type in the stream causes a
	 * ClassCastException.
	 */
	boolean readVersion1248663726403385947L(java.io.ObjectInput input, final long version, final boolean skipSuper) throws java.io.IOException, java.lang.ClassNotFoundException
	{
		// skipSuper true means the caller has already consumed the superclass part of the stream,
		// and it must not be read again.
		if(!skipSuper)
		{
			super.readExternal(input);
		}
		disabled = (String)input.readObject();
		domainPath = (String)input.readObject();
		groupName = (String)input.readObject();
		groupType = (String)input.readObject();
		isAllExceptPrincipal = (String)input.readObject();
		principalClass = (String)input.readObject();
		principalContainerpath = (String)input.readObject();
		principalFullName = (String)input.readObject();
		principalIsInternal = (String)input.readObject();
		principalName = (String)input.readObject();
		principalStatus = (String)input.readObject();
		principalSurName = (String)input.readObject();
		principalUfid = (String)input.readObject();
		stateName = (String)input.readObject();
		typeId = (String)input.readObject();
		userEmail = (String)input.readObject();
		// Returns true after a read in the current layout.
		return true;
	}

	/**
	 * Dispatches on the version read from the stream. A match reads the current layout. Anything
	 * else goes to readOldVersion, and a PDSObjectInput stream also asks for the object to be
	 * written back in evolved form.
	 */
	protected boolean readVersion(BACPACRDeleteRecord thisObj, java.io.ObjectInput input, final long version, final boolean skipSuper, final boolean skipSuperLatest) throws java.io.IOException, java.lang.ClassNotFoundException
	{
		if(version == EXTERNALIZATION_VERSION_UID)
		{
			// skipSuperLatest, not skipSuper, decides here whether superclass state is read for
			// the current layout. From readExternal both are false.
			return readVersion1248663726403385947L(input,version,skipSuperLatest);
		}
		// As written in this class, readOldVersion always throws, so for an unknown version the
		// lines after it are not reached here.
		boolean fixup = readOldVersion(input, version, skipSuper, skipSuperLatest);
		// The rewrite is requested only when the object came from a PDSObjectInput, not from an
		// ordinary object stream.
		if (input instanceof wt.pds.PDSObjectInput)
		{
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return fixup;
	}

	/**
	 * Exposes the superclass's readVersion to subclasses, using the same parameter meanings as
	 * readVersion here.
	 */
	protected boolean super_readVersion_BACPACRDeleteRecord(_BACPACRDeleteRecord thisObj, java.io.ObjectInput input, final long version, final boolean skipSuper, final boolean skipSuperLatest) throws java.io.IOException, java.lang.ClassNotFoundException
	{
		return super.readVersion(thisObj,input, version,skipSuper,skipSuperLatest);
	}

	/**
	 * Handles a version other than EXTERNALIZATION_VERSION_UID. This class has no older layout to
	 * read, so it refuses the stream.
	 */
	boolean readOldVersion(java.io.ObjectInput input, long version, boolean skipSuper, final boolean skipSuperLatest) throws java.io.IOException, java.lang.ClassNotFoundException
	{
		// The InvalidClassException message includes both the stream's version number and the
		// local one, so a mismatch can be diagnosed from the message alone.
		throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible:" + " stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
