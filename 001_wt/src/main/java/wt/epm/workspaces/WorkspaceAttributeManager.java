/*
 * Applies per-object attribute values to EPM documents, document masters and dependency links, and
 * saves the results in one transaction. The entry point sorts the holders and clears constraints
 * from their containers or reloads those containers. It loads family table data into an FTInfo and
 * resolves attribute definitions per type branch. It then hands each holder to the document-aware
 * or the plain private setAttributes. Changes made on a generic cascade recursively to its
 * variants, and every level shares one FTInfo and one IBAHolderInfo that collect modified
 * documents, changed cells and parameter-mapping additions and deletions. Errors from all holders
 * are gathered and thrown together before any holder is saved, and family members that were
 * changed can then be marked through a batch update of their containment links.
 */
package wt.epm.workspaces;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.FloatingPoint;
import com.ptc.core.meta.server.IBAModel;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.attributes.EPMAttributeHelper;
import wt.epm.attributes.EPMIBAConstraintFactory;
import wt.epm.attributes.EPMParameterMap;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMErrorType;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.delegate.EPMOperationWrapper;
import wt.epm.familytable.EPMFamilyTableAttribute;
import wt.epm.familytable.EPMFamilyTableCell;
import wt.epm.ndi.EPMNDAttribute;
import wt.epm.query.Query;
import wt.epm.structure.EPMContainedIn;
import wt.epm.structure.EPMDependencyLink;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.EPMVariantLink;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.iba.definition.AttributeDefinitionReference;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.BooleanDefView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.definition.litedefinition.IntegerDefView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.litedefinition.TimestampDefView;
import wt.iba.definition.litedefinition.URLDefView;
import wt.iba.definition.litedefinition.UnitDefView;
import wt.iba.definition.service.IBADefinitionObjectsFactory;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.IBAHolder;
import wt.iba.value.IBAHolderReference;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.service.IBAValueHelper;
import wt.identity.IdentityFactory;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * <b>Summary</b><br><br>
 * Class for Setting attribute values on EPM objects.
 */
class WorkspaceAttributeManager {

  // Constraint parameter set on the attribute containers that are being
  // edited here.
  public static final Object EDIT_IBAS =
      new EPMIBAConstraintFactory.EditFileBasedAttributes();
  /**
   * Written into the verifyStatus column of the EPMContainedIn rows of modified family members
   * when the caller asks for members to be marked unverified.
   */
  private static final Integer UNVERIFIED_VALUE = 3;
  /**
   * Resource bundle for every error message raised here; the message keys are built as strings
   * from numbers, such as "" + 177.
   */
  private static final String RESOURCE = "wt.epm.util.EPMResource";
  private static final EPMLogger logger =
      EPMLogger.getLogger(WorkspaceAttributeManager.class);

  /**
   * Use optimized binding for IN clauses.
   */
  static boolean USE_IN_CLAUSE_BIND_OPTIMIZATION = true;
  static {
    // Reads the local property once, at class load; if the properties cannot be read, the default
    // of true assigned above stays in force.
    try {
      // The value is passed as the default to getProperty, so an absent property also leaves bind
      // optimization enabled.
      USE_IN_CLAUSE_BIND_OPTIMIZATION =
          WTProperties.getLocalProperties().getProperty(
          "wt.epm.query.inClauseBindOptimization", USE_IN_CLAUSE_BIND_OPTIMIZATION);
    } catch (IOException ignore) {
      // use default value set above
    }
  }

