/*
 * Persistent workspace record. It holds a name, an owning principal, part and document config
 * specs, a folder, a container and a checkpoint, plus optional references such as lifecycles,
 * folders, a team template and a view. Each factory creates an instance and calls an initialize
 * overload, and every overload ends in the six-argument one. That overload creates a new
 * EPMCheckpoint and points both the checkpoint and checkpoint-master references at it, and the
 * five-argument path supplies the classic container. The description, view and container setters
 * validate before they assign, and setContainerReference also consults EPMCommonFacade once the
 * workspace is persistent. readVersion restores every field from serialized input in a fixed
 * order.
 */
package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ColumnType;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;

import wt.epm.EPMDocConfigSpec;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.supportingdata.EPMSupportingDataHolder;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.IdentificationObject;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.UniquelyIdentified;
import wt.fc.WTObject;
import wt.folder.Folder;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.part.WTPartConfigSpec;
import wt.pds.PDSObjectInput;
import wt.recent.RecentlyVisited;
import wt.team.TeamTemplate;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.vc.views.View;

/**
 * <p>Title:       EPMWorkspace.java</p>
 * <p>Description: wt.epm.workspaces.EPMWorkspace class implementation.</p>
 * <p>Type explanation:
 * 
 * The representation of a collection of EPMDocuments that are being
 * worked with in a given session.  A workspace will contain a collection of
 * EPMCheckpoint objects which represent the state of workspace at a set
 * point in time.
 * </p>
 */
