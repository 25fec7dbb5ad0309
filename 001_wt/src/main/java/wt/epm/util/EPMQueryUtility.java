/*
 * Provides query helpers that run a database function described by an ObjectQuery, add an id
 * condition to a cloned QuerySpec, and find the iterations of a list of masters under a
 * ConfigSpec. findIterationsOf groups the masters by class and finds the table-backed iteration
 * classes of each. It then runs one hinted query per class through find and lets the config spec
 * filter the combined result.
 */
package wt.epm.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;
import wt.query.FromClause;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.config.ConfigSpec;

public class   EPMQueryUtility  {

    /**
     * The query object supplies the function name, parameters and return type, and turns the raw
     * Object array back into a list.
     */
    public static  List query(ObjectQuery query) throws WTException	{
        Object result[] = (Object[])PersistentObjectManager.getPom().executeCall(
                                                                                  query.getSQLFunctionName(),
                                                                                  query.getSQLFunctionParameters(),
                                                                                  query.getSQLFunctionReturnType()
                                                                                );
        return query.buildResults(result);
    }

    // appends a condition on attrName of attrClass matching the given ids
    public static QueryResult find(QuerySpec qSpec,
                                          Class attrClass, String attrName,
                                          long[] ids
                                          ) throws WTException {
        // Cloning leaves the caller's spec unchanged; with no spec, a fresh one with no classes is
        // used.
        QuerySpec query = qSpec != null ? (QuerySpec)qSpec.clone() : new QuerySpec();
        if (query.getConditionCount()>0)
               query.appendAnd();
        // The condition is tied to attrClass's position in the FROM clause, and the class is
        // appended when it is not there yet.
        int index = query.getFromClause().getPosition(attrClass);
        if (index==-1)
            index =query.appendClassList(attrClass,true);
        query.appendWhere(EPMQueryHelper.buildExpression(attrClass,attrName, ids), new int[] {index});
        return PersistenceHelper.manager.find((StatementSpec)query);
    }






    public static QueryResult findIterationsOf(List masters, ConfigSpec configSpec) throws WTException {
        try{
                QueryResult qr = new QueryResult();
                QueryResult tmp;
                // Null or empty masters give an empty result without running any query.
                if(masters == null || masters.size() == 0) {
                    return new QueryResult();
                }

                // The keys are class names, resolved through Class.forName. A name that cannot be
                // loaded surfaces as a WTException.
                for (Iterator iter = EPMHelper.sortByClass(masters).entrySet().iterator();iter.hasNext();){
                    Map.Entry entry = (Map.Entry)iter.next();
                    // search iteration classes of the master class:
                    List classes = getIterationClasses(Class.forName((String)entry.getKey()));
                    for(int i = 0; i<classes.size(); i++) {
                        QuerySpec query = new QuerySpec((Class)classes.get(i));
                        addHint((Class)classes.get(i), query);
                        // Descendant classes are queried separately, from the list built by
                        // getIterationClasses. Each query is therefore limited to its exact class,
                        // and the rows of a subclass come only from that subclass's own query.
                        query.setDescendantQuery(false);
                        tmp = find(configSpec.appendSearchCriteria(query), (Class)classes.get(i),"masterReference.key.id", EPMQueryHelper.extractIds((List)entry.getValue()));
                        // When the spec selects more than one class, each row is an array, and
                        // only its first element, the queried iteration class, is kept.
                        if (EPMQueryHelper.isArrays(tmp))
                              tmp=EPMQueryHelper.extractObjects(tmp, 0);
                        qr.append(tmp.getObjectVectorIfc());
                    }
                }
                // The config spec filters the combined result of all classes once, after every
                // query has run.
                return configSpec.process(qr);

        } catch (WTPropertyVetoException e){
            throw new WTException(e);
        } catch (ClassNotFoundException ex){
            throw new WTException(ex);
        }
    }

    private static List getIterationClasses(Class masterClass)  throws WTException{
        // Only Mastered classes are accepted; any other class raises IllegalArgumentException.
        if ( !Mastered.class.isAssignableFrom(masterClass)  ){
            throw new IllegalArgumentException();
        }
        List classes = new ArrayList();
        // get the actual class from the role.
        Class c = WTIntrospector.getClassInfo(masterClass).getOtherSideRole("iteration").getValidClass();
        ClassInfo info = WTIntrospector.getClassInfo(c);
        //Does this class have a table backing?
        if(info.isConcrete() && info.getDatabaseInfo() != null && info.getDatabaseInfo().getBaseTableInfo() != null) {
            classes.add(c);
        }
        // Search any subclasses of the iteration for those also backed by a database table.
        info = WTIntrospector.getClassInfo(c);
        ClassInfo[] subclasseinfos = info.getDescendentInfos();
        for(int i = 0; i<subclasseinfos.length; i++){
            //verify mastered class is correct.
            if(masterClass.equals(subclasseinfos[i].getOtherSideRole("master").getValidClass())) {
                //Does this class have a table backing?
                if(subclasseinfos[i].isConcrete() && subclasseinfos[i].getDatabaseInfo() != null && subclasseinfos[i].getDatabaseInfo().getBaseTableInfo() != null) {
                    classes.add(subclasseinfos[i].getBusinessClass());
                }
            }
        }
        return classes;
    }


    /**
     * Builds an index hint from the class's alias in the FROM clause and an index named after the
     * simple class name. Example: class a.b.Foo at alias x gives " index(x Foo$UNIQUE) ". The
     * class must already be in the FROM clause.
     */
    private static void addHint(Class iterationClass, QuerySpec query) throws WTException {
    	    String className = iterationClass.getName();
            FromClause fc = query.getFromClause();
            StringBuffer hint = new StringBuffer(" index(");
            hint.append(fc.getAliasAt(fc.getPosition(iterationClass)));
            hint.append(' ');
            hint.append(className.substring(className.lastIndexOf('.')+1));
            hint.append("$UNIQUE) ");
            query.appendHint(hint.toString());
    }

}
