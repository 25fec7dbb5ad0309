package wt.configurablelink.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;
import java.util.Map;

import wt.configurablelink.ConfigurableDescribeLink;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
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
import wt.vc.Iterated;

/**
 * ExpImp handler for ConfigurableDescribeLink.
 */
@ExportableType(handlerType = "Class", className = ConfigurableDescribeLink.class, generateCode = false, rootTag = "ConfigurableDescribeLink")

public class ExpImpForConfigurableDescribeLink extends ExpImpForConfigurableLink
{
    /*
     * variables for calculating performance. 
     */
    protected static long performanceExportTime = 0;
    /**
     * Static, so these totals add up across every instance of this handler until reset.
     */
    protected static long performanceImportTime = 0;
    protected static boolean isPerformanceEnabled = false;
    
    protected String getRootTag() {
        return "ConfigurableDescribeLink";
    }

    protected void exportAttributes(Object expObject, IxbDocument doc, Exporter exporter)
        throws WTException
    {
    	
    	// for calculating performance
    	long startTIme = 0;
    	// Timing is optional; when disabled, no clock reads and no totals change.
    	if(isPerformanceEnabled)
    		startTIme = System.currentTimeMillis();
    	
        ConfigurableDescribeLink describeLink = (ConfigurableDescribeLink)expObject;
        // export localId
        IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, expObject, doc, exporter);
        // describe Link: .../describedBy/ObjectReference/ufid
        Iterated linkedObj1 = describeLink.getDescribedBy();
        // Federatable roles are written by ufid, others by local object id; import reads them back
        // under the role tags defined below.
        if (linkedObj1 instanceof Federatable) {
            doc.addValue("describedBy/ObjectReference/ufid", IxbHndHelper.getUfidString((Federatable)linkedObj1, exporter));
        } else {
            doc.addValue("describedBy/ObjectReference/localId", IxbHndHelper.getObjectIdImage(linkedObj1));
        }

        // describes Link: .../describes/ObjectReference/ufid
        Iterated linkedObj2 = describeLink.getDescribes();
        if (linkedObj2 instanceof Federatable) {
            doc.addValue("describes/ObjectReference/ufid", IxbHndHelper.getUfidString((Federatable)linkedObj2, exporter));
        } else {
            doc.addValue("describes/ObjectReference/localId", IxbHndHelper.getObjectIdImage(linkedObj2));
        }