@GenAsPersistable(superClass = WTObject.class, 
	interfaces = {EPMSupportingDataHolder.class,
                    UniquelyIdentified.class,
					RecentlyVisited.class},
versions = 3402811862776974917L,
properties = {@GeneratedProperty(name = "name", type = String.class, 
            constraints = { @PropertyConstraints(changeable =
                Changeable.VIA_OTHER_MEANS) }, supportedAPI = SupportedAPI.PUBLIC,
            javaDoc = "The name of the EPMWorkspace."),
            @GeneratedProperty(name = "directory", type = File.class, 
            columnProperties = {@ColumnProperties(columnType = ColumnType.BLOB)}, supportedAPI = SupportedAPI.PUBLIC,
            javaDoc = "The directory in which Checked Out files associated with the EPMWorkspace are stored."),
            @GeneratedProperty(name = "initialCheckpoint", type = EPMCheckpoint.class, 
            accessors = {@PropertyAccessors(getAccess = GetAccess.PROTECTED,setAccess = SetAccess.PRIVATE)}, 
            columnProperties = {@ColumnProperties(persistent = false)}, supportedAPI = SupportedAPI.PRIVATE,
            javaDoc = "The initial Checkpoint for the Workspace. Used in the persistence listener to persist the checkpoint along with the Workspace."),
            @GeneratedProperty(name = "description", type = String.class, supportedAPI = SupportedAPI.PUBLIC,
            javaDoc = "A description of the workspace."),
			@GeneratedProperty(name = "partCentricProcessing", type = boolean.class, initialValue = "false", supportedAPI = SupportedAPI.PUBLIC,
			javaDoc = "true/false flag to indicate if primary dependency processing is to be done on PartCentric mode."),
			@GeneratedProperty(name = "activeClientCache", type = String.class,
			constraints = { @PropertyConstraints(changeable =
                Changeable.VIA_OTHER_MEANS) }, 
			javaDoc = "Identifies the client cache on the user's local machine that is currently active."),
            @GeneratedProperty(name = "viewExplicitlySet", type = boolean.class, initialValue = "false", supportedAPI = SupportedAPI.PUBLIC,
			javaDoc = "true/false flag to indicate if the view reference has been set by the client"),
            @GeneratedProperty(name = "transparent", type = boolean.class, initialValue = "false", 
			javaDoc 			= "If this attribute is set to true, the workspace will be transparent. Default value is False", 
			accessors			= {@PropertyAccessors(setAccess=SetAccess.PRIVATE)}, 
			columnProperties	= {@ColumnProperties(defaultValue = "0")}),
			@GeneratedProperty(name = "principalReference", type = WTPrincipalReference.class,
			supportedAPI = SupportedAPI.PUBLIC, columnProperties = {@ColumnProperties(columnName="M")},
			constraints = {@PropertyConstraints(changeable = Changeable.VIA_OTHER_MEANS, required = true)}),
			@GeneratedProperty(name = "populateRule", type = EPMPopulateRule.class, supportedAPI = SupportedAPI.DEPRECATED,
			constraints = {@PropertyConstraints(required = true)})},
foreignKeys = {@GeneratedForeignKey(name = "Checkpoint", foreignKeyRole = @ForeignKeyRole(name = "theEPMCheckpointMaster",
            type = EPMCheckpointMaster.class,supportedAPI = SupportedAPI.DEPRECATED,constraints = {@PropertyConstraints(required = true)},
            accessors = {@PropertyAccessors(getAccess = GetAccess.PROTECTED)}), myRole = @MyRole(name = "theEPMWorkspace",
            cardinality = Cardinality.ONE,supportedAPI = SupportedAPI.DEPRECATED, accessors = {@PropertyAccessors(getAccess = GetAccess.PROTECTED)})),
@GeneratedForeignKey(name = "WorkspaceFolder", foreignKeyRole = @ForeignKeyRole(name = "folder",
            type = Folder.class,supportedAPI = SupportedAPI.PUBLIC,constraints = {@PropertyConstraints(required = true)}),
            myRole = @MyRole(name = "workspace", cardinality = Cardinality.ONE)),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "partConfigSpec", type = WTPartConfigSpec.class,
            supportedAPI = SupportedAPI.PUBLIC,  constraints = {@PropertyConstraints(required = true)}),
            myRole = @MyRole(name = "workspace", cardinality = Cardinality.ONE)),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "docConfigSpec", type = EPMDocConfigSpec.class, 
			supportedAPI = SupportedAPI.PUBLIC, constraints = {@PropertyConstraints(required = true)}),
			myRole = @MyRole(name = "workspace", cardinality = Cardinality.ONE)),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "docLifeCycle", type = LifeCycleTemplateMaster.class, supportedAPI = SupportedAPI.PUBLIC),
			myRole = @MyRole(name = "workspace")),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "partLifeCycle", type = LifeCycleTemplateMaster.class, supportedAPI = SupportedAPI.PUBLIC),
			myRole = @MyRole(name = "workspace")),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "docFolder", type = Folder.class, supportedAPI = SupportedAPI.PUBLIC),
			myRole = @MyRole(name = "workspace")),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "partFolder", type = Folder.class, supportedAPI = SupportedAPI.PUBLIC),
			myRole = @MyRole(name = "workspace")),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "teamTemplate", type = TeamTemplate.class, supportedAPI = SupportedAPI.PUBLIC),
			myRole = @MyRole(name = "workspace")),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "view", type = View.class, supportedAPI = SupportedAPI.PUBLIC,
			javaDoc = "View to be used for new WTParts in EPMWorkspace"),
			myRole = @MyRole(name = "workspace")),
@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "container", type = WTContainer.class,
			supportedAPI = SupportedAPI.PUBLIC, constraints = {@PropertyConstraints(required = true)}, 
			javaDoc = "WTContainer to be used for new objects in EPMWorkspace. If this is ClassicContainer or ProjectContainer, " +
					" this value cannot  be changed once EPMWorkspace is persisted.  If this is PDMLinkContainer, value can be changed to another valid PDMLinkContainer."),
			myRole = @MyRole(name = "workspace")),
@GeneratedForeignKey(name = "WorkspaceCheckpoint", foreignKeyRole = @ForeignKeyRole(name = "checkpoint",
			type = EPMCheckpoint.class, supportedAPI = SupportedAPI.PRIVATE, owner = false, cascade = true, constraints = @PropertyConstraints(required = true)),
			myRole = @MyRole(name = "workspace", cardinality = Cardinality.ONE, supportedAPI = SupportedAPI.PRIVATE) ) },
