/*
 * Represents a persistent link from an EPMDocument (role A, usedBy) to an EPMDependencyMaster
 * (role B, uses), recording how the member sits in its parent: name, identifier, transform,
 * quantity and several flags. The factory methods build a link and call initialize, which resets
 * every field and then fires a constructor event. The overridden setters fire a vetoable change
 * event before assigning, and checkAttributes allows a transform only on a placed link with
 * quantity 1. The ID space methods (addID, getID, getIDSpaceInfo) share originalRecords,
 * newRecords, refreshRequired and idSpaceContainerDirty, with a facade refresh loading stored ids
 * before local changes are tracked. Two readers restore fields from the current stream layout and
 * from an older one.
 */
package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wt.epm.EPMApplicationType;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMCADReferenceControl;
import wt.epm.EPMContextHelper;
import wt.epm.EPMDocument;
import wt.epm.annotation.EPMStructureAnnotatable;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.interfaces.EPMDependencyMaster;
import wt.esi.Releasable;
import wt.fc.InvalidAttributeException;
import wt.fc.archive.Archiveable;
import wt.generic.GenericizableLink;
import wt.iba.value.AttributeContainer;
import wt.identity.IdentityFactory;
import wt.part.Quantity;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.struct.IteratedUsageLink;

/**
 * The annotation declares the generated _EPMMemberLink base: its roles, table indexes and
 * properties. It marks fabricated as a non-persisted column with a protected setter, and quantity
 * as required.
 */
@GenAsBinaryLink(superClass=IteratedUsageLink.class,
		 interfaces={ EPMDependencyLink.class,      
						Archiveable.class,            
						EPMStructureAnnotatable.class,
						GenericizableLink.class,
						EPMIDSpaceContainer.class,
						Releasable.class  },		  
		 versions=6929983481934594105L,
		properties={ @GeneratedProperty(name="suppressed", type=boolean.class, initialValue="false",
											supportedAPI=SupportedAPI.PUBLIC),
						@GeneratedProperty(name="name", type=String.class, 
						 supportedAPI=SupportedAPI.PUBLIC,
						 javaDoc= "a name that an application may give to an EPMMemberLink." ),
						@GeneratedProperty(name="identifier", type=Integer.class,
						 supportedAPI=SupportedAPI.PUBLIC,
						 javaDoc= "an integer identifier that an application may assign to an EPMMemberLink." ),
						@GeneratedProperty(name="identifierSpaceName", type=String.class,supportedAPI=SupportedAPI.PUBLIC),
						@GeneratedProperty(name="placed", type=boolean.class, initialValue="false",
						 javaDoc= "Signifies whether or not this member has been placed by the application. " +
							 		"The application may choose to place the member but not publish its transform. " +
							 		"In that case, this flag is set to true but the member link will not have a transform. " +
							 		"Use hasTransform() to determine whether or not the member link actually has a transform." ),
						@GeneratedProperty(name="compNumber", type=int.class, initialValue="-1"),
						@GeneratedProperty(name="compRevNumber", type=int.class, initialValue="-1"),
						@GeneratedProperty(name="compLayerIdx", type=int.class, initialValue="-1"),
						@GeneratedProperty(name="substitute", type=boolean.class, initialValue="false",
						 javaDoc="Indicates a substitute component" ),
						@GeneratedProperty(name="fixed", type=boolean.class, initialValue="false",
						 supportedAPI=SupportedAPI.PUBLIC,
						 javaDoc= "Indicates a fixed component" ),
					   @GeneratedProperty(name="sourceIdentifier", type=Integer.class,
					   supportedAPI=SupportedAPI.DEPRECATED,initialValue = "null" , 
					   javaDoc = "Component id of source cad document.",accessors = @PropertyAccessors(getAccess = GetAccess.PRIVATE, setAccess = SetAccess.PRIVATE)),
						@GeneratedProperty(name="annotated", type=boolean.class, initialValue="false",
						 supportedAPI=SupportedAPI.PUBLIC,
						 javaDoc= "Indicates whether the member link is annotated." ),
						@GeneratedProperty(name="fabricated",  type=boolean.class, initialValue="false",
						 javaDoc= "An internal flag indicating whether the link is fabricated.  Persisting the fabricated link object is not allowed.",
						 accessors=@PropertyAccessors(setAccess=SetAccess.PROTECTED),
						 columnProperties=@ColumnProperties(persistent=false)),
						@GeneratedProperty(name="transform",  type=Transform.class,
						 supportedAPI=SupportedAPI.PUBLIC),
						@GeneratedProperty(name="referenceControl",  type = EPMCADReferenceControl.class ),
						@GeneratedProperty(name="quantity", type=Quantity.class,
						 supportedAPI=SupportedAPI.PUBLIC, accessors = @PropertyAccessors(setExceptions={}), constraints=@PropertyConstraints(required = true))
		},
		depthLock=7,
		roleA=@GeneratedRole(  name="usedBy",
										      type=EPMDocument.class,
										      cardinality=Cardinality.ONE_TO_MANY
											  ),
		roleB=@GeneratedRole(  name="uses",
										      type=EPMDependencyMaster.class,
											  supportedAPI=SupportedAPI.PUBLIC,
                                              cardinality=Cardinality.ONE_TO_MANY,
									    	  owner=false
											  ),
		tableProperties=@TableProperties(compositeIndex1 = "+roleBObjectRef.key.id", 
															compositeIndex2="+roleAObjectRef.key.id", 
															tableName="EPMMemberLink",
															oracleTableSize=OracleTableSize.HUGE)
	 )												
