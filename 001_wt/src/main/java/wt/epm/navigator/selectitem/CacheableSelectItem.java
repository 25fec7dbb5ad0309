/*
 * Base class for select items whose value is read either from query result columns or from a
 * cached persistable. The cached path applies when the subclass supports caching and the class
 * alias has a from-cache; the persistable is then looked up by a single key column.
 * getAttributes(query) picks the columns: the cache's key attribute or the subclass's own columns.
 * build adds each chosen column and returns their indexes, and process reads the row back with
 * those indexes by the same rule. Equality and hashing use the concrete class, the alias and the
 * attribute name.
 */
package wt.epm.navigator.selectitem;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.EPMNavigatorException;
import wt.epm.navigator.SelectItem;
import wt.epm.navigator.query.FromCache;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.SelectItemBuilder;
import wt.fc.Persistable;
import wt.util.WTException;

abstract class CacheableSelectItem implements SelectItem {

    /**
     * Alias of the persistable class.
     */
    private ClassAlias classAlias;

    /**
     * Optional reference name.
     */
    private String attributeName;

    protected CacheableSelectItem(ClassAlias classAlias, String referenceName) {
        this.classAlias = classAlias;
        this.attributeName = referenceName;
    }

    public ClassAlias getClassAlias() {
        return classAlias;
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * A null result means no cache exists for this alias, and the column-based path is used.
     */
    private FromCache getFromCache(NavigatorQuery query) throws WTException {
        return getClassAlias().resolveAlias(query).getCache();
    }

    @Override
    public void resolveAttributes(NavigatorQuery query) throws WTException {
        for (AttributeAlias attribute : getAttributes(query)) {
            attribute.resolve(query);
        }
    }

    @Override
    public int[] build(SelectItemBuilder builder) throws WTException {

        // The returned index array parallels this attribute array; on the cached path it holds
        // only the key column's index.
        AttributeAlias[] attributes = getAttributes(builder.getNavigatorQuery());
        int[] retval = new int[attributes.length];

        for (int a = 0; a < retval.length; a++) {
            retval[a] = builder.build(attributes[a]);
        }

        return retval;
    }

    @Override
    public Object process(NavigatorQuery query, Object[] row, int[] indexes) throws WTException {

        FromCache fromCache = getFromCache(query);

        // On the cached path, the key column must hold a Number. For example, 42 leads to
        // fromCache.getObject(42L) and then extractFrom. Both this method and getAttributes test
        // the same condition, so the row layout matches as long as the alias's cache is the same
        // at build and process time.
        return supportsCaching() && null != fromCache
                ? extractFrom(fromCache.getObject(((Number) row[indexes[0]]).longValue()))
                : process(row, indexes);
    }

    @Override
    public boolean isViable(NavigatorQuery query) {
        return classAlias.isViable(query);
    }

    private AttributeAlias[] getAttributes(NavigatorQuery query) throws WTException {

        FromCache fromCache = getFromCache(query);

        return supportsCaching() && null != fromCache
                ? new AttributeAlias[]{fromCache.resolveKeyType().getAttribute(classAlias)}
                : getAttributes();
    }

    @Override
    public boolean equals(Object obj) {

        // Comparing the concrete class makes two different subclasses unequal, even with the same
        // alias and name.
        if (null == obj || !getClass().equals(obj.getClass())) {
            return false;
        }

        CacheableSelectItem other = (CacheableSelectItem) obj;
        if (!classAlias.equals(other.classAlias)) {
            return false;
        }

        // Two null names count as equal; one null and one non-null do not.
        if (null == attributeName && null == other.attributeName) {
            return true;
        } else if (null == attributeName || null == other.attributeName) {
            return false;
        }
            return attributeName.equals(other.attributeName);
    }

    @Override
    public int hashCode() {
        int result = classAlias.hashCode();
        if (null != attributeName) {
            // A null name leaves the hash as the alias hash alone.
            result = 37 * result + attributeName.hashCode();
        }
        return result;
    }

    @Override
    public ClassAlias getType() {
        return getClassAlias();
    }

    @Override
    public void build(BuildContext context, int index) throws WTException {
        // This string-query path always uses the subclass columns and never the cache. For
        // example, alias "A0" with "iterationInfo.branchId" adds "A0.iterationInfo.branchId".
        for (AttributeAlias item : getAttributes()) {
            String alias = context.getAliasNoResolution(item.getClassAlias());
            // Every column's alias must already be defined in the context; otherwise an
            // EPMNavigatorException is thrown.
            if (null == alias || 0 == alias.length()) {
                throw new EPMNavigatorException("INTERNAL ERROR: POM alias is not defined for: " + item.getClassAlias());
            }
            String attrName = item.getAttributeName();
            context.getBuilder().addSelect(alias + (null == attrName ? "" : ("." + attrName)));
        }
    }

    /**
     * Receives the indexes of the subclass columns, in the order returned by getAttributes().
     */
    protected abstract Object process(Object[] row, int[] indexes) throws WTException;

    /**
     * Called only on the cached path, with the persistable looked up by its key.
     */
    protected abstract Object extractFrom(Persistable p) throws WTException;

    protected abstract AttributeAlias[] getAttributes();

    /**
     * When this returns false, the item always reads from columns, even if a cache exists.
     */
    protected abstract boolean supportsCaching();
}