tableProperties = @TableProperties(compositeIndex1 = "+folderReference.key.id",
           compositeIndex2 = "+checkpointReference.key.id",
           compositeIndex3 = "+principalReference.key.id+containerReference.key.id",
           //Indexes the name within the scope of the owning principal.
           compositeIndex4 = "+name+principalReference.key.id",
           compositeIndex5 = "+partFolderReference.key.classname+partFolderReference.key.id+thePersistInfo.theObjectIdentifier.id",
           compositeIndex6 = "+docFolderReference.key.classname+docFolderReference.key.id+thePersistInfo.theObjectIdentifier.id")
            ) 
public class EPMWorkspace extends _EPMWorkspace
{
    /**
     * serialVersionUID
     */
    static final long serialVersionUID = 1L;

   /**
    * 
    * Overridden setDirectory(); sets the directory without validation.
    * 
    * @param	directory	The directory.
    */
    public void setDirectory(File directory) throws WTPropertyVetoException 
    {
        // Unlike the other overridden setters here, no validate method runs, so any File,
        // including null, is stored.
        this.directory = directory;
    }

   /**
    * 
    * Overridden setDescription() for validation.
    * 
    * @param description
    * @throws   WTPropertyVetoException    For all problems with description.
    */
    public void setDescription(String description)  throws WTPropertyVetoException {
  
		// The generated validate method runs first, so a vetoed value leaves the previous
		// description in place.
		descriptionValidate(description);
    	
		this.description = description;
	}

   /**
    * 
    * Overridden setViewReference() for validation; also marks the view as explicitly set.
    * 
    * @param viewReference
    * @throws   WTPropertyVetoException    For all problems with viewReference.
    */
    public void setViewReference(ObjectReference viewReference)  throws WTPropertyVetoException {
  
		viewReferenceValidate(viewReference);
    	
		this.viewReference = viewReference;
		// The flag is set only after validation and assignment succeed, so it records that a
		// caller chose the view. initialize never calls this setter, so a new workspace keeps the
		// flag's initial false.
		setViewExplicitlySet(true);
	}

   /**
    * 
    * Overridden setContainerReference() for validation. For a persistent workspace the new container
    * must be a valid replacement and belong to the same solution as the current one.
    * 
    * @param 	containerReference	The containerReference.
    * @throws   WTPropertyVetoException    For all problems with containerReference input, e.g.,
    *                                     not have the right type.
    */
    public void setContainerReference(ObjectReference containerReference)  throws WTPropertyVetoException {
  
   	
		// The generic validation runs before the reference is dereferenced to load the container
		// object.
		containerReferenceValidate(containerReference);
		WTContainer containerObj = (WTContainer)containerReference.getObject();

		try
		{
			WTContainerRef containerRef = WTContainerRef.newWTContainerRef(containerObj);
			// This type check applies to new and persistent workspaces alike. A rejection uses
			// message 200 with the container's class name as its argument.
			if(!EPMCommonFacade.getFacade().isValidWorkspaceContainerType(containerRef))
	        {
	        	throw new WTPropertyVetoException( "wt.epm.util.EPMResource", "200", new Object[]{containerObj.getClass().getName()},
	        			new PropertyChangeEvent(this, "containerReference", this.containerReference, containerReference ) );
	        }
			
			// A workspace that has not been saved gets only the type check above. initialize
			// depends on this, because it sets the container on a new workspace.
			if(PersistenceHelper.isPersistent(this))
			{
				// The facade decides whether this workspace may move to the proposed container. On
				// refusal, message 198 names the current and the proposed container.
				if(!EPMCommonFacade.getFacade().isValidNewContainer(this, containerObj))
				{
					 Object[] args = new Object[]{getContainer().getDisplayIdentity(), containerObj.getDisplayIdentifier()};
					 throw new WTPropertyVetoException( "wt.epm.util.EPMResource", "198", args,
							 	new PropertyChangeEvent(this, "containerReference", this.containerReference, containerReference ) );
				}
				
				//The new container must belong to the same solution as the current one.
				WTContainerRef currentContainerRef = WTContainerRef.newWTContainerRef((ObjectIdentifier) getContainerReference().getKey());
				// The current container ref is built from the stored reference's key and compared
				// with the new ref. A container from a different solution is vetoed with message
				// 96.
				if (! EPMCommonFacade.getFacade().isSameSolution(currentContainerRef , containerRef))
				{
					Object[] args = new Object[]{this.getDisplayIdentity(),containerObj.getDisplayIdentity()};
					throw new WTPropertyVetoException("wt.epm.util.EPMResource", "96", args,
							new PropertyChangeEvent(this, "containerReference", this.containerReference, containerReference));
				}
			}				
		}
		catch(WTException e)
		{
			// Any WTException raised while checking, for example by the facade or getContainer,
			// becomes a veto with message 96 and keeps the original exception as its cause.
			Object[] args = new Object[]{this.getDisplayIdentity(),containerObj.getDisplayIdentity()};
			throw new WTPropertyVetoException(e, "wt.epm.util.EPMResource",
					"96",args,
					new PropertyChangeEvent(this, "containerReference", this.containerReference, containerReference));
		}
		
		// Reached only when every applicable check passed. Any veto above leaves the old reference
		// unchanged.
		this.containerReference = containerReference;
	}
	