public final class EPMMemberLink extends _EPMMemberLink implements wt.option.ChoiceMappable {

    static final long serialVersionUID = 1;

    // EPM resource bundle
    private static final String	EPMRESOURCE = "wt.epm.util.EPMResource";
    // Stream version of the older layout that readOldVersion decodes field by field.
    public static final long R70_EXTERNALIZATION_VERSION_UID = -129570242531886137L;

    // Set when addID keeps an id that is new or changed for a foreign space. Cleared during a
    // refresh, or once no pending ids remain.
    private boolean idSpaceContainerDirty = false;
    // Starts true, so the first addID or getIDSpaceInfo call asks the facade to refresh this
    // container. isRefreshRequired also clears it when there is no ID group reference.
    boolean refreshRequired = true;
    // Baseline ids per space name, filled only while a container refresh is running. addID
    // compares against these to decide whether an id is really a change.
    private Map<String, Object> originalRecords = null;
    // Ids added outside a refresh that differ from the baseline. Each refresh-time addID call
    // resets this to null, dropping pending changes.
    private Map<String, Object> newRecords = null;
	/**********************************************************************
	 * Reads the fields written by older externalization versions.
	 **********************************************************************/
	@Override
	boolean readOldVersion( ObjectInput input, long version, boolean middleUse, boolean external ) 
									throws IOException,ClassNotFoundException {
		boolean isOldVersion = true;
	
		// The older layout reads component name, description and original name into unused locals
		// and discards two other objects. These reads keep the stream aligned, so removing any of
		// them shifts every later field.
		if ( version == R70_EXTERNALIZATION_VERSION_UID ) {
					this.asStoredChildName = (String)input.readObject();
					String oldComponentName = ( String )input.readObject();
					this.depType = input.readInt();
					String oldDescription = ( String )input.readObject();
					this.compLayerIdx = input.readInt();
					this.compNumber = input.readInt();
					this.compRevNumber = input.readInt();
					input.readObject();
					this.identifier = ( Integer ) input.readObject();
					this.name = ( String ) input.readObject();
					String oldOriginalName = ( String )input.readObject();
					this.placed = input.readBoolean();
					this.quantity = ( Quantity )input.readObject();
					this.referenceControl = (EPMCADReferenceControl)input.readObject();
					this.required = input.readBoolean();
					this.suppressed = input.readBoolean();
					this.theAttributeContainer = ( AttributeContainer )input.readObject();
					this.transform = ( Transform ) input.readObject();
					this.uniqueLinkID = input.readLong();
					this.uniqueNDId = ( String )input.readObject();
					input.readObject();
		} else {
					// External streams are accepted only in the current layout, so an older
					// external version fails here instead of being decoded.
					if ( external ) {
		                throw new InvalidClassException( CLASSNAME, 
					"Local class not compatible: stream classdesc externalizationVersionUID=" + version + 
						" local class externalizationVersionUID=" 
							+ -7848465381256049970L  );
					} 
					// The generated reader handles other versions. If it reports an old version
					// and this is not a middle read, the next version number is read from the
					// stream and dispatched again, unless the version is the local one named in
					// the message above.
					isOldVersion = super_readVersion_EPMMemberLink( this, input, version, false, false); 
					if( isOldVersion && !middleUse &&
							version != -7848465381256049970L  )
						readVersion( this, input, input.readLong(), false, true );
			}
			return isOldVersion;
		}

