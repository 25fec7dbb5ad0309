package wt.epm.structure;

import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.query.QuerySpec;
import wt.util.WTException;

/**
 * The server side of the structure service: navigations and expansions over any link class whose
 * results a NavigateResultProcessor collects.
 * EPMStandardStructureService implements it; EPMSrvStructureHelper.service hands it out.
 */
public interface EPMSrvStructureService {

    /** From the roots over the links of the class to the role, through the roots' masters too. */
    Object navigate(WTCollection roots, Class toParentsRelationshipClass, String fromParentRole, QuerySpec spec,
            NavigateResultProcessor processor) throws WTException;

    /** From the roots over their own links of the class to the role. */
    Object expand(WTCollection roots, Class toParentsRelationshipClass, String fromParentRole, QuerySpec spec,
            NavigateResultProcessor processor) throws WTException;

    /** One level of expansion; each row is a {link, object in the role} pair. */
    QueryResult expand(QueryResult relToDependents, Class toRelationshipClass, String roleName, QuerySpec spec)
            throws WTException;

    /** One level of expansion, the rows collected as a navigation with onlyOtherSide set to expandUpdate. */
    QueryResult expand(QueryResult qrNavigate, Class relClass, String role, QuerySpec qspec, boolean expandUpdate)
            throws WTException;
}
