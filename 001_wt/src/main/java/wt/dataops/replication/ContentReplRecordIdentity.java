/*
 * Names a ContentReplRecord by its name. newContentReplRecordIdentity builds an identity and
 * copies the record's name in initialize, getIdentity returns that name, and setToObject writes it
 * back onto a record. A WTPropertyVetoException from setName, such as a name that is too long, is
 * wrapped in a WTException.
 */
package wt.dataops.replication;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.io.Externalizable;

import wt.dataops.DataMaintRecordIdentity;
import wt.fc.Identified;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Identity of a ContentReplRecord, given by its name.
 */
@GenAsUnPersistable(superClass=DataMaintRecordIdentity.class ,
	interfaces=Externalizable.class ,
	serializable=Serialization.EXTERNALIZABLE_BASIC ,
	properties={@GeneratedProperty( name="name" , type= String.class)})
public class ContentReplRecordIdentity extends _ContentReplRecordIdentity
{
	static final long serialVersionUID = 1;

	// The argument must be a ContentReplRecord, or the cast throws ClassCastException.
	protected void setToObject(Identified identity) throws WTException
    {

        try
        {
            ((ContentReplRecord) identity).setName(getName());
        	
        }
        catch(WTPropertyVetoException wtpve)
        {
            throw new WTException(wtpve);
        }
    }

    @Override
	public String getIdentity()
    {
        return getName();
    }

    /**
     *
     * @param contentReplRecord
     * @exception wt.util.WTException
     * @return ContentReplRecordIdentity
     **/
	public static ContentReplRecordIdentity newContentReplRecordIdentity(ContentReplRecord contentReplRecord) throws WTException
    {
        ContentReplRecordIdentity contentReplRecordidentity = new ContentReplRecordIdentity();
        // initialize runs the superclass initialization before copying the name, so the inherited
        // identity state is set first.
        contentReplRecordidentity.initialize(contentReplRecord);
        return contentReplRecordidentity;
    }


    /**
     *
     *@param contentReplRecord
     **/
    protected void initialize(ContentReplRecord contentReplRecord) throws WTException
    {
        super.initialize(contentReplRecord);
        try
        {
            // setName runs nameValidate, so a name longer than the stored-length limit is vetoed
            // here and then rethrown as a WTException.
            setName(contentReplRecord.getName());

        }
        catch(WTPropertyVetoException wtpve)
        {
            throw new WTException(wtpve);
        }
    }
}
