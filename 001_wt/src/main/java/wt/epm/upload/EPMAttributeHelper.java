/*
 * Brings the file-based attribute values (IBAs) of an uploaded EPM object into line with the
 * attributes that arrive with the upload, and keeps the parameter maps and unit infos of the
 * object's cache wrapper in step with them. Four package-level overloads take a cache wrapper and
 * pass its persistable to one private worker. The worker maps each incoming attribute to an
 * attribute definition of the object's soft type, converts the value through an attribute
 * delegate, checks access, then adds or updates values in the attribute container. It then deletes
 * the existing values that no input matched and marks stale maps and unit infos for deletion.
 * Warnings go to MessageServerHelper, while conversion and access errors are gathered into one
 * conflict exception per pass. Two static caches are shared: reflective getValue methods per
 * value-view class, and the non-file-based attribute set per type within a transaction.
 */
package wt.epm.upload;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.impl.ModeledAssociationTypeIdentifier;
import com.ptc.core.meta.common.impl.ModeledAttributeTypeIdentifier;
import com.ptc.core.meta.server.IBAModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import wt.conflict.MessageServerHelper;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMObject;
import wt.epm.attributes.EPMAttributeDelegate;
import wt.epm.attributes.EPMIBAConstraintFactory;
import wt.epm.attributes.EPMParameterUnitInfo;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMErrorType;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.ndi.EPMNDAttribute;
import wt.epm.ndi.EPMNDParameterUnitInfo;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.SetMap;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.definition.litedefinition.URLDefView;
import wt.iba.definition.litedefinition.UnitDefView;
import wt.iba.definition.service.IBADefinitionObjectsFactory;
import wt.iba.definition.service.IBADomainHelper;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.IBAHolder;
import wt.iba.value.IBAValueException;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.litevalue.BooleanValueDefaultView;
import wt.iba.value.litevalue.FloatValueDefaultView;
import wt.iba.value.litevalue.IntegerValueDefaultView;
import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class EPMAttributeHelper {

    /**
     * Public marker object that processAttributes sets as the container's constraint parameter
     * before it reads or changes any value.
     */
    public static final Object EDIT_IBAS = new EPMIBAConstraintFactory.EditFileBasedAttributes();

    private static final String RESOURCE = "wt.epm.util.EPMResource";

    /**
     * Identity key for the transaction's global map. A fresh Object equals only itself, so no
     * other entry in that map can clash with it.
     */
    private static final Object EPM_UPLOAD_STCACHE_KEY = new Object();

    /**
     * Caches the reflectively found getValue method for each concrete value-view class. The map is
     * static and shared across threads, so a concurrent map is used. Two threads that miss at once
     * each store an equivalent Method, and the second store just overwrites the first.
     */
    private static Map<Class, Method> classVsDeclaredMethod =
        new ConcurrentHashMap<Class, Method>();

    private static Logger logger =
        LogR.getLogger("wt.epm.upload.EPMAttributeHelper");

    /**
     * The class has only static members, so it is never instantiated.
     */
    private EPMAttributeHelper() {

    }

    /**
     * Processes Document Attributes
     * 
     * @param cacheDoc
     * @param al
     * @return
     * @exception WTException
     */
    static boolean processAttributes(CacheDocument cacheDoc, Collection al) throws WTException {
        // Uses the cached document's EPMDocument as the IBA holder. Returns true when the shared
        // worker changed the holder.
        return processAttributes(cacheDoc, cacheDoc.getDocument(), al);
    }

    /**
     * Process Dependency Link Attributes
     * 
     * @param cacheLink
     * @param al
     * @return
     * @exception WTException
     */
    static boolean processAttributes(
        CacheDocument.CacheDependencyLink cacheLink,
        Collection al) throws WTException {
        // Same as the document form, but the holder is the dependency link held by the cache
        // wrapper.
        return processAttributes(cacheLink, cacheLink.getDependencyLink(), al);
    }

    /**
     * Process ModelItem Attributes
     * 
     * @param cacheModelItem
     * @param al
     * @return
     * @exception WTException
     */
    static boolean processAttributes(
        CacheDocument.CacheModelItem cacheModelItem,
        Collection al) throws WTException {
        // The holder is the model item. The worker takes the authoring application from this
        // wrapper rather than from the holder.
        return processAttributes(cacheModelItem, cacheModelItem.getModelItem(), al);
    }

    /**
     * Process ModelItemLink Attributes
     * 
     * @param cacheMItemLink
     * @param al
     * @return
     * @exception WTException
     */
    static boolean processAttributes(
        CacheDocument.CacheModelItemLink cacheMItemLink,
        Collection al) throws WTException {
        // The holder is the model-item link. As with model items, the authoring application comes
        // from the wrapper.
        return processAttributes(cacheMItemLink, cacheMItemLink.getModelItemLink(), al);
    }

    /**
     * Processes Incoming NDAttributes for EPMObject derived classes. Actual attribute processing done here.
     * 
     * @param cacheObj
     * @param holder
     * @param al
     * @return
     * @exception WTException
     */
    private static boolean processAttributes(CacheObject cacheObj, IBAHolder holder, Collection al)
        throws WTException {

        // With no holder there is nothing to sync, so the method reports no change instead of
        // throwing.
        if (holder == null) {
            return false;
        }

        // resetDefView becomes true only when the holder's type reference is replaced. It is the
        // result returned when neither side has any attributes. updated collects every kind of
        // change through the rest of the method and is returned at the end.
        boolean resetDefView = false;
        boolean updated = false;
        boolean arbortext = ((holder instanceof EPMDocument) && (EPMAuthoringAppType
            .toEPMAuthoringAppType("ARBORTEXT").equals(((EPMDocument) holder).getAuthoringApplication())));

        try {
            // A holder without an attribute container counts as having no existing values: an
            // empty array is used instead.
            DefaultAttributeContainer attrContainer = (DefaultAttributeContainer) holder.getAttributeContainer();
            // Indicating to the IBAHolder that upload process is editing the file-based attributes
            if (attrContainer != null)
                attrContainer.setConstraintParameter(EDIT_IBAS);

            // get existing IBAValues
            AbstractValueView[] existingAbsVals =
                (attrContainer != null) ? attrContainer.getAttributeValues() : new AbstractValueView[0];
            // Groups the existing value views by definition name. A SetMap keeps every value under
            // a name, so a name with several values maps to a set of more than one view.
            SetMap existingSet = getExistingAttributes(existingAbsVals);

            if (logger.isDebugEnabled()) {
                logger.debug("existing values for holder :: " + holder + "\n" + printSetMap(existingSet));
            }

            // get typeDefinition from softType attribute
            String softTypeString = EPMSoftTypeServerUtilities.getExternalHid(((Typed) holder).getTypeDefinitionReference());
            if (logger.isDebugEnabled()) {
                logger.debug(" *** EPMAttributeHelper.processAttributes: softType " + softTypeString);
            }

            // Keeps only the IBA identifiers on the type. Null entries and modeled attributes or
            // associations are dropped, because their definitions cannot be loaded by hierarchy id
            // in getIBADefinitions.
            Collection<AttributeTypeIdentifier> iversionOnTypes =
                EPMSoftTypeServerUtilities.getIBAsOnType(((Typed) holder).getTypeDefinitionReference());
            ArrayList<AttributeTypeIdentifier> attributeTypeIdentifierList =
                new ArrayList<AttributeTypeIdentifier>();
            for (AttributeTypeIdentifier ati : iversionOnTypes) {
                if (ati == null) {
                    continue;
                }
                if ((ati instanceof ModeledAttributeTypeIdentifier)
                    || (ati instanceof ModeledAssociationTypeIdentifier)) {
                    continue;
                }
                attributeTypeIdentifierList.add(ati);
            }
            AttributeTypeIdentifier[] attributeTypeIdentifiers =
                (AttributeTypeIdentifier[]) attributeTypeIdentifierList
                    .toArray(new AttributeTypeIdentifier[attributeTypeIdentifierList.size()]);

            // Maps the external hid of each remaining identifier to its definition view. Both
            // passes below look up incoming and existing values by these keys.
            Map<String, AttributeDefDefaultView> ibaDefs =
                getIBADefinitions(attributeTypeIdentifiers);

            // Looks the type up again by its hid. If the result differs from the holder's
            // reference, the holder gets the new reference and the change counts as an update even
            // when no attribute changes.
            TypeDefinitionReference tdRef = EPMSoftTypeServerUtilities.getTypeDefinitionReference(softTypeString);
            if (!EPMSoftTypeServerUtilities.sameTypeDefinition(((Typed) holder).getTypeDefinitionReference(), tdRef)) {
                ((Typed) holder).setTypeDefinitionReference(tdRef);
                resetDefView = true;
                updated = true;
            }

            // convert to Map to Map{Name, NDAttribute}
            HashMap<String, EPMNDAttribute> incomingNDAttrs = getIncomingParameters(al, ibaDefs);

            WTSet conflictTargetSet = new WTHashSet();

            // Attributes that the file data does not own. They are passed to the access check as
            // checked out, and an existing value for them is never deleted.
            Set permanentAttributes = getNonFileBasedAttributes(tdRef);

            // no incoming attributes nothing to be done
            if (incomingNDAttrs.isEmpty() && (existingAbsVals.length == 0)) {
                return resetDefView;
            }

            // remove Maps and UnitInfo in Cache.
            removeOldMaps(cacheObj, incomingNDAttrs.values());
            removeOldUnitInfos(cacheObj, incomingNDAttrs, ibaDefs);

            // The holder is the only target of the warnings raised below.
            conflictTargetSet.add(holder);

            Map<String, AbstractValueView> processedInputParams =
                new HashMap<String, AbstractValueView>(incomingNDAttrs.size());
            EPMNonOverrideableConflictException errorCollection = null;
            StringBuffer mampingWarn = null;

            // Model items and model-item links carry their own authoring application. For any
            // other wrapper the holder is cast to EPMObject to read it.
            EPMAuthoringAppType app;
            if (cacheObj instanceof CacheDocument.CacheModelItem) {
                app = ((CacheDocument.CacheModelItem) cacheObj).getAuthoringApplication();
            } else if (cacheObj instanceof CacheDocument.CacheModelItemLink) {
                app = ((CacheDocument.CacheModelItemLink) cacheObj).getAuthoringApplication();
            } else {
                app = ((EPMObject) holder).getAuthoringApplication();
            }

            // The delegate picked for this holder and application does both the value conversion
            // and the access check.
            EPMAttributeDelegate delegate = wt.epm.attributes.EPMAttributeHelper.getAttributeDelegate(holder, app);

            // First pass: convert every incoming attribute to a value view. A key with no
            // definition on the type is skipped; it stays in incomingNDAttrs and is reported as
            // unmatched at the end.
            Iterator<Map.Entry<String, EPMNDAttribute>> it = incomingNDAttrs.entrySet().iterator();
            while (it.hasNext()) {
                try {

                    Map.Entry<String, EPMNDAttribute> entry = it.next();
                    String strKey = entry.getKey();
                    EPMNDAttribute unit = entry.getValue();

                    if (logger.isDebugEnabled()) {
                        logger.debug(" ***   inputParam parm name " + unit.getDefinition().getParamName());
                        logger.debug(" ***              def name  " + unit.getDefinition().getDefName());
                        logger.debug(" ***              value     " + unit.getAttributeValue().getValue());
                    }

                    // A key outside ibaDefs here means the attribute neither came from a
                    // definition of this type nor was implicitly mapped to one.
                    AttributeDefDefaultView attrDef = (AttributeDefDefaultView) ibaDefs.get(strKey);
                    if (attrDef == null) {
                        continue;
                    }

                    AbstractValueView attribValue = null;
                    attribValue = delegate.convertToIBAValue(holder, unit, attrDef);
                    // A null conversion is not an error. The name is added to a warning, and the
                    // second pass drops the attribute so it is not also reported as unmatched.
                    if (attribValue != null) {
                        processedInputParams.put(strKey, attribValue);
                    } else {
                        if (mampingWarn == null) {
                            mampingWarn = new StringBuffer(strKey);
                        } else {
                            mampingWarn.append(", ");
                            mampingWarn.append(strKey);
                        }
                    }
                } catch (WTException e) {
                    logger.error(e, e);
                    if (errorCollection == null) {
                        errorCollection = new EPMNonOverrideableConflictException();
                    }
                    Throwable ex = e;
                    Throwable ex1 = null;
                    if (e instanceof IBAValueException) {
                        ex1 = e.getCause();
                        if ((ex1 != null) && (ex1 instanceof WTPropertyVetoException)) {
                            ex = ex1;
                        }
                    }
                    errorCollection.addErrorElement(new EPMErrorElement(
                        EPMErrorType.INVALID_ATTR_VALUE, (Persistable) holder, (LocalizableMessage) ex));
                }
            }

            // One warning lists every unconverted name, joined by ", ", for example "A, B".
            if (mampingWarn != null) {
                Object[] values = new Object[]{mampingWarn.toString()};
                MessageServerHelper.addWarningMessage(new WTMessage(RESOURCE,
                    "168", values), conflictTargetSet);
            }

            // some incoming entries could not be converted to IBA values: stop here and throw the collected errors
            if (errorCollection != null) {
                throw errorCollection;
            }

            // bfails collects the names denied access and turns them into a warning. exec collects
            // exceptions thrown by the access check; they are thrown only after every hid has been
            // checked.
            StringBuffer bfails = null;

            Set processedParams = new HashSet();

            EPMNonOverrideableConflictException exec = null;

            // Second pass: walks the identifiers of the type, not the incoming attributes, so each
            // hid of the type is visited once whether or not a value arrived for it.
            for (int i = 0; i < attributeTypeIdentifiers.length; i++) {
                String hid =
                    EPMSoftTypeServerUtilities.getExternalHid(attributeTypeIdentifiers[i]);
                AttributeDefDefaultView attributeDefDefaultView =
                    (AttributeDefDefaultView) ibaDefs.get(hid);
                EPMNDAttribute inputAttrib = (EPMNDAttribute) incomingNDAttrs.get(hid);
                Set<AbstractValueView> existingValueViews = (Set<AbstractValueView>) existingSet.get(hid);
                AbstractValueView input = processedInputParams.get(hid);

                // An attribute counts as checked out when it is non-file-based or has a URL
                // definition. This flag is what the delegate's access check receives.
                boolean checkedOut =
                    permanentAttributes.contains(hid)
                        || (attributeDefDefaultView instanceof URLDefView);
                // This block only logs the incoming unit of a unit-typed attribute; it changes
                // nothing.
                if ((inputAttrib != null) && (attributeDefDefaultView instanceof UnitDefView)) {
                    String ndBaseUnit = inputAttrib.getAttributeValue().getValueUnit();
                    if (logger.isDebugEnabled())
                        logger.debug(" ***    unit     " + ndBaseUnit);
                }

                // check attribute permission
                try {
                    // When access is denied, the name goes into the warning and the input is
                    // dropped, so it is neither applied nor reported as unmatched. The continue
                    // skips the rest of the loop body for this hid.
                    if (!delegate.checkAccess(holder, inputAttrib, checkedOut)) {
                        if (bfails == null) {
                            bfails = new StringBuffer(hid);
                        } else {
                            bfails.append(", ");
                            bfails.append(hid);
                        }
                        incomingNDAttrs.remove(hid);
                        continue;
                    }
                } catch (WTException e) {
                    if (exec == null) {
                        exec = new EPMNonOverrideableConflictException();
                    }
                    Object[] values = new Object[]{hid};
                    WTMessage m =
                        new WTMessage(RESOURCE, "203",
                            values);
                    exec.addErrorElement(new EPMErrorElement(EPMErrorType.INVALID_ATTR_VALUE,
                        (Persistable) holder, new WTException(m)));
                }

                // Three cases. An input whose conversion gave null is dropped. A converted input
                // is applied. With no input at all nothing happens here, and the existing values
                // for the hid stay in existingSet for the deletion step.
                if ((inputAttrib != null) && (input == null)) {
                    incomingNDAttrs.remove(hid);
                } else if (input != null) {

                    AbstractValueView existingView = null;
                    // The raw incoming value decides whether an existing value is touched: null
                    // leaves the existing value as it is.
                    Object inputValueToBeSet = inputAttrib.getAttributeValue().getValue();

                    String inputParamName = inputAttrib.getDefinition()
                        .getParamName();
                    CacheDocument.CacheParameterMap pMap = null;
                    CacheDocument.CacheParameterUnitInfo unitInfo = null;

                    // Finds the existing parameter map and unit info for this input. Only
                    // documents and dependency links have parameter maps, keyed by parameter name.
                    // Unit infos exist only for float definitions and are looked up by the
                    // definition's object id.
                    if (cacheObj instanceof CacheDocument) {
                        pMap =
                            ((CacheDocument) cacheObj).getCacheParameterMap(inputParamName);
                        if (attributeDefDefaultView instanceof FloatDefView) {
                            unitInfo =
                                ((CacheDocument) cacheObj)
                                    .getCacheParameterUnitInfo(attributeDefDefaultView
                                        .getObjectID());
                        }
                    } else if (cacheObj instanceof CacheDocument.CacheDependencyLink) {
                        pMap =
                            ((CacheDocument.CacheDependencyLink) cacheObj)
                                .getCacheParameterMap(inputParamName);
                        if (attributeDefDefaultView instanceof FloatDefView) {
                            unitInfo =
                                ((CacheDocument.CacheDependencyLink) cacheObj)
                                    .getCacheParameterUnitInfo(attributeDefDefaultView
                                        .getObjectID());
                        }
                    } else if ((attributeDefDefaultView instanceof FloatDefView)
                        && (cacheObj instanceof CacheDocument.CacheModelItem)) {
                        unitInfo =
                            ((CacheDocument.CacheModelItem) cacheObj)
                                .getCacheParameterUnitInfo(attributeDefDefaultView
                                    .getObjectID());
                    } else if ((attributeDefDefaultView instanceof FloatDefView)
                        && (cacheObj instanceof CacheDocument.CacheModelItemLink)) {
                        unitInfo =
                            ((CacheDocument.CacheModelItemLink) cacheObj)
                                .getCacheParameterUnitInfo(attributeDefDefaultView
                                    .getObjectID());
                    }

                    // Only the first existing value under the name is compared and updated. For
                    // example, existing 5.0 against input 5.0 leaves the value alone. With no
                    // existing value the converted view is added, which always counts as an
                    // update.
                    if ((existingValueViews != null) && (!existingValueViews.isEmpty())) {
                        existingView = existingValueViews.iterator().next();
                        if (inputValueToBeSet != null) {
                            // Both sides are compared through getValue, so boolean views compare
                            // by isValue and other views by their reflective getValue result.
                            if (!getValue(existingView).equals(getValue(input))) {
                                updated =
                                    wt.epm.attributes.EPMAttributeHelper.setValue(existingView, getValue(input)) || updated;
                                // The container cannot be null here, because existingValueViews
                                // was read from it.
                                attrContainer.updateAttributeValue(existingView);
                            }
                        }
                    } else {
                        addValue(holder, input);
                        updated = true;
                    }
                    // update unit info
                    EPMNDParameterUnitInfo ndParamUnitInfo =
                        inputAttrib.getAttributeValue().getValueUnitInfo();
                    if ((attributeDefDefaultView instanceof FloatDefView)
                        && (ndParamUnitInfo != null)) {
                        String ndBaseUnit = inputAttrib.getAttributeValue().getValueUnit();
                        if (logger.isDebugEnabled()) {
                            logger.debug("ndBaseUnit " + ndBaseUnit);
                        }

                        if (unitInfo != null) {
                            if (syncParameterUnitInfo(ndBaseUnit,
                                ndParamUnitInfo, unitInfo)) {
                                updated = true;
                            }
                        } else {
                            if (cacheObj instanceof CacheDocument) {
                                ((CacheDocument) cacheObj).createNewParameterUnitInfo(
                                    attributeDefDefaultView, ndBaseUnit, ndParamUnitInfo);
                            } else if (cacheObj instanceof CacheDocument.CacheDependencyLink) {
                                ((CacheDocument.CacheDependencyLink) cacheObj)
                                    .createNewParameterUnitInfo(attributeDefDefaultView,
                                        ndBaseUnit, ndParamUnitInfo);
                            } else if (cacheObj instanceof CacheDocument.CacheModelItem) {
                                ((CacheDocument.CacheModelItem) cacheObj)
                                    .createNewParameterUnitInfo(attributeDefDefaultView,
                                        ndBaseUnit, ndParamUnitInfo);
                            } else if (cacheObj instanceof CacheDocument.CacheModelItemLink) {
                                ((CacheDocument.CacheModelItemLink) cacheObj)
                                    .createNewParameterUnitInfo(attributeDefDefaultView,
                                        ndBaseUnit, ndParamUnitInfo);
                            }
                        }
                    } else if (unitInfo != null) {
                        unitInfo.markForDeletion();
                    }

                    // update parameter maps
                    if (inputParamName.equals(hid)
                        && (pMap != null)) {
                        pMap.markForDeletion();
                    } else if (!inputParamName.equals(hid)
                        && ((pMap == null) || !(pMap.getParameterMap().getDefinitionReference().getHierarchyID()
                            .equals(attributeDefDefaultView.getHierarchyID())))) {
                        if (pMap != null) {
                            pMap.markForDeletion();
                        }

                        if (cacheObj instanceof CacheDocument) {
                            ((CacheDocument) cacheObj).createNewParameterMap(inputParamName,
                                attributeDefDefaultView);
                        } else if (cacheObj instanceof CacheDocument.CacheDependencyLink) {
                            ((CacheDocument.CacheDependencyLink) cacheObj)
                                .createNewParameterMap(inputParamName,
                                    attributeDefDefaultView);
                        }
                    }

                    // Marks the hid as handled. Removing the first existing view from existingSet
                    // keeps it from being deleted below. When the value was newly added,
                    // existingView is null.
                    incomingNDAttrs.remove(hid);
                    processedParams.add(hid);
                    removeFromExistingParams(existingSet, hid,
                        (AbstractValueView) existingView);
                }
            }

            // Access denials are raised as a warning, not an error, so the other attributes are
            // still applied.
            if (bfails != null) {
                Object[] obobj = new Object[]{bfails.toString()};
                MessageServerHelper.addWarningMessage(new WTMessage(RESOURCE,
                    "203", obobj), conflictTargetSet);
            }

            // Access-check errors are thrown after the whole pass but before any existing value is
            // deleted.
            if (exec != null) {
                throw exec;
            }

            // What is left in existingSet was matched by no input. Each left value is deleted
            // unless its attribute is non-file-based. Maps and unit infos are removed only when
            // the hid was not processed at all. If the hid was processed, for example the second
            // value of a name with two, only the value goes.
            Set existingVals;
            if (!(existingVals = existingSet.valueSet()).isEmpty()) {
                StringBuffer existAttribs = null;
                List<String> removedParams = new ArrayList<String>(existingSet.size());
                List<AttributeDefDefaultView> removedIBAs =
                    new ArrayList<AttributeDefDefaultView>(existingSet.size());
                for (Iterator<AbstractValueView> it1 = existingVals.iterator(); it1.hasNext();) {
                    AbstractValueView existingVal = it1.next();
                    // Uses the definition name, the same key that getExistingAttributes used to
                    // build existingSet.
                    String hid = existingVal.getDefinition().getName();
                    if (!permanentAttributes.contains(hid)) {
                        deleteValues(holder, existingVal);
                        if (!processedParams.contains(hid)) {
                            removedParams.add(existingVal.getDefinition().getHierarchyID());
                            if (existingVal instanceof FloatValueDefaultView) {
                                // This may add null when the name has no definition on the type;
                                // removeUnitInfos skips null entries.
                                removedIBAs.add((AttributeDefDefaultView) ibaDefs.get(hid));
                            }
                        }
                        updated = true;
                    }
                }

                if (removedParams.size() > 0) {
                    removeMaps(cacheObj, removedParams);
                }
                if (removedIBAs.size() > 0) {
                    removeUnitInfos(cacheObj, removedIBAs);
                }
            }

            // Incoming attributes still here matched no definition of the type. They are reported
            // by parameter name in one warning, and their cached maps and unit infos are removed.
            if (!incomingNDAttrs.isEmpty()) {
                StringBuffer fails = null;
                for (Iterator<EPMNDAttribute> it2 =
                    incomingNDAttrs.values().iterator(); it2.hasNext();) {
                    EPMNDAttribute val = (EPMNDAttribute) it2.next();
                    String hid = val.getDefinition().getParamName();
                    String orignialParameterName = val.getDefinition().getParamName();
                    if (hid == null) {
                        hid = orignialParameterName;
                    }
                    if (fails == null) {
                        fails = new StringBuffer(hid);
                    } else {
                        fails.append(", ");
                        fails.append(hid);
                    }
                    if (cacheObj instanceof CacheDocument) {
                        ((CacheDocument) cacheObj).removeParameterMap(orignialParameterName);
                    } else if (cacheObj instanceof CacheDocument.CacheDependencyLink) {
                        ((CacheDocument.CacheDependencyLink) cacheObj)
                            .removeParameterMap(orignialParameterName);
                    }

                    // Looks the definition up by parameter name. A unit info is removed only when
                    // that name is a key of ibaDefs and its definition is a float definition.
                    AttributeDefDefaultView removedAttributeDef =
                        (AttributeDefDefaultView) ibaDefs.get(hid);

                    if ((removedAttributeDef != null)
                        && (removedAttributeDef instanceof FloatDefView)) {
                        if (cacheObj instanceof CacheDocument) {
                            ((CacheDocument) cacheObj)
                                .removeParameterUnitInfo(removedAttributeDef.getObjectID());
                        } else if (cacheObj instanceof CacheDocument.CacheDependencyLink) {
                            ((CacheDocument.CacheDependencyLink) cacheObj)
                                .removeParameterUnitInfo(removedAttributeDef.getObjectID());
                        } else if (cacheObj instanceof CacheDocument.CacheModelItem) {
                            ((CacheDocument.CacheModelItem) cacheObj)
                                .removeParameterUnitInfo(removedAttributeDef.getObjectID());
                        } else if (cacheObj instanceof CacheDocument.CacheModelItemLink) {
                            ((CacheDocument.CacheModelItemLink) cacheObj)
                                .removeParameterUnitInfo(removedAttributeDef.getObjectID());
                        }
                    }
                }
                if (fails != null) {
                    Object[] obobj = new Object[]{fails.toString()};
                    MessageServerHelper.addWarningMessage(new WTMessage(RESOURCE,
                        "167", obobj), conflictTargetSet);
                }

            }

            // True when the type reference was replaced, any value was changed, added or deleted,
            // or a unit info field was changed.
            return (updated);
        } catch (WTPropertyVetoException ex) {
            throw new WTException(ex);
        }

    }

    /**
     * remove Parameter from processed parameters
     * 
     * @param params
     * @param key
     * @param value
     */
    private static void removeFromExistingParams(
        SetMap<String, AbstractValueView> params,
        String key,
        AbstractValueView value) {
        // A key with no set is a no-op. The set is changed in place, so the caller's SetMap sees
        // the removal.
        Set set = (Set) params.get(key);

        if (set != null) {
            set.remove(value);
        }
    }

    /**
     * Returns attribute name, value pairs
     * 
     * @param holder
     */
    static HashMap getExistingAttributes(IBAHolder holder) {
        // Builds a map from definition name to plain value. When several values share a name the
        // last one wins. A value whose extraction throws is left out of the map without any
        // report.
        DefaultAttributeContainer attrContainer = (DefaultAttributeContainer) holder.getAttributeContainer();
        AbstractValueView[] existingViews =
            (attrContainer != null) ? attrContainer.getAttributeValues() : new AbstractValueView[0];

        HashMap hidValPairs = new HashMap(existingViews.length);

        for (int i = 0; i < existingViews.length; i++) {
            AttributeDefDefaultView attrDefView = existingViews[i].getDefinition();
            try {
                hidValPairs.put(attrDefView.getName(), getValue(existingViews[i]));
            } catch (Throwable ex) {
            }
        }
        return hidValPairs;
    }

    /**
     * Returns attribute name, AbstractValueView pairs
     * 
     * @param existingViews
     */
    static SetMap<String, AbstractValueView> getExistingAttributes(AbstractValueView[] existingViews) {
        // Unlike the holder form, this keeps every value view under its name, which lets
        // processAttributes match and delete values one by one. A view whose definition throws is
        // skipped.
        SetMap<String, AbstractValueView> hidVsValuePairs =
            new SetMap<String, AbstractValueView>(existingViews.length);

        for (int i = 0; i < existingViews.length; i++) {
            AttributeDefDefaultView attrDefView = existingViews[i].getDefinition();
            try {
                hidVsValuePairs.put(attrDefView.getName(), existingViews[i]);
            } catch (Throwable ex) {
            }
        }
        return hidVsValuePairs;
    }

    /**
     * Caches the non-file-based attribute set per type inside the transaction's global map, so the
     * lookup runs once per type for each transaction. The key joins branch id and id, for example
     * branch 7 and id 42 give "7::42". Outside a transaction the global map is null and the set is
     * fetched on every call.
     */
    private static Set getNonFileBasedAttributes(TypeDefinitionReference tRef) throws WTException {
        Set result = null;
        Map txMap = Transaction.getGlobalMap();
        if (txMap != null) {
            Map cache = (Map) txMap.get(EPM_UPLOAD_STCACHE_KEY);
            if (cache == null) {
                cache = new HashMap(20);
                txMap.put(EPM_UPLOAD_STCACHE_KEY, cache);
            }
            String key = tRef.getKey().getBranchId() + "::" + tRef.getKey().getId();
            result = (Set) cache.get(key);
            if (result == null) {
                result = EPMSoftTypeServerUtilities.getNonFileBasedAttributes(tRef);
                cache.put(key, result);
            }
        } else {
            result = EPMSoftTypeServerUtilities.getNonFileBasedAttributes(tRef);
        }
        return result;
    }

    /**
     * Removes (Deletes) an AbstractValueView from the supplied IBAHolder
     * 
     * @param holder
     * @param val
     * @exception WTException
     */
    private static void deleteValues(IBAHolder holder, AbstractValueView val) throws WTException {
        // Deleting needs an existing container. Without one the method throws a localized message
        // that names the holder through getName.
        DefaultAttributeContainer container =
            (DefaultAttributeContainer) holder.getAttributeContainer();
        if (container == null) {
            Object[] obobj = new Object[]{getName(holder)};
            throw new WTException(WTMessage.getLocalizedMessage(RESOURCE,
                "154", obobj));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting value :: " + getValue(val) + " for holder :: " + holder
                + " of attribute :: " + val.getDefinition().getName());
        }
        container.deleteAttributeValue(val);
    }

    /**
     * Adds an AbstractValueView to the supplied IBAHolder
     * 
     * @param holder
     * @param val
     * @exception WTException
     */
    private static void addValue(IBAHolder holder, AbstractValueView val) throws WTException {
        // Adding creates and attaches a container when the holder has none, so the first value of
        // a holder can still be stored. A null value leaves the container untouched.
        DefaultAttributeContainer container =
            (DefaultAttributeContainer) holder.getAttributeContainer();

        if (container == null) {
            container = new DefaultAttributeContainer();
            holder.setAttributeContainer(container);
        }

        if (val != null) {
            container.addAttributeValue(val);
        }
    }

    /**
     * Returns formatted name for IBAHolder. Mainly useful for throwing exceptions.
     * 
     * @param holder
     */
    private static String getName(IBAHolder holder) {
        // A document gives "number(name)", for example "123(bracket.prt)". A master gives only its
        // number, any other holder its toString, and a null holder gives null.
        String name = null;
        if (holder instanceof EPMDocument) {
            name = ((EPMDocument) holder).getNumber() + "(" + ((EPMDocument) holder).getName() + ")";
        } else if (holder instanceof EPMDocumentMaster) {
            name = ((EPMDocumentMaster) holder).getNumber();
        } else if (holder != null) {
            name = holder.toString();
        }

        return name;
    }

    /**
     * Compares AbstractValueView 'String' value and Object value.
     * 
     * @param existingView AbstractValueView 'String' value of the property.
     * @param newValue value to be compared with existing value.
     */
    public static boolean equals(AbstractValueView existingView, Object newValue) throws WTException
    {
        // Integer views compare by intValue, so a Long 5 matches an Integer 5. All other views use
        // newValue.equals, so newValue must not be null.
        Object existingValue = getValue(existingView);
        if (existingView instanceof IntegerValueDefaultView)
        {
            return ((Number)existingValue).intValue()==((Number)newValue).intValue();
        }
        else
        {
            return newValue.equals(existingValue);
        }
    }
    /**
     * Gets value of the AbstractValueView 'String' value.
     */
    public static Object getValue(AbstractValueView view) throws WTException
    {
        // Boolean views are read through isValue. Every other view goes through the reflective
        // getValue call, whose method is cached per class.
        Object toret = null;
        if (view instanceof BooleanValueDefaultView)
        {
            toret = ((BooleanValueDefaultView) view).isValue();
        }
        else
        {
            toret = getValueObject(view);
        }
        return toret;
    }

    /**
     * Gets value object of the AbstractValueView 'String' value.
     */
    private static Object getValueObject(AbstractValueView view) throws WTException
    {
        // getDeclaredMethod finds only methods declared on the exact runtime class, not inherited
        // ones. So each value-view class must declare getValue itself, or the lookup fails. Every
        // reflective failure is wrapped in a WTException.
        Class key = view.getClass();
        Method m = classVsDeclaredMethod.get(key);
        Object ret = null;
        try
        {
            if (m == null)
            {
                m = key.getDeclaredMethod("getValue");
                classVsDeclaredMethod.put(key, m);
            }
            ret = m.invoke(view);
        }
        catch (IllegalAccessException exception)
        {
            throw new WTException(exception);
        }
        catch (IllegalArgumentException exception)
        {
            throw new WTException(exception);
        }
        catch (InvocationTargetException exception)
        {
            throw new WTException(exception);
        }
        catch (NoSuchMethodException exception)
        {
            throw new WTException(exception);
        }
        catch (SecurityException exception)
        {
            throw new WTException(exception);
        }
        return ret;
    }

    private static Map getIBADefinitions(AttributeTypeIdentifier[] attributeTypeIdentifiers)
        throws WTException {
        // Builds hids in the same order as the identifiers. defs[i] is then paired with hids[i] by
        // position. When two identifiers share a hid, the later put wins.
        String[] hids = new String[attributeTypeIdentifiers.length];
        for (int i = 0; i < attributeTypeIdentifiers.length; i++) {
            hids[i] = EPMSoftTypeServerUtilities.getExternalHid(attributeTypeIdentifiers[i]);
        }

        AbstractAttributeDefinition[] defs = IBAModel.getIBADefinitionByHid(hids);

        Map ibaDefs = new HashMap(attributeTypeIdentifiers.length);

        for (int i = 0; i < attributeTypeIdentifiers.length; i++) {
            ibaDefs
                .put(hids[i], IBADefinitionObjectsFactory.newAttributeDefDefaultView(defs[i]));
        }

        return (ibaDefs);
    }

    private static void removeMaps(CacheObject cacheObj, Collection removedIbaHids)
        throws WTException {

        // Indexes the cached maps by the hierarchy id of their definition, then marks for deletion
        // each map whose id is in the removed list. Ids with no map are ignored. Only documents
        // and dependency links have maps, so other wrappers return at once.
        Map cacheMaps = getParameterNameMaps(cacheObj);

        if ((cacheMaps == null) || (cacheMaps.isEmpty())) {
            return;
        }

        Map ibaHidVsParamMaps = new HashMap(cacheMaps.size());

        for (Iterator it = cacheMaps.values().iterator(); it.hasNext();) {
            CacheDocument.CacheParameterMap pMap = (CacheDocument.CacheParameterMap) it.next();
            ibaHidVsParamMaps.put(pMap.getParameterMap().getDefinitionReference().getHierarchyID(), pMap);
        }

        for (Iterator it2 = removedIbaHids.iterator(); it2.hasNext();) {
            String removedIbaHid = (String) it2.next();
            CacheDocument.CacheParameterMap pMap = (CacheDocument.CacheParameterMap) ibaHidVsParamMaps.get(removedIbaHid);

            if (pMap != null) {
                pMap.markForDeletion();
            }
        }
        return;
    }

    /**
     * Marks for deletion the parameter maps of the cache object whose parameter names are not among the
     * incoming attributes; all of them if there are no incoming attributes.
     * 
     * @param cacheObj
     * @param ndAttributes
     */
    private static void removeOldMaps(CacheObject cacheObj, Collection ndAttributes)
        throws WTException {

        // Matches on parameter name, not definition name. For example, cached maps for LEN and
        // WIDTH with only LEN incoming marks WIDTH.
        Map cacheMaps = getParameterNameMaps(cacheObj);

        if ((cacheMaps == null) || (cacheMaps.isEmpty())) {
            return;
        }

        if ((ndAttributes == null) || (ndAttributes.isEmpty())) {
            for (Iterator it2 = cacheMaps.values().iterator(); it2.hasNext();) {
                CacheDocument.CacheParameterMap pMap = (CacheDocument.CacheParameterMap) it2.next();
                pMap.markForDeletion();
            }
            return;
        }

        Set inParamNames = new HashSet(ndAttributes.size());

        for (Iterator it = ndAttributes.iterator(); it.hasNext();) {
            EPMNDAttribute ndAttribute = (EPMNDAttribute) it.next();
            inParamNames.add(ndAttribute.getDefinition().getParamName());
        }

        for (Iterator it2 = cacheMaps.values().iterator(); it2.hasNext();) {
            CacheDocument.CacheParameterMap pMap = (CacheDocument.CacheParameterMap) it2.next();
            String pName = pMap.getParameterMap().getParameterName();
            if (!inParamNames.contains(pName)) {
                pMap.markForDeletion();
            }
        }
        return;
    }

    private static void removeUnitInfos(CacheObject cacheObj, Collection<AttributeDefDefaultView> removedAttributes)
        throws WTException {

        // Unit infos are keyed by the definition's object id. Null definitions and definitions
        // with no unit info are skipped.
        Map cacheUnitInfos = getParameterUnitInfos(cacheObj);

        if ((cacheUnitInfos == null) || (cacheUnitInfos.isEmpty())) {
            return;
        }

        CacheDocument.CacheParameterUnitInfo pUnitInfo = null;

        for (Iterator<AttributeDefDefaultView> it = removedAttributes.iterator(); it.hasNext();) {
            AttributeDefDefaultView adv = (AttributeDefDefaultView) it.next();

            if (adv != null) {
                pUnitInfo = (CacheDocument.CacheParameterUnitInfo) cacheUnitInfos.get(adv.getObjectID());
                if (pUnitInfo != null) {
                    pUnitInfo.markForDeletion();
                }
            }
        }
    }

    /**
     * @param ndAttributes Map of NDAttributes to be converted to UnitInfo.
     * @param ibaDefs Map of IBA definitions
     */
    private static void removeOldUnitInfos(CacheObject cacheObj, Map ndAttributes, Map ibaDefs)
        throws WTException {
        // Turns each incoming key into a reference to its definition. Keys with no definition add
        // nothing. A cached unit info is marked for deletion when its definition reference is not
        // among them. The test depends on how those references implement equality.
        Map cacheUnitInfos = getParameterUnitInfos(cacheObj);

        if ((cacheUnitInfos == null) || (cacheUnitInfos.isEmpty())) {
            return;
        }

        if ((ndAttributes == null) || (ndAttributes.isEmpty())) {

            for (Iterator it = cacheUnitInfos.values().iterator(); it.hasNext();) {
                CacheDocument.CacheParameterUnitInfo unitInfo = (CacheDocument.CacheParameterUnitInfo) it.next();
                unitInfo.markForDeletion();
            }
            return;
        }

        Set inParamDefRefs = new HashSet(ndAttributes.size());

        for (Iterator it = ndAttributes.keySet().iterator(); it.hasNext();) {
            Object oldTag = it.next();
            AttributeDefDefaultView attrDef = (AttributeDefDefaultView) ibaDefs.get(oldTag);

            if (attrDef != null) {
                inParamDefRefs.add(IBADefinitionObjectsFactory.newAttributeDefinitionReference(attrDef));
            }
        }

        for (Iterator it2 = cacheUnitInfos.values().iterator(); it2.hasNext();) {
            CacheDocument.CacheParameterUnitInfo unitInfo = (CacheDocument.CacheParameterUnitInfo) it2.next();
            EPMParameterUnitInfo paramUnitInfo = unitInfo.getParameterUnitInfo();
            if (!inParamDefRefs.contains(paramUnitInfo.getDefinitionReference())) {
                unitInfo.markForDeletion();
            }
        }
    }

    /**
     * Only documents and dependency links carry parameter maps. Any other wrapper gets null, which
     * callers treat as nothing to do.
     */
    private static Map getParameterNameMaps(CacheObject cacheObj) {
        Map cacheMaps = null;

        if (cacheObj instanceof CacheDocument) {
            cacheMaps = ((CacheDocument) cacheObj).getParameterNameMaps();
        } else if (cacheObj instanceof CacheDocument.CacheDependencyLink) {
            cacheMaps = ((CacheDocument.CacheDependencyLink) cacheObj).getParameterNameMaps();
        }

        return (cacheMaps);
    }

    /**
     * All four wrapper kinds carry unit infos, keyed by the definition's object identifier. Any
     * other type gets null.
     */
    private static Map<ObjectIdentifier, CacheDocument.CacheParameterUnitInfo> getParameterUnitInfos(CacheObject cacheObj) {
        Map<ObjectIdentifier, CacheDocument.CacheParameterUnitInfo> cacheUnitInfos = null;

        if (cacheObj instanceof CacheDocument) {
            cacheUnitInfos = ((CacheDocument) cacheObj).getParameterUnitInfos();
        } else if (cacheObj instanceof CacheDocument.CacheDependencyLink) {
            cacheUnitInfos =
                ((CacheDocument.CacheDependencyLink) cacheObj).getParameterUnitInfos();
        } else if (cacheObj instanceof CacheDocument.CacheModelItem) {
            cacheUnitInfos = ((CacheDocument.CacheModelItem) cacheObj).getParameterUnitInfos();
        } else if (cacheObj instanceof CacheDocument.CacheModelItemLink) {
            cacheUnitInfos = ((CacheDocument.CacheModelItemLink) cacheObj).getParameterUnitInfos();
        }

        return (cacheUnitInfos);
    }

    private static boolean syncParameterUnitInfo(
        String ndBaseUnit,
        EPMNDParameterUnitInfo ndParamUnitInfo,
        CacheDocument.CacheParameterUnitInfo cacheParamUnitInfo) throws WTException {
        // Copies each differing field from the incoming unit info into the cached one, marks the
        // cache entry modified and reports the change. For example, a stored scale factor of 1.0
        // against an incoming 0.001 is overwritten.
        boolean updated = false;

        EPMParameterUnitInfo paramUnitInfo = cacheParamUnitInfo.getParameterUnitInfo();

        try {
            String baseUnitSymbol = paramUnitInfo.getBaseUnitSymbol();

            if (logger.isDebugEnabled()) {
                logger.debug("EPMAttributeHelper baseUnitSymbol " + baseUnitSymbol);
            }

            // The stored base-unit symbol is the receiver of equals, so it must be non-null here.
            // A null incoming unit differs from any stored symbol and is copied in.
            if (!baseUnitSymbol.equals(ndBaseUnit)) {
                paramUnitInfo.setBaseUnitSymbol(ndBaseUnit);
                cacheParamUnitInfo.markAsModified();
                updated = true;
            }

            String paramUnitInfoNotation = paramUnitInfo.getNotation();
            String ndParamUnitInfoNotation = ndParamUnitInfo.getNotation();

            // Notation may be null on either side. Both null means no change, and a null incoming
            // notation replaces a stored one.
            if (paramUnitInfoNotation == null) {
                if (ndParamUnitInfoNotation != null) {
                    paramUnitInfo.setNotation(ndParamUnitInfoNotation);
                    cacheParamUnitInfo.markAsModified();
                    updated = true;
                }
            }
            else {
                if (!paramUnitInfoNotation.equals(ndParamUnitInfoNotation)) {
                    paramUnitInfo.setNotation(ndParamUnitInfoNotation);
                    cacheParamUnitInfo.markAsModified();
                    updated = true;
                }
            }

            // The unit system is compared with equals on the stored value, while offset and scale
            // factor below are compared with != on the values their getters return.
            if (!paramUnitInfo.getUnitSystem().equals(ndParamUnitInfo.getUnitSystem())) {
                paramUnitInfo.setUnitSystem(ndParamUnitInfo.getUnitSystem());
                cacheParamUnitInfo.markAsModified();
                updated = true;
            }

            if (paramUnitInfo.getOffset() != ndParamUnitInfo.getOffset()) {
                paramUnitInfo.setOffset(ndParamUnitInfo.getOffset());
                cacheParamUnitInfo.markAsModified();
                updated = true;
            }

            if (paramUnitInfo.getScaleFactor() != ndParamUnitInfo.getScaleFactor()) {
                paramUnitInfo.setScaleFactor(ndParamUnitInfo.getScaleFactor());
                cacheParamUnitInfo.markAsModified();
                updated = true;
            }
        } catch (WTPropertyVetoException ex) {
            throw new WTException(ex);
        }

        return (updated);
    }

    /**
     * Does implicit mapping. Whenever the Parameter Name is Ambiguous along with multiple changed IBADefinitions then this method adds a
     * MessageServerHelper.addWarningMessage. The incoming parameter is a collection of EPMNDAttributes.
     * 
     * @param unitCollection Collection of EPMNDAttributes
     */
    private static HashMap getIncomingParameters(Collection unitCollection, Map ibaDefs)
        throws WTException {

        // A null collection gives an empty map, which with no existing values leads
        // processAttributes to return early.
        if (unitCollection == null) {
            return new HashMap();
        }

        if (logger.isDebugEnabled()) {
            logger.debug(" *** EPMAttributeHelper.getIncomingParameters  " + unitCollection.size());
        }

        // Implicit mapping must run before the loop because it removes ambiguous attributes from
        // unitCollection, which this loop then never sees.
        Map valueMap = implicitMapping(unitCollection, ibaDefs);
        HashMap out = new HashMap(unitCollection.size());

        for (Iterator it = unitCollection.iterator(); it.hasNext();) {

            EPMNDAttribute unit = (EPMNDAttribute) it.next();
            String inName = unit.getDefinition().getDefName();
            if (logger.isDebugEnabled()) {
                logger.debug("      DefName   " + inName + "   ParamName "
                    + unit.getDefinition().getParamName());
            }
            // Name choice: a non-empty definition name is used first, then a unique implicit
            // match, then the raw parameter name. A parameter name that is not a definition key
            // ends up unmatched and is reported later.
            if ((inName == null) || (inName.length() < 1)) {
                String mappedName = (String) valueMap.get(unit);
                if (logger.isDebugEnabled()) {
                    logger.debug("         Mapped to  " + mappedName);
                }

                if (mappedName != null) {
                    inName = mappedName;
                } else {
                    inName = unit.getDefinition().getParamName();
                }
            }

            // Two attributes that resolve to the same name share one key, and the later one
            // overwrites the earlier.
            out.put(inName, unit);
        }
        return (out);
    }

    /**
     * Maps incoming attributes without a definition name to IBA definitions by parameter name. Attributes whose
     * parameter name matches several definitions are reported with a warning and removed from the collection.
     * 
     * @param unitCollection Collection of EPMNDAttributes
     * @param ibaDefs Map of IBADefinitions
     */
    private static Map implicitMapping(Collection unitCollection, Map ibaDefs)
        throws WTException {
        // The result maps each attribute object to the full definition key found for it. Only
        // attributes without a definition name and with exactly one match get an entry.
        HashMap valueMap = new HashMap();

        if ((unitCollection == null) || (ibaDefs == null)) {
            return (valueMap);
        }

        logger.debug(" *** EPMAttributeHelper.implicitMapping ");

        HashMap nameMap = new HashMap();
        // if PName matches multiple Keys then there will be an ambiguity.
        for (Iterator it = ibaDefs.keySet().iterator(); it.hasNext();) {

            String oKey = (String) it.next();
            // nameMap holds a short name against its full key while the name is unique. Once the
            // name repeats, it holds a count instead: two keys with short name MASS give 2, a
            // third gives 3.
            String ptcId = IBADomainHelper.getNameFromFullyQualifiedAttributeName(oKey);

            if (nameMap.containsKey(ptcId)) {
                Object dupCheck = nameMap.get(ptcId);
                if (logger.isDebugEnabled()) {
                    logger.debug("        duplicate  " + ptcId + " " + oKey);
                }
                if (dupCheck instanceof String) {
                    nameMap.put(ptcId, new Integer(2));
                } else if (dupCheck instanceof Integer) {
                    nameMap.put(ptcId, new Integer((((Integer) dupCheck).intValue()) + 1));
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("        nameMap.put   " + ptcId + " " + oKey);
                }
                nameMap.put(ptcId, oKey);
            }
        }

        // For every unit whose definition name is not specified, look up its parameter name in nameMap:
        // a single match is recorded in valueMap, several matches are reported and the unit is dropped.

        ArrayList removedUnits = new ArrayList();
        for (Iterator it = unitCollection.iterator(); it.hasNext();) {

            EPMNDAttribute unit = (EPMNDAttribute) it.next();
            String inName = unit.getDefinition().getDefName();
            String pName = unit.getDefinition().getParamName();
            if (logger.isDebugEnabled()) {
                logger.debug("        getDefName   " + inName + "   getParamName " + pName);
            }
            // Attributes that already name their definition need no mapping.
            if ((inName != null) && (inName.length() > 0)) {
                continue;
            }

            Object mapObj = nameMap.get(pName);
            if (logger.isDebugEnabled()) {
                logger.debug("        pName   " + pName + " " + mapObj);
            }
            // A String means exactly one definition has this short name, so the mapping is
            // unambiguous. A parameter name with no entry gets no mapping and falls back to its
            // own name in getIncomingParameters.
            if (mapObj instanceof String) {
                String mappedName = (String) mapObj;
                if (logger.isDebugEnabled()) {
                    logger.debug("        unambiguous map to   " + mappedName);
                }
                valueMap.put(unit, mappedName);
            } else if (mapObj instanceof Integer) {
                // implicit mapping error!
                if (logger.isDebugEnabled()) {
                    logger.debug("        attribute " + pName + " has multiple mappings");
                }
                Object[] obobj = new Object[]{pName};

                // The warning has a null target, so it names no object; it carries only the
                // parameter name.
                MessageServerHelper.addWarningMessage(new WTMessage(RESOURCE,
                    "216", obobj), null);
                removedUnits.add(unit);
            }
        }
        // Removal waits until the loop ends so that unitCollection is not changed while it is
        // being iterated. The removal changes the caller's collection.
        for (Iterator it2 = removedUnits.iterator(); it2.hasNext();) {
            EPMNDAttribute purgeUnit = (EPMNDAttribute) it2.next();
            unitCollection.remove(purgeUnit);
        }
        return (valueMap);
    }
    
    /**
     * Formats one "{key=value}" line per key for debug logs. A null or empty SetMap gives an empty
     * string.
     */
    static String printSetMap(SetMap existingSet) {
        if ((existingSet == null) || (existingSet.size() == 0)) {
            return "";
        }
            
        StringBuilder sb = new StringBuilder();
        for (Object key : existingSet.keySet()) {
            sb.append("{");
            sb.append(key);
            sb.append("=");
            sb.append(existingSet.get(key));
            sb.append("}\n");
        }
        
        return (sb.toString());
    }
    
}