	// Public factory with no container argument; the initialize it calls places the workspace in
	// the classic container.
	public static EPMWorkspace newEPMWorkspace(   
			String name,                         
			WTPrincipal principal,               
			Folder workspaceFolder,              
			WTPartConfigSpec partConfigSpec,     
			EPMDocConfigSpec docConfigSpec)      
	throws   WTException                       
	{                                            
		EPMWorkspace workspace = new EPMWorkspace();   
		workspace.initialize( name,                     
				principal,                              
				workspaceFolder,                        
				partConfigSpec,                         
				docConfigSpec );     
		return(workspace);                           
	}                                            

	// Looks up the classic container and delegates, so a workspace built through this path always
	// uses that container.
	protected void initialize(                  
			String name,                            
			WTPrincipal principal,                      
			Folder workspaceFolder,              
			WTPartConfigSpec partConfigSpec,        
			EPMDocConfigSpec docConfigSpec)         
	throws   WTException                          
	{
		initialize( name, principal, workspaceFolder, partConfigSpec, docConfigSpec, WTContainerHelper.service.getClassicContainer() );
	}


	// Public factory with an explicit container, which must pass setContainerReference's type
	// check.
	public static EPMWorkspace newEPMWorkspace(   
			String name,                         
			WTPrincipal principal,                     
			Folder workspaceFolder,              
			WTPartConfigSpec partConfigSpec,     
			EPMDocConfigSpec docConfigSpec,
			WTContainer container)      
	throws   WTException                       
	{                                            
		EPMWorkspace workspace = new EPMWorkspace();   
		workspace.initialize( name,                     
				principal,                              
				workspaceFolder,                        
				partConfigSpec,                         
				docConfigSpec, container );     
		return(workspace);                           
	}                                            

