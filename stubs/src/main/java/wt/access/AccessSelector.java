// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;

import wt.admin.AdministrativeDomainServerHelper;
import wt.admin.Selector;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.type.TypedUtility;
import wt.util.WTException;

/**
 * Establishes an applicability segment.
 *
 * AccessSelectors establish an applicability segment for a
 * AccessRule, object type, object state, and owner of an ACL.
 *
 * Selectors are keyed by ownerRef, typeId, and stateName.
 */

@GenAsObjectMappable(serializable = Serialization.EVOLVABLE, versions = {-4852125733688650892L},
   properties = {
      @GeneratedProperty(name = "typeId", type = String.class,
         javaDoc = "Persistable type identifier of the type the selector refers to.  Must be non-null for rules or ACLs or null if the selector is being used to construct a query specification.",
         accessors = @PropertyAccessors(setExceptions = {}),
         constraints = @PropertyConstraints(upperLimit = 220),
         columnProperties = @ColumnProperties(columnName = "className")),
      @GeneratedProperty(name = "stateName", type = String.class,
         javaDoc = "Name of the state the selector refers to.  Must be non-null for rules or ACLs; can be \"ALL\" for rules or null if selector is being used to construct query specification.",
         accessors = @PropertyAccessors(setExceptions = {}),
         constraints = @PropertyConstraints(upperLimit = 60)),
      @GeneratedProperty(name = "ownerRef", type = wt.fc.ObjectReference.class,
         javaDoc = "Reference to an administartive domain.  Must be non-null for rules or ACLs or null if selector is being used to construct query specification.",
         accessors = @PropertyAccessors(setExceptions = {})) })
