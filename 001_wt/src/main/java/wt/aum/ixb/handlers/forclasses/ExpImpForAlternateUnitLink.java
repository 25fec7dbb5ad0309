package wt.aum.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.aum.AlternateUnitAssignable;
import wt.aum.AlternateUnitLink;
import wt.aum.AlternateUnitOfMeasure;
import wt.aum.ixb.handlers.forclasses.attr.ExpImpForAlternateUnitLinkAttr;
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
import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * wt.aum.ixb.handlers.forclasses.ExpImpForAlternateUnitLink
 * is the implementation of the export/import handler for class
 * wt.aum.AlternateUnitLink.
 * It imports and exports the AlternateUnitLink and its direct attributes,
 * i.e alternate unit assignable, alternate unit of measure, and ibas.
 */
@ExportableType(
	handlerType = "Class",
	className = AlternateUnitLink.class,
	generateCode = false,
	superClass = ExpImpForLinkObject.class,
	rootTag = "AlternateUnitLink"
)
public class ExpImpForAlternateUnitLink
    extends _ExpImpForAlternateUnitLink
{
   
	/** 
    * XML tag for the AlternateUnitLink class. 
    */
    protected String getRootTag() {
    	// Must match rootTag in the @ExportableType annotation.
    	return "AlternateUnitLink";
    }

  
    /**
     * Add the alternate unit assignable, the alternate unit of measure, and the ibas
     * to the XML element.
     */
    protected void exportAttributes(Object o, IxbDocument doc, Exporter expo)
        throws WTException
    {
        final AlternateUnitLink link = (AlternateUnitLink)o;
        IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, link, doc, expo);
        // The assignable end is cast to both Federatable and WTContained, so it must implement
        // both or export fails with ClassCastException.
        Federatable alternateUnitAssignable = (Federatable) link.getAlternateUnitAssignable();
        String auaUfid = IxbHndHelper.getUfidString(alternateUnitAssignable, expo);
        String containerPath = IxbHndHelper.getPathOfContainer(((WTContained)alternateUnitAssignable).getContainerReference());
        String aumUfid = IxbHndHelper.getUfidString(link.getAlternateUnit(), expo);
        //alternate unit assignable
        doc.addValue("alternateUnitAssignable/ObjectReference/ufid", auaUfid);
        // Only the assignable end carries a container path; the unit of measure end is exported by
        // ufid alone. These paths sit under getLinkRoleATag and getLinkRoleBTag, which import
        // reads, so they must change together.
        doc.addValue("alternateUnitAssignable/ObjectReference/objectContainerPath", containerPath);
        //alternate unit of measure
        doc.addValue("alternateUnit/ObjectReference/ufid", aumUfid);
        //ibas
        IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, link, doc, expo);
        IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, link, doc, expo);
        //alternate unit link attributes
        IxbHndHelper.exportAttribute(ExpImpForAlternateUnitLinkAttr.class, link, doc, expo);
    }


    /**
     * Checks the link attributes for conflicts with an existing object.
     */
    public void checkConflicts(IxbElement e, Importer i) throws WTException 
    {
        Object obj;
        // The result, null or not, is passed unchanged to each attribute check.
        obj = _findAmongExistingObjects(e,i);
        IxbHndHelper.checkConflictForAttribute(ExpImpForIBAAttr.class, obj, e, i);
        IxbHndHelper.checkConflictForAttribute(ExpImpForTypeDefinitionAttr.class, obj, e, i);
        IxbHndHelper.checkConflictForAttribute(ExpImpForAlternateUnitLinkAttr.class, obj, e, i);
    }
   
	
    /**
     * Create a new AlternateUnitLink object with the specified endpoints.
     * This method returns an object of type 
     * wt.aum.AlternateUnitLink, or null if it could not be created.
     */
    protected Object createLinkObject(IxbElement e, Importer i,
                                      Persistable roleAObject, Persistable roleBObject) 
        throws WTException 
    {
    	try
    	{
           // Any exception, including a role of the wrong type, is logged and turned into a null
           // return instead of being thrown.
           return AlternateUnitLink.newAlternateUnitLink((AlternateUnitAssignable)roleAObject, (AlternateUnitOfMeasure)roleBObject);
    	}
    	catch (Exception cwe) 
		{
    		String auaId = roleAObject.getPersistInfo().getObjectIdentifier().toString();
        	String aumId = roleBObject.getPersistInfo().getObjectIdentifier().toString();
            //Log a dev-log message
            LogHelper.devExc(cwe, "ExpImpForAlternateUnitLink.newObject: could not create a AlternateUnitLink; "
            		+"alternateUnitassignable="
            		+ "<" + auaId + ">, alternateUnitOfMeasure=<" + aumId + ">"); 
			
		}
		return null;
    }
    
    
    /**
     * Get the alternate unit assignable of the link.
     */
    protected Persistable getRoleAObject(IxbElement e, Importer i)
        throws WTException
    {
    	// Role A is resolved as an AlternateUnitAssignable and role B as an
    	// AlternateUnitOfMeasure. The boolean argument differs between the two ends.
    	return IxbHndHelper.getEndOftheLink(e, i, getLinkRoleATag(), true, AlternateUnitAssignable.class);
    	
    }
    
    
    /**
     * Get the alternate unit of measure of the link.
     */
    protected Persistable getRoleBObject(IxbElement e, Importer i)
        throws WTException
    {
    	return IxbHndHelper.getEndOftheLink(e, i, getLinkRoleBTag(), false, AlternateUnitOfMeasure.class);
    }
       
    
    /**
     * Imports the IBA, type definition and link attributes of the AlternateUnitLink.
     */
    public Object importObjectAttributes(Object o, IxbElement e, Importer i)
        throws WTException 
    {
    	// An ignored link imports nothing and yields null.
    	if (isLinkIgnored(e, i))
    	{
    		return null;
    	}
    	
    	Object o1, o2;
    	// Each import receives the object returned by the previous one, in the order IBA, type
    	// definition, link attributes. The last result is returned.
    	o1 = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, o, e, i);
    	o2 = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, o1, e, i);
    	return IxbHndHelper.importAttribute(ExpImpForAlternateUnitLinkAttr.class, o2, e, i);
    }
        
     
    /**
     * Logs a user error when an endpoint of the link is missing.
     */
    protected void logMissingEndpointsError(Persistable obj1, Persistable obj2) 
       throws WTException 
    {
        LogHelper.userError("76", new Object[]{});
	}


    /** 
     * Logs a debug message with the context of this handler.
     */
    private static void PP(String s)
    {
        LogHelper.devLog("ExpImpForAlternateUnitLink: " + s);
    }


    /**
     * Returns the class of the link handled here.
     */
    protected Class getLinkClass()
    {
        // Must stay the class named in the annotation.
        return AlternateUnitLink.class;
    }
    
    /**
     * This method returns the tag associated with the alternate unit assignable 
     *	object in the xml element
     */
    protected String getLinkRoleATag() {
		return "alternateUnitAssignable/ObjectReference";
	}
    
    /**
     * This method returns the tag associated with the alternate unit of measure 
     *	object in the xml element
     */
	protected String getLinkRoleBTag() {
		return "alternateUnit/ObjectReference";
	}
    

    /**
     * This determines how the superclass will deal with the ownership
     * of the link store.
     * @return ownership enum possible values:
     * NONE, A_OWNS, B_OWNS. 
     * 
     */
	protected ExpImpForLinkObject.LinkStoreOwnershipType getLinkStoreOwnershipType() {
		// NONE means neither end owns the link store.
		return ExpImpForLinkObject.LinkStoreOwnershipType.NONE;
	}
    
}
