/*
 * Gives callers one static handle to the CSMConstraintService, fetched from ServiceFactory when
 * the class is loaded. The class is also Externalizable with no fields: only a version long is
 * written. Reading accepts the current id or one older id and rejects any other with
 * InvalidClassException.
 */
package wt.csm.constraint.service;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.pds.PDSObjectInput;

public class CSMConstraintHelper
        implements java.io.Externalizable {

    private static final String RESOURCE = "wt.csm.constraint.service.serviceResource";
    private static final String CLASSNAME = CSMConstraintHelper.class.getName();

    /**
     * The handle to the <code>CSMConstraintService</code> instance that performs the service methods.
     */
    public static final CSMConstraintService service =
            (CSMConstraintService) wt.services.ServiceFactory.getService(CSMConstraintService.class);

    static final long serialVersionUID = 1;
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    protected static final long OLD_FORMAT_VERSION_UID = -7196423433252199131L;

    public CSMConstraintHelper() {
    }

    public void writeExternal(ObjectOutput oo) throws IOException {
        // The version long is the whole stream form, since the class has no instance fields.
        oo.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(ObjectInput oi)
            throws IOException, ClassNotFoundException {
        readVersion(this, oi, oi.readLong(), false, false);
    }

    protected boolean readVersion(CSMConstraintHelper object, ObjectInput input, long eid, boolean subReader, boolean superReader)
            throws IOException, ClassNotFoundException {

        boolean needsRewrite = true;

        // The current id needs nothing more read. An older id requests a rewrite when the stream
        // is a PDSObjectInput. An unknown id throws from readOldVersion before any rewrite is
        // requested.
        if (eid == EXTERNALIZATION_VERSION_UID) {
            return readVersion957977401221134810L(input, eid, superReader);
        }

        needsRewrite = readOldVersion(input, eid, subReader, superReader);

        if (input instanceof PDSObjectInput) {
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return needsRewrite;
    }

    private boolean readOldVersion(ObjectInput input, long eid, boolean subReader, boolean superReader)
            throws IOException, ClassNotFoundException {
        boolean needsRewrite = true;

        // The old layout carries no data either, so accepting its id is enough.
        if (eid == OLD_FORMAT_VERSION_UID) {
            return needsRewrite;
        }
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc " + "externalizationVersionUID=" + eid
                + " local " + "class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

    private boolean readVersion957977401221134810L(ObjectInput input, long eid, boolean superReader) throws IOException, ClassNotFoundException {
        // Nothing follows the version long, so there is nothing to read.
        return true;
    }
}
