package wt.epm.structure;

import java.beans.PropertyVetoException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentServerHelper;
import wt.enterprise.CopyObjectInfo;
import wt.epm.EPMDocument;
import wt.epm.EPMFamily;
import wt.epm.alternaterep.AlternateRepContainerLink;
import wt.epm.attributes.EPMParameterData;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.delegate.EPMOperationWrapper;
import wt.epm.familytable.EPMFamilyTableHelper;
import wt.epm.modelitems.ModelItemContainer;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.BaselineServiceUtility;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.service.IBAValueHelper;
import wt.iba.value.service.MultiObjIBAValueDBService;
import wt.inf.container.WTContainerRef;
import wt.pom.Transaction;
import wt.query.ClassTableExpression;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

@SuppressWarnings("unchecked") 
public class EPMStandardStructureService extends wt.services.StandardManager implements EPMStructureService, EPMSrvStructureService, java.io.Serializable
{
   private static final EPMLogger logger;


   /**
    * Prepares the copied EPM documents of a save as operation.
    *
    * @param objects The objects to cleanup before copying.
    * @param set The related objects
    * @return the copy infos updated with the prepared copies
    */
   @Override
   public Collection<CopyObjectInfo> prepareForSaveAs(Collection<CopyObjectInfo> objects,
         WTCollection set) throws WTException
   {

      Collection<CopyObjectInfo> refreshedInfos;
      Transaction transaction = null;
      Object resultsVariable = null;
      WTCollection copies = new WTHashSet();
      long starttiming = logger.starttiming("Started execution of prepareForSaveAs....");
      try
      {

         // All validation and deletion happen in this one transaction. If anything throws before
         // the commit, the finally block rolls it back.
         transaction = new Transaction();
         transaction.start();
         if (logger.isDebugEnabled())
         {
            logger.debug("Inside method prepareForSaveAs...");
         }
         // Used to update CopyObjectInfo object after blue-print ...
         WTKeyedMap copyInfos = new WTKeyedHashMap();
         // If one or more set is a family table ...
         WTCollection fTableDocs = new WTHashSet();
         WTValuedHashMap originalToFTAssociatedCopy = null;
        
         Collection epmErrors = new ArrayList();
         Object errorContainer = null;
         EPMWorkspace workspace = null;
         Object principal = null; 
         Object source = null;
         Object rule = null;
         boolean hasFamilyTableOriginal = false;
         WTContainerRef containerRef = null;
         EPMDocument aCopy = null; 
         for (CopyObjectInfo objectInfo : objects)
         {
            EPMDocument aCopyDoc = (EPMDocument) objectInfo.getCopy();
            copyInfos.put(aCopyDoc, objectInfo); 
            // Only persistent copies are validated and processed. Non-persistent ones are just
            // recorded in copyInfos and never reach copies, so their infos are not in the returned
            // collection.
            if (PersistenceHelper.isPersistent(aCopyDoc))
            {
               EPMDocument aOriginalDoc = (EPMDocument) objectInfo.getOriginal();

               if (logger.isTraceEnabled())
               {
                  logger.trace(
                        "Check if AuthoringApplication/DocType/DocSubType are same for original:"
                              + aOriginalDoc.getDisplayIdentity() + " and copy :"
                              + aCopyDoc.getDisplayIdentity());
               }
               // Mismatches are collected rather than thrown, so one exception reports all of
               // them.
               if (!aOriginalDoc.getAuthoringApplication().equals(
                     aCopyDoc.getAuthoringApplication()))
               {
                  epmErrors.add(new EPMErrorElement(aCopyDoc, new WTMessage(
                        "wt.epm.util.EPMResource", "286",
                        new Object[] { aOriginalDoc.getDisplayIdentity(),
                              aCopyDoc.getDisplayIdentity() })));

               }
               // Null-safe comparison of the doc types. Both null counts as a match, and one null
               // with the other set is a mismatch. Short-circuiting means the equals call in the
               // third clause runs only when both are non-null. The subtype check below follows
               // the same pattern.
               if ((aOriginalDoc.getDocType() == null && aCopyDoc.getDocType() != null)
                     || (aOriginalDoc.getDocType() != null && aCopyDoc
                           .getDocType() == null)
                     || ((aOriginalDoc.getDocType() != null || aCopyDoc.getDocType() != null) && !aOriginalDoc
                           .getDocType().equals(aCopyDoc.getDocType())))
               {
                  epmErrors.add(new EPMErrorElement(aCopyDoc, new WTMessage(
                        "wt.epm.util.EPMResource",
                        "285", new Object[] {
                              aOriginalDoc.getDisplayIdentity(),
                              aCopyDoc.getDisplayIdentity() })));
               }

               if ((aOriginalDoc.getDocSubType() == null && aCopyDoc.getDocSubType() != null)
                     || (aOriginalDoc.getDocSubType() != null && aCopyDoc
                           .getDocSubType() == null)
                     || ((aOriginalDoc.getDocSubType() != null || aCopyDoc
                           .getDocSubType() != null) && !aOriginalDoc.getDocSubType()
                           .equals(aCopyDoc.getDocSubType())))
               {
                  epmErrors.add(new EPMErrorElement(aCopyDoc, new WTMessage(
                        "wt.epm.util.EPMResource", "284",
                        new Object[] { aOriginalDoc.getDisplayIdentity(),
                              aCopyDoc.getDisplayIdentity() })));
               }

               // Check if they are in the same container and if so if it is a
               // project or pdml
               if (logger.isTraceEnabled())
               {
                  logger.trace("Check if container is valid for copy of original:"
                        + aOriginalDoc.getDisplayIdentity()
                        + " and copy :"
                        + aCopyDoc.getDisplayIdentity());
               }
               WTContainerRef copyContainer = aCopyDoc.getContainerReference();
               // The first persistent copy fixes the reference container, and each later copy is
               // compared only against it. With a project reference, a PDMLink copy or a different
               // project is an error. With a PDMLink reference, only a project copy is an error,
               // so several PDMLink containers are accepted.
               if (null == containerRef)
               {
                  containerRef = copyContainer;
                  aCopy = aCopyDoc;
               }
               else
               {
                  if (EPMContainerHelper.isProject(containerRef))
                  {
                     if (EPMContainerHelper.isPDMLinkContainer(copyContainer))
                     {
                        createContainerMismatchError(aCopy, aCopyDoc, "395", epmErrors);
                        logger.error("Container mismatch between copies: " + aCopy.getDisplayIdentity() + " and " +aCopyDoc.getDisplayIdentity());
                     }
                     else if (!copyContainer.equals(containerRef))
                     {
                        createContainerMismatchError(aCopy, aCopyDoc, "396", epmErrors);                       
                        logger.error("Multiple project containers not supported for copies: " + aCopy.getDisplayIdentity() +" and "+aCopyDoc.getDisplayIdentity());
                     }
                  }
                  else if (EPMContainerHelper.isPDMLinkContainer(containerRef)) 
                  {
                	 //the first copy is in a PDMLink container and this copy is in a project
                     if (EPMContainerHelper.isProject(copyContainer))
                     {
                        createContainerMismatchError(aCopy, aCopyDoc, "395", epmErrors);
                        logger.error("Container mismatch between copies: " + aCopy.getDisplayIdentity() + " and "+ aCopyDoc.getDisplayIdentity());
                     }
                  }
               }
            
            // Get all the sets/family tables and what they map to
               copies.add(aCopyDoc);
               int familyTableStatus = aCopyDoc.getFamilyTableStatus();
               if (familyTableStatus != 0)
               {
                  // The workspace is taken from the first family-table copy only. Whether it is
                  // null decides between the workspace and non-workspace family lookup below.
                  if (null == workspace)
                  {
                     if (logger.isTraceEnabled())
                     {
                        logger.trace("Call to BaselineServiceUtility.getAssociatedWorkspace()");
                     }
                     workspace = BaselineServiceUtility.getAssociatedWorkspace(aCopyDoc);
                     if (logger.isTraceEnabled())
                     {
                        logger.trace("Workspace fetched by BaselineServiceUtility.getAssociatedWorkspace() :"+ (workspace == null ? null : workspace.getName()));
                     }
                  }
                  fTableDocs.add(aCopyDoc);
                  // both the copy and the original belong to family tables
                  if (aOriginalDoc.getFamilyTableStatus() != 0)
                  {
                     hasFamilyTableOriginal = true;
                     if (aOriginalDoc.getFamilyTableStatus() != familyTableStatus)
                     {
                        // When the statuses differ, the original is reported if its status is 3;
                        // otherwise the copy is reported.
                        EPMDocument errorDocument = ((aOriginalDoc.getFamilyTableStatus() == 3) ? aOriginalDoc : aCopyDoc); 
                        epmErrors.add(new EPMErrorElement(errorDocument, new WTMessage(
                              "wt.epm.util.EPMResource", "313", new Object[] {
                                    aOriginalDoc.getDisplayIdentity(),
                                    aCopyDoc.getDisplayIdentity() })));
                     }
                  }
                  // Created lazily. It is always non-null when hasFamilyTableOriginal is true,
                  // because that flag is set only in the branch that also fills this map.
                  if (null == originalToFTAssociatedCopy)
                  {
                     originalToFTAssociatedCopy = new WTValuedHashMap();
                  }
                  originalToFTAssociatedCopy.put(aOriginalDoc, aCopyDoc);
               }
               // only the original belongs to a family table
               else if (aOriginalDoc.getFamilyTableStatus() != 0)
               {
                  if (null == originalToFTAssociatedCopy)
                  {
                     originalToFTAssociatedCopy = new WTValuedHashMap();
                  }
                  originalToFTAssociatedCopy.put(aOriginalDoc, aCopyDoc);
               }
            } // End if for document under save as is persistent
         } // end for loop for CopyObjectInfo
         if(logger.isDebugEnabled())
         {
            logger.debug("Fetching assemblies with annotated member link.");
         }
         // A copy of an assembly with an annotated member link is an error, with one error per
         // such assembly.
         Set<Persistable> copyHavingMemberLink = getAssembliesWithAnnotatedMemberLink(copies);
         
         if(logger.isDebugEnabled())
         {
            logger.debug("Assemblies with annotated member link :"+copyHavingMemberLink.size());
         }
         for (Persistable epmDoc : copyHavingMemberLink)
         {
            Object [] args = {((EPMDocument)epmDoc).getDisplayIdentity()};
             WTMessage eMessage = new WTMessage("wt.epm.util.EPMResource", "307", args);
             epmErrors.add(new EPMErrorElement(epmDoc, eMessage));
         }
         // Prelim checks before making set/family tables standalone ...
         if (!epmErrors.isEmpty())
         {
            throw new EPMNonOverrideableConflictException(epmErrors);
         }
         if (fTableDocs.size() > 0)
         {
            /*
             * get all family tables associated with fTableDocs. If the source set is also associated to a family table, get it.
             */
            WTCollection familyTableMembers = null;
            // When an original also belongs to a family table, the originals and their copies are
            // queried together. This lets completeness and structure be compared between the two
            // families.
            if(hasFamilyTableOriginal)
            {
               familyTableMembers = new WTHashSet(fTableDocs);
               familyTableMembers.addAll(originalToFTAssociatedCopy.wtKeySet());
               familyTableMembers.addAll(originalToFTAssociatedCopy.wtValues());
            }
            else
            {
               familyTableMembers = fTableDocs;
            }
            QueryResult allFTableEPMDocs = EPMHelper.toQueryResult(familyTableMembers);
            QueryResult families = null;
            if (null == workspace)
            {
               // not under baseline control...
               boolean enforce = true;
               // Families are looked up with access checks off, so members the user cannot read
               // are still found. The previous enforcement setting is restored in finally, even
               // when findFamilies throws.
               try
               {
                  enforce = SessionServerHelper.manager.setAccessEnforced(false);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to EPMFamily.findFamilies() started...");
                  }
                  families = EPMFamily.findFamilies(allFTableEPMDocs, true, false);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to EPMFamily.findFamilies() executed...");
                  }
               }
               finally
               {
                  SessionServerHelper.manager.setAccessEnforced(enforce);
               }
            }
            else
            {
               try
               {
                 if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to CopyManagerUtility.getFamilyTablesFromWorkspace() ");
                  }
                  families = CopyManagerUtility.getFamilyTablesFromWorkspace(allFTableEPMDocs, workspace);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to CopyManagerUtility.getFamilyTablesFromWorkspace() executed..");
                  }
               }
               catch (WTPropertyVetoException e)
               {
                  throw new WTException(e);
               }
            }
            WTArrayList familyMembers = null;
            WTKeyedHashMap EPMDocToFamilyMap = new wt.fc.collections.WTKeyedHashMap();
            while (families.hasMoreElements())
            {
               EPMFamily aFamily = (EPMFamily) families.nextElement();
               // Only the family's first member is tested against the family-table copies. The
               // partial-copy check runs only for families that are not complete.
               if (fTableDocs.contains((EPMDocument) aFamily.getFamilyMembers().iterator()
                     .next()) && !aFamily.isComplete())
               {
                  familyMembers = new WTArrayList();
                  familyMembers.addAll(aFamily.getFamilyMembers());
                  if (logger.isTraceEnabled())
                  {
                     logger.trace("Call to EPMOperationWrapper.checkPartialFamilyTableCopyAllowed() ...");
                  }
                  EPMOperationWrapper.checkPartialFamilyTableCopyAllowed(familyMembers);
                  if (logger.isTraceEnabled())
                  {
                     logger.trace("Call to EPMOperationWrapper.checkPartialFamilyTableCopyAllowed() executed...");
                  }
               }
               if (hasFamilyTableOriginal)
               {
                  EPMDocument aMember = null;
                  Collection familyEPM = aFamily.getFamilyMembers();
                  for (Object aFamilyMember : familyEPM)
                  {
                     aMember = (EPMDocument) aFamilyMember;
                     EPMDocToFamilyMap.put(aMember, aFamily);
                  }
               }
            }
            if(hasFamilyTableOriginal)
            {
               checkFTCompletenessAndInstanceCount(families, EPMDocToFamilyMap, originalToFTAssociatedCopy, epmErrors);

               checkFTStructureCompatibility(originalToFTAssociatedCopy, epmErrors);
            }
           
            if (!epmErrors.isEmpty())
            {
               throw new EPMNonOverrideableConflictException(epmErrors);
            }

            // The related objects are made standalone together with the family-table copies.
            if (set != null)
            {
               fTableDocs.addAll(set);
            }
            if (logger.isDebugEnabled())
            {
               logger.debug("Call to EPMFamilyTableHelper.manager.makeStandalone()");
            }
            WTCollection standAloneCopyDocs = EPMFamilyTableHelper.manager.makeStandalone(fTableDocs);
            if (logger.isDebugEnabled())
            {
               logger.debug("Call to EPMFamilyTableHelper.manager.makeStandalone() executed.. :"+standAloneCopyDocs.size());
            }
            if (standAloneCopyDocs != null && standAloneCopyDocs.size() > 0)
            {
               // if makeStandalone returns any new objects that were not
               // connected in the beginning but need to be -> connect.
               copies.connectAll(standAloneCopyDocs, false);
            }
         }
         // Collects everything to be deleted in one call: uses links, reference links,
         // representation links with their contained objects, choice links, and model item
         // containment links.
         WTSet standaloneSet = new WTHashSet();
         //Begin fetching all uses-navigate links ...
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate memberlinks...");
        
         }
         WTKeyedMap aUsesAssociationMap = navigateUses(copies, null, false);
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate memberlinks executed ... :" + aUsesAssociationMap.size());
         }
         Collection aLinkCollection = aUsesAssociationMap.values();
         for (Object aUsesAssociation : aLinkCollection)
         {
            standaloneSet.addAll((WTSet) aUsesAssociation);
         }
         
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate reference links ..");
         }
         // Begin fetching all reference-navigate links ...
         WTKeyedMap aReferencesAssociationMap = navigateReferences(copies, null, false);
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate reference links executed :.."+aReferencesAssociationMap.size());
         }
         Collection aReferenceLinkColl = aReferencesAssociationMap.values();
         for (Object aReference : aReferenceLinkColl)
         {
            standaloneSet.addAll((WTSet) aReference);
         }
         
         //Fetching all representationLinks
         if (logger.isDebugEnabled())
         {
            logger.debug("Querying db to fetch AlternateRepContainerLinks");
         }
         Collection representationLink = queryRepresentationLink(copies);
         if (logger.isDebugEnabled())
         {
            logger.debug("AlternateRepContainerLinks fetched..");
         }
         WTSet repLinks = new WTHashSet(representationLink);
         Iterator iter = repLinks.persistableIterator();
         while (iter.hasNext())
         {
         	AlternateRepContainerLink alternateRepDocumentLink = (AlternateRepContainerLink) iter.next();
            
			// The object held by each representation link is deleted along with the link itself.
			standaloneSet.add(alternateRepDocumentLink.getContains());
         }
         standaloneSet.addAll(repLinks);

         // Begin fetching all Choicelinks ...
         if (logger.isDebugEnabled())
         {
            logger.debug("Fetching Choice links ");
         }
         Collection choiceLinks = getChoiceLinks(copies);
         if (logger.isDebugEnabled())
         {
            logger.debug("Choice links fetched " + choiceLinks.size());
         }
         if (choiceLinks != null && choiceLinks.size() > 0)
         {
            standaloneSet.addAll(choiceLinks);
         }
         // Clear the root items of the model item containers and collect their containment links
      
         Map modelItemContainedInMap = queryModlItemContainedIn(copies);
         
         // Root items are cleared and saved before the containment links are deleted below.
         if (modelItemContainedInMap != null && !modelItemContainedInMap.keySet().isEmpty())
         {
            if(logger.isDebugEnabled())
            {
               logger.debug("Cleaning up ModelItemContainedIns :: "+ modelItemContainedInMap.size()+ "\n"+modelItemContainedInMap);
            }
            WTCollection switchContainers = new WTArrayList(modelItemContainedInMap.keySet());
            switchContainers.connectAll(copies);
            Iterator iterator = switchContainers.persistableIterator();
            while(iterator.hasNext())
            {
               ModelItemContainer con = (ModelItemContainer) iterator.next();
               try
               {
                  con.setRootItem(null);
               }
               catch (WTPropertyVetoException e)
               {
                  throw new WTException(e);
               }
            }
            PersistenceHelper.manager.save(switchContainers);
            for (Map.Entry entry : (Set<Map.Entry>) modelItemContainedInMap.entrySet())
            {
               Collection mics = (Collection) entry.getValue();
               standaloneSet.addAll(mics);
            }
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("Deleting all links :"+ standaloneSet.size());
         }
         if (standaloneSet.size() > 0)
         {
            // Delete all links fetched above ...
            PersistenceHelper.manager.delete(standaloneSet);
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("All links deleted:");
         }
         // Refresh the attribute containers of copies that have none loaded
         
         {
            WTCollection attributeHolders = new WTArrayList();
            // Keys start at 1 and increase by one per copy; for example, three copies are keyed 1,
            // 2 and 3. The map is handed to getContents in one call before the per-copy content
            // lists are read.
            Map<Integer, EPMDocument> copyEPMDocumentsMap = new HashMap<Integer, EPMDocument>();
            int count = 1;
            for (Iterator it = copies.persistableIterator(); it.hasNext();)
            {
               EPMDocument newCopiedDoc = (EPMDocument) it.next();
               // Only copies with no loaded attribute container are refreshed. The loop below
               // casts and dereferences every copy's container, so each copy must have one by
               // then.
               if (newCopiedDoc.getAttributeContainer() == null)
               {
                  attributeHolders.add(newCopiedDoc);
               }
               copyEPMDocumentsMap.put(count, newCopiedDoc);
               count++;
            }
            try
            {
               if (!attributeHolders.isEmpty())
               {
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Refreshing attribute containers:"+attributeHolders.size());
                  }
                  IBAValueHelper.service.refreshAttributeContainer(attributeHolders);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Attribute containers refreshed:"+attributeHolders.size());
                  }
               }
            }
            catch (RemoteException e)
            {
               throw new WTException(e);
            }
            WTCollection token = new WTArrayList(copies.size());
            // File-based attribute names are cached per type branch id, so each soft type is
            // looked up once. For example, ten copies of two types need two lookups.
            Map<Long, Set<String>> softTypebuiltinAttributeMap = new HashMap<Long, Set<String>>();
            DefaultAttributeContainer attrContainer = null;
            Set<String> builtInAttributes = null;
            // Delete the values of the file based attributes from the copies
            if(logger.isDebugEnabled())
            {
               logger.debug("deleting file based attributes");
            }
            for (Iterator attrItr = copies.persistableIterator(); attrItr.hasNext();)
            {
               EPMDocument copy = (EPMDocument) attrItr.next();
               attrContainer = (DefaultAttributeContainer) copy.getAttributeContainer();
               builtInAttributes = softTypebuiltinAttributeMap.get(copy.getTypeDefinitionReference()
                     .getKey().getBranchId());
               if (builtInAttributes == null)
               {
                  builtInAttributes = EPMSoftTypeServerUtilities.getFileBasedAttributes(copy
                        .getTypeDefinitionReference());
                  softTypebuiltinAttributeMap.put(copy.getTypeDefinitionReference().getKey()
                        .getBranchId(), builtInAttributes);
               }
               AttributeDefDefaultView[] attrDefs = attrContainer.getAttributeDefinitions();
               for (int j = 0; j < attrDefs.length; j++)
               {
                  if (builtInAttributes.contains(attrDefs[j].getName()))
                     attrContainer.deleteAttributeValues(attrDefs[j]);
               }
               // Only copies whose container actually changed are sent for the attribute update.
               if (attrContainer.isContainerDirty())
               {
                  token.add(copy);
               }
            }

            // Delete all EPMParameterData of the copies
            DeleteBatchSpec deleteSpec = new DeleteBatchSpec();
            try
            {
               deleteSpec.setTarget(new ClassTableExpression(EPMParameterData.class));
               deleteSpec.setWhere(EPMQueryHelper.buildExpression(EPMParameterData.class,
                     "theIBAHolderReference.key.id", EPMQueryHelper.extractIds(copies)));
               if (logger.isTraceEnabled())
               {
                  logger.trace("Query to delete EPMParameterData : "+deleteSpec);
               }
            }
            catch (WTPropertyVetoException wpv)
            {
               throw new WTException(wpv);
            }
            PersistenceServerHelper.manager.execute(deleteSpec);
            if (logger.isDebugEnabled())
            {
               logger.debug("EPMParameterData deleted");
            }
            Object result = null;
            if (!token.isEmpty())
            {
               MultiObjIBAValueDBService multiAV = new MultiObjIBAValueDBService();
               if(logger.isDebugEnabled())
               {
                  logger.debug("Updating Attribute Containers");
               }
               result = multiAV.updateAttributeContainer(token);
               if(logger.isDebugEnabled())
               {
                  logger.debug("Attribute Containers updates :"+((WTCollection)result).size());
               }
               // The updated instances replace the stale ones in copies, so content and refresh
               // steps see them.
               copies.connectAll((WTCollection) result, false);
            }
            try
            {
               ContentHelper.service.getContents(copyEPMDocumentsMap);
               WTSet contentSet = new WTHashSet();
               Iterator iterator = copies.persistableIterator();
               while (iterator.hasNext())
               {
                  contentSet.addAll(ContentHelper
                        .getContentListAll((ContentHolder) iterator.next()));
               }
               if(logger.isDebugEnabled())
               {
                  logger.debug("Deleting Contents :"+contentSet.size());
               }
               // Removes every content item of every copy.
               ContentServerHelper.service.deleteContent(contentSet);
               if(logger.isDebugEnabled())
               {
                  logger.debug("Contents deleted:");
               }
            }
            catch (PropertyVetoException pe)
            {
               throw new WTException(pe);
            }
         }
        
         // Holds only infos whose copy is in copies, with the copy set to the instance held there
         // after the steps above.
         refreshedInfos = new HashSet<CopyObjectInfo>();
         EPMDocument copiedEpmDoc = null;
         
         for (Iterator it = copies.persistableIterator(); it.hasNext();)
         {
            copiedEpmDoc = (EPMDocument) it.next();
            CopyObjectInfo info = (CopyObjectInfo) copyInfos.get(copiedEpmDoc);
            if (info != null)
            {
               try
               {
                  info.setCopy(copiedEpmDoc);
                  refreshedInfos.add(info);
               }
               catch(WTPropertyVetoException wpv)
               {
                  throw new WTException(wpv);
               }
            }
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("Validation for replace of image.");
         }
         WTHashSet srcParts = new WTHashSet();
         Collection<CopyObjectInfo> copyDocs = objects;
         for (CopyObjectInfo aCopyInfo : copyDocs)
         {
            EPMDocument eDoc = (wt.epm.EPMDocument) aCopyInfo.getCopy();
            if (PersistenceHelper.isPersistent(eDoc))
            {
               srcParts.add(eDoc);
            }
         }
         WTHashSet derivedRepHistories = StructureServiceUtility.getDerivedRepHistoriesInSet(srcParts);
         HashMap buildIdToBuilts = new HashMap();
         Collection builtParts = null;
         // Groups the built documents of each derived-rep history by build rule id.
         for (Iterator historyIter = derivedRepHistories.persistableIterator(EPMDerivedRepHistory.class, true); historyIter.hasNext();)
         {
            EPMDerivedRepHistory aHistory = (EPMDerivedRepHistory )historyIter.next();
            builtParts = (WTHashSet)buildIdToBuilts.get(aHistory.getBuildRuleID());
            if (null == builtParts)
            {
               builtParts = new WTHashSet();
               buildIdToBuilts.put(aHistory.getBuildRuleID(), builtParts);
            }
            builtParts.add(aHistory.getBuilt());
         }
         WTHashSet allBuiltParts = new WTHashSet();
         for (Iterator idIter = buildIdToBuilts.entrySet().iterator(); idIter.hasNext();)
         {
            Map.Entry idEntry = (Map.Entry)idIter.next();
            allBuiltParts.addAll((Collection)idEntry.getValue());
         }
         // Built documents recorded in derived-rep histories that are not themselves copies. For
         // example, rule 1 built {C1, C2} and rule 2 built {C3, D}, with D not copied: outOfCopy
         // is {D}, goodSources starts as {C1, C2, C3}, and rule 1 is dropped because all its built
         // documents are copied. The error then names D against the remaining source C3.
         WTHashSet outOfCopy = new WTHashSet(allBuiltParts);
         outOfCopy.removeAll(srcParts);
         if (!outOfCopy.isEmpty())
         {
            //i have represented something that should not be published to the destination container
            WTHashSet goodSources = new WTHashSet(allBuiltParts);
            goodSources.removeAll(outOfCopy);
            //take out all the sources for a given source replacement
            for (Iterator idIter = buildIdToBuilts.entrySet().iterator(); idIter.hasNext();)
            {
               Map.Entry aBuildEntry = (Map.Entry)idIter.next();
               Collection coll = (Collection)aBuildEntry.getValue();
               // Only a build rule whose built documents are all copied is taken out of
               // goodSources. A rule with even one built document outside the copy keeps its
               // copied documents in the message.
               if (goodSources.containsAll(coll))
               {
                  goodSources.removeAll(coll);
               }
            }
            List outOfCopyStrings = new ArrayList(outOfCopy.size());
            Iterator outOfCopyIter = outOfCopy.persistableIterator();
            while (outOfCopyIter.hasNext())
            {
               EPMDocument badPart = (EPMDocument) outOfCopyIter.next();
               outOfCopyStrings.add(badPart.getDisplayIdentity().toString());
            }
            List goodSourcesStrings = new ArrayList(goodSources.size());
            Iterator goodSourcesIter = goodSources.persistableIterator();
            while (goodSourcesIter.hasNext())
            {
               EPMDocument goodPart = (EPMDocument) goodSourcesIter.next();
               goodSourcesStrings.add(goodPart.getDisplayIdentity().toString());
            }
            Object[] errStringData = new Object[] {outOfCopyStrings, goodSourcesStrings};
            WTMessage eMessage = new WTMessage("wt.epm.util.EPMResource", "328", errStringData);
            epmErrors.add(new EPMErrorElement(goodSources, eMessage));
         }
         WTHashSet linksAndRules = new WTHashSet();
         linksAndRules.addAll(derivedRepHistories);
         //get all rules where the document is the source
         linksAndRules.addAll((WTCollection)EPMSrvStructureHelper.service.expand(srcParts, EPMDerivedRepRule.class, "buildSource", null, new NavigateCollectors.Links(new WTHashSet())));
        
         //get all rules where the document is the target
         if (logger.isDebugEnabled())
         {
            logger.debug("Validation for replace of source.");
         }
         WTKeyedHashMap target2Rules = (WTKeyedHashMap)EPMSrvStructureHelper.service.expand(srcParts, EPMDerivedRepRule.class, "buildTarget", null, new NavigateCollectors.Links(new WTKeyedHashMap(srcParts.size(), 2), false));
                  
         EPMDerivedRepRule aRule = null;
         WTCollection badParts = new WTHashSet();
         // A copy is reported when any rule that targets it is not among the histories and
         // source-side rules gathered above. In that case its build source is not part of this
         // copy.
         for (Iterator it = target2Rules.wtKeySet().persistableIterator(); it.hasNext();)
         {
             EPMDocument aDoc = (EPMDocument)it.next();
             Object target = target2Rules.get(aDoc);
             if ((target != null && (((WTCollection)target).size() > 0)))
             {
                aRule = (EPMDerivedRepRule)((WTCollection)target).persistableIterator().next();
                if (!linksAndRules.containsAll((WTCollection)target))
                {
                   badParts.add(aDoc);
                }
             }
         }
         if (!badParts.isEmpty())
         {
            List badPartStrings = new ArrayList(badParts.size());
            EPMDocument badPart = null;
            Iterator badPartsIter = badParts.persistableIterator();
            while (badPartsIter.hasNext())
            {
               badPart = (EPMDocument) badPartsIter.next();
               badPartStrings.add(badPart.getDisplayIdentity().toString());
            }
            // The container and the error element both come from the last document the loop
            // visited. The list of names still covers every reported document.
            Object[] errStringData = new Object[] {badPartStrings, badPart.getContainer().getDisplayIdentity()};
            WTMessage eMessage = new WTMessage("wt.epm.util.EPMResource", "329", errStringData);
            epmErrors.add(new EPMErrorElement(badPart, eMessage));
         }
         // Third and last validation gate. The links, attribute values, parameter data and content
         // deleted earlier are not yet committed. Throwing here leaves the transaction open, so
         // the finally block rolls all of it back.
         if (!epmErrors.isEmpty())
         {
            throw new EPMNonOverrideableConflictException(epmErrors);
         }
         //passed the gauntlet, time to delete links and rules
         if (logger.isDebugEnabled())
         {
            logger.debug("Deleting all Links & Rules :", linksAndRules.size());
         }
         if (linksAndRules.size() > 0)
         {
            PersistenceServerHelper.manager.remove(linksAndRules);
            if (logger.isDebugEnabled())
            {
               logger.debug("All Links & Rules Deleted:");
            }
         }

         // Cleared after the commit so the finally block does not roll back committed work.
         transaction.commit();
         transaction = null;
      }
      finally
      {
         if (transaction != null)
         {
            transaction.rollback();
         }
      }
      if(logger.isDebugEnabled())
      {
         logger.debug("Refreshing Copy objects...");
      }
      // Runs after the commit, outside the transaction. It is never reached when validation
      // throws.
      refreshCopyObjects(copies, refreshedInfos);
      if(logger.isDebugEnabled())
      {
         logger.debug("Copy objects refreshed...");
      }
      logger.elapsedTime("Time spent in execution of prepareForSaveAs", starttiming);
      if(logger.isDebugEnabled())
      {
         logger.debug("Exiting method prepareForSaveAs...");
      }
      return refreshedInfos;
   }
}
