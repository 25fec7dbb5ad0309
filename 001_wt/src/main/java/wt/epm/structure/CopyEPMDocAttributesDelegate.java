/*
 * Copies selected state from each original EPM document onto its copy: the derived flag, length
 * scale, minimum required and maximum allowed values, file-based attribute values, and security
 * labels. copyForwardIBAValues first makes sure every original and copy has a loaded attribute
 * container. It then walks the original-to-copy map once, comparing and setting the scalar
 * properties, cloning file-based attribute values into the copy's container, and collecting each
 * original's security labels keyed by its copy. The collected labels are applied in one batch call
 * after the loop. File-based attribute name sets are looked up once per type branch and reused
 * through a local map.
 */
package wt.epm.structure;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.enterprise.CopyForwardAttributesDelegate;
import wt.epm.EPMDocument;
import wt.epm.attributes.EPMIBAConstraintFactory;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.iba.value.AttributeContainer;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.litevalue.ReferenceValueDefaultView;
import wt.iba.value.service.IBAValueHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class CopyEPMDocAttributesDelegate implements CopyForwardAttributesDelegate
{
    
    /**
     * One shared constraint parameter is set on every copy's attribute container before the cloned
     * file-based values are added to it.
     */
    public static final Object EDIT_IBAS = new EPMIBAConstraintFactory.EditFileBasedAttributes();
    
    private final static EPMLogger logger = EPMLogger.getLogger(CopyEPMDocAttributesDelegate.class);

    /**
     * Both keys and values of original2CopyMap are cast to EPMDocument without checks, so the map
     * must hold only EPM documents. The copies are changed in place, and veto or remote exceptions
     * are rethrown as WTException.
     */
    public void copyForwardIBAValues(WTKeyedMap original2CopyMap) throws WTException
    {
        final WTCollection aContainersToRefresh = new WTArrayList();
        // A hash set merges originals and copies, so a document that appears both as a key and as
        // a value is checked only once.
        WTCollection aContainerObjects = new WTHashSet();
        aContainerObjects.addAll(original2CopyMap.wtKeySet());
        aContainerObjects.addAll(original2CopyMap.values());
        EPMDocument iBAHolder = null;
        final java.util.Iterator aContainerObjectsIterator = aContainerObjects.persistableIterator();
        while(aContainerObjectsIterator.hasNext())
        {
            iBAHolder = (EPMDocument)(aContainerObjectsIterator.next());
            // Documents with no container are gathered so that one batched refresh loads them all.
            // Later steps cast both the original's and the copy's container to
            // DefaultAttributeContainer and read from them, so the containers must be loaded
            // first.
            if(iBAHolder.getAttributeContainer() == null)
            {
                aContainersToRefresh.add(iBAHolder);
            }
        }
        if(!aContainersToRefresh.isEmpty())
        {
            try
            {
                IBAValueHelper.service.refreshAttributeContainer(aContainersToRefresh);
            }
            catch(final RemoteException e)
            {
                throw new wt.util.WTException(e);
            }
        }
        
        // Labels for all originals are fetched in one call. If the result is null,
        // copy2SecurityLabelMap stays null and every label step below is skipped.
        WTKeyedMap original2SecurityMap = AccessControlHelper.manager.getSecurityLabels(original2CopyMap.wtKeySet());
        if (logger.isTraceEnabled()) logger.trace("CopyEPMDocAttributesDelegate.copyForwardIBAValues(): original2SecurityMap: "  + original2SecurityMap);
        EPMDocument copyDoc = null;
        AttributeContainer container = null;
        Object[] type = null;
        Object[] valuesArray = null;
        Set fbaSet = null;
        Map branch2FBASetMap = new HashMap();
        WTKeyedHashMap copy2SecurityLabelMap = null;
        if(original2SecurityMap != null)
        {
            copy2SecurityLabelMap = new WTKeyedHashMap(original2SecurityMap.size());
        }
        for(WTKeyedMap.WTEntry entry : (Set<WTKeyedMap.WTEntry>)original2CopyMap.entrySet())
        {
            EPMDocument original = (EPMDocument)entry.getKeyAsPersistable();
            copyDoc = (EPMDocument)entry.getValue();
            // The derived flag is set only when it differs, so a copy that already matches gets no
            // setter call and cannot raise a veto.
            if(original.isDerived()!= copyDoc.isDerived())
            {
                try
                {
                    copyDoc.setDerived(original.isDerived());
                }
                catch (WTPropertyVetoException e)
                {
                    throw new WTException(e);
                }
            }
            // The two-part condition is a null-aware inequality: the original value is non-null
            // and not equal to the copy's, or the original is null while the copy's is non-null.
            // When both are null nothing is set; when the original is null and the copy has a
            // value, the copy is cleared to null. The same pattern repeats for minimum required
            // and maximum allowed.
            if( (original.getLengthScale() != null && !(original.getLengthScale().equals(copyDoc.getLengthScale()))) || 
                    (original.getLengthScale() == null && copyDoc.getLengthScale() != null))
            {
                try
                {
                    copyDoc.setLengthScale(original.getLengthScale()); // set UOM
                }
                catch (WTPropertyVetoException e)
                {
                    throw new WTException(e);
                }
            }
            if( (original.getMinimumRequired() != null && !(original.getMinimumRequired().equals(copyDoc.getMinimumRequired()))) || 
                    (original.getMinimumRequired() == null && copyDoc.getMinimumRequired() != null))
            {
                try
                {
                    copyDoc.setMinimumRequired(original.getMinimumRequired());
                }
                catch (WTPropertyVetoException e)
                {
                    throw new WTException(e);
                }
            }
            if( (original.getMaximumAllowed() != null && !(original.getMaximumAllowed().equals(copyDoc.getMaximumAllowed()))) || 
                    (original.getMaximumAllowed() == null && copyDoc.getMaximumAllowed() != null))
            {
                try
                {
                    copyDoc.setMaximumAllowed(original.getMaximumAllowed());
                }
                catch (WTPropertyVetoException e)
                {
                    throw new WTException(e);
                }
            }


            // File-based attribute names are cached by the branch id of the original's type
            // definition, so documents sharing a type branch cost one lookup. An empty set is
            // cached too, and on reuse it skips the value scan.
            fbaSet = (Set)branch2FBASetMap.get(original.getTypeDefinitionReference().getKey().getBranchId());
            if(fbaSet == null)
            {
                fbaSet = EPMSoftTypeServerUtilities.getFileBasedAttributes(original.getTypeDefinitionReference());
                branch2FBASetMap.put(original.getTypeDefinitionReference().getKey().getBranchId(), fbaSet);
            }

            container = original.getAttributeContainer();
            // Only values whose definition name is in the file-based set are kept. With an empty
            // set the scan is skipped and nothing is added to this copy's container.
            AbstractValueView values[] = ((DefaultAttributeContainer)container).getAttributeValues();
            List originalValues = new ArrayList();
            if(fbaSet.size() > 0)
            {
                for(int i = 0; i < values.length; ++i)
                {
                    if(fbaSet.contains(values[i].getDefinition().getName()))
                        originalValues.add(values[i]);
                }
            }
            if(originalValues.size() > 0)
            {
                copyDoc = (EPMDocument)entry.getValue();
                container = copyDoc.getAttributeContainer();
                
                try
                {
                    ((DefaultAttributeContainer)container).setConstraintParameter(EDIT_IBAS);
                    
                    // Cloned values are added in two passes, reference values first and all others
                    // second, so reference-typed values enter the copy's container ahead of the
                    // rest. Each clone gets a newly generated object identifier, so it does not
                    // share identity with the original's value, and its state is set to 3 before
                    // it is added.
                    Iterator iter = originalValues.iterator();
                    AbstractValueView copy = null;
                    while(iter.hasNext())
                    {
                        copy = (AbstractValueView)((AbstractValueView)iter.next()).clone();
                        if(copy instanceof ReferenceValueDefaultView)
                        {
                            copy.setObjectID(ObjectIdentifier.newObjectIdentifier());
                            copy.setState(3);
                            ((DefaultAttributeContainer)container).addAttributeValue(copy);
                        }
                    }
                    
                    iter = originalValues.iterator();
                    while(iter.hasNext())
                    {
                        copy = (AbstractValueView)((AbstractValueView)iter.next()).clone();
                        if(!(copy instanceof ReferenceValueDefaultView))
                        {
                            copy.setObjectID(ObjectIdentifier.newObjectIdentifier());
                            copy.setState(3);
                            ((DefaultAttributeContainer)container).addAttributeValue(copy);
                        }
                    }    
                }
                catch (WTPropertyVetoException e)
                {
                    throw new WTException(e);
                }

            }
            
            // Only non-empty label maps are carried over. A copy whose original has no label map,
            // or an empty one, is left out of the batch.
            if(original2SecurityMap != null)
            {
                Map copySL = (Map)original2SecurityMap.get(entry.getKey());
                if (logger.isTraceEnabled()) logger.trace("CopyEPMDocAttributesDelegate.copyForwardIBAValues(): orig = " + entry.getKey() + " copy = " + entry.getValue() + " copySL = "  + copySL);
                if( (copySL != null) && !copySL.isEmpty())
                    copy2SecurityLabelMap.put(entry.getValue(), copySL);
            }
        }
        
        try
        {
            if (logger.isTraceEnabled()) logger.trace("CopyEPMDocAttributesDelegate.copyForwardIBAValues(): copy2SecurityLableMap = " + copy2SecurityLabelMap);
            // Labels are set for all copies in one call, made only when at least one copy has
            // labels; false is passed as the second argument.
            if(copy2SecurityLabelMap != null && !copy2SecurityLabelMap.isEmpty())
            {
                AccessControlServerHelper.manager.setSecurityLabels(copy2SecurityLabelMap, false);
            }
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTException(e);
        }
        return;
    }

}