  /**
   * Set IBA attributes on EPMDocuments, EPMDocumentMasters and
   * EPMDependencyLinks.
   * @param workspace checkpoint to obtain family table information
   * @param map keys represent IBA holders, values are either maps of IBA
   *               values keyed by attribute name or collections of
   *               EPMNDAttribute.
   * @param markUnverified whether modified family table members are marked
   *               unverified
   * @throws WTException for IBA value problems or family table problems
   */
  static void setAttributes(
      EPMWorkspace workspace,
      WTKeyedMap map,
      boolean markUnverified)
      throws WTException {
    // The start time is kept so that the finally block can log the elapsed time, whether the call
    // succeeds or fails.
    final long starttiming = logger.starttiming("setAttributes is started ...");
    // The reference is cleared after commit, so a non-null transaction in the finally block means
    // an exception escaped and everything must be rolled back.
    Transaction transaction = null;
    try {
      // Errors from every holder and attribute collect here, so that one exception reports all of
      // them rather than only the first.
      Collection nonOverrideableErrors = new ArrayList(10);
      transaction = new Transaction();
      transaction.start();
      // The keys of the input map are the holders to edit; their values are looked up again later
      // by holder.
      final WTCollection holders = map.wtKeySet();
      // Refreshes the holders before their types and attribute containers are examined, so the
      // edits start from current persisted state.
      CollectionsHelper.manager.refresh(holders);
      final Iterator iterator = holders.persistableIterator();


      // Family table members, generics or instances, are gathered here so that family table data
      // is queried only for them.
      WTCollection ftDocs = new WTArrayList();
      // Holds each holder's original constraint groups; they are put back only on holders that end
      // up modified, so the groups are kept when the holder is saved.
      Map savedConstraintGroups = new HashMap();

      // Sort the holders by type
      //
      final WTSet docs = new WTHashSet();
      final WTSet mastersAndLinks = new WTHashSet();
      // Holders with no container, or with a dirty one, are reloaded in one batch call instead of
      // being edited as they are.
      WTCollection holdersWithoutContainer = new WTArrayList(holders.size());
      // Sorting pass: classifies each holder and either detaches its constraint groups or queues
      // it for a container refresh.
      while (iterator.hasNext()) {
        IBAHolder holder = (IBAHolder) iterator.next();
        if (holder instanceof EPMDocument) {
          EPMDocument epmDocument = (EPMDocument)holder;
          // A document that is both generic and instance is added to ftDocs only once, because the
          // test is a single combined condition.
          if (epmDocument.isGeneric() || epmDocument.isInstance()) {
            ftDocs.add(holder);
          }
          docs.add(holder);
        }
        else if (
            (holder instanceof EPMDependencyLink) ||
            (holder instanceof EPMDocumentMaster)) {
          mastersAndLinks.add(holder);
        }
        else {
          // Any other holder type aborts the whole call; the finally block rolls back the
          // transaction.
          throw new WTException("Cannot handle classes other than EPMDocument, EPMDocumentMaster, EPMMemeberLink, and EPMReferenceLink");
        }
        DefaultAttributeContainer container =
            (DefaultAttributeContainer)holder.getAttributeContainer();
        // A dirty container is reloaded rather than edited, so no constraint groups are saved for
        // such a holder, and none are restored later.
        if ( container == null || container.isContainerDirty()){
          holdersWithoutContainer.add(holder);
          if (logger.isDebugEnabled()) {
            logger.debug(holder.toString() +" has no container or its container is dirty and so has to be refreshed");
          }
        }else {
          // The constraint groups are swapped for an empty vector so that the edits below are not
          // checked against constraints; the original groups are kept for restoring.
          Vector constraintGroups = container.getConstraintGroups();
          try {
             container.setConstraintGroups(new Vector());
             savedConstraintGroups.put(holder, constraintGroups);
          }catch ( Exception ex){
             if (ex instanceof WTException) {
               throw (WTException) ex;
             }
             throw new WTException(ex);
          }
        }
      }

      // The refresh runs only when at least one holder needs it, which avoids a service call for
      // an empty list.
      if( !holdersWithoutContainer.isEmpty() ){
        try{
          // Loads the containers without constraints, which matches the constraint-free containers
          // prepared in the sorting pass.
          IBAValueHelper.service.refreshAttributeContainerWithoutConstraints(holdersWithoutContainer);
        }catch ( Exception ex){
          if (ex instanceof WTException) {
            throw (WTException) ex;
          }
          throw new WTException(ex);
        }
      }

      // Documents on which attribute editing is allowed
      WTCollection editAttrsAllowedDocs = EPMOperationWrapper.getEditingAttributeAllowedInstances(docs);

      // With no family members, an empty FTInfo is used; its family maps stay null, and only
      // family members ever read them.
      FTInfo ftInfo = null;
      if (ftDocs.isEmpty()) {
        ftInfo = new FTInfo();
      }else {
        // Queries the family tables of the given members in the workspace checkpoint, along with
        // their columns, cells, variant-to-generic links and parameter maps.
        ftInfo = getFamilyTablesInfo(workspace, ftDocs);
        //if any of the doc has no attribute container we need to refresh the attribute conatiner
        //otherwise this will may get null values
        Iterator ftDocIter = ftInfo.doc2ft.wtKeySet().persistableIterator();
        // The list is reset so that only the family documents still lacking a container are
        // refreshed here.
        holdersWithoutContainer = new WTArrayList();
        while( ftDocIter.hasNext() ){
          EPMDocument doc = (EPMDocument)ftDocIter.next();
          if ( doc.getAttributeContainer() == null ){
            if (logger.isDebugEnabled()) {
              logger.debug(doc.getCADName() +" has no container so has to be refreshed");
            }
            holdersWithoutContainer.add(doc);
          }
        }

        // Same refresh and exception wrapping as for the input holders, applied to the other
        // family members.
        if( !holdersWithoutContainer.isEmpty() ){
          try{
            IBAValueHelper.service.refreshAttributeContainerWithoutConstraints(holdersWithoutContainer);
          }catch ( Exception ex){
            if (ex instanceof WTException) {
              throw (WTException) ex;
            }
            throw new WTException(ex);
          }
        }
      }

      // Stays null when the values are attribute maps; a null value turns off parameter-mapping
      // bookkeeping in every method below.
      IBAHolderInfo ibaHolderInfo = null;
    
      //values are either attribute maps or collections of EPMNDAttribute;
      //parameter mappings are only tracked for the latter
      if ((holders.size()>0) && !(map.get(holders.persistableIterator().next()) instanceof Map)) {
    	  // Both maps are created together, so the processParameterMapping calls further on can
    	  // rely on them being non-null.
    	  ibaHolderInfo = new IBAHolderInfo();
    	  ibaHolderInfo.valuesToDelMap =
              new WTKeyedHashMap(holders.size());
    	  ibaHolderInfo.validValuesMap =
              new WTKeyedHashMap(holders.size());
      }

      // Query for attribute definitions
      // name within EPM objects
      //
      Map attrDefsByBranch = getAttrDefs(holders);

      // Iteratively set the attribute values on the incoming holders
      //


      try {
        // A set, so holders and documents that are added several times are saved once.
        WTCollection holdersToStore = new WTHashSet();
        // Main pass: each holder's input is converted into a name-to-value map and applied through
        // the matching private setAttributes.
        for (Iterator i = holders.persistableIterator(); i.hasNext(); ) {
          IBAHolder holder = (IBAHolder) i.next();
          Map attrValues = new HashMap();
          Object objValue = map.get(holder);
          // Maps attribute names to file parameter names; it stays empty for Map input, so no
          // parameter names are recorded in that case.
          Map nameMap = new HashMap(1);
          if (!(objValue instanceof Map)) {
        	  // Collection input: each EPMNDAttribute gives its definition name as the key, its
        	  // converted value, and its parameter name.
        	  Collection values = (Collection)objValue;
      	      nameMap = new HashMap(values.size());
	          for (Iterator j = values.iterator(); j.hasNext(); ) {
	            EPMNDAttribute attr = (EPMNDAttribute)j.next();
	            final String attrName = attr.getDefinition().getDefName();
	            final String paramName= attr.getDefinition().getParamName();
	            Object value = attr.getAttributeValue().getValue();
	            if( null!=value ) {
	              // value type 6: hyperlink, 7: value with units
	              if( 6 == attr.getDefinition().getValueType() ) {
	                // A hyperlink with a description becomes anchor markup, and one without a
	                // description stays the bare URL (see createNewHyperlink).
	                value = createNewHyperlink((String)value,attr.getAttributeValue().getDescription());
	              }else if (7 == attr.getDefinition().getValueType()
	              			&& ! (value instanceof FloatingPointWithUnits)) {
	                // A raw Double, such as 2.5 with the value's unit, becomes a
	                // FloatingPointWithUnits; a value already of that type is kept as it is.
	                Unit unit = new Unit(((Double)value).doubleValue(), attr.getAttributeValue().getValueUnit());
	                value = new FloatingPointWithUnits(unit);
	              }
	            }
	            // A null value is still put into the map, because a null later means "delete this
	            // attribute value".
	            attrValues.put(attrName, value);
	            nameMap.put(attrName,paramName);
	          }
        	  
          }else {
        	  attrValues = (Map) objValue;
          }
          
          // Selects the definitions for this holder's type branch; the cast means every holder
          // must be Typed.
          Map attrDefsByBranch1 =
              (Map) attrDefsByBranch.get(
              ((Typed)holder).getTypeDefinitionReference().getKey().
              getBranchId());

          if (holder instanceof EPMDocument) {
            EPMDocument doc = (EPMDocument) holder;

            // The last argument lets documents that allow attribute editing bypass every family
            // table restriction in the document-specific method.
            boolean modifiedDoc = setAttributes(doc, attrValues,
                                                attrDefsByBranch1, ftInfo,false, ibaHolderInfo,nameMap,
                                                nonOverrideableErrors,editAttrsAllowedDocs.contains(doc));

            // The constraint groups are restored only on documents that were actually changed,
            // because only those are saved.
            if (modifiedDoc) {
              //restore the constraints, so not to loose when persisting
              if ( savedConstraintGroups.containsKey(holder)){
                ((DefaultAttributeContainer)holder.getAttributeContainer()).
                setConstraintGroups((Vector)savedConstraintGroups.get(holder));
              }
              // modifiedDocs also collects the variants changed during cascading, so all of them
              // are saved together.
              ftInfo.modifiedDocs.add(holder);
            }
          }
          else {
            // Masters and dependency links have no family tables, so the simpler overload handles
            // them.
            boolean modifiedHolder = setAttributes(holder, attrValues, attrDefsByBranch1, ibaHolderInfo,nameMap,nonOverrideableErrors);
            if (modifiedHolder) {
              if ( savedConstraintGroups.containsKey(holder)){
                ((DefaultAttributeContainer)holder.getAttributeContainer()).
                setConstraintGroups((Vector)savedConstraintGroups.get(holder));
              }
              holdersToStore.add(holder);
            }
          }
          // Adding modifiedDocs on every pass is harmless, because holdersToStore is a set.
          holdersToStore.addAll(ftInfo.modifiedDocs);
        }

        // If any holder collected an error, nothing is saved; the exception propagates and the
        // finally block rolls back the transaction.
        if (!nonOverrideableErrors.isEmpty()) {
          throw new EPMNonOverrideableConflictException(nonOverrideableErrors);
        }

        if (!holdersToStore.isEmpty()) {
          // The save returns the persisted objects; modifiedDocs is replaced by the EPMDocument
          // part of that result, so its ids are later read from saved objects.
          WTCollection result = PersistenceHelper.manager.save(holdersToStore);
          //default change the modified document based on the result
          if( !ftInfo.modifiedDocs.isEmpty() ){
            ftInfo.modifiedDocs = result.subCollection(EPMDocument.class);
          }
        }
        // These cells had their inherited flag flipped by direct edits on instances, and they are
        // saved separately from the holders.
        if( !ftInfo.updatedCells.isEmpty() ){
            PersistenceHelper.manager.save(ftInfo.updatedCells);
        }
        // Parameter-mapping maintenance runs only for collection input, which is the only case
        // where ibaHolderInfo exists.
        if( ibaHolderInfo != null )
        {
          // The union of holders with pending mapping deletions and holders with new or renamed
          // mappings.
          WTSet objectsToLookup = new WTHashSet();
          if( ibaHolderInfo.valuesToDelMap != null )
          {
            objectsToLookup.addAll( ibaHolderInfo.valuesToDelMap.wtKeySet() );
          }
          if( ibaHolderInfo.validValuesMap != null )
          {
            objectsToLookup.addAll( ibaHolderInfo.validValuesMap.wtKeySet() );
          }

          if( objectsToLookup.size() > 0 )
          {
            WTSet oldMapsToSave = new WTHashSet();
            WTSet oldMapsToDel = new WTHashSet();
            // Lookup EPMParameterMaps of all IBAHolders from delValuesMap
            QueryResult result =
                EPMQueryHelper.lookupParamMaps(objectsToLookup);
            WTKeyedMap tempHolderMap = new WTKeyedHashMap(result.size());

            while (result.hasMoreElements()) {
              EPMParameterMap tempMap = (EPMParameterMap) result.nextElement();
              Map tempMap1 = (Map)tempHolderMap.get(
                  tempMap.getIBAHolderReference());

              if (tempMap1 == null) {
                tempMap1 = new HashMap();
                tempHolderMap.put(tempMap.getIBAHolderReference(), tempMap1);
              }
              // Only one parameter map per holder and definition is kept; a later row for the same
              // pair replaces an earlier one.
              tempMap1.put(tempMap.getDefinitionReference(), tempMap);
            }

            // run through all ibaholders in delValuesMap and if
            // holdermap.get(ibaHolderRef) returns a parameterMap, delete it.
            for (Iterator iter=ibaHolderInfo.valuesToDelMap.wtKeySet().persistableIterator(); iter.hasNext(); ) {

              IBAHolder theCurrentHolder = (IBAHolder) iter.next();
              Collection viewsFromCurrentDelSet = (Collection)ibaHolderInfo.valuesToDelMap.get(theCurrentHolder);
              Map availableParamMaps = (Map)tempHolderMap.get(theCurrentHolder);
              if( availableParamMaps!=null ) {
                for (Iterator iter2=viewsFromCurrentDelSet.iterator(); iter2.hasNext(); ) {
                  AttributeDefDefaultView view = (AttributeDefDefaultView)iter2.next();
                  // The lookup key is built from the definition view, so it must compare equal to
                  // the definitionReference stored on the persisted map.
                  EPMParameterMap epmParam =
                      (EPMParameterMap) availableParamMaps.get(
                      IBADefinitionObjectsFactory.newAttributeDefinitionReference(view));
                  if( epmParam!=null ) {
                    oldMapsToDel.add(epmParam);
                  }
                }
              }
            }

            // now step through all definitions in validValueMap
            for (Iterator iter=ibaHolderInfo.validValuesMap.wtKeySet().persistableIterator(); iter.hasNext(); ) {
              IBAHolder theCurrentHolder = (IBAHolder) iter.next();
              Map theAttrDefsWithNewNames = (Map)ibaHolderInfo.validValuesMap.get(theCurrentHolder);
              Map oldParamMaps = (Map)tempHolderMap.get(theCurrentHolder);
              // test if already constructed parammap is the same or should be modified or if the paramMap is new.
              for (Iterator iter2=theAttrDefsWithNewNames.entrySet().iterator(); iter2.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter2.next();
                AttributeDefinitionReference defRef = IBADefinitionObjectsFactory.newAttributeDefinitionReference((AttributeDefDefaultView)entry.getKey());
                String paramName = (String)entry.getValue();

                EPMParameterMap epmParam = null;
                if( oldParamMaps!=null ) {
                  epmParam = (EPMParameterMap)oldParamMaps.get(defRef);
                }
                // No stored mapping exists for this definition, so a new one is created with the
                // requested parameter name.
                if( epmParam == null ) {
                  // no parameterMap exist for this parameter so let's create one
                  epmParam = EPMParameterMap.newEPMParameterMap(
                             IBAHolderReference.newIBAHolderReference(theCurrentHolder),
                             defRef,
                             paramName);
                  oldMapsToSave.add(epmParam);
                }
                else {
                  // test if the name has changed and if so delete the oldOne and create a new paramMap
                  if( ! epmParam.getParameterName().equals(paramName) ) {
                    oldMapsToDel.add(epmParam);
                    epmParam = EPMParameterMap.newEPMParameterMap(IBAHolderReference.newIBAHolderReference(theCurrentHolder),defRef,paramName);
                    oldMapsToSave.add(epmParam);
                  }
                }
              }
            }

            // Deletions run before saves, so a replaced mapping for the same holder and definition
            // is gone before its successor is stored.
            if( !oldMapsToDel.isEmpty() ) {
              PersistenceHelper.manager.delete(oldMapsToDel);
            }
            if( !oldMapsToSave.isEmpty() ) {
              PersistenceHelper.manager.save(oldMapsToSave);
            }
          }
        }
        //if variants are modified and need to marked unverified
        if (markUnverified && !ftDocs.isEmpty()&&!ftInfo.modifiedDocs.isEmpty()) {
          UpdateBatchSpec batchSpec = new UpdateBatchSpec();
          // Updates the verifyStatus column on EPMContainedIn links, where role A is the document
          // and role B is the family table.
          batchSpec.setTarget(new ClassTableExpression(EPMContainedIn.class));
          UpdateColumnExpression updateExp =
            new UpdateColumnExpression(new ClassAttribute(EPMContainedIn.class,
            "verifyStatus"),
            new ConstantExpression(UNVERIFIED_VALUE));
          batchSpec.setUpdateColumns(new UpdateColumnExpression[] {updateExp});
          // With a single family table, an equality test on role B is used; with several, an IN
          // list is used.
          if( ftInfo.ft2Columns.wtKeySet().size() == 1){
            SearchCondition sc =
                new SearchCondition(EPMContainedIn.class,
                                    "roleBObjectRef.key.id",
                                    "=",
                                    ftInfo.ft2Columns.wtKeySet().toIdArray()[0]);
            batchSpec.setWhere(sc);
          }else
          {
            // ft2Columns keys are every family table found for the input members, so the role A
            // condition below narrows the update to modified documents.
            ArrayExpression arr =  new ArrayExpression(ftInfo.ft2Columns.wtKeySet().toIdArray());
            if (USE_IN_CLAUSE_BIND_OPTIMIZATION) {
              arr.setBindOptimizationEnabled(true);
            }
            SearchCondition sc =
                new SearchCondition(new ClassAttribute(EPMContainedIn.class,"roleBObjectRef.key.id"),"IN",arr);
            batchSpec.setWhere(sc);
          }
          // Adds the ids of the modified documents as role A; only links that match both
          // conditions are updated.
          ArrayExpression arr =  new ArrayExpression(ftInfo.modifiedDocs.toIdArray());
          if (USE_IN_CLAUSE_BIND_OPTIMIZATION) {
            arr.setBindOptimizationEnabled(true);
          }
          SearchCondition sc =
              new SearchCondition(new ClassAttribute(EPMContainedIn.class,
              "roleAObjectRef.key.id"),"IN",arr);
          batchSpec.appendWhere(sc,LogicalOperator.AND);
          // Executes as a single database update statement; the returned row count is used only
          // for debug logging.
          int rows = PersistenceServerHelper.manager.execute(batchSpec);
          if( logger.isDebugEnabled() ){
            logger.debug("EPMContainedIn rows updated = "+rows);
          }

        }
      }
      catch (WTPropertyVetoException e) {
        // Veto exceptions from value setters are wrapped so that callers only see WTException.
        throw new WTException(e);
      }
      // Commits only after holders, cells, parameter maps and the batch update have all succeeded.
      transaction.commit();
      transaction = null;
    }
    finally {
      if (transaction != null) {
        // Reached only when something threw before the commit, so all saves and deletions made in
        // this call are undone.
        transaction.rollback();
      }
      logger.elapsedTime("setAttributes is finished",starttiming);
    }
  }