	// Core initializer reached by every other overload. Any property veto comes back as a
	// WTException.
	protected void initialize(                   
			String name,                              
			WTPrincipal principal,                         
			Folder workspaceFolder,              
			WTPartConfigSpec partConfigSpec,        
			EPMDocConfigSpec docConfigSpec,
			WTContainer container)         
	throws   WTException                          
	{
		// Each workspace gets a fresh checkpoint, held in the non-persistent initialCheckpoint
		// field. The property's declared purpose is to let a persistence listener save the
		// checkpoint together with the workspace.
		this.initialCheckpoint = EPMCheckpoint.newEPMCheckpoint();
		try                                    
		{                                         
			// Setters are used instead of field assignment so that each property's validation
			// runs.
			this.setName(name);                   
			this.setPrincipalReference(WTPrincipalReference.newWTPrincipalReference(principal));
			this.setDocConfigSpecReference(ObjectReference.newObjectReference(docConfigSpec));
			// When the folder is null this step is skipped and folderReference is left unset here.
			if ( workspaceFolder != null ) { 
				this.setFolderReference(ObjectReference.newObjectReference(workspaceFolder));
			}
			this.setPartConfigSpecReference(ObjectReference.newObjectReference(partConfigSpec));
			// populateRule is declared required, so it is given NONE at creation.
			this.setPopulateRule(EPMPopulateRule.NONE);
			// The workspace is not persistent yet, so setContainerReference applies only its
			// container type check here.
			this.setContainerReference(                        
					(ObjectReference) ObjectReference.newObjectReference(container));
			// Both the checkpoint reference and the checkpoint-master reference come from
			// initialCheckpoint, so they must follow its creation above and start out consistent
			// with each other.
			this.setCheckpointReference(ObjectReference.newObjectReference(this.initialCheckpoint));
			this.setEPMCheckpointMasterReference(
					ObjectReference.newObjectReference(this.initialCheckpoint.getMaster()));
		}                                           
		catch( wt.util.WTPropertyVetoException prv )
		{                                           
			throw new WTException( prv );                    
		}                                                 
	}
	// The identity is the pair of name and owning principal, the same pair that compositeIndex4
	// indexes.
	@Override
	public IdentificationObject getIdentificationObject() throws WTException {
		return EPMWorkspaceIdentity.newEPMWorkspaceIdentity(this.getName(), this.getPrincipalReference());

	}

	// The inverse of getIdentificationObject: it writes name and principal straight to the fields
	// and bypasses the setters.
	protected void setIdentificationObject(
			EPMWorkspaceIdentity id) {
		this.name = id.getName();
		this.principalReference = id.getPrincipal();
		
	}
	
   /**
    * 
    * Does this EPM Workspace exist on a client cache.
    * 
    * @return	whether this workspace exists on a client cache.
    */
	public boolean hasClientCache() {
		// A null or zero-length activeClientCache means the workspace has no client cache; any
		// non-empty value means it has one.
		return this.activeClientCache != null && this.activeClientCache.length()>0;
	}

	// Protected factory and the only creation path shown that sets transparent, because that
	// property's setter is private.
	protected static EPMWorkspace newEPMWorkspace(   
			String name,                         
			WTPrincipal principal,                     
			Folder workspaceFolder,              
			WTPartConfigSpec partConfigSpec,     
			EPMDocConfigSpec docConfigSpec,
			WTContainer container, boolean isTransparent)      
	throws   WTException                       
	{                                            
		EPMWorkspace workspace = new EPMWorkspace();   
		workspace.initialize( name,                     
				principal,                              
				workspaceFolder,                        
				partConfigSpec,                         
				docConfigSpec, container, isTransparent );     
		return(workspace);                           
	}                                            

