package wt.epm.delegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMObject;
import wt.epm.annotation.EPMStructureAnnotatable;
import wt.epm.annotation.EPMStructureAnnotationType;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.ServiceNotFoundException;
import wt.util.WTException;

/**
 * Fans each EPM operation out to the EPMOperationDelegate implementations found for the given
 * objects. Every method groups the objects with getDelegates, then calls each delegate of a group
 * with only that group's objects, so a delegate never receives objects it was not looked up for.
 */
public class EPMOperationWrapper {

    /**
     * One factory and one application context are shared by all calls; getDelegates hands the
     * factory back to the context on every lookup.
     */
    private static EPMOperationDelegateFactory delegateFactory = new EPMOperationDelegateFactory();
    private static ApplicationContextServices services = (ApplicationContextServices) delegateFactory.getApplicationContext();

    public EPMOperationWrapper() {
    }

    // Use this method to get EPMDocuments which contain specified dependent CAD names
    public static WTCollection getContentsContainingDependentCADName(WTCollection wtcollection)
        throws WTException {

        // Results of all delegates are united in a set, so a document returned by several
        // delegates appears once. Null or empty results add nothing, and an empty input yields an
        // empty set.
        Iterator iterator = getDelegates(wtcollection).entrySet().iterator();
        WTSet owners = new WTHashSet();
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection contentHolders= (WTCollection)entry.getValue(); 
            String errorCode = null;

            for(int i=0;i<delegates.length;i++){

                WTCollection delegateOwners = ((EPMOperationDelegate) delegates[i]).getContentsContainingDependentCADName(contentHolders);

                if( delegateOwners != null && delegateOwners.size() > 0 ){

                    owners.addAll(delegateOwners);
                }
            }
        }