  /**
   * Applies values to one document, enforcing family table rules for generics and instances unless
   * editing is allowed. It cascades to variants when the document is a generic. isPropagated is
   * true for calls made by that cascade. An error on one attribute is recorded and processing
   * moves to the next attribute. The result is true only when something changed and no error
   * occurred.
   */
  private static boolean setAttributes(
      EPMDocument epmdoc, Map attrValues, Map attrDefs, FTInfo ftInfo,
      boolean isPropagated,IBAHolderInfo ibaHolderInfo,Map nameMap, Collection nonOverrideableErrors,
      boolean attrsEditAllowed)
      throws WTException, WTPropertyVetoException {

    if (logger.isDebugEnabled()) {
      logger.debug(
          "Processing " + epmdoc.getCADName() + ", isPropogated=" +
          isPropagated + " ...");
    }
    // problemOccurred forces a false result, so a document with any error is neither restored nor
    // saved by the caller.
    boolean modified = false;
    boolean problemOccurred = false;
    // cellNameMap maps an attribute name to this document's cell in that family table column;
    // ftColumnNames lists the attributes driven by the family table.
    HashMap cellNameMap = new HashMap();
    HashSet ftColumnNames = new HashSet();

    // The working maps collect the values a propagated call actually applied, and those are what
    // get passed further down to nested variants.
    Map workingAttrValues = new HashMap(attrValues.size());
    Map workingNameMap = new HashMap();
    // Non-file-based attributes are exempt from the family table checks and from parameter
    // mapping.
    Set nonFileBasedAttrs =
        EPMSoftTypeServerUtilities.getNonFileBasedAttributes(
        ((Typed)epmdoc).getTypeDefinitionReference());
    // Family table columns and cells are read only for members whose attributes may not be edited
    // freely.
    if ( (epmdoc.isInstance()|| epmdoc.isGeneric()) && !attrsEditAllowed ) {
      WTCollection columnCollection =
          (WTCollection)ftInfo.ft2Columns.get(ftInfo.doc2ft.get(epmdoc));
      WTCollection cells = (WTCollection)ftInfo.doc2Cells.get(epmdoc);
      HashMap paramNameMap = (HashMap)ftInfo.doc2paramMap.get(epmdoc);

      if (columnCollection != null) {
        for (Iterator i = columnCollection.persistableIterator();
             i.hasNext(); ) {
          EPMFamilyTableAttribute column = (EPMFamilyTableAttribute) i.next();
          String attrName = null;
          if( paramNameMap!=null ) {
            // Column names are parameter names; doc2paramMap turns one into the attribute name, so
            // a column "D1" mapped to "DIAMETER" is tracked as "DIAMETER".
            attrName = (String)paramNameMap.get(column.getName());
          }
          // Without a stored mapping, the column name itself is taken as the attribute name.
          if( attrName==null ) {
            attrName = column.getName();
          }
          ftColumnNames.add(attrName);

          if (cells != null) {
            for (Iterator j = cells.persistableIterator(); j.hasNext(); ) {
              EPMFamilyTableCell cell = (EPMFamilyTableCell) j.next();
              // Matches the cell to the column by object identifier; the first matching cell wins.
              if (column.getPersistInfo().getObjectIdentifier().equals(
                  cell.getColumnReference().getKey())) {
                cellNameMap.put(attrName, cell);
                break;
              }
            }
          }
        }

        if (cells != null && logger.isDebugEnabled() ) {
          debug("\tcell names = " + cellNameMap.keySet());
        }
      }
    }

    // The container may be null here; one is created only when a value actually has to be added.
    DefaultAttributeContainer container =
        (DefaultAttributeContainer) epmdoc.getAttributeContainer();

    //this bit of code sets the constraint parameter such that constraints
    //are not processed
    if (container != null) {
      // Marks the container as being edited under the constraint parameter that is shared by every
      // container touched in this class.
      container.setConstraintParameter(EDIT_IBAS);
    }
    // Holds the unit of the value being added, or null when the value carries no unit.
    String curViewUnitStr = null;
    Object newValue = null;
    for (Iterator i = attrValues.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry attrEntry = (Map.Entry) i.next();
      String attrName = (String) attrEntry.getKey();
      newValue = attrEntry.getValue();

      if (logger.isDebugEnabled()) {
       debug("\tAttribute=" + attrName + " ::: newValue=" + newValue);
      }
      // The definitions map is keyed by external hid, so the lookup succeeds only when the
      // attribute name equals that hid.
      AttributeDefDefaultView view =
          (AttributeDefDefaultView) attrDefs.get(attrName);
      // An unknown attribute is resolved by name only when it is being deleted; any other unknown
      // attribute records an error and is skipped.
      if (view == null) {
    	  if(newValue==null){
    		  view = getIBADefinition(attrName);
    		  
    	  }
    	  if(view==null){
	        Object[] args = new Object[] {attrName};
	        nonOverrideableErrors.add(new EPMErrorElement(EPMErrorType.
	            ATTR_NOT_IN_SOFTTYPE, epmdoc,
	            new WTMessage(RESOURCE, "" + 177, args)));
	        problemOccurred = true;
	        continue;
    	  }
      }

      // Rules for generics: family-table attributes cannot be cleared on a plain generic, and
      // other file-based attributes cannot be edited directly on a nested generic.
      if (epmdoc.isGeneric()) {
        if (ftColumnNames.contains(attrName)) {
          debug("\t\tIBA is part of family table");

          //check for errors because we have a family table and no
          //instance-specific value
          if (newValue == null && !epmdoc.isInstance()) {
            Object[] args = new Object[] { attrName };
            nonOverrideableErrors.add(new EPMErrorElement(epmdoc,
                new WTMessage(RESOURCE, "" + 178, args)));
            problemOccurred = true;
            continue;
          }
        }
        else {
          debug("\t\tIBA is not part of family table");

          //check for errors because we have no family table attribute
          //and some other instance has an instance-specific value
          if (!nonFileBasedAttrs.contains(attrName) && !attrsEditAllowed ) {
            if( epmdoc.isInstance() && (!isPropagated) ) {
              Object[] args = new Object[] {
                  attrName, IdentityFactory.getDisplayIdentity(epmdoc)};
              nonOverrideableErrors.add(new EPMErrorElement(epmdoc,
                  new WTMessage(RESOURCE, "" + 179, args)));
              problemOccurred = true;
              continue;
            }
          }
        }
      }

      // Rules for instances: the instance's family table cell decides whether the value may change
      // and whether it is inherited from the generic.
      if( epmdoc.isInstance() && (!nonFileBasedAttrs.contains(attrName)) && !attrsEditAllowed ) {
        EPMFamilyTableCell cell = (EPMFamilyTableCell)cellNameMap.get(attrName);
        if( logger.isDebugEnabled() ) {
          debug("\t\tcell = " + ((cell!=null)?"NOT_NULL":"NULL") +
              ", isInherited=" + ((cell!=null)?cell.isInherited():true) +
              ", isDefinedHere=" + ((cell!=null)?cell.isDefinedHere():false));
        }
        // A direct edit is rejected when the cell is missing or defined here. An inherited cell
        // given a value stops inheriting, and a non-inherited cell given null inherits again; each
        // flip is saved.
        if( !isPropagated ) {
          if( cell==null ) {
            Object[] args = new Object[] {
              attrName, IdentityFactory.getDisplayIdentity(epmdoc)
              };
            nonOverrideableErrors.add(new EPMErrorElement(epmdoc,
                new WTMessage(RESOURCE, "" + 179, args)));
            problemOccurred = true;
            continue;
          }
          else if (cell.isDefinedHere()) {
            Object[] args = new Object[] {
                attrName, IdentityFactory.getDisplayIdentity(epmdoc)};
            nonOverrideableErrors.add(new EPMErrorElement(epmdoc,
                new WTMessage(RESOURCE, "" + 179, args)));
            problemOccurred = true;
            continue;
          }
          else if (cell.isInherited() ) {
            if ( newValue!=null ) {
              cell.setInherited(false);
              ftInfo.updatedCells.add(cell);
            }
          }
          else if (newValue==null) {
            cell.setInherited(true);
            ftInfo.updatedCells.add(cell);
          }
        }
        else {
          // A propagated value overwrites the instance only when its cell is missing, inherited or
          // defined here; otherwise the instance keeps its own value.
          if ( (cell==null) || (cell.isInherited()) || (cell.isDefinedHere()) ) {
            workingAttrValues.put(attrName, newValue);
            // Records the applied value and its parameter name so that a nested generic can pass
            // them on to its own variants.
            Object newParam = nameMap.get(attrName);
            workingNameMap.put(attrName, newParam);
            debug("\t\tProceed to changing the attribute value as it is inherited");
          }
          else  {
            debug("\t\tNot changing the attribute value as it is not inherited");
            continue;
          }
        }
      }

      // A null value deletes the attribute; for instances that cannot be edited freely, the
      // generic's value is then copied in.
      if (newValue == null) {
        if (container != null) {
          debug("\t\tDeleting existing attribute value...");
          container.deleteAttributeValues(view);
          if( !(nonFileBasedAttrs.contains(attrName)) ) {
        	  if( ibaHolderInfo != null ){
                  // Instances that cannot be edited freely get their mapping from the generic
                  // below, so only other documents queue a mapping deletion here.
                  if( !epmdoc.isInstance()||attrsEditAllowed ) {
                    processParameterMapping(epmdoc, ibaHolderInfo,attrName,view,null,true);
                  }
        	  }
          }
          modified = true;
        }

        // variant2generic supplies the instance's generic, and the generic's first stored value is
        // added to the instance under a new object identifier.
        if( epmdoc.isInstance() && !attrsEditAllowed ) {
          final EPMDocument generic = (EPMDocument)ftInfo.variant2generic.getPersistable(epmdoc);

          // Transfer the generic's attribute value to the instance
          AbstractValueView[] values =
              ((DefaultAttributeContainer)generic.getAttributeContainer()).
              getAttributeValues(view);
          if( values.length>0 ) {
            values[0].setObjectID(ObjectIdentifier.newObjectIdentifier());
            values[0].setState(3);

            // The instance may have had no container at all, so one is created on demand, with the
            // same constraint parameter as the others.
            if( container==null ) {
              container = new DefaultAttributeContainer();
              epmdoc.setAttributeContainer(container);
              container.setConstraintParameter(EDIT_IBAS);
            }
            container.addAttributeValue(values[0]);

            if( !(nonFileBasedAttrs.contains(attrName)) ) {
                if( ibaHolderInfo != null ) {
            	   // Retrieve the generic's parameter name
                   String mappedGenericParamName = null;
                   Map genericMappedParamMap = (Map)ftInfo.modifiedValues.get(generic);
                   if( genericMappedParamMap!=null ) {
                     mappedGenericParamName = (String)genericMappedParamMap.get(attrName);
                   }

                   if( mappedGenericParamName==null ) {
                     Map nonModifiedGenericMap = (Map)ftInfo.doc2paramMap.get(generic);
                     if( nonModifiedGenericMap!=null ) {
                       mappedGenericParamName = getParamName(nonModifiedGenericMap,attrName);
                     }
                   }
                   if (mappedGenericParamName == null) {
                       mappedGenericParamName = attrName;
                   }

                   processParameterMapping(epmdoc, ibaHolderInfo,attrName,view,mappedGenericParamName,false);

                   // Register the mapping used for this instance
                   Map instanceMappedParamMap = (Map)ftInfo.modifiedValues.get(epmdoc);
                   if( instanceMappedParamMap==null ) {
                     instanceMappedParamMap = new HashMap();
                     ftInfo.modifiedValues.put(epmdoc,instanceMappedParamMap);
                   }
                   instanceMappedParamMap.put(attrName,mappedGenericParamName);
               }
            }
          }else if( !(nonFileBasedAttrs.contains(attrName)) ){
              if( ibaHolderInfo != null ){
                  processParameterMapping(epmdoc, ibaHolderInfo,attrName,view,null,true);
              }
          }
        }
        // Nothing further applies to a deleted value; the type check and the value update below
        // apply only to non-null values.
        continue;
      }

      if (container == null) {
        container = new DefaultAttributeContainer();
        epmdoc.setAttributeContainer(container);
        container.setConstraintParameter(EDIT_IBAS);
      }
      // The value's class must fit the definition type; on a mismatch, error 181 names the value
      // class, the attribute and the expected data type.
      if( isNewValueAttrDefMismatch(view,newValue) ) {
        Object[] args = {
            newValue.getClass().getName(), attrName,
            EPMAttributeHelper.getDefDataType(
            EPMAttributeHelper.getAttrValueClass(view).getName())};
        nonOverrideableErrors.add(new EPMErrorElement(epmdoc,
            new WTMessage(RESOURCE, "" + 181, args)));
        problemOccurred = true;
        continue;
      }

      // A Date is stored as a Timestamp; isNewValueAttrDefMismatch also accepts a plain Date for
      // timestamp definitions.
      if( newValue instanceof Date ) {
        newValue = new Timestamp(((Date)newValue).getTime());
      }
      AbstractValueView[] values =
          container.getAttributeValues(view);
      // With no existing value, a new one is created, carrying the unit taken from a
      // FloatingPointWithUnits.
      if ((values == null) || (values.length == 0)) {
        debug("\t\tAdding new attribute value...");
        if( newValue instanceof FloatingPointWithUnits ) {
          curViewUnitStr = ((FloatingPointWithUnits)newValue).getUnits();
        } else {
          curViewUnitStr = null;
        }
        container.addAttributeValue(EPMAttributeHelper.createValue(view, newValue, curViewUnitStr));
        modified = true;
      }
      else if (values.length > 1) {
        Object[] args = new Object[] {attrName,
            IdentityFactory.getDisplayIdentity(epmdoc)};
        nonOverrideableErrors.add(new EPMErrorElement(epmdoc,
            new WTMessage(RESOURCE, "" + 180, args)));
        problemOccurred = true;
        continue;
      }
      else if (!EPMAttributeHelper.valueEquals(values[0], newValue)) {
        logger.debug("\t\tModifying existing attribute value...");
        modified = EPMAttributeHelper.setValue(values[0], newValue) || modified;
        container.updateAttributeValue(values[0]);
      }
      // The parameter mapping is processed even when the value was equal and left unchanged.
      if( !(nonFileBasedAttrs.contains(attrName)) ) {
    	  if( ibaHolderInfo != null ) {
              String paramName = (String)nameMap.get(attrName);
              processParameterMapping(epmdoc, ibaHolderInfo,attrName,view,paramName,false);
              // Documents that cannot be edited freely record their mapping in modifiedValues, so
              // their variants can copy the generic's parameter name.
              if (!attrsEditAllowed) {
                  // Register the mapping so that the variants can reuse it
                  Map instMappedParamMap = (Map)ftInfo.modifiedValues.get(epmdoc);
                  if( instMappedParamMap==null ) {
                    instMappedParamMap = new HashMap();
                    ftInfo.modifiedValues.put(epmdoc,instMappedParamMap);
                  }
                  instMappedParamMap.put(attrName, paramName);
                }
          }
      }
    }

    // Cascade the file-based attribute values to the variants
    if( epmdoc.isGeneric() && !problemOccurred && !attrsEditAllowed &&
        ( (isPropagated && workingAttrValues.size()>0) || (!isPropagated) ) ) {
        // Non-file-based attributes are removed from attrValues itself, which for Map input is the
        // caller's own map object, so they never reach the variants.
        for (Iterator i = nonFileBasedAttrs.iterator(); i.hasNext(); ) {
            String attrName = (String)i.next();
            if(attrValues.keySet().contains(attrName)){
            	attrValues.remove(attrName);
            }
          }
      // The variants come from generic2variants; each is processed recursively with isPropagated
      // true, and any variant that changes is added to modifiedDocs.
      WTCollection variants = (WTCollection)ftInfo.generic2variants.get(epmdoc);
      if( variants!=null ) {
        for (Iterator i = variants.persistableIterator(); i.hasNext(); ) {
          EPMDocument variant = (EPMDocument) i.next();
          // A top-level generic passes its filtered input, while a propagated generic passes only
          // the values it applied, together with their parameter names.
          if( setAttributes(variant, isPropagated?workingAttrValues:attrValues, attrDefs, ftInfo, true, ibaHolderInfo, isPropagated?workingNameMap:nameMap, nonOverrideableErrors, attrsEditAllowed) ) {
            ftInfo.modifiedDocs.add(variant);
          }
        }
      }
    }
    // A document with any error reports false even when its container was changed, so the caller
    // does not restore or save it.
    return problemOccurred ? false : modified ;
  }