	protected void initialize(                   
			String name,                              
			WTPrincipal principal,                         
			Folder workspaceFolder,              
			WTPartConfigSpec partConfigSpec,        
			EPMDocConfigSpec docConfigSpec,
			WTContainer container, boolean isTransparent)         
	throws   WTException                          
	{
		// Assigned directly because the setter is private. The chained initialize never touches
		// transparent, so assigning it first is harmless.
		this.transparent = isTransparent;
		initialize(name, principal, workspaceFolder, partConfigSpec, docConfigSpec, container);
		
	}
    /**
	 * Reads the fields stored for this class version.
	 */
	@Override
	boolean readVersion3402811862776974917L(ObjectInput input, long version, boolean superCalled)
			throws IOException, ClassNotFoundException
	{

		// When the superclass fields have not been read yet they are read first, so the stream
		// position lines up with this class's fields.
		if( !superCalled )
		{
			super.super_readExternal_EPMWorkspace( input);
		}
		// Fields are read in alphabetical order of their names. The writer must produce exactly
		// this order, including the booleans read with readBoolean.
		this.activeClientCache = (String) input.readObject( );
		this.checkpointReference = (ObjectReference) input.readObject( );
		this.containerReference = (ObjectReference) input.readObject( );
		this.description = (String) input.readObject( );
		this.directory = (File) input.readObject( );
		this.docConfigSpecReference = (ObjectReference) input.readObject( );
		this.docFolderReference = (ObjectReference) input.readObject( );
		this.docLifeCycleReference = (ObjectReference) input.readObject( );
		this.folderReference = (ObjectReference) input.readObject( );
		this.name = (String) input.readObject( );
		this.partCentricProcessing = input.readBoolean( );
		this.partConfigSpecReference = (ObjectReference) input.readObject( );
		this.partFolderReference = (ObjectReference) input.readObject( );
		this.partLifeCycleReference = (ObjectReference) input.readObject( );
		// populateRule is stored as a string. The generic EnumeratedTypeUtil lookup is tried
		// first, and if it rejects the string as an invalid parameter, EPMPopulateRule's own
		// conversion is used instead.
		String theHMCselectedEPMPopulateRule_ = (String) input.readObject( );
		try
		{
			this.populateRule= (EPMPopulateRule) EnumeratedTypeUtil.toEnumeratedType(theHMCselectedEPMPopulateRule_);
		}
		catch (WTInvalidParameterException e)
		{
			this.populateRule= EPMPopulateRule.toEPMPopulateRule(theHMCselectedEPMPopulateRule_);
		}

		this.principalReference = (WTPrincipalReference) input.readObject( );
		this.teamTemplateReference = (ObjectReference) input.readObject( );
		this.theEPMCheckpointMasterReference = (ObjectReference) input.readObject( );
		this.transparent = input.readBoolean( );
		this.viewExplicitlySet = input.readBoolean( );
		this.viewReference = (ObjectReference) input.readObject( );

		//Only non-PDS input carries the initial checkpoint.
		if( !( input instanceof PDSObjectInput ) )
		{
			// Read last, and only from non-PDS streams. For PDS input, initialCheckpoint keeps
			// whatever value the object already holds.
			this.initialCheckpoint = (EPMCheckpoint) input.readObject( );
		}

		return true;
	}
	
	// Writes activeClientCache directly with no validation; hasClientCache reads this value.
	protected void setClientCache_(
			String clientCache) {
		this.activeClientCache = clientCache;
	}

	/**
	 * Sets the container during migration. A persistent workspace that already has a container is rejected.
	 * 
	 * @param container	The container.
	 * @see wt.epm.workspaces.EPMWorkspace#setContainerReference(ObjectReference)
	 * @throws WTPropertyVetoException For all problems with containerReference input, e.g., not have the right type.
	 */
	public void setContainerForMigration(WTContainer container) throws WTPropertyVetoException, WTException
	{
		// A null container is ignored and nothing changes.
		if (container != null) {
			ObjectReference containerReference = ObjectReference.newObjectReference(container);
			containerReferenceValidate( containerReference );
			// For a workspace that is not persistent, the validated reference is dropped and
			// nothing is assigned.
			if(PersistenceHelper.isPersistent(this))
			{
				// If the current reference still resolves to a container object, migration is
				// refused with message 96.
				if (getContainerReference().getObject() != null) {
					Object[] args = new Object[] { this.getDisplayIdentity(), container.getDisplayIdentity() };
					throw new WTPropertyVetoException("wt.epm.util.EPMResource", "96", args,
							new PropertyChangeEvent(this, "containerReference",
									this.containerReference, containerReference));
				}
				// Assigned directly, skipping the type, isValidNewContainer and same-solution
				// checks that setContainerReference applies.
				this.containerReference = containerReference;
			}
		}
	}
}
