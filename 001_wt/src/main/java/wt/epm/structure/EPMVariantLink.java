/*
 * Persists the link from a variant EPMDocument (role A) to its generic EPMDocumentMaster (role B),
 * along with a single required flag. The table definition makes role A's key unique, so a variant
 * has at most one generic. newEPMVariantLink builds instances through initialize. The two read
 * methods restore the flag from externalized streams in either the R70 layout or the current one.
 */
package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.epm.EPMApplicationType;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMContextHelper;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMObject;
import wt.fc.InvalidAttributeException;
import wt.fc.ObjectToObjectLink;
import wt.fc.archive.Archiveable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** This class associates a generic document master with its variant document. **/

@GenAsBinaryLink(
	superClass = ObjectToObjectLink.class,
	versions = { -3576518565078771059L },
	interfaces = { EPMObject.class, Archiveable.class },
	properties = {
		@GeneratedProperty(
			name="required",
			type=boolean.class,
			initialValue="false",
			javaDoc = "Designates that the authoring application requires the generic in order to work with the variant."
		),
	},
	roleA = @GeneratedRole(name="variant",type=EPMDocument.class),
	roleB = @GeneratedRole(name="generic",type=EPMDocumentMaster.class,owner=false,cascade=false,
		cardinality=Cardinality.ZERO_TO_ONE),
	tableProperties = @TableProperties(tableName = "EPMVariantLink",
		compositeIndex1="",compositeUnique1="roleAObjectRef.key.id")
)

public final class EPMVariantLink extends _EPMVariantLink {
	static final long serialVersionUID = 1L;
	// Stream identifier of the older layout that readOldVersion recognises; its value must stay
	// fixed for existing data to load.
	public static final long R70_EXTERNALIZATION_VERSION_UID = -2825851499427453550L;

	@Override
	boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
		throws IOException, ClassNotFoundException {
		boolean success = true;
		// Four objects come before the boolean in this layout, so all of them must be consumed in
		// order before required can be read.
		if (readSerialVersionUID == R70_EXTERNALIZATION_VERSION_UID) {
			// Legacy fields of the R7.0 stream format are read and discarded
			String legacyValue1 = (String) input.readObject();
			String legacyValue2 = (String) input.readObject();
			input.readObject();
			String legacyValue3 = (String) input.readObject();
			required = input.readBoolean();
		} else {
			// When superDone is set, no other identifier can be handled here, so an
			// InvalidClassException reports the mismatch against the current identifier.
			if (superDone) {
				throw new InvalidClassException(CLASSNAME,
					new StringBuilder()
					.append("Local class not compatible: stream classdesc externalizationVersionUID=").append(readSerialVersionUID)
					.append(" local class externalizationVersionUID=").append(-3576518565078771059L).toString());
			}
			// Otherwise the superclass reader gets the stream. If it succeeds, passThrough is
			// false and the identifier is not the current one, the next long in the stream is
			// taken as a new identifier and reading continues through readVersion with superDone
			// true.
			success = super_readVersion_EPMVariantLink(this, input, readSerialVersionUID, false, false);
			if (success && !passThrough && readSerialVersionUID != -3576518565078771059L) {
				readVersion(this, input, input.readLong(), false, true);
			}
		}
		return success;
	}
	
	public void initialize(EPMDocument variant, EPMDocumentMaster generic)
		throws WTException {
	    super.initialize(variant, generic);
		// The flag is reset after the roles are set and before the constructor event fires, so
		// listeners see a link with required false.
		this.required = false;
	    EPMContextHelper.fireConstructor(this);
	}
    
    /** Designates that the authoring application requires the generic in order to work with the
     ** variant.  @param required The new state (true == required, false == not required).  **/
    
    public void setRequired(boolean required) throws WTPropertyVetoException {
        // The veto event fires before the assignment; if it throws WTPropertyVetoException, the
        // field keeps its old value.
        EPMContextHelper.fireVetoableChange(this, "required", this.required, required);
        this.required = required;
 	}
    
    /** Constructor for a newly initialized instance.
     ** @return A new instance on which constructors and set methods were called. **/
    
    public static EPMVariantLink newEPMVariantLink(EPMDocument variant, EPMDocumentMaster generic)
		throws WTException {
    	EPMVariantLink result = new EPMVariantLink();
		result.initialize(variant, generic);
		return result;
	}
    
    // Delegates to the variant document
    
    public EPMApplicationType  getOwnerApplication() {
    	// A NullPointerException, such as when no variant has been set, yields null instead of an
    	// error.
    	try {
    		return ((EPMDocument) getRoleAObject()).getOwnerApplication();
    	} catch (NullPointerException e) {
    		return (null);
    	}
    }
    
    // Delegates to the variant document
    
    public EPMAuthoringAppType getAuthoringApplication() {
    	// Same null handling as getOwnerApplication.
    	try {
    		return ((EPMDocument) getRoleAObject()).getAuthoringApplication();
        } catch (NullPointerException e) {
        	return (null);
        }
    }

	// *************************************** //
	// [[ Check methods... ]]
	// *************************************** //
	
	public void checkAttributes()
		throws InvalidAttributeException {
	
	    super.checkAttributes();
	    
	}

	@Override
	boolean readVersion_3576518565078771059L(ObjectInput input, long readSerialVersionUID, boolean superDone)
		throws IOException, ClassNotFoundException {
		// Superclass fields come first in the stream, so they are read before required unless the
		// caller has already read them.
		if (!superDone) {
			super_readExternal_EPMVariantLink(input);
		}
		required = input.readBoolean();
		return true;
	}
}