 /**
  * Applies values to a master or a dependency link, with the same definition lookup, type check,
  * delete, add and update rules as for documents but without family tables or cascading. It
  * returns true only when something changed and no error occurred.
  */
 private static boolean setAttributes(
      IBAHolder holder, Map attrValues, Map attrDefs,IBAHolderInfo ibaHolderInfo,Map nameMap,
      Collection nonOverrideableErrors) throws WTException,
      WTPropertyVetoException {

    if (logger.isDebugEnabled()) {
      logger.debug("Processing " + holder + " ...");
    }
    boolean modified = false;
    boolean problemOccurred = false;

    Set nonFileBasedAttrs =
        EPMSoftTypeServerUtilities.getNonFileBasedAttributes(
        ((Typed)holder).getTypeDefinitionReference());
    DefaultAttributeContainer container =
        (DefaultAttributeContainer) holder.getAttributeContainer();

    //this bit of code sets the constraint parameter so constraints are
    //not processed
    if (container != null) {
      container.setConstraintParameter(EDIT_IBAS);
    }
    String curViewUnitStr = null;
    Object newValue = null;
    for (Iterator i = attrValues.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry attrEntry = (Map.Entry) i.next();
      String attrName = (String) attrEntry.getKey();
      newValue = attrEntry.getValue();

      if (logger.isDebugEnabled()) {
       logger.debug("\tAttribute=" + attrName + " ::: newValue=" + newValue);
      }
      AttributeDefDefaultView view =
          (AttributeDefDefaultView) attrDefs.get(attrName);
      // As for documents, an attribute missing from the soft type is resolved by name only for
      // deletions; otherwise error 177 is recorded.
      if (view == null) {
    	if(newValue==null){
    	  view = getIBADefinition(attrName);
    	}
    	if(view==null){
	        Object[] args = new Object[] {attrName};
	        nonOverrideableErrors.add(new EPMErrorElement(EPMErrorType.
	            ATTR_NOT_IN_SOFTTYPE, (Persistable)holder,
	            new WTMessage(RESOURCE, "" + 177, args)));
	        problemOccurred = true;
	        continue;
    	 }
      }

      // Deleting from a holder with no container changes nothing and does not count as a
      // modification.
      if (newValue == null) {
        if (container != null) {
          logger.debug("\t\tDeleting existing attribute value...");
          container.deleteAttributeValues(view);
          if( !(nonFileBasedAttrs.contains(attrName)) ){
              if(ibaHolderInfo!=null){
                 processParameterMapping(holder,ibaHolderInfo,attrName,view,null,true);
              }
          }
          modified = true;
        }
        continue;
      }

      if( isNewValueAttrDefMismatch(view,newValue) ) {
        Object[] args = {
              newValue.getClass().getName(), attrName,
              EPMAttributeHelper.getDefDataType(
              EPMAttributeHelper.getAttrValueClass(view).getName())};
          nonOverrideableErrors.add(new EPMErrorElement((Persistable)holder,
              new WTMessage(RESOURCE, "" + 181, args)));
          problemOccurred = true;
          continue;
      }

      if( newValue instanceof java.util.Date ) {
        newValue = new java.sql.Timestamp(((java.util.Date)newValue).getTime());
      }
      AbstractValueView[] values = null;

      // Existing values are read before any container is created, so a new container always means
      // adding a fresh value.
      if (container != null) {
        values = container.getAttributeValues(view);
      }
      // Several existing values make the target ambiguous, so error 180 is recorded and this
      // attribute is skipped.
      if ((values != null) && (values.length > 1)) {
        Object[] args = new Object[] {attrName,
            IdentityFactory.getDisplayIdentity(holder)};
        nonOverrideableErrors.add(new EPMErrorElement((Persistable)holder,
            new WTMessage(RESOURCE, "" + 180, args)));
        problemOccurred = true;
        continue;
      }

      // The container is created lazily, with the same constraint parameter, only when a value
      // must actually be stored.
      if ( container == null){
         container = new DefaultAttributeContainer();
         holder.setAttributeContainer(container);
         container.setConstraintParameter(EDIT_IBAS);
      }
      // With no value, one is added; with exactly one, it is updated without the equality test the
      // document version uses, and setValue's result decides whether it counts as modified.
      if ((values == null) || (values.length == 0)) {
        logger.debug("\t\tAdding new attribute value...");
        if( newValue instanceof FloatingPointWithUnits ) {
          curViewUnitStr = ((FloatingPointWithUnits)newValue).getUnits();
        } else {
          curViewUnitStr = null;
        }
        container.addAttributeValue(EPMAttributeHelper.createValue(view, newValue, curViewUnitStr));
        modified = true;
      }
      else {
        // Exactly one existing value: modify it
        logger.debug("\t\tModifying existing attribute value...");
        modified = EPMAttributeHelper.setValue(values[0], newValue) || modified;
        container.updateAttributeValue(values[0]);
      }
      // Non-file-based attributes get no parameter mapping, and mapping work is skipped for Map
      // input because ibaHolderInfo is null then.
      if( !(nonFileBasedAttrs.contains(attrName)) ) {
    	 if( ibaHolderInfo != null ){
             String paramName = (String)nameMap.get(attrName);
             processParameterMapping(holder,ibaHolderInfo,attrName,view,paramName,false);
    	 }
      }
    }

    return problemOccurred ? false : modified;
  }


