/*
 * Maps a WTChangeRequest2's attributes to and from named values on an IxbElement during export and
 * import. Export writes fifteen values, with category-style and date fields first turned into
 * strings, and import reads the same names back and sets each one present onto the target object.
 * Before import, the batch conflict check compares twelve of those values against the stored
 * object and passes each pair to IxbHndHelper under a per-object identifier. That identifier lives
 * in shared importer state, so it is set before each pair's checks and cleared afterwards.
 * Failures in export and import are logged rather than thrown.
 */
package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.BusinessDecisionCategory;
import wt.change2.Category;
import wt.change2.Complexity;
import wt.change2.RequestPriority;
import wt.change2.WTChangeRequest2;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * import export handler for WTChangeRequest2 object
 */
@ExportableType(
        handlerType = "Attribute",
        className = WTChangeRequest2.class,
        superClass = ExpImpFlexibleChangeHelper.class,
        generateCode = false)
public class ExpImpForWTChangeRequest2Attr extends _ExpImpForWTChangeRequest2Attr{

	/*
	 * Default constructor
	*/
	public ExpImpForWTChangeRequest2Attr() {
		super();
	}
	
	//--------------------------------------------------
	// public methods
	//--------------------------------------------------
	private static final Logger logger = LogR.getLogger (ExpImpForWTChangeRequest2Attr.class.getName ());
	
	/**
	 * Casts ob to WTChangeRequest2, so any other type throws ClassCastException, which the catch
	 * below logs; values added to elt before a failure stay on it.
	 */
	@Override
	public void exportAttribute(Object ob, IxbElement elt, Exporter exp)throws WTException {
	    try {
	    	
	    	WTChangeRequest2 theObj = (WTChangeRequest2)ob;
	    	// flexible and changeApplicationLock are exported, but neither is logged in debug nor
	    	// compared in the conflict check.
	    	elt.addValue("flexible", convertToString( theObj.isFlexible() ) );
	    	elt.addValue("description", theObj.getDescription());
	    	elt.addValue("changeApplicationLock", theObj.getChangeApplicationLock());
	    	elt.addValue("proposedSolution", theObj.getProposedSolution() );
	    	elt.addValue("theBusinessDecisionCategory", convertToString(theObj.getBusinessDecisionCategory()));
	    	elt.addValue("businessDecisionSummary", theObj.getBusinessDecisionSummary() );
	    	elt.addValue("recurringCostEst", theObj.getRecurringCostEst() );
	    	elt.addValue("nonRecurringCostEst", theObj.getNonRecurringCostEst());      		
	    	elt.addValue("theRequestPriority", convertToString(theObj.getRequestPriority()));
	    	elt.addValue("theCategory", convertToString(theObj.getCategory()));
	    	elt.addValue("theComplexity", convertToString(theObj.getComplexity()));
	    	// Each of the three dates is parsed back on import by a different routine
	    	// (convertToTimestamp, ExpImpChangeHelper.getDateFromFormat and getDateFromFormat), so
	    	// a change to the string format here touches all three.
	    	elt.addValue("needDate", convertToString(theObj.getNeedDate(), true));
	     	elt.addValue("cycleTime",convertToString(theObj.getCycleTime(), true));
	     	elt.addValue("resolutionDate", convertToString(theObj.getResolutionDate(), true));
	        // Debug logging reads the values back from elt, so it shows what was written rather
	        // than the object's fields.
	        if (logger.isDebugEnabled () )
	            logAllAttributes(elt);
	    } catch (Exception e) {
	        // The exception is logged but not rethrown, so the caller gets no error and export
	        // carries on with a partly filled element.
	        LogHelper.devExc (e, "Exception in ExpImpForWTChangeRequest2Attr, ob=<" + ob + ">");
	    }
	}
	
