package wt.esi.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.admin.DomainAdministered;
import wt.doc.WTDocumentMaster;
import wt.esi.ERPMaterial;
import wt.esi.ERPMaterialDocumentReferenceLink;
import wt.esi.ixb.publicforhandlers.ESIIxbHndHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.inf.container.WTContained;
import wt.ixb.handlers.forattributes.ExpImpForIBAAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * Class <code>ExpImpForERPMaterialDocumentReferenceLink</code>
 * <br/>
 * <code><b>ExpImpForERPMaterialDocumentReferenceLink</b></code> represents the class
 * handler that handles export and import of the ERPMaterial to document master reference link
 * (ERPMaterialDocumentReferenceLink).
 */
@ExportableType(handlerType = "Class", className=ERPMaterialDocumentReferenceLink.class, generateCode = false, superClass = ExpImpForLinkObject.class, rootTag="ERPMaterialDocumentReferenceLink")
public class ExpImpForERPMaterialDocumentReferenceLink extends _ExpImpForERPMaterialDocumentReferenceLink{
	/*
	 * Methods
	 */
	/**
	 * This method represents the hook that gives the subclasses to define
	 * the name of <code>rootTag</code> element. This name is used as the name of root XML tag
	 * in the buffer while exporting the link
	 * @return "ERPMaterialDocumentReferenceLink"
	 */
	protected String getRootTag() {
		// Must stay equal to the rootTag in the @ExportableType annotation.
		return "ERPMaterialDocumentReferenceLink";
	}

/*
 * Export
 */
	/**
	 * This method exports ERPMaterialDocumentReferenceLink attributes
	 * @param obj
	 *      The link that we export attributes for (material to document link)
	 * @param pdmElmt
	 *      The IxbDocument structure that corresponds to the link being exported
	 * @param exp      
	 *      The Exporter object
	 * @throws WTException
	 *      Thrown by inside call to internal IxbDocument (element) handler exception
	 */
	protected void exportAttributes(Object obj, IxbDocument pdmElmt, Exporter exp) throws WTException {
	    // obj must be an ERPMaterialDocumentReferenceLink, otherwise this throws a
	    // ClassCastException.
	    ERPMaterialDocumentReferenceLink link = (ERPMaterialDocumentReferenceLink)obj;              
	    //localID
	    IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, link, pdmElmt, exp);
	   
        //part
        ERPMaterial linkedPart = link.getReferencedBy();
        // The material is role A here and is written under "referencedBy". The describe link puts
        // the material under "describes".
        String linkedPartUfid = IxbHndHelper.getUfidString(linkedPart, exp);
        String linkedPartContPath = ESIIxbHndHelper.getContainerPath((DomainAdministered)linkedPart); 
         
         //document
         WTDocumentMaster refDoc = link.getReferences();
         String linkedDocUfid = IxbHndHelper.getUfidString(refDoc, exp);
         // The document end is a master, and it is cast to WTContained to read its container
         // reference.
         String linkedDocContPath = IxbHndHelper.getPathOfContainer(((WTContained)refDoc).getContainerReference()); 
         
         // These paths are the role tags from getLinkRoleATag and getLinkRoleBTag plus a suffix,
         // so they must change together.
         pdmElmt.addValue("referencedBy/ObjectReference/ufid", linkedPartUfid);
         pdmElmt.addValue("referencedBy/ObjectReference/objectContainerPath", linkedPartContPath);

         pdmElmt.addValue("references/ObjectReference/ufid", linkedDocUfid);
         pdmElmt.addValue("references/ObjectReference/objectContainerPath", linkedDocContPath);	    
        
		//TypeDefinitionAttr
		IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, link, pdmElmt, exp);
	    //IBAs
		IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, link, pdmElmt, exp);
      
	}
	