 /**
  * Builds a map from external hid to definition view for the given attribute type ids; the
  * definitions returned are matched to the hids by array position.
  */
 private static Map getIBADefinitions(AttributeTypeIdentifier[] attrTypeIds)
      throws WTException {
    String[] externalHidArray = new String[attrTypeIds.length];

    for (int i = 0; i < attrTypeIds.length; i++) {
      externalHidArray[i] = EPMSoftTypeServerUtilities.getExternalHid(
          attrTypeIds[i]);
    }

    // A single lookup fetches every definition by hid, so the result has to line up with
    // externalHidArray one to one.
    AbstractAttributeDefinition[] attrDefs =
        IBAModel.getIBADefinitionByHid(externalHidArray);
    Map newAttributeDefs = new HashMap(attrTypeIds.length);

    for (int i = 0; i < attrTypeIds.length; i++) {
      newAttributeDefs.put(externalHidArray[i],
                           IBADefinitionObjectsFactory.
                           newAttributeDefDefaultView(attrDefs[i]));
    }

    return newAttributeDefs;
  }

  /**
   * Resolves a single definition by treating the attribute name as its hid, and returns null when
   * no such definition exists.
   */
  private static AttributeDefDefaultView getIBADefinition(String attrName)throws WTException{
		AbstractAttributeDefinition def = IBAModel.getIBADefinitionByHid(attrName);
		if(def != null){
			return IBADefinitionObjectsFactory.newAttributeDefDefaultView(def);
		}
	
	    return null;
  }
  