	/**
	 * Runs the superclass checks first, then compares twelve imported values with the stored
	 * object for each element-object pair.
	 */
	@Override
	public void checkConflictForAttributeBatch(	List<IxbHndHelper.ElementObjectPair> list, Importer importer, ElementImporter elemImporter)throws WTException {
		super.checkConflictForAttributeBatch(list, importer, elemImporter);
		
		 for (Iterator<IxbHndHelper.ElementObjectPair> iterator = list.iterator(); iterator.hasNext();) 
	       {
	           IxbHndHelper.ElementObjectPair pair = iterator.next();
	           
	           IxbElement elt = pair.element;  
	           Object obj = pair.object;	           
	           
	           // A pair with no object has nothing stored to compare against and is skipped.
	           if (obj != null)
	           {
	        	   try
	        	   {  
	        		   // Without an elemImporter the display ID is not set here, so identifier is
	        		   // whatever the conflict set already holds, such as the empty string left by
	        		   // the previous pair's finally block.
	        		   if (elemImporter != null)
	        			   importer.generalConflictSet.setCurrentObjectID(elemImporter.getObjectDisplayID(elt, importer));
	        		   importer.setCurrentObjId(elt);
	        		   String identifier = importer.generalConflictSet.getCurrentObjectID();
	   	        	
	        		// Get all the data for the WTChangeRequest2 elements from the Integration Elements
		        	// ------------------------------------------------------------------------
		        	String iedescription = elt.getValue("description");
		        	String ieproposedSolution = elt.getValue("proposedSolution");
		        	String iebusinessDecisionCategory = elt.getValue("theBusinessDecisionCategory");
		        	String iebusinessDecisionSummary = elt.getValue("businessDecisionSummary");
		        	String ierecurringCostEst = elt.getValue("recurringCostEst");
		        	String ienonRecurringCostEst = elt.getValue("nonRecurringCostEst");
		        	String ierequestPriority = elt.getValue("theRequestPriority");
		        	String iecategory= elt.getValue("theCategory");
		        	String iecomplexity = elt.getValue("theComplexity");
		        	String ieneedDate = elt.getValue("needDate");
		        	String iecycleTime = elt.getValue("cycleTime");
		        	String ieresolutionDate = elt.getValue("resolutionDate");
		        
		        	// Get all the data for the WTChangeRequest2 objects from Windchill
		        	// ------------------------------------------------------------	        	
		        	 WTChangeRequest2 wtObj = (WTChangeRequest2)obj;
		        	 
		        	 String description =  wtObj.getDescription(); 
		        	 String proposedSolution =  wtObj.getProposedSolution(); 
		        	 // Nullable fields become the empty string before comparison, while
		        	 // description, proposedSolution and businessDecisionSummary are passed
		        	 // unchanged and may stay null.
		        	 String businessDecisionCategory =  wtObj.getBusinessDecisionCategory() != null ? wtObj.getBusinessDecisionCategory().toString() : ""; 
		        	 String businessDecisionSummary =  wtObj.getBusinessDecisionSummary(); 
		        	 String recurringCostEst =  wtObj.getRecurringCostEst() != null ? wtObj.getRecurringCostEst().toString() : ""; 
		        	 String nonRecurringCostEst =  wtObj.getNonRecurringCostEst() !=null ? wtObj.getNonRecurringCostEst().toString() : ""; 
		        	 String requestPriority =  wtObj.getRequestPriority() !=null ? wtObj.getRequestPriority().toString() : ""; 
		        	 String category =  wtObj.getCategory() != null ? wtObj.getCategory().toString() : ""; 
		        	 String complexity =  wtObj.getComplexity() != null ? wtObj.getComplexity().toString() : ""; 
		        	 // Dates are compared as the millisecond count from getTime(); a date one
		        	 // second after the epoch gives "1000", and a missing date gives the empty
		        	 // string.
		        	 String needDate =  wtObj.getNeedDate() != null ? Long.toString(wtObj.getNeedDate().getTime()) : ""; 
		        	 String cycleTime =  wtObj.getCycleTime() != null ? Long.toString(wtObj.getCycleTime().getTime()) : ""; 
		        	 String resolutionDate =  wtObj.getResolutionDate() != null ? Long.toString(wtObj.getResolutionDate().getTime()) : ""; 
		        	 
		        	// Validate the WTChangeRequest2 elements from the Integration Elements against 
		        	// the Windchill data
		        	// ------------------------------------------------------------	
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "26", iedescription ,description, identifier, importer );
		        	// Each call passes the imported value first and the stored value second, with
		        	// its own message key from the same conflict bundle and the shared identifier.
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "101", ieproposedSolution ,proposedSolution, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "91", iebusinessDecisionCategory ,businessDecisionCategory, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "79", iebusinessDecisionSummary ,businessDecisionSummary, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "80", ierecurringCostEst ,recurringCostEst, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "81", ienonRecurringCostEst ,nonRecurringCostEst, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "82", ierequestPriority ,requestPriority, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "83", iecategory ,category, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "84", iecomplexity ,complexity, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "73", ieneedDate ,needDate, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "85", iecycleTime ,cycleTime, identifier, importer );
		        	IxbHndHelper.checkConflictAgainstExistingObject( "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "86", ieresolutionDate ,resolutionDate, identifier, importer );
	   
	        	   }
	        	   finally
	        	   {
	        		   // Clearing the ID and current object in finally, even when a check throws,
	        		   // keeps the next pair and later import steps from being tagged with this
	        		   // object's identifier.
	        		   importer.generalConflictSet.setCurrentObjectID("");
	        		   importer.setCurrentObjId(null);
	        	   }
	           }
	           
                      
	       }
		
		
	}
	
	 /**
	  * Sets each attribute present on elt onto ob and returns that same object, or null if any
	  * step throws; setters that ran before the failure keep their effect.
	  */
	 @Override
	 public Object importAttribute(Object ob, IxbElement elt, Importer imp ) throws WTException
	 {
		WTChangeRequest2 theObj = (WTChangeRequest2) ob;
		try {
			// flexible is only applied while the object has no value yet, so an existing setting
			// is kept; every other attribute present on elt overwrites the current value.
			if ( (exists(elt, "flexible")) && (theObj.getFlexible()== null ))
				theObj.setFlexible( convertToBoolean( elt.getValue("flexible") ) );
			if ( exists(elt, "description") )
				theObj.setDescription( elt.getValue("description") );
			if ( exists(elt, "changeApplicationLock") )
				theObj.setChangeApplicationLock( convertToLong(elt.getValue("changeApplicationLock")) );
			if ( exists(elt, "proposedSolution") )
				theObj.setProposedSolution( elt.getValue("proposedSolution") );
			// Category-style fields are rebuilt from their exported strings by each type's static
			// conversion method.
			if ( exists(elt, "theBusinessDecisionCategory") )
				theObj.setBusinessDecisionCategory (BusinessDecisionCategory.toBusinessDecisionCategory(elt.getValue("theBusinessDecisionCategory")) );
			if ( exists(elt, "businessDecisionSummary") )
				theObj.setBusinessDecisionSummary( elt.getValue("businessDecisionSummary") );
			// The cost estimates are set straight from the element's string with no conversion.
			if ( exists(elt, "recurringCostEst") )
				theObj.setRecurringCostEst( elt.getValue("recurringCostEst") );
			if ( exists(elt, "nonRecurringCostEst") )
				theObj.setNonRecurringCostEst( elt.getValue("nonRecurringCostEst") );
			if ( exists(elt, "theRequestPriority") )
				theObj.setRequestPriority(RequestPriority.toRequestPriority(elt.getValue("theRequestPriority")) );
			if ( exists(elt, "theCategory") )
				theObj.setCategory(Category.toCategory( elt.getValue("theCategory")) );
			if ( exists(elt, "theComplexity") )
				theObj.setComplexity( Complexity.toComplexity(elt.getValue("theComplexity")) );
			// needDate is parsed with convertToTimestamp using false, unlike cycleTime and
			// resolutionDate, which go through getDateFromFormat.
			if ( exists(elt, "needDate") )
				theObj.setNeedDate( convertToTimestamp(elt.getValue("needDate"), false) );
			if ( exists(elt, "cycleTime") )
				theObj.setCycleTime( ExpImpChangeHelper.getDateFromFormat(elt.getValue("cycleTime")) );
			if ( exists(elt, "resolutionDate") )
				theObj.setResolutionDate( getDateFromFormat(elt.getValue("resolutionDate")) );
		}  catch (Exception e) {
            // Any failure is logged and null is returned in place of the object, so a null result
            // marks a failed import.
            LogHelper.devExc (e, "Exception in ExpImpForWTChangeRequest2Attr, ob=<" + theObj + ">");
            return null;
        }
		return theObj;
	 }

	//--------------------------------------------------
	// private methods
	//--------------------------------------------------
	private void logAllAttributes(IxbElement elt)throws WTException {
		// Logs the same twelve attributes the conflict check compares; flexible and
		// changeApplicationLock are left out.
		logAttribute(logger, elt, "description");
		logAttribute(logger, elt, "proposedSolution");
		logAttribute(logger, elt, "theBusinessDecisionCategory");
	    logAttribute(logger,elt, "businessDecisionSummary");
	    logAttribute(logger,elt,"recurringCostEst");
	    logAttribute(logger,elt, "nonRecurringCostEst");
	    logAttribute(logger,elt, "theRequestPriority");
	    logAttribute(logger,elt, "theCategory");
	    logAttribute(logger,elt, "theComplexity");
	    logAttribute(logger,elt,"needDate");
	    logAttribute(logger, elt,"cycleTime");
	    logAttribute(logger,elt,"resolutionDate");

	}
	
}