        // export typeDefinition
        IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, expObject, doc, exporter);
        // export iba
        IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, expObject, doc, exporter);
        
        // for calculating performance
        if(isPerformanceEnabled)
        	performanceExportTime += (System.currentTimeMillis() - startTIme);
        
    }

    public void checkConflicts( List<IxbElement> elements, Importer importer)
        throws WTException
    {
    	
    	// for calculating performance
    	long startTIme = 0;
    	if(isPerformanceEnabled)
    		startTIme = System.currentTimeMillis();
    	
        // Conflicts are checked only for IBA and type definition, the same attributes
        // importObjectAttributes brings in.
        List xeomObjs = _findAmongExistingObjects(elements, importer);
        // iba attrs
        IxbHndHelper.checkConflictForAttributeBatch(ExpImpForIBAAttr.class, xeomObjs, importer, this);
        // typedefinition
        IxbHndHelper.checkConflictForAttributeBatch(ExpImpForTypeDefinitionAttr.class, xeomObjs, importer, this);
        
        // for calculating performance
        if(isPerformanceEnabled)
        	performanceImportTime += (System.currentTimeMillis() - startTIme);
        
    }

    /**
     * Should the dangling link object be created if all or any one role object is not found
     * for the link, during importing a newly created object in the database?
     * By default, the method returns true for allowing a dangling link where the link
     * is created with non-null object in one role, but null in the other role.
     * If you don't want such a link, return false.
     */
    protected boolean isDanglingLinkAllowed(IxbElement element, Importer importer) {
        // Always true, so a link is still created when one role object cannot be found.
        return true;
    }

    protected Object createLinkObject(IxbElement element, Importer importer, Persistable obj1, Persistable obj2)
        throws WTException
    {
        try {
            // Both roles must be Iterated; a failed cast is caught below, logged, and yields null
            // instead of an exception.
            ConfigurableDescribeLink describeLink = ConfigurableDescribeLink.newConfigurableDescribeLink((Iterated)obj1, (Iterated)obj2);
            return describeLink;
        } catch (Exception ex) {
            // The two role identifiers go into the log message to show which link could not be
            // created.
            String s1 = (obj1 == null) ? "null" : obj1.getPersistInfo().getObjectIdentifier().toString();
            String s2 = (obj2 == null) ? "null" : obj2.getPersistInfo().getObjectIdentifier().toString();
            LogHelper.devExc(ex,"ExpImpForConfigurableDescribeLink: could not create a ConfigurableDescribeLink; s1=<"+s1+">, s2=<"+s2+">");
        }
        return null;
    }

    public Object importObjectAttributes(Object importedObj, IxbElement element, Importer importer)
        throws WTException
    {
        // An ignored link yields null, so the import does not store it.
        if (isLinkIgnored(element, importer))
            return null;
        // import iba attr
        Object obj = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, importedObj, element, importer);
        // import typedefinition
        return IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, obj, element, importer);
    }


    protected Class getLinkClass() {
        return ConfigurableDescribeLink.class;
     }
     
    /**
     * These role paths must match the paths exportAttributes writes, or role objects are not found
     * on import.
     */
    protected String getLinkRoleATag(){
        return "describes/ObjectReference";
     }
     
    protected String getLinkRoleBTag(){
        return "describedBy/ObjectReference";
     }
     
    protected Map<IxbElement, Persistable> getRoleAObject(List<IxbElement> elements, Importer importer) throws WTException {
        return IxbHndHelper.getEndOftheLink(elements, importer, getLinkRoleATag(), false, null);
    }
        
    protected Map<IxbElement, Persistable> getRoleBObject(List<IxbElement> elements, Importer importer) throws WTException{
        return IxbHndHelper.getEndOftheLink(elements, importer, getLinkRoleBTag(), false, null);
    }
    
    protected ExpImpForLinkObject.LinkStoreOwnershipType getLinkStoreOwnershipType(){
    	 // The describe handler uses ROLES_BOTH; the masters handler uses NONE.
    	 return ExpImpForLinkObject.LinkStoreOwnershipType.ROLES_BOTH;
        }


    /**
     * Empty implementation: no error is logged for missing endpoints.
     */
    @Override
    protected void logMissingEndpointsError(Persistable obj1, Persistable obj2) throws WTException {
        
    }

    /**
     * Returns the accumulated export time of ConfigurableDescribeLink in milliseconds.
     */
	public static long getPerformanceExportTime() {
		return performanceExportTime;
	}

	/**
	 * Returns the accumulated import time of ConfigurableDescribeLink in milliseconds.
	 */
	public static long getPerformanceImportTime() {
		return performanceImportTime;
	}

	/**
	 * Resets performanceImportTime attribute
	 */
	public static void resetPerformanceImportTime() {
		performanceImportTime = 0;
	}

	/**
	 * Resets performanceExportTime attribute
	 */
	public static void resetPerformanceExportTime() {
		performanceExportTime = 0;
	}
	
	/**
	 * Sets the isPerformanceEnabled variable. 
	 * @param enabled if true, provides performance values. 
	 */
	public static void setIsPerformanceEnable(boolean enabled){
		isPerformanceEnabled = enabled;
	}

	/**
	 * Preparation time is counted in the export total along with exportAttributes.
	 */
	@Override
	public void prepareForExport(WTCollection exportingObjs, Exporter exporter) throws WTException {
		// for calculating performance
    	long startTIme = 0;
    	if(isPerformanceEnabled)
    		startTIme = System.currentTimeMillis();
		
		super.prepareForExport(exportingObjs, exporter);
		
		// for calculating performance
        if(isPerformanceEnabled)
        	performanceExportTime += (System.currentTimeMillis() - startTIme);		
	}
	
	/**
	 * Import time collects preparation, conflict checks and element import together.
	 */
	@Override
	public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException {
		// for calculating performance
    	long startTIme = 0;
    	if(isPerformanceEnabled)
    		startTIme = System.currentTimeMillis();
		
		super.prepareForImport(elements, importer);
		
		// for calculating performance
        if(isPerformanceEnabled)
        	performanceImportTime += (System.currentTimeMillis() - startTIme);
	}
	
	@Override
	public List<IxbHndHelper.ElementObjectPair> importElements(List<IxbElement> elements,
			Importer importer, final String operation, final String externalTypeId) throws WTException {
		// for calculating performance
    	long startTIme = 0;
    	if(isPerformanceEnabled)
    		startTIme = System.currentTimeMillis();
    	
		List<IxbHndHelper.ElementObjectPair> importedElements = super.importElements(elements, importer, operation, externalTypeId);
		
		 // for calculating performance
        if(isPerformanceEnabled)
        	performanceImportTime += (System.currentTimeMillis() - startTIme);
    	return importedElements;
	}
}