  /**
   * Reports whether a value's class does not fit the definition type; any unknown view type counts
   * as a mismatch. For example, a Long fits an integer definition and a Double fits a float or
   * unit definition.
   */
  private static boolean isNewValueAttrDefMismatch( AttributeDefDefaultView view, Object val ) {
    boolean mismatch = true;

    if( view instanceof IntegerDefView ) {
      if( (val instanceof Integer) || (val instanceof Long) ) {
        mismatch = false;
      }
    }
    else if( view instanceof FloatDefView ) {
      if( (val instanceof FloatingPoint) || (val instanceof Double) ) {
        mismatch = false;
      }
    }
    else if( view instanceof StringDefView ) {
      if( (val instanceof String) ) {
        mismatch = false;
      }
    }
    else if( view instanceof BooleanDefView ) {
      if( (val instanceof Boolean) ) {
        mismatch = false;
      }
    }
    else if( view instanceof TimestampDefView ) {
      // The Date conversion only affects this local check; callers convert their own copy before
      // storing it.
      if( val instanceof Date ) {
        val = new Timestamp(((Date)val).getTime());
      }
      
      if( (val instanceof Timestamp) ) {
        mismatch = false;
      }
    }
    else if( view instanceof UnitDefView ) {
      if((val instanceof FloatingPoint) || (val instanceof Double) || (val instanceof FloatingPointWithUnits)) {
        mismatch = false;
      }
    }
    else if( view instanceof URLDefView ) {
      if( (val instanceof String) ) {
        mismatch = false;
      }
    }

    return mismatch;
  }

