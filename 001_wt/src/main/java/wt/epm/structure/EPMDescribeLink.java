/*
 * Defines the persistent binary link from a WTPart in role A ("describes") to an EPMDocument in
 * role B ("describedBy"). It carries a boolean builtFlag that defaults to false, and its table is
 * indexed on both role ids. Instances come from newEPMDescribeLink, which hands the two roles to
 * the generated initialize. The type and value accessors return null or do nothing, and two
 * readVersion methods restore the externalized state for the two version ids listed in the
 * annotation.
 */
package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.epm.EPMDocument;
import wt.esi.Releasable;
import wt.fc.archive.Archiveable;
import wt.iba.value.AttributeContainer;
import wt.part.WTPart;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.vc.struct.IteratedDescribeLink;

/**
 * This is the part to EPM document describe link.
 */
@GenAsBinaryLink(superClass = IteratedDescribeLink.class,                                                interfaces = { Releasable.class, Archiveable.class, Typed.class },
	versions = { 7480367553981808716L, -6007884671043444691L },                                                            properties =
		{
		@GeneratedProperty(name = "builtFlag", type = boolean.class, initialValue = "false", supportedAPI = SupportedAPI.PUBLIC)
    },
	roleA = @GeneratedRole(name = "describes", type = WTPart.class, supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.ONE_TO_MANY), 	
	roleB = @GeneratedRole(name = "describedBy", type = EPMDocument.class, supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.ONE_TO_MANY, owner = false), 	
	tableProperties = @TableProperties(tableName = "EPMDescribeLink", compositeIndex1 = "+roleBObjectRef.key.id", compositeIndex2 = "+roleAObjectRef.key.id"))
public class EPMDescribeLink
	extends _EPMDescribeLink
{
	static final long serialVersionUID = 1;

	// Builds the link through initialize, passing the part first as role A and the document second
	// as role B.
	public static EPMDescribeLink newEPMDescribeLink(WTPart aPart, EPMDocument anEPMDoc)
	throws WTException
	{
		EPMDescribeLink describeLink = new EPMDescribeLink();
		describeLink.initialize(aPart, anEPMDoc);

		return describeLink;
	}


    /**
     * No type definition info is provided; always returns null.
     **/
    public TypeDefinitionInfo getTypeDefinitionInfo() {
        return null;
    }

    /**
     * No value is provided; always returns null.
     **/
    public Object getValue() {
        return null;
    }

    /**
     * Does nothing.
     **/
    public void setValue(String fieldId, String newValue) {
    }

    /**
     * No flex type id path is provided; always returns null.
     **/
    public String getFlexTypeIdPath() {
        String flexTypeIdPath = null;
        return flexTypeIdPath;
    }

    // Reads the format that carries type data: builtFlag, then the type definition reference, then
    // the attribute container, which is read only when the stream is not a PDSObjectInput. This
    // order must match the writer. Superclass fields come first unless the caller is recursing.
    boolean readVersion7480367553981808716L(ObjectInput input, long theExternalizationVersionUID, boolean theRecursing)

	throws java.io.IOException, java.lang.ClassNotFoundException
	{

		if (!theRecursing) {
			super_readExternal_EPMDescribeLink(input);
		}

        this.builtFlag = input.readBoolean();
        this.typeDefinitionReference = (TypeDefinitionReference) input.readObject();

        if ( !(input instanceof PDSObjectInput) ) {
            theAttributeContainer = (AttributeContainer) input.readObject();
        }

		return true;
	}


    // Reads the format that holds only builtFlag after the superclass fields, so
    // typeDefinitionReference and the attribute container keep whatever values they already had.
    boolean readVersion_6007884671043444691L(ObjectInput input, long theExternalizationVersionUID, boolean theRecursing)

	throws java.io.IOException, java.lang.ClassNotFoundException
	{

		if (!theRecursing) {
			super_readExternal_EPMDescribeLink(input);
		}

      this.builtFlag = input.readBoolean();

		return true;
	}
}