        return owners;
    }

    // Use this method to check if the delete operation is allowed in workspace
    public static void checkDeleteInWorkspaceAllowed(WTCollection wtcollection)
        throws WTException {

        // A delegate refuses the delete by throwing; the first exception propagates at once, so
        // later delegates and groups are not checked.
        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection documents = (WTCollection)entry.getValue(); 

            for(int i=0;i<delegates.length;i++){

                ((EPMOperationDelegate) delegates[i]).checkDeleteInWorkspaceAllowed(documents);
            }
        }
    }

    // Use this method to check if the partial family table copy operation is allowed
    public static void checkPartialFamilyTableCopyAllowed(WTCollection wtcollection)
        throws WTException {        

        // As with delete, the first delegate that throws ends the whole check.
        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection sources = (WTCollection)entry.getValue(); 

            for(int i=0;i<delegates.length;i++){

                ((EPMOperationDelegate) delegates[i]).checkPartialFamilyTableCopyAllowed(sources);
            }
        }
    }

    // Use this method to validate the CAD names
    public static void validateCADName(WTKeyedMap wtkeyedmap)
        throws WTException {

        // The map's keys drive the delegate lookup. Each key must be an EPMDocumentMaster and each
        // value a String, or the casts below fail.
        WTCollection keys = wtkeyedmap.wtKeySet();

        java.util.Iterator iterator = getDelegates(keys).entrySet().iterator();
        WTKeyedMap keyedMap = null;
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection collection = (WTCollection)entry.getValue(); 
            // A fresh map per group, so each delegate validates only the names of the masters in
            // its own group.
            keyedMap = new WTKeyedHashMap();

            java.util.Iterator iterator1 = collection.persistableIterator();
            while (iterator1.hasNext()) {

                EPMDocumentMaster master = (EPMDocumentMaster) iterator1.next();
                keyedMap.put(master, (String) wtkeyedmap.get(master));
            }

            for(int i=0;i<delegates.length;i++){

                ((EPMOperationDelegate) delegates[i]).validateCADName(keyedMap);
            }
        }
    }    

    // Use this method to have delegate-specific check for checking out stale contents
    // such as external representations etc.
    public static WTKeyedMap getStaleContents(Collection<StaleDocumentInfo> docInfos)
        throws WTException {

        WTKeyedMap wtkeyedmap = new WTKeyedHashMap();

        WTCollection wtcollection = new WTArrayList();

        // Keyed by document so grouped documents can be mapped back to their StaleDocumentInfo; a
        // second info for an equal document replaces the first.
        HashMap docInfoMap = new HashMap();
        Iterator iter = docInfos.iterator();
        while( iter.hasNext() ){

            StaleDocumentInfo docInfo = (StaleDocumentInfo)iter.next();
            EPMDocument temp = docInfo.document;
            wtcollection.add(temp);
            docInfoMap.put(temp,docInfo);
        }

        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();
        WTCollection filteredOwners = null;
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection contentHolders = (WTCollection)entry.getValue(); 

            Collection filteredDocInfos = new ArrayList();
            java.util.Iterator iterator1 = contentHolders.persistableIterator();
            while (iterator1.hasNext()) {

                EPMDocument doc = (EPMDocument) iterator1.next();
                // Each delegate receives only the infos of the documents in its own group.
                StaleDocumentInfo info = (StaleDocumentInfo)docInfoMap.get(doc);
                filteredDocInfos.add(info);
            }

            for(int i=0;i<delegates.length;i++){

                Map oneTypeOfStaleInfo = ((EPMOperationDelegate) delegates[i]).getStaleContents(filteredDocInfos);

                // All delegate results go into one map; if two delegates return the same key, the
                // later one wins.
                wtkeyedmap.putAll(oneTypeOfStaleInfo);
            }
        }

        return wtkeyedmap;
    }

    /**
     * This method check if copy in the workspace is allowed
     * @param wtcollection : Collection of objects
     */
    public static void checkCopyInWorkspaceAllowed(WTCollection wtcollection) throws WTException {

        // A delegate refuses the copy by throwing, which stops checking the remaining delegates
        // and groups.
        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection documents = (WTCollection)entry.getValue();

            for( int i=0; i<delegates.length; i++ ) {

                ((EPMOperationDelegate) delegates[i]).checkCopyInWorkspaceAllowed(documents);
            }
        }
    }

    /**
     * This method checks to see if a second annotation is allowed of the specified type.
     * This check may be performed prior to updating or reviewing the annotation details.
     * The method throws a wt.util.WTException if the annotated object does not allow
     * annotation of the specified type to be added.
     * @param annotatable The annotatable object to check.
     * @param structureAnnotationType The attribute that specifies the structure
     * annotation type.
     *
     */
    public static void checkStructureAnnotationTypeAllowed(EPMStructureAnnotatable annotatable, EPMStructureAnnotationType structureAnnotationType) throws WTException{

        // The single object is wrapped in a set only so getDelegates can be reused. The grouped
        // objects are ignored because they can only be this annotatable.
        WTSet annotatables = new WTHashSet();
        annotatables.add(annotatable);
        Iterator iterator = getDelegates(annotatables).entrySet().iterator();
        while(iterator.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();

            for( int i=0; i<delegates.length; i++ ) {

                EPMOperationDelegate delegate = (EPMOperationDelegate) delegates[i];

                delegate.checkStructureAnnotationTypeAllowed(annotatable, structureAnnotationType);
            }
        }
    }

    /**
     * This method checks to see if a second annotation is allowed of the specified type.
     * This check may be performed prior to updating or reviewing the annotation details.
     * The method throws a wt.util.WTException if the annotated object does not allow
     * annotation of the specified type to be added.
     * @param annotatable The annotatable object to check.
     */
    public static void checkMultipleStructureAnnotationsAllowed(EPMStructureAnnotatable annotatable) throws WTException{

        WTSet annotatables = new WTHashSet();
        annotatables.add(annotatable);
        // Same single-object lookup as checkStructureAnnotationTypeAllowed; any delegate that
        // throws rejects the annotation.
        Iterator iterator = getDelegates(annotatables).entrySet().iterator();

        while(iterator.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();

            for( int i=0; i<delegates.length; i++ ) {

                EPMOperationDelegate delegate = (EPMOperationDelegate) delegates[i];

                delegate.checkMultipleStructureAnnotationsAllowed(annotatable);
            }
        }
    }

    /**
     * This method checks to see if an EPM object is allowed to be merged with another EPM object
     * with Family Table.
     * @param epmobj The EPM object to be merged.
     */
    public static boolean isFamilyTableMergeAllowed(EPMObject epmobj)
        throws WTException {

        WTSet epmobjs = new WTHashSet();
        // Starts true, so an object with no delegate groups is allowed to merge.
        boolean isFamilyTableMergeAllowed = true;

        epmobjs.add(epmobj);
        Iterator iterator = getDelegates(epmobjs).entrySet().iterator();
        while(iterator.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            //combine the result of each delegate into one.
            for( int i=0; i<delegates.length; i++ ) {
                EPMOperationDelegate delegate = (EPMOperationDelegate) delegates[i];
                // Every delegate must agree. Because && short-circuits, once one delegate answers
                // false the rest are not called. Example: answers true, false, true give false,
                // and the third delegate is never asked.
                isFamilyTableMergeAllowed = isFamilyTableMergeAllowed && delegate.isFamilyTableMergeAllowed(epmobj);
            }
        }

        return isFamilyTableMergeAllowed;
    }

    // Use this method to check if the rename operation is allowed
    public static void checkRenameAllowed(WTCollection wtcollection)
        throws WTException {        

        // A delegate refuses the rename by throwing; the first exception stops the check.
        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection documents = (WTCollection)entry.getValue(); 

            for(int i=0;i<delegates.length;i++){

                ((EPMOperationDelegate) delegates[i]).checkRenameAllowed(documents);
            }
        }
    }
    /**
     * This method takes a list of EPMDocuments and returns a collection of BOMItem objects.
     * These BOMItem objects can be used for checking, creating links, adjusting existing links,
     * removing links  to be sent to Enterprise Part Management system.
     * @param wtcollection list of EPM objects
     */
    public WTCollection getBOMItems (WTCollection wtcollection) throws WTException{

        // This is an instance method, unlike most here. BOM items from all delegates are united in
        // a set, so duplicates are dropped; null or empty results add nothing.
        WTCollection wtcollection1 = new WTHashSet();
        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();

        while(iterator.hasNext())
            {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection wtcollection2 = (WTCollection)entry.getValue();

            for( int i=0; i<delegates.length; i++ )
                {
                EPMOperationDelegate delegate = (EPMOperationDelegate) delegates[i];
                WTCollection wtcollection3 = delegate.getBOMItems(wtcollection2);

                if( wtcollection3 != null && wtcollection3.size() > 0 )
                    wtcollection1.addAll(wtcollection3);
                }
            }

        return(wtcollection1);
    }

    /**
     * This method gets a map that contains Domain name + Type name Key and the corresponding EPMDocuments of
     * for that Domain Type.
     * @param wtcollection container for the input EPM objects.
     * @return WTKeyedMap
     */
    public static WTKeyedMap getSoftTypeInfos(WTCollection wtcollection)
        throws WTException {

        // Non-empty delegate maps are merged; on a shared key the later delegate's value replaces
        // the earlier one.
        WTKeyedMap wtkeyedmap = new WTKeyedHashMap();
        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();

        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection wtcollection1 = (WTCollection)entry.getValue();

            for(int i=0;i<delegates.length;i++){

                WTKeyedMap wtkeyedmap1 = ((EPMOperationDelegate) delegates[i]).getSoftTypeInfos(wtcollection1);

                if( !wtkeyedmap1.isEmpty() )
                    wtkeyedmap.putAll(wtkeyedmap1);
            }
        }

        return wtkeyedmap;
    }

    /**
     * This method gets a map that contains EPMDocument and a Collection of EPMDocumentMasters
     * these EPMDocumentMasters are the ones that may be removed when the EPMDocument is removed.
     * Mainly used for multi-rep application.
     * @param wtcollection container for the input EPM objects.
     * @return WTKeyedMap
     */
    public static WTKeyedMap getRemoveAnnotation(WTCollection wtcollection)
        throws WTException {

        // Merged like getSoftTypeInfos: the later delegate wins on a shared key.
        WTKeyedMap wtkeyedmap = new WTKeyedHashMap();
        java.util.Iterator iterator = getDelegates(wtcollection).entrySet().iterator();

        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection wtcollection1 = (WTCollection)entry.getValue();

            for(int i=0;i<delegates.length;i++){

                WTKeyedMap wtkeyedmap1 = ((EPMOperationDelegate) delegates[i]).getRemoveAnnotation(wtcollection1);

                if( !wtkeyedmap1.isEmpty() )
                    wtkeyedmap.putAll(wtkeyedmap1);
            }
        }

        return wtkeyedmap;
    }

    private static Map getDelegates(WTCollection wtcollection)
        throws WTException {

        // Sized to the collection so toArray can fill this array.
        Persistable persistables[] = new Persistable[wtcollection.size()];
        Map map = null;

        try {
            // Looks up delegates for all objects in one call. Callers read each key as an array of
            // delegates and each value as the objects those delegates serve.
            map = services.getServicesMap(delegateFactory, wtcollection.toArray(persistables), "wt.epm.delegate.EPMOperationDelegate", null);
        }
        catch (ServiceNotFoundException servicenotfoundexception) {

            // Wrapped so callers only deal with WTException; when no delegate service is found,
            // the whole operation fails rather than doing nothing.
            throw new WTException(servicenotfoundexception);
        }

        Map map1 = new HashMap();

        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            // The object array is copied in order into a WTArrayList, so callers can pass it
            // straight to delegate methods that take a WTCollection.
            WTArrayList wtarraylist = new WTArrayList();
            Object obj[] = (Object[]) entry.getValue();

            for (int i = 0; i < obj.length; i++)
                {
                wtarraylist.add(obj[i]);
            }
            map1.put(entry.getKey(), wtarraylist);
        }

        return map1;
    }

    /**
     * This method is used to generate the original IDs of the EPMDocument objects (design, EXT_REPS etc).
     *
     * @param collection EPMDocument objects
     * @return Map
     */
    public Map<EPMOperationDelegate.GeneratedCompIdType, WTCollection> generateComponentIDs(WTCollection collection) throws WTException {
        // Unlike the putAll merges elsewhere, collections for the same GeneratedCompIdType from
        // several delegates are added into one set, so no delegate's IDs replace another's.
        Map<EPMOperationDelegate.GeneratedCompIdType, WTCollection> resultMap = new HashMap<EPMOperationDelegate.GeneratedCompIdType, WTCollection>();
        Iterator iterator = getDelegates(collection).entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection wtcollection1 = (WTCollection) entry.getValue();
            for (int i = 0; i < delegates.length; i++) {
                Map map = ((EPMOperationDelegate) delegates[i]).generateComponentIDs(wtcollection1);
                //If there are more than one delegates implementation, the results are merged.
                if (map != null && map.size() > 0) {
                    for (Map.Entry<EPMOperationDelegate.GeneratedCompIdType, Object> idEntry : (Set<Map.Entry<EPMOperationDelegate.GeneratedCompIdType, Object>>) map.entrySet()) {
                        EPMOperationDelegate.GeneratedCompIdType key = idEntry.getKey();
                        WTCollection values = resultMap.get(key);
                        // The set is created even when the delegate's value is null, so every type
                        // a delegate returns appears in the result, possibly empty.
                        if (values == null) {
                            values = new WTHashSet();
                            resultMap.put(key, values);
                        }
                        if (idEntry.getValue() != null)
                            values.addAll((Collection<?>) idEntry.getValue());
                    }
                }
            }
        }
        return resultMap;
    }

    // Use this method to get the instances whose attributes are allowed to be edited
    public static WTCollection getEditingAttributeAllowedInstances
        (WTCollection wtcollection)
        throws WTException {

        Iterator iterator = getDelegates(wtcollection).entrySet().iterator();
        // Allowed instances from all delegates are united in a set; null or empty results add
        // nothing.
        WTSet allowedInstances = new WTHashSet();
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection collection = (WTCollection)entry.getValue();

            for(int i=0;i<delegates.length;i++){

                WTCollection temp = ((EPMOperationDelegate) delegates[i]).getEditingAttributeAllowedInstances(collection);

                if( temp != null && temp.size() > 0 ){

                    allowedInstances.addAll(temp);
                }
            }
        }

        return allowedInstances;
    }

/**
 * This method is used to publish viewable files for EPMDocuments
 *
 * @param epmdocuments -- these EPMDocuments' viewable files to be published
 */
      public static void publishViewablesForDocs( WTCollection epmdocuments )
      throws WTException
       {
        // Each group is published only by its own delegates. An exception stops publishing for the
        // remaining groups.
        java.util.Iterator iterator = getDelegates(epmdocuments).entrySet().iterator();
        while(iterator.hasNext()) {

            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            Object delegates[] = (Object[]) entry.getKey();
            WTCollection collection = (WTCollection)entry.getValue();

            for(int i=0;i<delegates.length;i++){

                ((EPMOperationDelegate) delegates[i]).publishViewablesForDocs(collection);
            }
        }

      }

   }