public class AccessSelector
    extends _AccessSelector
{
    static final long serialVersionUID = 1L;
    
    /**
     * The fully-qualified name of the top class a selector can refer to.
     */
  public static final String TOP_CLASS = Selector.TOP_CLASS;

  /**
   * The name of a generic state that represents all possible states a
   * state-dependent domain object can be in.
   */
  public static final String ALL_STATES = "ALL";

  // Alias of the selector attribute on the queried class. Query paths are built from it as
  // selector.ownerRef.key.id, selector.typeId and selector.stateName.
  public static final String SELECTOR_NAME =  "selector" ;

  // Stream version accepted by readOldVersion. That older layout holds typeId, ownerRef, stateName
  // in that order.
  protected static final long PRE_R6_VERSION_UID = -2129554803219385236L;
  // Position of queryClass in the from clause of each QuerySpec built here. It is passed to every
  // appendWhere.
  private static final int[] FROM_INDEX = {0};


  
  //------ constructors
  public AccessSelector()
  {
    super() ; 
  }

  public static AccessSelector newAccessSelector() throws WTException
  {
     AccessSelector theNewSelector = new AccessSelector();
     theNewSelector.initialize() ;
     return(theNewSelector);
  }

   // Defaults are no owner, TOP_CLASS and ALL_STATES, which are the broadest type and state a
   // selector can name.
   protected void initialize() throws WTException
  {
     this.setOwnerRef(null);
     this.setTypeId(TOP_CLASS);
     this.setStateName(ALL_STATES);
  }


  public static AccessSelector newAccessSelector(ObjectReference ownerRef)throws WTException {
     final AccessSelector theNewAccessSelector = new AccessSelector();
     theNewAccessSelector.initialize( ownerRef);
     return(theNewAccessSelector);
  }

  protected void initialize(ObjectReference ownerRef) throws WTException{
     // only the owner is set; type and state stay open for query construction
     this.setOwnerRef(ownerRef);
     this.setTypeId(null);
     this.setStateName(null);
  }

  public static AccessSelector newAccessSelector(ObjectReference ownerRef, String typeId, String stateName)
	throws WTException {
     AccessSelector theNewAccessSelector = new AccessSelector();
	 theNewAccessSelector.initialize( ownerRef,  typeId,  stateName);
	return(theNewAccessSelector);
  }

  /**
   * Initialize the owner, type and state of this selector.
   *
   * @param ownerRef Reference to the administrative domain
   * @param typeId Type identifier the selector refers to
   * @param stateName Name of the state the selector refers to
   * @exception WTException
   */
  protected  void initialize(ObjectReference ownerRef, String typeId, String stateName) throws WTException {
     this.setOwnerRef(ownerRef);
     this.setTypeId(typeId);
     this.setStateName(stateName);
  }

    /**
     * Compare two AccessSelector's to see if they're equal.
     */
  @Override
  public boolean equals(Object other)
  {
    // Selectors are keyed by type, state and owner, and all three must match. hashCode combines
    // the same three fields, so equal selectors hash alike.
    if (other instanceof AccessSelector)
    {
      AccessSelector otherSelector = (AccessSelector)other;
      return (this.getTypeId().equals(otherSelector.getTypeId())
              && this.getStateName().equals(otherSelector.getStateName())
              && this.getOwnerRef().equals(otherSelector.getOwnerRef()));
    }
    return (false);
  }

    /**
     * Return the hash code.
     *
     * @returns The hash code.
     */
  @Override
  public int hashCode()
  {
    // XOR of the three key fields' hashes, which keeps it consistent with equals.
    return (this.getTypeId().hashCode()
            ^ this.getStateName().hashCode()
            ^ this.getOwnerRef().hashCode());
  }

    /**
     * Compute a query specification.
     *
     * The query finds objects of queryClass, such as AccessRules,
     * whose selector matches the non-null fields of this AccessSelector.
     *
     * @param queryClass
     * @exception WTException
     */
  public QuerySpec getQuerySpec(Class queryClass)
	throws WTException  {
    return(this.getQuerySpec(queryClass, null));
  }

    /**
     * Compute a query specification.
     *
     * The query finds objects of queryClass, such as AccessRules,
     * whose selector matches the non-null fields of this AccessSelector.
     *
     * @param queryClass
     * @param  appendDbnkRestrictions Whether the ancestor domains of the owner are included
     * @exception WTException
     */
  public QuerySpec getQuerySpec(Class queryClass, boolean appendDbnkRestrictions)
	throws WTException  {
    return(this.getQuerySpec(queryClass, Boolean.valueOf(appendDbnkRestrictions)));
  }

    // The indicator decides which domain ids the owner clause matches. Null or FALSE gives the
    // owner's id only. TRUE gives the ids the domain manager returns as ancestors. A long[] gives
    // the caller's ids plus the owner's id. A Collection is read as references. Any other type
    // raises WTException.
    private QuerySpec getQuerySpec(Class queryClass, Object dbnkRestrictionsIndicator)
	throws WTException
  {

	QuerySpec fragment = new QuerySpec(queryClass);
	boolean whereClauseWasEmpty = true;

    if (this.getOwnerRef() != null)
    {
		boolean throwException = false;
		long[] domainIds = null;
		if (dbnkRestrictionsIndicator == null || dbnkRestrictionsIndicator instanceof Boolean) {
			if (dbnkRestrictionsIndicator instanceof Boolean && ((Boolean)dbnkRestrictionsIndicator).booleanValue()) {
				domainIds = AdministrativeDomainServerHelper.manager.getAncestorDomainIds(this.getOwnerRef());
			}
			else {
				// ArrayUtils.add on a null array yields a one-element array holding the owner's
				// id.
				domainIds = ArrayUtils.add((long[])null, ((ObjectIdentifier)this.getOwnerRef().getKey()).getId());
			}
		}
		else if (dbnkRestrictionsIndicator instanceof long[]) {
			// The caller's ids come first and the owner's id is appended last. For example, {7, 9}
			// with owner 12 gives {7, 9, 12}.
			domainIds = ArrayUtils.add((long[])dbnkRestrictionsIndicator, ((ObjectIdentifier)this.getOwnerRef().getKey()).getId());
		}
		else if (dbnkRestrictionsIndicator instanceof Collection) {
			// The owner's id takes slot 0, ahead of the collection's entries. An element that is
			// not an ObjectReference stops the loop and raises WTException.
			domainIds = new long[((Collection)dbnkRestrictionsIndicator).size()+1];
			domainIds[0] = ((ObjectIdentifier)this.getOwnerRef().getKey()).getId();
			for (Iterator i = ((Collection)dbnkRestrictionsIndicator).iterator(); i.hasNext();) {
				Object obj = i.next();
				if (obj instanceof ObjectReference) {
					domainIds[domainIds.length] = ((ObjectIdentifier)((ObjectReference)obj).getKey()).getId();
				} else {
					throwException = true;
					break;
				}
			}
		}
		else  {
			throwException = true;
		}
		if (throwException) {
			throw new WTException("Un-suppported instance of ancestor domain object: "+dbnkRestrictionsIndicator.getClass().getName());
		}
		
		// The owner clause matches any id in domainIds.
		SearchCondition dbnkSearchCondition = new SearchCondition( queryClass, SELECTOR_NAME + ".ownerRef.key.id", domainIds);
		
		fragment.appendWhere(dbnkSearchCondition, FROM_INDEX);
		whereClauseWasEmpty = false;
    }
	
    // Each clause is joined with AND only when an earlier one was appended, so a null field simply
    // drops out. With all three fields null, the query selects every queryClass row.
    if (this.getTypeId() != null)
    {
		boolean addAnd = (!whereClauseWasEmpty) ;
		if (addAnd) {
			fragment.appendAnd();
		}
		SearchCondition typeSearchCondition = new SearchCondition(queryClass, SELECTOR_NAME + ".typeId", "=",  this.getTypeId() );
		
		fragment.appendWhere( typeSearchCondition,FROM_INDEX );
		
		whereClauseWasEmpty = false;
    }
	
    // This is the last clause, so whereClauseWasEmpty is not updated afterwards.
    if (this.getStateName() != null)
    {
		boolean addAnd = (!whereClauseWasEmpty) ;
		if (addAnd) {
			fragment.appendAnd();
		}
		SearchCondition typeSearchCondition = new SearchCondition(queryClass, SELECTOR_NAME + ".stateName", "=",  this.getStateName() );
		
		fragment.appendWhere(typeSearchCondition, FROM_INDEX);
    }
	
    return fragment ;
  }

    /**
     * Indicate if this AccessSelector is more general than the given AccessSelector.
     *
     * @param other The selector to compare to.
     * @returns true if more general, false if not.
     */
  public boolean isMoreGeneral(AccessSelector other)
  {
    // The owner is not compared, and the test runs one way only. A selector is more general than
    // itself. A type in ALL is more general than the same type in INWORK, but a type in INWORK is
    // not more general than the same type in ALL.
    return (((this.getTypeId().equals(other.getTypeId())
         || TypedUtility.isInstanceOf(other.getTypeId(), this.getTypeId() ) ) )
             && ((this.getStateName().equals(other.getStateName())
		      || this.getStateName().equals(ALL_STATES))));
  }

    /**
     * Return whether this AccessSelector has any null fields.
     *
     * @return Whether any fields are null.
     */
  protected boolean hasNullFields()
  {
    // A selector with any null field only fits query construction, not a rule or ACL.
    if (this.getOwnerRef() == null)
    {
      return (true);
    }
    else if (this.getTypeId() == null)
    {
      return (true);
    }
    else if (this.getStateName() == null)
    {
      return (true);
    }
    else
    {
      return (false);
    }
  }

    /**
     * Return if this AccessSelector has all null fields.
     *
     * @return Whether all fields are null.
     */
  protected boolean hasAllNullFields()
  {
    if (this.getOwnerRef() == null
        && this.getTypeId() == null
		&& this.getStateName() == null  )
    {
      return (true);
    }
    else
    {
      return (false);
    }
  }


  //------ debug methods

  @Override
  public String toString()
  {
      StringBuffer mss = new StringBuffer(this.getOwnerRef() + ", " + this.getTypeId() ) ;
      // Null and ALL_STATES are left out of the text, so a two-part string means every state.
      if (stateName != null && !stateName.equals(ALL_STATES))  {   mss.append( ", " + this.stateName ) ; }
      return mss.toString() ;
  }

  @Override
  boolean readOldVersion(java.io.ObjectInput input, long version, boolean compatible, boolean inUpdateVersion)
            throws java.io.IOException, java.lang.ClassNotFoundException
  {
    final boolean readSuccess = true;

    // The older layout is typeId, ownerRef, stateName. Any other version fails with
    // InvalidClassException, which reports the current version.
    if(version == PRE_R6_VERSION_UID ) {
        typeId = (String)input.readObject();
      ownerRef = (wt.fc.ObjectReference)input.readObject();
      stateName = (String)input.readObject();
    }
    else
    {
      throw new java.io.InvalidClassException(CLASSNAME,
					      "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

    return readSuccess;
  }
  
  @Override
  boolean readVersion_4852125733688650892L(java.io.ObjectInput input, long version, boolean compatible)
  throws java.io.IOException, java.lang.ClassNotFoundException
{
  // The current layout is ownerRef, stateName, typeId. Reads must follow the writer's order
  // exactly.
  ownerRef = (wt.fc.ObjectReference)input.readObject();
  stateName = (String)input.readObject();
  typeId = (String)input.readObject();

  return true;
}
}
