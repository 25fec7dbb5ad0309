package wt.aum.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.aum.AlternateUnitOfMeasure;
import wt.aum.ixb.handlers.forclasses.attr.ExpImpForAlternateUnitOfMeasureAttr;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForUfidAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForObjectRefHelper;
import wt.ixb.publicforhandlers.ExpImpOfObjectRefIfc;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.ExistObjConflict;
import wt.ixb.util.IXBObjectNotFoundException;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.util.WTProperties;

@ExportableType(
	handlerType = "Class",
	className = AlternateUnitOfMeasure.class,
	generateCode = false,
	rootTag = "AlternateUnitOfMeasure"
)
public class ExpImpForAlternateUnitOfMeasure
   extends _ExpImpForAlternateUnitOfMeasure
   implements ExpImpOfObjectRefIfc
{
    protected static boolean DEBUG;

    // read the debug flag from the local properties
    static
    {
        // The true value holds only until the property is read, and an absent property gives
        // false. Any failure while reading aborts class initialisation, which leaves the handler
        // unusable.
        DEBUG = true;
        try
        {
            DEBUG = WTProperties.getLocalProperties().getProperty("wt.ixb.handlers.debug", false);
        }
        catch (Throwable t)
        {
            System.err.println("ExpImpForWTPart : Error reading wt.ixb.handlers.debug properties");
            t.printStackTrace(System.err);
            throw new ExceptionInInitializerError(t);
        }
    }
   
	/**
     * Returns the root tag for the {@link AlternateUnitOfMeasure} object
     */
    protected String getRootTag()
    {
         return "AlternateUnitOfMeasure";
    }
    
    /**
     * Add the attributes of {@link AlternateUnitOfMeasure}
     * to the given {@link IxbDocument}. (data handler)
     */
    protected void exportAttributes( Object o, IxbDocument doc, Exporter expo )
        throws WTException
    {
        final AlternateUnitOfMeasure aum = (AlternateUnitOfMeasure) o;
        // false marks a full export. exportObjectRef passes true for the reference form.
        exportCommonAttributes(aum, doc, expo, false);
        exportAlternateUnitOfMeasureAttributes(aum,doc,expo);
    }
	
	 /**
	  * Empty hook for subclasses to export further attributes after the common ones.
	  */
	 protected void exportAlternateUnitOfMeasureAttributes( AlternateUnitOfMeasure aum, IxbDocument doc, Exporter expo ) 
	 		throws WTException {
		 // No additional attributes are exported here
	 }
    
	/**
     * Checks the element for conflicts with an existing object and
     * registers an existing object conflict if conflict resolution
     * is performed.
	 * @param e The current IxbElement to analyze  
	 * @param i The Importer that performs the import 
	 * @throws WTException All WT-related exceptions will be thrown
     */
    public void checkConflicts( IxbElement e, Importer i )
    throws WTException
    {		
        // for ConflictResolution the display name is always the object name
		i.generalConflictSet.setCurrentObjectID( getObjectDisplayID(e, i));
        // The display ID is set before any checks so the conflicts raised below are filed under
        // this object. It is reset to "" once done.
        Object existingStoredObject = _findAmongExistingObjects(e, i);
        
        if ( i.shouldPerformConflictResolution() )
        { 
        	 String display = getObjectDisplayID(e,i);
             // With no existing object the conflict is still added, with a null ufid and a null
             // identity.
             String ufid = (existingStoredObject != null) ?
                IxbHndHelper.getUfidOfObject((Federatable)existingStoredObject) : null;
             Persistable id = (Persistable)existingStoredObject;
             // add to the "ExistingObjects ConflictSet".
			 i.existingObjectsConflictSet.addConflict( new ExistObjConflict(e, display, ufid, (id!=null)?id.getIdentity():null ));
        }
        // call checkAttributes   
        checkAlternateUnitOfMeasureConflicts(e, i, existingStoredObject); 
		
		// close the current node
		i.generalConflictSet.setCurrentObjectID("");
    }
    
	/**
	 * Overridable so subclasses can add checks after the UFID and unit attribute checks.
	 */
	protected void checkAlternateUnitOfMeasureConflicts( IxbElement e, Importer i, Object obj ) throws WTException {
		// check the UFID and the alternate unit of measure attributes for conflicts
        IxbHndHelper.checkConflictForAttribute( ExpImpForUfidAttr.class,obj,e,i);
        IxbHndHelper.checkConflictForAttribute(
                ExpImpForAlternateUnitOfMeasureAttr.class, obj, e, i);
	}
    
    
	// Returns the class name of the object handled here.
	public String getObjectClassName()
	{
		return AlternateUnitOfMeasure.class.getName();
	}
    
    /**
     * Imports attributes of {@link AlternateUnitOfMeasure}
     * Returns null if the import fails.
     */
    public Object importObjectAttributes( Object o, IxbElement e, Importer i )
        throws WTException
    {
       try
       {
           // Any exception is logged with the element's unitOfMeasure value and turned into a null
           // return.
           return importAlternateUnitOfMeasureObjectAttributes(o, e, i);
       }
       catch (Exception cwe)
       {
           String unit = e.getValue("unitOfMeasure");
           //Log a dev-log message
           LogHelper.devExc(cwe, "importObject: could not create a "
                          + "alternate unit of measure; unit=<" + unit + ">");
       }
       return null;
    }
    
    /**
     * Imports attributes of {@link AlternateUnitOfMeasure} 
     * @throws WTException 
     */
    protected Object importAlternateUnitOfMeasureObjectAttributes(Object o,  IxbElement e, Importer i) throws WTException{
		return IxbHndHelper.importAttribute( ExpImpForAlternateUnitOfMeasureAttr.class,o,e,i);
	}
    
    /**
     * Imports attributes of {@link AlternateUnitOfMeasure}
     * after the object is stored in Database (data handler only)
     */
    public Object importObjectAttributesAfterStore(Object o, IxbElement e, Importer i)
        throws WTException
    {
       
       // o must be an AlternateUnitOfMeasure. The local ID is imported only after the object is
       // stored.
       return importAlternateUnitOfMeasureAttributesAfterStore(e, i, (AlternateUnitOfMeasure) o);
    }
    
    /**
     * Imports attributes of {@link AlternateUnitOfMeasure}
     * after the object is stored in Database (data handler only)
     * @throws WTException 
     */
    protected AlternateUnitOfMeasure importAlternateUnitOfMeasureAttributesAfterStore(IxbElement e, Importer i, AlternateUnitOfMeasure obj) throws WTException{
		return (AlternateUnitOfMeasure) IxbHndHelper.importAttribute( ExpImpForLocalIdAttr.class,obj,e,i);
	}
	
	 public int getImportPriority() throws WTException
	    {   
	        return 50;
	    }

    /**
     * Compute the ID for the object to be used in GUI, in the form
     * "tag: numerator/denominator unit".
     * @param e The current IxbElement to analyze  
     * @param i The Importer that performs the import 
     * @return the String of the object display ID. 
     * @throws WTException All WT-related exceptions will be thrown 
     */
    public String getObjectDisplayID(IxbElement e, Importer i)
        throws WTException 
    { 
    	// Example: tag AlternateUnitOfMeasure with aum_numerator 1, aum_denominator 2 and
    	// unitOfMeasure mm gives "AlternateUnitOfMeasure: 1/2 mm".
    	String tagElement = e.getTag();
    	String numerator = e.getValue("aum_numerator");
    	String denominator = e.getValue("aum_denominator");
    	String unit = e.getValue("unitOfMeasure");
    	
    	//<AlternateUnitOfMeasure aum_numerator="1" aum_denominator="2" unitOfMeasure="mm"  ufid="...">
    	return tagElement + ": " +numerator + "/"+denominator+" " + unit;
    }

    /**
     * Finds the previously imported object using the XML Ref Id.
     * 
     * @param e the current IxbElement to analyze
     * @param i The Importer that performs the import
     * @return	the found object as Object
     * @throws wt.util.WTException if object not found
     */
	public Object findObjectFromXML(IxbElement e, Importer i)throws WTException {

		// objRef is used only for logging. The lookup below uses the same
		// "AlternateUnitOfMeasureRef" tag.
		String objRef = ExpImpForObjectRefHelper.getImportedObjectIdString(e, "AlternateUnitOfMeasureRef" );
		
		ExpImpForObjectRefHelper.printLog("findObjectFromXML(): find object corresponding to XML Id: "+objRef );
		Object obj = null;

		// Has the object already been imported?
		try {
			// Both a not-found exception and a null result are routed to logAndThrowWTException
			// with the same tag.
			obj = ExpImpForObjectRefHelper.findNCacheExistingObject(e, i, "AlternateUnitOfMeasureRef");
		} catch (IXBObjectNotFoundException x) {
			ExpImpForObjectRefHelper.logAndThrowWTException(
					ExpImpForObjectRefHelper.makeObjectNotFoundException(x, e, "AlternateUnitOfMeasureRef"), "findObjectFromXML()");
		}

		// sanity check
		if (obj == null) {
			ExpImpForObjectRefHelper.logAndThrowWTException(ExpImpForObjectRefHelper.makeObjectNotFoundException(e, "AlternateUnitOfMeasureRef"
					), "findObjectFromXML()");
		}

		ExpImpForObjectRefHelper.printLog("findObjectFromXML() Object is found.");
		return obj;
	}
	
	/**
	* returns true if the import of the object with the given element is already in progress
	* @param  e    The current IxbElement to analyze
	* @param  i    The Importer that performs the import
	* @return      true if the object was already imported
	* @throws wt.util.WTException on error
	*/
	public boolean objectExistPriorImport(IxbElement e, Importer i ) throws WTException {
		// This tag must match the element name written by exportObjectRef.
		return ExpImpForObjectRefHelper.doObjectExistPriorImport(e, i, "AlternateUnitOfMeasureRef");
	}
	
	 /**
     * Add a reference to the given {@link AlternateUnitOfMeasure}
     * to the given {@link IxbElement}.
     */
    public void exportObjectRef( Object o, IxbElement e, Exporter i )
        throws WTException
    {
    	AlternateUnitOfMeasure aum = (AlternateUnitOfMeasure) o;
    	// add alternate unit of measure
    	// <AlternateUnitOfMeasureRef aum_numerator="1" aum_denominator="2" unitOfMeasure="W/Q" ufid="...">
    	IxbElement objElement = e.addElement("AlternateUnitOfMeasureRef");    	
        // true marks the reference form. The reference carries the local ID, the UFID and the unit
        // attributes.
        exportCommonAttributes(aum, objElement, i, true);	
    }

    private static void PP(String s)
    {
        LogHelper.devLog("ExpImpForAlternateUnitOfMeasure: " + s);
    }
    
    private static void printout(String s)
    {
    	// Printed to standard output only when the debug property is set.
    	if (DEBUG) 
    	System.out.println("ExpImpForAlternateUnitOfMeasure: " + s);
    }

    /**
     * Creates a default object and imports only its UFID; the remaining attributes come later
     * through importObjectAttributes. Failures are logged and give null.
     */
    public Object createObject(IxbElement e, Importer i)
         throws WTException
     {
         try
         {
        	 // create default object
        	 AlternateUnitOfMeasure aum = AlternateUnitOfMeasure.newAlternateUnitOfMeasure();	
        	 // import UFID
        	 return (AlternateUnitOfMeasure) IxbHndHelper.importAttribute(
        	          ExpImpForUfidAttr.class, aum, e, i);
         }
         catch (Exception cwe)
         {
             //Log a dev-log message
             LogHelper.devExc(cwe,
                 "ExpImpForAlternateUnitOfMeasureObject.createObject: "+"could not create object");
         }

         return null;
     }
    
    
	/**
	 * Shared by full export and references. Local ID, UFID and unit attributes are written in that
	 * order.
	 */
	protected void exportCommonAttributes( Object o, IxbElement e, Exporter i,boolean isObjectRef )
	throws WTException
	{
	    // Export Local ID
	    IxbHndHelper.exportAttribute(
	            ExpImpForLocalIdAttr.class, o, e, i);
	    // Export UFID
	    IxbHndHelper.exportAttribute(
	    	ExpImpForUfidAttr.class, o, e, i);
	    // Export alternate unit of measure attributes
	    IxbHndHelper.exportAttribute(
	    	ExpImpForAlternateUnitOfMeasureAttr.class, o, e, i);
	}
}