    /**
     * veto checked set method for <code>Suppressed</code> property.
     * @param newSuppressed new property value
     * @exception WTPropertyVetoException
     */
    @Override
    public void setSuppressed( boolean newSuppressed )
		throws WTPropertyVetoException 
	{
        // A listener can veto by throwing WTPropertyVetoException before the field is assigned, so
        // a vetoed call leaves suppressed unchanged. The setters below follow the same
        // event-then-assign order.
        EPMContextHelper.fireVetoableChange(this,"suppressed", suppressed, newSuppressed );
        this.suppressed = newSuppressed;
    }

	/**********************************************************************
	 * This method overrides the generated setter. 
	 **********************************************************************/
    @Override
    public void setName( String newName ) 
				throws WTPropertyVetoException {
       EPMContextHelper.fireVetoableChange(this,"name",name,newName);
       // Validation runs after listeners have already seen the proposed name, so a name can pass
       // the veto yet still be rejected here before assignment.
       nameValidate( newName );
       name = newName;
	}

    @Override
    public void setIdentifier( Integer newIdentifier )
        throws WTPropertyVetoException
	{
        EPMContextHelper.fireVetoableChange(this,"identifier",identifier,newIdentifier);
        this.identifier = newIdentifier;
    }

    @Override
    public void setPlaced( boolean newPlaced )
			throws WTPropertyVetoException {
        EPMContextHelper.fireVetoableChange(this,"placed", placed, newPlaced );
		this.placed = newPlaced;
    }

    @Override
    public void setTransform( Transform newTransform ) 
				throws WTPropertyVetoException {
        EPMContextHelper.fireVetoableChange(this,"transform",transform,newTransform);
        this.transform = newTransform;
    }

    /**
     * Creates a member link with the given as-stored child name and dependency type.
     */
	public static EPMMemberLink newEPMMemberLink( EPMDocument epmDocument, EPMDependencyMaster master,
		String asStoredChildName, int depType ) throws WTException 
	{
		// Construction and initialization are split so the no-argument constructor leaves no link
		// half-built for the caller.
		EPMMemberLink epmMemberLink = new EPMMemberLink();
		epmMemberLink.initialize( epmDocument, master, asStoredChildName, depType );
		return epmMemberLink;
    }

    protected void initialize( EPMDocument epmDocument, EPMDependencyMaster master,
		String asStoredChildName, int depType ) throws WTException 
	{
        // The superclass call sets both roles first. The following lines reset every member field,
        // giving each new link a fresh Quantity and no transform.
        super.initialize( epmDocument, master );
        this.asStoredChildName = asStoredChildName;
        this.depType = depType;
        suppressed = false;
        name = null;
        identifier = null;
        quantity = Quantity.newQuantity();
        transform = null;
        placed = false;
        hasIBAValues = false;
        // The constructor event fires last, so listeners see the fully reset link.
        EPMContextHelper.fireConstructor(this);
    }

    /**
     * Creates a member link with no as-stored child name and a dependency type of -1.
     */
	public static EPMMemberLink newEPMMemberLink( EPMDocument epmDocument, EPMDependencyMaster master )
		throws WTException
	{
		EPMMemberLink epmMemberLink = new EPMMemberLink();
		epmMemberLink.initialize( epmDocument, master );
		return epmMemberLink;
    }

    // Only a non-null transform counts. A link can be placed yet have no transform, as the placed
    // property's doc describes.
    public boolean hasTransform(){
	 	return ( transform != null );
	}

    // -13 is the non-BOM dependency type
    public boolean isNonBOM() { return ( depType == -13 ); }
	
	// Boxes the value and calls the Integer overload, so the veto event still fires for primitive
	// callers.
	public void setIdentifier( int identifierVal )
		throws WTPropertyVetoException
	{
		setIdentifier( Integer.valueOf( identifierVal ) );
	}

    /**
     * This method is called to ensure consistency of attribute values.
     *
     * @exception wt.fc.InvalidAttributeException
     */
    @Override
    public void checkAttributes()
	    throws InvalidAttributeException 
	{
        super.checkAttributes();
		// Example: a link with a transform and quantity 2.0, or with a transform while placed is
		// false, fails with resource key "7". The message arguments are the class name and the
		// display identities of both role objects.
		if ( hasTransform() && ( getQuantity().getAmount() != 1.0 || !isPlaced() ) ) {
			Object args[] = { getConceptualClassname(),
							  IdentityFactory.getDisplayIdentity( getRoleAObject() ),
							  IdentityFactory.getDisplayIdentity( getRoleBObject() ) };
			throw new InvalidAttributeException( EPMRESOURCE, "7", args );
		}
    }    

