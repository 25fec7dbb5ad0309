/*
 * Exposes the alternate unit of measure service as a static field, resolved once through the
 * service factory when the class loads. Its externalized form holds only a version stamp, which
 * reading checks and rejects on mismatch.
 */
package wt.aum;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.services.ServiceFactory;

/**
 * Gives access to the AlternateUnitOfMeasureService.
 **/

public class AlternateUnitOfMeasureHelper implements Externalizable {
	 private static final String RESOURCE = "wt.aum.aumResource";
	 private static final String CLASSNAME = AlternateUnitOfMeasureHelper.class.getName(); 
	 /**
	  * Callers reach the service as AlternateUnitOfMeasureHelper.service; it is looked up once, at
	  * class initialization.
	  */
	 public static final AlternateUnitOfMeasureService service =
	        (AlternateUnitOfMeasureService)ServiceFactory.getService(
	        	AlternateUnitOfMeasureService.class); 
    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /**
     * Writes no state besides the stamp, because the helper's only data is the static service
     * reference.
     */
    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
		long readSerialVersionUID = input.readLong();
		// A matching stamp means there is nothing more to read; any other value throws
		// InvalidClassException naming both stamps.
		if(readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
		{
			return;
		} else
		{
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
    }

}
