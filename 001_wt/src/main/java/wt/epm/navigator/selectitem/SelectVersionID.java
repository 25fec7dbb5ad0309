/*
 * A select item that yields a VersionForeignKey, either for the aliased object itself or for one
 * of its reference attributes. The key is built from two columns (class name and branch id), or
 * from a cached persistable when a cache applies.
 */
package wt.epm.navigator.selectitem;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.ClassAlias;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionForeignKey;

public class SelectVersionID extends CacheableSelectItem {

    /**
     * A null reference name selects the aliased object's own branch.
     */
    public SelectVersionID(ClassAlias persistableObject) {
        this(persistableObject, null);
    }

    public SelectVersionID(ClassAlias classAlias, String referenceName) {
        super(classAlias, referenceName);
    }

    public String getReferenceName() {
        return getAttributeName();
    }

    @Override
    public Class<?> getReturnType() {
        return VersionForeignKey.class;
    }

    @Override
    protected boolean supportsCaching() {
        return true;
    }

    @Override
    protected VersionForeignKey process(Object[] row, int[] indexes)
            throws WTException {
        // indexes[0] holds the class name and indexes[1] holds the branch id, matching the order
        // of getAttributes(). A zero or null branch id yields null.
        return SelectItemHelper.constructVersionForeignKey(
                (String) row[indexes[0]], (Number) row[indexes[1]]);
    }

    @Override
    protected VersionForeignKey extractFrom(Persistable p)
            throws WTException {
        String refName = getReferenceName();
        // With no reference name, the key is built from the persistable's runtime class and branch
        // identifier, which requires p to be Iterated. Otherwise the named reference property is
        // read and cast.
        return null == refName ? VersionForeignKey.newVersionForeignKey(p
                .getClass(), ((Iterated) p).getBranchIdentifier())
                : (VersionForeignKey) SelectItemHelper.extractFrom(p, refName);
    }

    @Override
    public SelectVersionID duplicate() {
        return new SelectVersionID(getClassAlias(), getReferenceName());
    }

    @Override
    protected AttributeAlias[] getAttributes() {

        ClassAlias alias = getClassAlias();
        String refName = getReferenceName();

        if (null == refName) {
            // The same two columns are taken from the reference instead. For example, reference
            // "ref" gives "ref.key.classname" and "ref.key.branchId".
            return new AttributeAlias[]{new AttributeAlias(alias, "thePersistInfo.theObjectIdentifier.classname"), new AttributeAlias(alias, "iterationInfo.branchId")};
        }

        AttributeAlias v0 = new AttributeAlias(alias, refName + '.' + "key.classname");
        AttributeAlias v1 = new AttributeAlias(alias, refName + '.' + "key" + '.' + "branchId");
        return new AttributeAlias[]{v0, v1};
    }

    @Override
    public String toString() {
        // For example, alias name "X" with reference "r" gives "X.r.branchId", and with no
        // reference gives "X.branchId".
        StringBuilder builder = new StringBuilder(getClassAlias().getName());
        String refName = getReferenceName();
        if (null != refName) {
            builder.append('.').append(refName);
        }
       
        builder.append(".branchId");
        return builder.toString();
    }
}