  /**
   * Queues a holder's parameter-mapping change. A deletion, or a parameter name equal to the
   * attribute name, queues the definition for mapping deletion, because an identity mapping is not
   * stored. Any other name is recorded as the new mapping. For attribute "WEIGHT", the parameter
   * "WEIGHT" queues a deletion and "MASS" records a mapping.
   */
  private static void processParameterMapping(
      IBAHolder holder,
      IBAHolderInfo ibaHolderInfo,
      String attrName,
      AttributeDefDefaultView view,
      String newParamName,
      boolean deleteCase) throws WTException {

    if( deleteCase || attrName.equals(newParamName) ) {
      Collection delSet = (Collection)ibaHolderInfo.valuesToDelMap.get(holder);
      if( delSet==null ) {
        delSet = new HashSet();
        ibaHolderInfo.valuesToDelMap.put(holder, delSet);
      }
      delSet.add(view);
    }

    if( !deleteCase && !attrName.equals(newParamName) ) {
      Map validMap = (Map)ibaHolderInfo.validValuesMap.get(holder);
      if( validMap==null ) {
        validMap = new HashMap();
        ibaHolderInfo.validValuesMap.put(holder,validMap);
      }
      // A later call for the same holder and definition replaces the parameter name recorded
      // earlier.
      validMap.put(view,newParamName);
    }
  }

  /**
   * Loads attribute definitions once per type branch id for the Typed holders; holders that are
   * not Typed contribute nothing.
   */
  private static Map getAttrDefs(WTCollection holders)
      throws WTException {
    Map attrDefsByBranch = new HashMap();
    for (Iterator i = holders.persistableIterator(); i.hasNext(); ) {
      IBAHolder holder = (IBAHolder) i.next();

      if (holder instanceof Typed) {
        TypeDefinitionReference ref =
            ((Typed)holder).getTypeDefinitionReference();

        // The first holder of each branch triggers the lookup, and later holders of the same
        // branch reuse the result.
        if (attrDefsByBranch.get(ref.getKey().getBranchId()) == null) {
          Map attrDefs =
              (Map)getIBADefinitions(
              EPMSoftTypeServerUtilities.getSoftSchemaAttributes(ref));
          attrDefsByBranch.put(ref.getKey().getBranchId(), attrDefs);
        }
      }
    }

    return attrDefsByBranch;
  }

  /**
   * Collects the family table data of the given documents and returns null for an empty
   * collection. Family tables come from the workspace checkpoint's baseline, and the method then
   * reads their columns and every contained document. It also gathers those documents' cells, the
   * variant-to-generic links, the stored parameter maps, and the inverse map from each generic to
   * its variants.
   */
  private static FTInfo getFamilyTablesInfo(
      EPMWorkspace workspace, WTCollection holders)
      throws WTException {

    FTInfo ftInfo = null;

    if( holders.size()>0 ) {
      Collection ftSet = null;
      ftInfo = new FTInfo();

      EPMCheckpoint checkpoint = workspace.getCheckpoint();


      // Selects the family tables that contain any of the given documents and are also members of
      // the workspace checkpoint baseline.
      String queryString =
        "select ft  from wt.epm.familytable.EPMSepFamilyTable ft  " +
        "where ft in (" +
        "               select distinct ft0.id" +
        "               from wt.epm.EPMDocument d," +
        "                  wt.epm.familytable.EPMSepFamilyTable ft0," +
        "                  (d, wt.epm.structure.EPMContainedIn l, ft0)," +
        "                  (wt.epm.workspaces.EPMCheckpoint bl," +
        "                     wt.vc.baseline.BaselineMember no descendants blLink, ft0)" +
        "              where d.id in (:ids) and bl.id=:blId" +
        "              )";


      Query query = new Query(queryString);
      query.setParam("ids",new Object[]{holders.toIdArray()});
      query.setParam("blId",checkpoint);

      ftSet = (Collection)query.executeList("ft");

      if( logger.isDebugEnabled() ) {
        logger.debug("Found " + ftSet.size() + " family tables");
      }

      // Every table is put in as a key with a null value first, so tables without columns still
      // appear; their ids are later used in the unverified update.
      ftInfo.ft2Columns = new WTKeyedHashMap(ftSet.size());
      for (Iterator ftIter = ftSet.iterator(); ftIter.hasNext(); ) {
	    ftInfo.ft2Columns.put(ftIter.next(), null);
      }

      QueryResult columnResult = getFTAttributeColumns(ftSet);
      if( logger.isDebugEnabled() ) {
        logger.debug("Found " + columnResult.size() + " columns");
      }
      WTCollection tempCollection;

      // Groups the columns by the family table that owns them.
      while (columnResult.hasMoreElements()) {
        EPMFamilyTableAttribute column =
            (EPMFamilyTableAttribute) columnResult.nextElement();
        tempCollection =
            (WTCollection) ftInfo.ft2Columns.get(
            column.getFamilyTableReference());

        if (tempCollection == null) {
          tempCollection = new WTHashSet();
          ftInfo.ft2Columns.put(column.getFamilyTableReference(),
                               tempCollection);
        }
        tempCollection.add(column);
      }

      if( logger.isDebugEnabled() ) {
        logger.debug("ft2Columns = " + ftInfo.ft2Columns);
      }

      // Fetches every document in those family tables along with its EPMContainedIn link; each
      // result row holds the document first and the link second.
      queryString =
          "select d, cl   from wt.epm.EPMDocument d," +
          "        wt.epm.familytable.EPMSepFamilyTable ft," +
          "        (d, wt.epm.structure.EPMContainedIn cl, ft)  " +
          "where ft in (:ids)";
      query = new Query(queryString);
      query.setParam("ids",ftSet);
      Collection descendantLinks = query.executeList();

      if(( descendantLinks!=null ) && (descendantLinks.size()>0) ) {
        WTValuedMap linkToDocMap = new WTValuedHashMap(descendantLinks.size());
        WTValuedMap docToFtMap = new WTValuedHashMap(descendantLinks.size());
        ftInfo.doc2ft = docToFtMap;

        for (Iterator i = descendantLinks.iterator(); i.hasNext(); ) {
          Persistable[] row = (Persistable[])i.next();
          EPMDocument doc = (EPMDocument)row[0];
          EPMContainedIn cl = (EPMContainedIn)row[1];
          linkToDocMap.put(cl, doc);
          docToFtMap.put(doc, cl.getRoleBObjectRef());
        }
        // Connects the collected documents with the matching objects in holders, so changes made
        // later apply to the same in-memory instances.
        linkToDocMap.wtValues().connectAll(holders,false);
        docToFtMap.wtKeySet().connectAll(holders,false);

        if( linkToDocMap.size()>0 ) {
          // Cells are looked up per containment link, and each is assigned to its document through
          // its container reference.
          QueryResult cells = EPMQueryHelper.lookupFamilyTableCells(linkToDocMap.wtKeySet());
          if( logger.isDebugEnabled() ) {
            logger.debug( "cells.size() = " + cells.size());
          }
          ftInfo.doc2Cells = new WTKeyedHashMap(descendantLinks.size());
          while( cells.hasMoreElements() ) {
            EPMFamilyTableCell cell = (EPMFamilyTableCell)cells.nextElement();
            EPMDocument doc =
                (EPMDocument)linkToDocMap.getPersistable(
                    cell.getContainerReference());
            WTCollection docCells = (WTCollection)ftInfo.doc2Cells.get(doc);
            if( docCells==null ) {
              docCells = new WTHashSet();
              ftInfo.doc2Cells.put(doc,docCells);
            }
            docCells.add(cell);
          }
          if( logger.isDebugEnabled() ) {
            logger.debug("doc2Cells = " + ftInfo.doc2Cells);
          }

          ftInfo.variant2generic =
              initNestedFamilyInfo(linkToDocMap.wtValues());

          // Stores each document's parameter maps as parameter name to definition hid, which is
          // the direction the column names need.
          QueryResult paramMapResult =
              EPMQueryHelper.lookupParamMaps(linkToDocMap.wtValues());
          ftInfo.doc2paramMap = new WTKeyedHashMap(paramMapResult.size());
          while( paramMapResult.hasMoreElements() ) {
            EPMParameterMap map = (EPMParameterMap) paramMapResult.nextElement();
            HashMap attrMap =
                (HashMap) ftInfo.doc2paramMap.get(
                map.getIBAHolderReference());

            if( attrMap == null ) {
              attrMap = new HashMap();
              ftInfo.doc2paramMap.put(map.getIBAHolderReference(), attrMap);
            }
            attrMap.put(map.getParameterName(),IBAModel.getExternalHid(map.getDefinitionReference()));
          }

          // Inverts variant2generic so that a generic can find all of its variants when values
          // cascade.
          ftInfo.generic2variants =
              new WTKeyedHashMap(ftInfo.variant2generic.size());

          for (Iterator i = ftInfo.variant2generic.entrySet().iterator();
               i.hasNext(); ) {
            WTValuedMap.WTValuedEntry entry =
                (WTValuedMap.WTValuedEntry) i.next();
            WTCollection variants =
                (WTCollection)ftInfo.generic2variants.
                get( entry.getValueAsQueryKey());

            if( variants==null ) {
              variants = new WTArrayList();
              ftInfo.generic2variants.put(entry.getValueAsPersistable(),variants);
            }
            variants.add(entry.getKeyAsPersistable());
          }
        }
      }
    }
    return ftInfo;
  }


