package wt.epm.structure;

import java.util.Hashtable;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigException;
import wt.vc.config.ConfigSpec;

/** Navigates the structure below a document over several levels. */
public class EPMRecursiveQueryUtility {

    /**
     * From the document down over the links of linkClass to the role, each master resolved to its
     * iteration by the config spec, for depth levels (a negative depth for all of them). visited
     * holds the iterations already expanded, by object identifier, so that a cycle ends.
     */
    public static EPMRecursiveResultSet navigateDownRecursive(Persistable document, QuerySpec spec, boolean noFilter,
            ConfigSpec configSpec, Class linkClass, String role, int depth, Hashtable visited)
            throws WTException, ConfigException, WTPropertyVetoException {
        EPMRecursiveResultSet result = new EPMRecursiveResultSet(document);
        visited.put(PersistenceHelper.getObjectIdentifier(document), document);
        QueryResult rows = EPMNavigateUtility.navigateToIteration(new Persistable[] { document },
                new Relationship(linkClass, role), spec, false, configSpec);
        while (rows.hasMoreElements()) {
            Persistable[] row = (Persistable[]) rows.nextElement();
            Persistable iteration = row[1];
            EPMRecursiveResultSet children = null;
            if (depth != 1 && !visited.containsKey(PersistenceHelper.getObjectIdentifier(iteration))) {
                children = navigateDownRecursive(iteration, spec, noFilter, configSpec, linkClass, role, depth - 1, visited);
            }
            result.add((BinaryLink) row[0], iteration, children);
        }
        return result;
    }
}
