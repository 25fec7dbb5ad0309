package wt.epm.build;

import java.util.Vector;

import wt.build.TargetsForSourcesDelegate;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.util.WTException;

/**
 * Finds the build rules of a class (EPMBuildRule) whose source is one of the given CAD documents,
 * each rule once.
 */
public class EPMTargetsForSourcesDelegate implements TargetsForSourcesDelegate {

	public QueryResult getTargetsForSources(QueryResult sources, Class targetClass) throws WTException {
		Vector rules = new Vector();
		for (Object o : sources.getObjectVectorIfc().getVector()) {
			Persistable source = (Persistable) (o instanceof WTReference ? ((WTReference) o).getObject() : o);
			QueryResult links = PersistenceHelper.manager.navigate(source, EPMBuildRule.BUILD_TARGET_ROLE, targetClass, false);
			while (links.hasMoreElements()) {
				Object rule = links.nextElement();
				// a source given twice (two members of one child) still gives its rules once
				if (!rules.contains(rule))
					rules.add(rule);
			}
		}
		return new QueryResult(new ObjectVector(rules));
	}
}
