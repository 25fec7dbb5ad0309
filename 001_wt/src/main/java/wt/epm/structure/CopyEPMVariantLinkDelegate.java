package wt.epm.structure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.enterprise.CopyBinaryLinkDelegate;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.fc.BinaryLink;
import wt.fc.EvolvableHelper;
import wt.fc.WTObject;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A class to ensure the correct copy of all of the EPMVariantLink attributes
 * and associations.
 */
public class CopyEPMVariantLinkDelegate extends CopyEPMObject implements CopyBinaryLinkDelegate, Externalizable
{
    /**
     * The key of the resource bundle from which the error message associated with this class have been acquired.
     */
    private static final String RESOURCE = "wt.epm.structure.structureResource";
    /**
     * The fully qualified name of the class.
     */
    private static final String CLASSNAME = CopyEPMVariantLinkDelegate.class.getName();
    /**
     * The serializable version UID field.
     */
    static final long serialVersionUID = 1L;
    /**
     * The externalization version written by writeExternal.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -8756367965733121369L;
    /**
     * ---------------------------------------------
     * Versioning information for the blob storage.
     * ---------------------------------------------
     */
    protected static final long OLD_FORMAT_VERSION_UID = -6476161436481442117L;
    /**
     * The resource bundle holding the unsupported-copy message.
     */
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    /**
     * Standard constructor.
     */
    public CopyEPMVariantLinkDelegate()
    {
    }