/*
 * Import
 */
	/**
	 * Checks the endpoints of the link
	 * @param docElmt 
	 *      An IxbElement object which represents link being checked
	 * @param imp 
	 *      The Importer object
	 * @param roleA
	 *       The material the link refers to
	 * @param roleB 
	 *      The document master the link refers to
	 * @return
	 *      true if roleA is missing, false otherwise
	 * @throws WTException Thrown by call to internal error reporting handler
	 */
	protected boolean validateEndpoints(IxbElement docElmt, Importer imp, Persistable roleA, Persistable roleB)
																				throws WTException {
		// Only a missing material (role A) makes this return true.
		boolean foundProblem = false;
		if(roleA == null) {			
			LogHelper.userWarning("0", new Object[0]);
			foundProblem = true;
		}

		// A missing document master always reaches logMissingEndpointsError. When the importer
		// ignores missing role failures, warning "74" is logged before it.
		if(roleB==null)
                {
            if(imp.isIgnoreMissingRoleFailure())
            {                
                LogHelper.userWarning("74", new Object[0]);
            }
            
            logMissingEndpointsError(roleA, roleB);
        }

		return foundProblem;
	}
    
    protected void logMissingEndpointsError(Persistable roleA, Persistable roleB)
                                                                                                throws WTException 
    {
        // A missing role B is reported with message "74"; every other case is left to the
        // superclass.
        if(roleB==null)
        {
            LogHelper.userError("74", new Object[0]);
        }
        else
        {
            super.logMissingEndpointsError(roleA, roleB);
        }
    }

	/**
	 * Creates an ERPMaterialDocumentReferenceLink object
	 * @param docElmt
	 * 	IxbElement that represents link being created	
	 * @param imp
	 *   The Importer object
	 * @param partMaster
	 * 	This is the material to which imported link points
	 * @param documentMaster
	 * This represents the document (master) to which the link points
	 * @return
	 * 	Created ERPMaterialDocumentReferenceLink object, or null if it could not be created
	 * @throws WTException
	 */
	protected Object createLinkObject(IxbElement docElmt, Importer imp,
			Persistable partMaster, Persistable documentMaster) throws WTException {
		ERPMaterialDocumentReferenceLink link = null;
		try {
		    		    
			// The document end is passed through makeSureItIsMaster before the cast, since the
			// link needs a WTDocumentMaster.
			link = ERPMaterialDocumentReferenceLink.newERPMaterialDocumentReferenceLink(	(ERPMaterial) partMaster,
							(WTDocumentMaster) IxbHndHelper.makeSureItIsMaster(documentMaster));
		}catch(Exception ex) {
			// The object identifiers of both ends go into the developer log to identify the failed
			// pair.
			String s1 = (partMaster == null) ? "null" : partMaster.getPersistInfo().getObjectIdentifier().toString();
			String s2 = (documentMaster == null) ? "null" : documentMaster.getPersistInfo().getObjectIdentifier().toString();
			
			LogHelper.devExc(ex, "ExpImpForERPMaterialDocumentReferenceLink.createObject: could not create a ERPMaterialDocumentReferenceLink; referencedBy=<" + s1 + ">, references=<" + s2 + ">");
			link = null;
		}
		
		// Null tells the caller that the link could not be created.
		return link;
	}

	/**
	 * Import ERPMaterialDocumentReferenceLink attributes
	 * @param newLink
	 * 	The object being imported (material to document link)
	 * @param docElmt
	 * 	The IxbElement object that represents newLink
	 * @param imp
	 *   The Importer object
	 * @return
	 *      A newly imported link
	 * @throws WTException
	 * 		Thrown by internal call to attribute imp handlers exception
	 */
	public Object importObjectAttributes(Object newLink, IxbElement docElmt, Importer imp) throws WTException {
		
		// An ignored link gets no attributes, and null is returned.
		if(isLinkIgnored(docElmt, imp))
        {
            return null;
        }
        
        //IBAs
        newLink = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, newLink, docElmt, imp);
        // The type definition is imported after the IBAs, which is the reverse of the export
        // order.
        newLink = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, newLink, docElmt, imp);
		return newLink;
	}
/*
 * Private methods
 */
	
	private static void PP(String msg){
		LogHelper.devLog("ExpImpForERPMaterialDocumentReferenceLink: " + msg);
	}
	
    /**
     * Returns the relationship class this handler handles.
     *
     * @return - Class object of the relationship class this
     * handler will import.
     */
    protected Class getLinkClass()
    {
        return ERPMaterialDocumentReferenceLink.class;
    }

    /**
     * Returns the XML path for the
     * roleA of the link object.
     */
    protected String getLinkRoleATag()
    {
        // Role A is the material. It must match the "referencedBy" paths written in
        // exportAttributes.
        return "referencedBy/ObjectReference";
    }

    /**
     * Returns the XML path for the
     * roleB of the link object.
     */
    protected String getLinkRoleBTag()
    {
        // Role B is the document master. It must match the "references" paths written in
        // exportAttributes.
        return "references/ObjectReference";
    } 

    /**
     * Get the object which represents roleA of the link.
     * 
     * @param rootElement - IxbElement that represents the link
     * @param imp
     * The Importer that's running.
     * @return roleAObject - Persistable roleA of the link.
     * @throws WTException
     */
    protected Persistable getRoleAObject(IxbElement rootElement, Importer imp) throws WTException
    {
        return IxbHndHelper.getEndOftheLink(rootElement, imp, getLinkRoleATag(), false, null);
    }

    /**
     * Get the object which represents roleB of the link.
     *
     * @param rootElement - IxbElement that represents the link
     * @param imp
     * The Importer that's running.
     * @return roleBObject - Persistable roleB of the link.
     * @throws WTException
     */
    protected Persistable getRoleBObject(IxbElement rootElement, Importer imp) throws WTException
    {
        // The fourth argument is true here but false in the describe-link handler. The class
        // filter is WTDocumentMaster in both handlers.
        return IxbHndHelper.getEndOftheLink(rootElement, imp, getLinkRoleBTag(), true, WTDocumentMaster.class);
    }
    
    /**
     * Dangling links are allowed for this link.
     * 
     * @param rootElement - The XML element being imported
     * @param imp - Importer executing the import operation
     */     
    protected boolean isDanglingLinkAllowed(IxbElement rootElement, Importer imp)
    {
        // This returns true for every element, independent of importer settings.
        return true;
    }        
    
    /**
     * Returns the type of link store ownership.
     *
     * @return LinkStoreOwnershipType - The type of link that
     * is allowed.
     */
    protected LinkStoreOwnershipType getLinkStoreOwnershipType()
    {
        // This link uses NONE store ownership, while the describe link uses ROLE_B.
        return LinkStoreOwnershipType.NONE;
    }    

}
