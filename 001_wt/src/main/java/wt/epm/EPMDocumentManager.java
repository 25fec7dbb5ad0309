/*
 * Declares the operations of the CAD document service, which callers reach through
 * EPMDocumentHelper.service. Several operations come in a pair of forms: one takes a single
 * document or master, the other a collection, query result or keyed map. removeAllDependencies,
 * markAsModified, changeCADName, removeFromFamily and addToFamily are such pairs. Every operation
 * declares WTException.
 */
package wt.epm;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.folder.Folder;
import wt.util.WTException;

/**
 * The CAD document service: dependencies, families, CAD names and revises of EPM documents.
 * EPMStandardDocumentManager implements it; EPMDocumentHelper.service hands it out.
 */
public interface EPMDocumentManager {

    /** MethodContext key set while reviseAll revises several objects together. */
    String EPM_MULTI_REVISE_IN_PROGRESS = "wt.epm.EPMDocumentManager.EPM_MULTI_REVISE_IN_PROGRESS";

    void removeAllDependencies(EPMDocument delAll) throws WTException;
    List checkCompatibility(WTCollection col) throws WTException;
    QueryResult[] getBomDifferences(EPMDocument oldEPMDoc, EPMDocument newEPMDoc) throws WTException;
    void removeAllDependencies(WTCollection delAll) throws WTException;
    QueryResult findReferencedIterations(EPMDocumentMaster delMaster) throws WTException;
    QueryResult findCheckedOutIterations(EPMDocumentMaster delMaster) throws WTException;
    Vector collectRenameVetos(WTObject wtObject) throws WTException;
    /**
     * Single-master form of changeCADName, which returns a master; the keyed-map form further down
     * returns a WTSet instead.
     */
    EPMDocumentMaster changeCADName(EPMDocumentMaster master, String name) throws WTException;
    Vector collectChangeCADNameVetos(EPMDocumentMaster master) throws WTException;
    Boolean isCADNameRequired(EPMAuthoringAppType authingAppType) throws WTException;
    void markAsModified(QueryResult epmDocuments) throws WTException;
    void removeFromFamily(EPMDocument genericInstance, EPMDocumentMaster instanceMaster) throws WTException;
    /**
     * EPMDocumentHelper.isEPMFamilyReviseInProgress only checks that the
     * EPM_MULTI_REVISE_IN_PROGRESS key is non-null, so code reached from this call can tell it is
     * running inside a multi-object revise.
     */
    WTKeyedMap reviseAll(WTKeyedMap mapOfRevision) throws WTException;
    void addToFamily(EPMDocument toplevelGeneric, EPMDocument instance, String instanceContext) throws WTException;
    EPMDocument makeStandalone(EPMDocument instance) throws WTException;
    /**
     * Overload of checkCompatibility for a query result: it returns a QueryResult, where the
     * WTCollection form returns a List.
     */
    QueryResult checkCompatibility(QueryResult queryResult) throws WTException;
    void deleteObjects(Collection objsToDelete) throws WTException;
    void removeFromFamily(EPMDocument topLevelGenericInstance, WTCollection familyEntries) throws WTException;
    void addToFamily(WTKeyedMap familyEntries) throws WTException;
    void markAsModified(WTCollection epmDocuments) throws WTException;
    QueryResult checkoutFamilyTables(Collection models, Collection paramTables, Folder targetFolder) throws WTException;
    WTSet changeCADName(WTKeyedMap documents) throws WTException;
    WTCollection getCreoAuthoredNonCreoDocuments(WTCollection documentCollection) throws WTException;
}
