package wt.epm.structure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.enterprise.CopyBinaryLinkDelegate;
import wt.epm.EPMDocument;
import wt.fc.BinaryLink;
import wt.fc.EvolvableHelper;
import wt.fc.WTObject;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A class to ensure the correct copy of all of the EPMReferenceLink attributes
 * and associations.
 */
public class CopyEPMReferenceLinkDelegate extends CopyEPMObject implements CopyBinaryLinkDelegate, Externalizable
{
    /**
     * The key of the resource bundle from which all error messages associated
     * with this class have been acquired.
     */
    private static final String RESOURCE = "wt.epm.structure.structureResource";
    /**
     * The fully qualified name of the class.
     */
    private static final String CLASSNAME = CopyEPMReferenceLinkDelegate.class.getName();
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
    protected static final long OLD_FORMAT_VERSION_UID = 3769141620236297782L;

    /**
     * Standard constructor.
     */
    public CopyEPMReferenceLinkDelegate()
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
     * @see wt.epm.structure.CopyEPMReferenceLinkDelegate#readExternal(ObjectInput);
     */
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // The version id must be written before the superclass data, because readExternal reads it
        // first to choose the format.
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
     * @see wt.epm.structure.CopyEPMReferenceLinkDelegate#writeExternal(ObjectOutput);
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // The leading long selects how the rest of the stream is read, starting non-recursing and
        // non-strict.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Called from the public readExternal method for this class and the readExternals for subclasses. The input must 
     * be read in the same order that it was written in the writeExternal method of the appropriate class.
     * 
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
     * @see wt.epm.structure.CopyEPMReferenceLinkDelegate#writeExternal(ObjectOutput);
     */
    protected boolean readVersion(CopyEPMReferenceLinkDelegate subclass, ObjectInput input, long externalizationVersionUID, boolean recursing, boolean strict) throws IOException, ClassNotFoundException
    {
        boolean retVal = true;
        short objectOriginVersion = 1;
        // The current version id carries only superclass state and is read by the matching version
        // reader.
        if(externalizationVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion_8756367965733121369L(input, externalizationVersionUID, strict);
        }
        // Any other id goes through the old-format path.
        retVal = readOldVersion(input, externalizationVersionUID, recursing, strict);
        // For an old format read from persistent blob storage, a rewrite is requested so the blob
        // is stored in the current format.
        if(input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return retVal;
    }

    /**
     * Handles reading older versions of the class.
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
        // When the id equals OLD_FORMAT_VERSION_UID, nothing more is read and true is returned.
        if(externalizationVersionUID != OLD_FORMAT_VERSION_UID)
        {
            // In strict mode an unknown id is rejected, and the message names both the stream id
            // and the local id.
            if(strict)
                throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(externalizationVersionUID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
            // Otherwise the id is offered to the superclass reader as one of its own versions.
            retVal = super.readVersion(this, input, externalizationVersionUID, false, false);
            // On success, a further version long is read and handled in strict mode, so a second
            // unknown id throws instead of recursing again. The id 957977401221134810L stops after
            // the superclass read.
            if(retVal && !recursing && externalizationVersionUID != 957977401221134810L)
                readVersion(this, input, input.readLong(), false, true);
        }
        return retVal;
    }

    /**
     * Copy EPMReferenceLink attributes to a copy EPMReferenceLink.
     * 
     * @param roleASource The "referencing" download object from which attributes and associations are to be copied.
     * @param roleBSource The "referenced" object from which attributes and associations are to be copied.
     * @param srcLink The source binary link object from which attributes and associations are to be copied.
     * 
     * @return The target binary link to which attributes and associations are to be copied.
     * 
     * @exception wt.util.WTException Any exception thrown.
     */
    public BinaryLink copyRelationship(WTObject roleASource, WTObject roleBSource, BinaryLink srcLink, String workingCopyState) throws WTException
    {
        // Delegates to the overload with no source version.
        return copyRelationship(roleASource, roleBSource, null, srcLink, workingCopyState);
    }

    /**
     * Copy EPMReferenceLink attributes to a copy EPMReferenceLink.
     * @param roleASource The "referencing" download object from which attributes and associations are to be copied.
     * @param roleBSource The "referenced" object from which attributes and associations are to be copied.
     * @param roleASrcVersion The version of the "referencing"download object from which links are being copied.
     * @param srcLink The source binary link object from which attributes and associations are to be copied.
     * 
     * @return The target binary link to which attributes and associations are to be copied.
     * 
     * @exception wt.util.WTException Any exception thrown.
     */
    public BinaryLink copyRelationship(WTObject roleASource, WTObject roleBSource, WTObject roleASrcVersion, BinaryLink srcLink, String workingCopyState) throws WTException
    {
        try
        {
            // Both roles must be EPMDocuments or the casts fail. A veto is rethrown as
            // WTException.
            return (EPMReferenceLink)copyGenericLinks((EPMDocument)roleASource, (EPMDocument)roleBSource, roleASrcVersion, srcLink, workingCopyState, "referencedBy");
        }
        catch(WTPropertyVetoException wtve)
        {
            throw new WTException(wtve);
        }
    }

    /**
     * Reads the current format, which is only the superclass state. The flag suppresses that read.
     */
    private boolean readVersion_8756367965733121369L(ObjectInput input, long externalizationVersionUID, boolean recursing) throws IOException, ClassNotFoundException
    {
        if(!recursing)
            super.readExternal(input);
        return true;
    }

}