    @Override
    public void setAsStoredChildName( String newAsStoredChildName )
		throws WTPropertyVetoException 
	{
        EPMContextHelper.fireVetoableChange(this,"asStoredChildName",asStoredChildName,newAsStoredChildName);
        asStoredChildNameValidate( newAsStoredChildName );
        this.asStoredChildName = newAsStoredChildName;
    }
    
    @Override
    public void setDepType( int newDepType ) throws WTPropertyVetoException {
        EPMContextHelper.fireVetoableChange(this,"depType", depType, newDepType );
        this.depType = newDepType;
    }
    
    @Override
    public void setRequired( boolean newRequired ) throws WTPropertyVetoException {
        EPMContextHelper.fireVetoableChange(this,"required", required, newRequired );
        this.required = newRequired;
    }

	/**********************************************************************
	 * The application types are taken from the owning document (role A).
	 **********************************************************************/

    @Override
    public wt.epm.EPMApplicationType getOwnerApplication() { 
		// A NullPointerException, for instance when role A is not yet set, is swallowed and null
		// is returned.
		EPMApplicationType appType = null;
		try {
			appType = ((EPMDocument) getRoleAObject()).getOwnerApplication();
		} catch ( NullPointerException npe ) {
		}
		return appType;
	} 
	@Override
	public EPMAuthoringAppType getAuthoringApplication() {  
		// Same fallback as getOwnerApplication: any NullPointerException yields null.
		EPMAuthoringAppType appType = null;
		try {
			appType = ( (EPMDocument) getRoleAObject()).getAuthoringApplication();
		} catch ( NullPointerException npe ) {
		}
		return appType;
	} 

	/**********************************************************************
	 * EPM Members don't support IBAs
	 **********************************************************************/
	public TypeDefinitionInfo getTypeDefinitionInfo() { return null; }

	// These ChoiceMappable methods carry no behaviour for member links: the getters return null
	// and setValue ignores its arguments.
	public java.lang.Object getValue() {return null;}
	public void setValue( java.lang.String str1, java.lang.String str2) {}
	public java.lang.String getFlexTypeIdPath() {return null;} 

	@Override
	public String getWindchillID() throws WTException {
		// The unique ND id also serves as this link's id in the local server space within
		// getIDSpaceInfo.
		return getUniqueNDId();
	}

	@Override
	public void addID( String spaceName, Object id ) throws WTException {
		try{
			// During a facade refresh, ids are recorded only as the baseline. Pending changes and
			// the dirty flag are reset, and no refresh is requested again.
			if(EPMCommonFacade.getFacade().isContainerRefreshInProgress()){
				refreshRequired = false;
				idSpaceContainerDirty = false;
				newRecords = null;
				if(originalRecords == null){
					originalRecords = new HashMap<String,Object>();
				}
				originalRecords.put(spaceName, id);
			}else{
				// Outside a refresh, the container is refreshed once first, so originalRecords
				// holds the stored ids before any comparison below.
				if(isRefreshRequired()){
					Collection<EPMIDSpaceContainer> objects = new ArrayList<EPMIDSpaceContainer>();
					objects.add(this);
					EPMCommonFacade.getFacade().refreshIDSpaceContainers(objects);
					refreshRequired = false;
				}
				// With no space name the id must be an Integer. Example: addID(null, 5) stores
				// identifier 5 under the authoring application's space name.
				if(spaceName == null){
					if(!(id instanceof Integer)){
						throw new WTException("Ids of type other than Integer are not supported when the space information is not provided.");
					}
					setIdentifier((Integer)id);
					setIdentifierSpaceName(getSpaceName());
				}else{
					// Ids for the local server space go to uniqueNDId and must be Strings, or the
					// cast fails.
					if(spaceName.equals(EPMCommonFacade.getFacade().getLocalServerSpaceName())){
						setUniqueNDId((String)id);
					}else{
						// An Integer for the authoring application's own space is kept in the
						// identifier fields rather than in newRecords.
						if(spaceName.equals(getSpaceName()) && id instanceof Integer){
							setIdentifier((Integer)id);
							setIdentifierSpaceName(getSpaceName());
						}else{
							Object originalIdForSpace = originalRecords == null ? null : originalRecords.get(spaceName);
							// Only an id that is new for its space or differs from the stored one
							// is kept and marks the container dirty. Re-adding the stored id
							// drops any pending change for that space.
							if(originalIdForSpace == null || !originalIdForSpace.equals(id)){
								if(newRecords == null){
									newRecords = new HashMap<String, Object>();
								}
								newRecords.put(spaceName, id);
								idSpaceContainerDirty = true;
							}else if(newRecords != null){
								newRecords.remove(spaceName);
								// The dirty flag clears only when the last pending change is
								// withdrawn. Other spaces with pending ids keep it set.
								if(newRecords.isEmpty()){
									idSpaceContainerDirty = false;
								}
							}
						}
					}
				}
			}
		}catch(WTPropertyVetoException e){
			// Veto exceptions from the setters above surface to callers as WTException.
			throw new WTException(e);
		}
	}