  /**
   * Maps each instance document to its generic document by navigating variant links from the
   * generics' masters, restricted to the given instances. The result is empty unless both generics
   * and instances are present.
   */
  private static WTValuedMap initNestedFamilyInfo(WTCollection ftDocuments)
      throws WTException {
    WTKeyedMap tempMap = new WTKeyedHashMap();
    //lookup the variants
    WTValuedMap variant2GenericMap = new WTValuedHashMap();
    WTValuedMap masterToRefDocMap  = new WTValuedHashMap();
    WTSet instances = new WTHashSet();

    for (Iterator i = ftDocuments.persistableIterator(); i.hasNext(); ) {
      EPMDocument doc = (EPMDocument) i.next();
      if(doc.isGeneric()) {
        masterToRefDocMap.put(doc.getMaster(), doc);
      }
      if( doc.isInstance() ) {
        instances.add(doc);
      }
    }

    debug("FT documents = " + ftDocuments.size());
    debug("Generics = " + masterToRefDocMap.size());
    debug("Instances = " + instances.size());

    if( !masterToRefDocMap.isEmpty() && !instances.isEmpty() ) {
      QuerySpec qSpec = new QuerySpec();
      // The navigation filter accepts only EPMDocuments whose ids belong to the collected
      // instances.
      int docIndex = qSpec.appendClassList(EPMDocument.class, true);
      qSpec.appendWhere(
          EPMQueryHelper.buildExpression(EPMDocument.class,
                                         "thePersistInfo.theObjectIdentifier.id",
                                         EPMQueryHelper.extractIds(instances,new Class[]{EPMDocument.class},true)),
                                         new int[] {docIndex});
      // The navigation returns the variant links grouped by the generic's master.
      tempMap = (WTKeyedMap)EPMSrvStructureHelper.service.navigate(masterToRefDocMap.wtKeySet(),
                                                                   EPMVariantLink.class,
                                                                   "variant",
                                                                   qSpec,
                                                                   new NavigateCollectors.LinksObjects(tempMap,false));
    }
    for (Iterator i = tempMap.entrySet().iterator(); i.hasNext(); ) {
      WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry)i.next();
      // The master key is turned back into the generic document that was registered for it.
      final EPMDocument key = (EPMDocument)masterToRefDocMap.getPersistable(entry.getKeyAsQueryKey());
      for (Iterator i2 = ((WTCollection)entry.getValue()).persistableIterator(); i2.hasNext(); ) {
        EPMVariantLink varLink = (EPMVariantLink) i2.next();
        // Role A of a variant link is the variant, so it becomes the key and the generic becomes
        // the value.
        variant2GenericMap.put(varLink.getRoleAObjectRef(),key);
      }
    }

    // Connects the variant keys with the in-memory family documents, so lookups return the same
    // objects that are edited elsewhere.
    variant2GenericMap.wtKeySet().connectAll(ftDocuments,false);
    debug("variant2generic = " + variant2GenericMap);

    return variant2GenericMap;
  }
  /**
   * Fetches every family table column whose owning table's id is among the given family tables.
   */
  private static QueryResult getFTAttributeColumns(Collection families)
      throws WTException {
    final QuerySpec qSpec = new QuerySpec(EPMFamilyTableAttribute.class);
    qSpec.appendWhere(new SearchCondition(EPMFamilyTableAttribute.class,
                           "familyTableReference.key.id",
                           EPMQueryHelper.extractIds(families)),
          new int[] {0});

    return PersistenceHelper.manager.find((StatementSpec) qSpec);
  }

  /**
   * Logs only when debug is enabled, so callers can pass messages without checking the log level
   * themselves.
   */
  private static void debug(String msg) {
    if( logger.isDebugEnabled() ) {
      logger.debug(msg);
    }
  }

  /**
   * Family table state shared by one setAttributes call and its recursive cascade; the maps that
   * start as null are filled only by getFamilyTablesInfo. doc2ft maps each contained document to
   * its family table reference.
   */
  static class FTInfo {
    /** Family table cells to save */
    public WTCollection updatedCells = new WTArrayList();
    /**keep the modified documents */
    public WTCollection modifiedDocs = new WTHashSet();
    public WTValuedMap     doc2ft = null;
    /** FT => columns maps */
    public WTKeyedMap      ft2Columns = null;
    /** Doc => cells maps */
    public WTKeyedMap      doc2Cells = null;
    /** Generic => variants maps */
    public WTKeyedMap      generic2variants = null;
    /** variant => generic map */
    public WTValuedMap     variant2generic = null;
    /** param name => IBA name maps for each doc */
    public WTKeyedMap      doc2paramMap = null;
    /** IBA to param mapping modifications for each doc */
    public WTKeyedMap      modifiedValues = new WTKeyedHashMap();
  }


  /**
   * Pending parameter-mapping changes. validValuesMap maps a holder to definition views and their
   * new parameter names, and valuesToDelMap maps a holder to the views whose stored mapping must
   * be deleted.
   */
  static class IBAHolderInfo {
    public WTKeyedMap validValuesMap = null;
    public WTKeyedMap valuesToDelMap = null;
  }


  //find the parameter name mapped to a certain IBA name
  private static String getParamName(Map tempMap, String paramName)
      throws WTException {

    // Reverse lookup: returns the first parameter name whose mapped hid equals the given name, so
    // a map of "D1" to "DIAMETER" answers "D1" for "DIAMETER", and a missing hid gives null.
    for (Iterator internal_iter=tempMap.entrySet().iterator(); internal_iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry)internal_iter.next();
      String tempParamName = (String)entry.getKey();

      if (entry.getValue().equals(paramName)) {
        return tempParamName;
      }

    }
    return null;
  }

  private static WTCollection getParamNameMaps(
      long[] holders, long[] attrs)
      throws WTException {
    // Finds the parameter maps whose definition id and holder id both fall within the given id
    // arrays.
    final QuerySpec qSpec = new QuerySpec(EPMParameterMap.class);
    qSpec.appendWhere(new SearchCondition(new ClassAttribute(EPMParameterMap.class,
                       "definitionReference.key.id"),
                       "IN", new ArrayExpression(attrs)));
    qSpec.appendAnd();
    qSpec.appendWhere(new SearchCondition(new ClassAttribute(EPMParameterMap.class,
                       "theIBAHolderReference.key.id"),
                       "IN", new ArrayExpression(holders)));

    QueryResult result = PersistenceHelper.manager.find(qSpec);
    WTCollection collection = new WTHashSet(result.size());

    while (result.hasMoreElements()) {
      collection.add((EPMParameterMap)result.nextElement());
    }
    return collection;
  }

  private static String createNewHyperlink(String url, String desc)
      throws WTException {

    // A null or empty description returns the URL unchanged; otherwise a URL "U" with description
    // "D" becomes an anchor whose href is "U" and whose text is "D".
    if( (desc==null)||(desc.length()<=0) ) {
      return url;
    }
    return "<a href=\""+ url +
        "\"" + ">"
           + desc + "</a>";
  }

}