    /**
     * Perform any work necessary to persist the state of the this object. This includes writing out all serializable 
     * non-static and non-transient field data to the output stream.
     * 
     * @param output The output stream to which the serializable non-static and non-transient field data is written.
     * 
     * @exception java.io.IOException I/O errors may occur.
     * 
     * @see wt.epm.structure.CopyEPMVariantLinkDelegate#readExternal(ObjectInput);
     */
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // The version id is written first, because readExternal depends on it to choose the
        // format. Keep it ahead of the superclass data.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    /**
     * Perform any work necessary to restore the state of the this object. This includes reading in all serializable 
     * non-static and non-transient field data.
     * 
     * @param input The input stream from which the serializable non-static and non-transient field data is read.
     * 
     * @exception java.io.IOException I/O errors may occur.
     * @exception java.lang.ClassNotFoundException A class version mismatch has occurred.
     * 
     * @see wt.epm.structure.CopyEPMVariantLinkDelegate#writeExternal(ObjectOutput);
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // The leading long selects the reader, starting non-recursing and non-strict.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Called from the public readExternal method for this class and the readExternals for subclasses. The input must 
     * be read in the same order that it was written in the writeExternal method of the appropriate class.
     * 
     * @param subclass The given subclass of CopyEPMVariantLinkDelegate.
     * @param input The input stream from which the serializable non-static and non-transient field data is read.
     * @param externalizationVersionUID The version of the object being read.
     * @param recursing If true, unknown version of the superclass was read, call that classes's readExternal method with this false;
     * else once this class's fields are read in, return.
     * @param strict An unsupported version of the object has been read.
     * 
     * @return true--the version was correctly handled.
     *
     * @exception java.io.IOException I/O errors may occur.
     * @exception java.lang.ClassNotFoundException A class version mismatch has occurred.
     * 
     * @see wt.epm.structure.CopyEPMVariantLinkDelegate#writeExternal(ObjectOutput);
     */
    protected boolean readVersion(CopyEPMVariantLinkDelegate subclass, ObjectInput input, long externalizationVersionUID, boolean recursing, boolean strict) throws IOException, ClassNotFoundException
    {
        boolean retVal = true;
        short objectOriginVersion = 1;
        // The current id is read by the matching version reader, which reads superclass state
        // only.
        if(externalizationVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion_8756367965733121369L(input, externalizationVersionUID, strict);
        }
        // Every other id goes through the old-format path.
        retVal = readOldVersion(input, externalizationVersionUID, recursing, strict);
        // An old format read from persistent blob storage triggers a rewrite request, so the blob
        // is stored in the current format.
        if(input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return retVal;
    }

    /**
     * Handles reading older versions of the class.
     * 
     * @param input The input stream from which the serializable non-static and non-transient field data is read.
     * @param externalizationVersionUID The version of the object being read.
     * @param recursing If true, unknown version of the superclass was read, call that classes's readExternal method with this false;
     * else once this class's fields are read in, return.
     * @param strict An unsupported version of the object has been read.
     * 
     * @return true if the version was correctly handled.
     *
     * @exception java.io.IOException I/O errors may occur.
     * @exception java.lang.ClassNotFoundException A class version mismatch has occurred.
     */
    private boolean readOldVersion(ObjectInput input, long externalizationVersionUID, boolean recursing, boolean strict) throws IOException, ClassNotFoundException
    {
        boolean retVal = true;
        // The id OLD_FORMAT_VERSION_UID is accepted with nothing further read. This class's value
        // for it differs from the reference-link delegate's, though the current id is the same.
        if(externalizationVersionUID != OLD_FORMAT_VERSION_UID)
        {
            // In strict mode any unrecognized id throws InvalidClassException with both ids in the
            // message.
            if(strict)
                throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(externalizationVersionUID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
            // Otherwise the superclass reader gets a chance to accept the id.
            retVal = super.readVersion(this, input, externalizationVersionUID, false, false);
            // If it does, one more version long is read in strict mode, so a second unknown id
            // fails rather than looping. The id 957977401221134810L skips this extra read.
            if(retVal && !recursing && externalizationVersionUID != 957977401221134810L)
                readVersion(this, input, input.readLong(), false, true);
        }
        return retVal;
    }

    /**
     * Not supported for variant links; always throws.
     * 
     * @param roleASource The "referencing" download object from which attributes and associations are to be copied.
     * @param roleBSource The "referenced" object from which attributes and associations are to be copied.
     * @param srcLink The source binary link object from which attributes and associations are to be copied.
     * 
     * @exception wt.util.WTException Always thrown.
     */
    public BinaryLink copyRelationship(WTObject roleASource, WTObject roleBSource, BinaryLink srcLink, String workingCopyState) throws WTException
    {
        // The overload without a source version always throws. The message key "101" from
        // EPMRESOURCE is filled with the link's class name, and srcLink must be non-null to build
        // it.
        throw new WTException(EPMRESOURCE, "101", new Object[] {
                srcLink.getClass().getName()
            });
    }

    /**
     * Copy EPMVariantLink attributes to a copy EPMVariantLink.
     * 
     * @param roleASource The "referencing" download object from which attributes and associations are to be copied.
     * @param roleBSource The "referenced" object from which attributes and associations are to be copied.
     * @param roleASourceVersion The version of the "referencing"download object from which links are being copied.
     * @param srcLink The source binary link object from which attributes and associations are to be copied.
     * 
     * @return The target binary link to which attributes and associations are to be copied.
     * 
     * @exception wt.util.WTException Any exception thrown.
     */
    public BinaryLink copyRelationship(WTObject roleASource, WTObject roleBSource, WTObject roleASourceVersion, BinaryLink srcLink, String workingCopyState) throws WTException
    {
        try
        {
            // roleASourceVersion must be an EPMDocumentMaster, and workingCopyState must be
            // non-null. "generic" maps to "variant", and every other state, including "variant",
            // maps to "generic".
            return (EPMVariantLink)copyGenericLinks((EPMDocument)roleASource, (EPMDocument)roleBSource, (EPMDocumentMaster)roleASourceVersion, srcLink, workingCopyState, workingCopyState.equals("generic") ? "variant" : "generic");
        }
        catch(WTPropertyVetoException wtve)
        {
            throw new WTException(wtve);
        }
    }

    /**
     * Reads the current format, which is superclass state only. The flag skips that read.
     */
    private boolean readVersion_8756367965733121369L(ObjectInput input, long externalizationVersionUID, boolean recursing) throws IOException, ClassNotFoundException
    {
        if(!recursing)
            super.readExternal(input);
        return true;
    }

}