	@Override
	public Object getID( String spaceName ) throws WTException {
		// When an identifier exists but no space name was ever recorded for it, the identifier
		// answers for the authoring application's space directly, without a refresh.
		if(getIdentifierSpaceName() == null  && getIdentifier() != null && getSpaceName().equals(spaceName)){
			return getIdentifier();
		}else{
			return getIDSpaceInfo().get(spaceName);
		}
	}

	@Override
	public Map<String, Object> getIDSpaceInfo() throws WTException {
		// Same lazy refresh as in addID, so the baseline is loaded before the map is built.
		if(isRefreshRequired()){
			Collection<EPMIDSpaceContainer> objects = new ArrayList<EPMIDSpaceContainer>();
			objects.add(this);
			EPMCommonFacade.getFacade().refreshIDSpaceContainers(objects);
			refreshRequired = false;
		}
		// Later puts win. Baseline ids come first, then pending ids, then the local server id,
		// then the identifier. Example: baseline {S:1} and pending {S:2} give S:2.
		Map<String, Object> idInfo = new HashMap<String,Object>();
		if(originalRecords != null && !originalRecords.isEmpty()){
			idInfo.putAll(originalRecords);
		}
		if(newRecords != null && !newRecords.isEmpty()){
			idInfo.putAll(newRecords);
		}
		idInfo.put(EPMCommonFacade.getFacade().getLocalServerSpaceName(), getWindchillID());
		if(getIdentifier() != null){
			// If the identifier is set but its space name is null, the HashMap stores it under a
			// null key.
			idInfo.put(getIdentifierSpaceName(), getIdentifier());
		}
		
		return idInfo;
	}

	@Override
	public boolean isIdSpaceContainerDirty() {
		return idSpaceContainerDirty;
	}

	@Override
	public boolean isRefreshRequired() {
		// Without an ID group reference there is nothing to refresh, so the flag is cleared for
		// good.
		if(getIDGroupReference() == null){
			refreshRequired = false;
		}
		return refreshRequired;
	}
	
	// The authoring application's string form is used as the space name key. A null application
	// would throw NullPointerException here.
	private String getSpaceName() throws WTException{
		EPMAuthoringAppType applicationType = getAuthoringApplication();
		return applicationType.toString();
	}
	
	// Reads the current layout. The field order must match the writer exactly, since each read
	// consumes the next value in the stream.
	boolean readVersion6929983481934594105L( ObjectInput input, long version, boolean super_is_read )
		throws IOException,ClassNotFoundException {

		// The superclass fields precede these in the stream, so they are read first unless the
		// caller already did so.
		if( !super_is_read )
			super_readExternal_EPMMemberLink( input );

		annotated = input.readBoolean();
		asStoredChildName = (String)input.readObject();

		compLayerIdx = input.readInt();
		compNumber = input.readInt();
		compRevNumber = input.readInt();
		depType =  input.readInt();
		hasIBAValues = input.readBoolean();
		identifier = ( Integer ) input.readObject();
		name = ( String ) input.readObject();
		placed = input.readBoolean();
		quantity = ( Quantity )input.readObject();
		referenceControl = (EPMCADReferenceControl)input.readObject();
		required = input.readBoolean();
		substitute = input.readBoolean();
		suppressed = input.readBoolean();
		transform = ( Transform ) input.readObject();
		typeDefinitionReference = ( TypeDefinitionReference ) input.readObject();
		uniqueLinkID = input.readLong();
		uniqueNDId = ( String )input.readObject();

		// PDSObjectInput streams do not carry the fabricated flag, the attribute container or the
		// trailing object. Only other streams read them, and the last object is discarded.
		if( !( input instanceof PDSObjectInput ) ) {
			fabricated = input.readBoolean();
			theAttributeContainer = ( AttributeContainer )input.readObject();
			input.readObject();
		}
		return true;
    }	

    // Delegates with a null as-stored child name and dependency type -1, so both creation paths
    // share one reset sequence.
    protected void initialize( EPMDocument epmDocument, EPMDependencyMaster master ) throws WTException {
        initialize( epmDocument, master, null, -1 );
    }
}
