/*
 * Manages alternate units of measure for assignable objects: it lists an assignable's alternate
 * units, converts quantities between the default unit and an alternate unit with each unit's
 * numerator and denominator, and guards persistence of links, units and assignables. At startup it
 * registers three vetoable listeners for pre-store, pre-delete and pre-modify events, and each one
 * selects the relevant objects from the event's collection. Each listener first calls the
 * pluggable validation delegate, then runs the built-in checks or cascading deletes, and any
 * WTException thrown vetoes the whole operation. The checks keep two rules: an alternate unit
 * never equals its assignable's default unit, and an assignable has at most one alternate unit per
 * QuantityUnit.
 */
package wt.aum;

import java.io.Serializable;
import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.WTException;

public class StandardAlternateUnitOfMeasureService extends StandardManager implements AlternateUnitOfMeasureService, Serializable 
{
	 private static final String RESOURCE = "wt.aum.aumResource";
	 private static final String CLASSNAME = StandardAlternateUnitOfMeasureService.class.getName(); 


    public String getConceptualClassname()
    {
        return CLASSNAME;
    }



    /**
     * Registers the listeners, so validation and cascading deletes only take effect after the
     * manager's startup process has run.
     */
    public void performStartupProcess()
    {
        getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
        {
            public void notifyVetoableMultiObjectEvent(Object event)
                throws WTException
            {
                WTCollection wtObjs = (WTCollection)((PersistenceManagerEvent)event).getEventTarget();
				// Only links are checked on store; the delegate runs before the built-in checks,
				// so a delegate veto stops the store before any query is made.
				if(wtObjs.containsInstance(AlternateUnitLink.class))
				{
					// Each call takes its own fresh subCollection iterator, because the first pass
					// uses up its iterator.
					callValidateAddDelegate(
					wtObjs.subCollection(AlternateUnitLink.class).persistableIterator());

					validateAddUpdateAlternateUnitOfMeasure(
					wtObjs.subCollection(AlternateUnitLink.class).persistableIterator());
                }
        
            }

        }
        , PersistenceManagerEvent.generateEventKey("PRE_STORE"));
        
        getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
        {
            public void notifyVetoableMultiObjectEvent(Object event)
                throws WTException
            {

                WTCollection wtObjs = (WTCollection)((PersistenceManagerEvent)event).getEventTarget();
				// Deleting an assignable also deletes every alternate unit navigated from it.
				if(wtObjs.containsInstance(AlternateUnitAssignable.class))
				{
					deleteAssociatedAlternateUnitOfMeasures(
					wtObjs.subCollection(AlternateUnitAssignable.class).persistableIterator());
				}
				
				// Deleting a link vetoes through the delegate first and then deletes the alternate
				// unit at the link's role B.
				if(wtObjs.containsInstance(AlternateUnitLink.class))
				{
					callValidateDeleteDelegate(
					wtObjs.subCollection(AlternateUnitLink.class).persistableIterator());

					deleteAssociatedAlternateUnitOfMeasures(
					wtObjs.subCollection(AlternateUnitLink.class).persistableIterator());
				}
            }

        }
        , PersistenceManagerEvent.generateEventKey("PRE_DELETE"));
        
        getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
        {
            public void notifyVetoableMultiObjectEvent(Object event)
                throws WTException
            {

                WTCollection wtObjs = (WTCollection)((PersistenceManagerEvent)event).getEventTarget();

				// A modified alternate unit is checked again through the delegate and the same
				// duplicate and default-unit rules used on store.
				if(wtObjs.containsInstance(AlternateUnitOfMeasure.class))
				{
					callValidateUpdateDelegate(
					wtObjs.subCollection(AlternateUnitOfMeasure.class).persistableIterator());

					validateAddUpdateAlternateUnitOfMeasure(
					wtObjs.subCollection(AlternateUnitOfMeasure.class).persistableIterator());
				}
				// A modified assignable, for example one with a changed default unit, is rejected
				// with error 006 if one of its alternate units now matches the new default.
				if(wtObjs.containsInstance(AlternateUnitAssignable.class))
				{
					validateUpdateAlternateUnitAssignable(
					wtObjs.subCollection(AlternateUnitAssignable.class).persistableIterator());
				}
            }

        }
        , PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));
    }
    
    /**
     * Creates the service and runs the inherited initialize before returning it.
     */
    public static StandardAlternateUnitOfMeasureService newStandardAlternateUnitOfMeasureService()
        throws WTException
    {
        StandardAlternateUnitOfMeasureService instance = new StandardAlternateUnitOfMeasureService();
        instance.initialize();
        return instance;
    }
	
	/**
	 * Navigates the links from the assignable to their alternateUnit role and returns the
	 * AlternateUnitOfMeasure objects.
	 */
	public QueryResult getAlternateUnitOfMeasures(AlternateUnitAssignable assignable)
	throws WTException
	{
		return PersistenceHelper.manager.navigate(assignable, "alternateUnit", AlternateUnitLink.class);
	}
	    
	/**
	 * Converts a quantity that is in the assignable's default unit into the requested alternate
	 * unit, using amount times numerator divided by denominator from the matching alternate unit.
	 */
	public Quantity convertTo(AlternateUnitAssignable assignable, Quantity fromQty, QuantityUnit alternateUnit)
	throws WTException
	{
		//make sure fromQty is in default unit
		QuantityUnit fromUnit = fromQty.getUnit();
		QuantityUnit assignableDefaultUnit = assignable.getDefaultUnit();
		// A quantity in any unit other than the default is rejected with error 003, so
		// alternate-to-alternate conversion is never attempted here.
		if( !fromUnit.equals(assignableDefaultUnit) )
			throw new WTException(RESOURCE, "003", null); 
		
		boolean alternateFound = false;
		Quantity alternateQty = Quantity.newQuantity();

		//find in alternate units for assignable
		QueryResult alternateUnitsQR = getAlternateUnitOfMeasures(assignable);
		while(alternateUnitsQR.hasMoreElements())
		{
			AlternateUnitOfMeasure aum = (AlternateUnitOfMeasure)alternateUnitsQR.nextElement();
			
			QuantityUnit aumUnit = aum.getUnit();
			if(aumUnit.equals(alternateUnit))
			{
				alternateFound = true;
				// The multiplication comes first, then the division; for example, 10 with
				// numerator 12 and denominator 1 gives 10 * 12 / 1 = 120 in the alternate unit.
				double alternateAmt = (fromQty.getAmount()) * (aum.getNumerator()) / (aum.getDenominator());
				alternateQty.setAmount(alternateAmt);
				alternateQty.setUnit(alternateUnit);
				// The first matching unit wins; the duplicate check on store means no second
				// alternate unit with the same QuantityUnit should exist.
				break;
			}
			
		}
		
		// Error 004 means the assignable has no alternate unit in the requested QuantityUnit.
		if(!alternateFound)
			throw new WTException(RESOURCE, "004", null);
		else
			return alternateQty;
			
	}	
	  
    /**
     * Inverse of convertTo: finds the alternate unit that matches the quantity's unit and returns
     * the amount times denominator divided by numerator, in the assignable's default unit.
     */
    public Quantity convertFrom(AlternateUnitAssignable assignable, Quantity alternateQty)
	throws WTException
	{

		boolean defaultFound=false;
		Quantity defaultQty = Quantity.newQuantity();
		QuantityUnit alternateUnit = alternateQty.getUnit();
		
		QueryResult alternateUnitsQR = getAlternateUnitOfMeasures(assignable);
		while(alternateUnitsQR.hasMoreElements())
		{
			AlternateUnitOfMeasure aum = (AlternateUnitOfMeasure)alternateUnitsQR.nextElement();
			
			QuantityUnit aumUnit = aum.getUnit();
			if(aumUnit.equals(alternateUnit))
			{
				defaultFound = true;
				// Reversing the earlier example, 120 with numerator 12 and denominator 1 gives 120
				// * 1 / 12 = 10 in the default unit.
				double defaultAmt = (alternateQty.getAmount()) * (aum.getDenominator()) / (aum.getNumerator());
				defaultQty.setAmount(defaultAmt);
				defaultQty.setUnit(assignable.getDefaultUnit());
				break;
			}
			
		}
		
		if(!defaultFound)
			throw new WTException(RESOURCE, "004", null);
		else
			return defaultQty;
	} 
	
	/**
	 * Accepts either links (from pre-store) or alternate units (from pre-modify), resolves the
	 * other end from whichever it gets, and applies the assignable, default-unit and duplicate
	 * checks.
	 */
	private void validateAddUpdateAlternateUnitOfMeasure(Iterator iterator)
		throws WTException
	{
		while(iterator.hasNext())
		{
			AlternateUnitLink link = null; 
			AlternateUnitOfMeasure aum = null;
			 
            WTObject wtObj = (WTObject)iterator.next();
            if(wtObj instanceof AlternateUnitOfMeasure)
			{
				aum = (AlternateUnitOfMeasure)wtObj;
				link = aum.getAlternateUnitLink();
			}
			else
			{
				link = (AlternateUnitLink)wtObj;
				aum = link.getAlternateUnit();
			}
			
			AlternateUnitAssignable aumAssignable = link.getAlternateUnitAssignable();
			// Error 002 means the link has no assignable at role A.
			if(aumAssignable == null)
				throw new WTException(RESOURCE, "002", null);

			//make sure we are not trying to store the default unit as an alternate unit
			if((aumAssignable.getDefaultUnit()).equals(aum.getUnit()))
				throw new WTException(RESOURCE, "005", null);

			//make sure we are not trying to add an alternate duplicate for a certain assignable
			QueryResult existingAumQR = getAlternateUnitOfMeasures(aumAssignable);
			AlternateUnitOfMeasure existingAum = null;
			if(existingAumQR!=null)
			{
				while(existingAumQR.hasMoreElements())
				{
					existingAum = (AlternateUnitOfMeasure)existingAumQR.nextElement();

					QuantityUnit existingUnit = existingAum.getUnit();
					// The unit being checked is skipped by equality, so a modify that keeps its
					// own unit does not count as a duplicate of itself; any other alternate unit
					// with the same QuantityUnit raises error 001.
					if(! aum.equals(existingAum) )
					{
						if(existingUnit.equals(aum.getUnit()))
						{
							throw new WTException(RESOURCE, "001", null);
						}
					}
				}	
			}                       

		}
	}
	
	/**
	 * Rechecks each modified assignable against its stored alternate units, passing the offending
	 * unit's display text to error 006.
	 */
	private void validateUpdateAlternateUnitAssignable(Iterator iterator)
		throws WTException
	{
		while(iterator.hasNext())
        {
            AlternateUnitAssignable aumAbleObj = (AlternateUnitAssignable)iterator.next();
            
            // make sure the default unit doesn't exist as an alternate unit
            if(aumAbleObj != null)
            {
                QuantityUnit defaultUnit = aumAbleObj.getDefaultUnit();
                QueryResult existingAumQR = getAlternateUnitOfMeasures(aumAbleObj);
                if(existingAumQR!=null)
                {
                    AlternateUnitOfMeasure existingAum = null;
                    while(existingAumQR.hasMoreElements())
                    {
                        existingAum = (AlternateUnitOfMeasure)existingAumQR.nextElement();
                        QuantityUnit existingUnit = existingAum.getUnit();
                        if(existingUnit.equals(defaultUnit))
                            throw new WTException(RESOURCE, "006", new String[] { existingUnit.getDisplay() });
                    }
                }        
            }


        }
	}

	
	/**
	 * Asks the factory for a delegate per link and lets it veto the add; items are cast to
	 * AlternateUnitLink, so only links may be passed in.
	 */
	private void callValidateAddDelegate(Iterator aums)
		throws WTException
	{
		AlternateUnitOfMeasureDelegateFactory delfact = new AlternateUnitOfMeasureDelegateFactory();
		AlternateUnitLink alternateUnitLink;
		
		while(aums.hasNext())	
		{
			alternateUnitLink = (AlternateUnitLink)aums.next();
			AlternateUnitOfMeasureValidationDelegate aumvDel =
			delfact.getAlternateUnitOfMeasureValidationDelegate(alternateUnitLink);
			aumvDel.validateAddAlternateUnitOfMeasure(alternateUnitLink);
		}

	}
	
	/**
	 * Same pattern as the add case, calling the delegate's delete validation for each link about
	 * to be removed.
	 */
	private void callValidateDeleteDelegate(Iterator aums)
		throws WTException
	{
		AlternateUnitOfMeasureDelegateFactory delfact = new AlternateUnitOfMeasureDelegateFactory();
		
		AlternateUnitLink alternateUnitLink;

		while(aums.hasNext())
		{
			alternateUnitLink = (AlternateUnitLink)aums.next();
			AlternateUnitOfMeasureValidationDelegate aumvDel =
			delfact.getAlternateUnitOfMeasureValidationDelegate(alternateUnitLink);
			aumvDel.validateDeleteAlternateUnitOfMeasure(alternateUnitLink);
		}

	}

	/**
	 * Accepts alternate units or links and hands the delegate the link either way, taking it from
	 * the unit's getAlternateUnitLink when given a unit.
	 */
	private void callValidateUpdateDelegate(Iterator iterator)
		throws WTException
	{
		AlternateUnitOfMeasureDelegateFactory delfact = new AlternateUnitOfMeasureDelegateFactory();
        AlternateUnitLink alternateUnitLink = null;
        AlternateUnitOfMeasure aum = null;
         
		while(iterator.hasNext())
        {
            WTObject wtObj = (WTObject)iterator.next();
            if(wtObj instanceof AlternateUnitOfMeasure)
            {
                aum = (AlternateUnitOfMeasure)wtObj;
                alternateUnitLink = aum.getAlternateUnitLink();
            }
            else
                alternateUnitLink = (AlternateUnitLink)wtObj;
            AlternateUnitOfMeasureValidationDelegate aumvDel =
            delfact.getAlternateUnitOfMeasureValidationDelegate(alternateUnitLink);
            aumvDel.validateUpdateAlternateUnitOfMeasure(alternateUnitLink);
            
        }

	}
	
	/**
	 * Cascades deletes: for an assignable it deletes every alternate unit it navigates to, and for
	 * a link it deletes only that link's alternate unit; null units and other object types are
	 * skipped.
	 */
	private void deleteAssociatedAlternateUnitOfMeasures(Iterator iterator)
		throws WTException
	{
			

		while(iterator.hasNext())
		{
			Object object = iterator.next();
			if(object instanceof AlternateUnitAssignable)
			{
				QueryResult aums = getAlternateUnitOfMeasures((AlternateUnitAssignable)object);
				if(aums!=null)
				{
					AlternateUnitOfMeasure aum=null;
					while(aums.hasMoreElements())
					{
						aum = (AlternateUnitOfMeasure)aums.nextElement();
						if(aum != null)
						{
							PersistenceHelper.manager.delete(aum);
						}
					}
				}
			}
			else if(object instanceof AlternateUnitLink)
			{
				AlternateUnitLink auLink = (AlternateUnitLink)object;
				AlternateUnitOfMeasure aum = auLink.getAlternateUnit();
				if(aum != null)
				{
					PersistenceHelper.manager.delete(aum);
				}

			}
		}
	}

}
