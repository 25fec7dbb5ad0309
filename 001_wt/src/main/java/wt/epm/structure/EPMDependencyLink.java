package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;

import wt.epm.EPMObject;
import wt.fc.BinaryLink;
import wt.type.Typed;
import wt.util.WTPropertyVetoException;

/**
 * A dependency of a CAD document (role A) on a master (role B), as its CAD application recorded it:
 * the member links of an assembly and the reference links. The properties declared here are
 * generated into each link class that lists this interface.
 */
@GenAsBinaryLink(interfaces = { Typed.class }, properties = {
        @GeneratedProperty(name = "asStoredChildName", type = String.class,
                javaDoc = "the name of the dependency as the CAD application stored it"),
        @GeneratedProperty(name = "depType", type = int.class, initialValue = "-1",
                javaDoc = "the CAD application's dependency type; -13 marks a non-BOM member"),
        @GeneratedProperty(name = "required", type = boolean.class, initialValue = "false"),
        @GeneratedProperty(name = "uniqueLinkID", type = long.class,
                javaDoc = "a sequence number assigned when the link is first stored"),
        @GeneratedProperty(name = "uniqueNDId", type = String.class,
                javaDoc = "the id of the link in the local server ID space"),
        @GeneratedProperty(name = "hasIBAValues", type = boolean.class, initialValue = "false",
                accessors = @PropertyAccessors(setExceptions = {})) })
public interface EPMDependencyLink extends EPMObject, BinaryLink, Typed, wt.iba.value.IBAHolder {

    String getAsStoredChildName();

    void setAsStoredChildName(String asStoredChildName) throws WTPropertyVetoException;

    int getDepType();

    void setDepType(int depType) throws WTPropertyVetoException;

    boolean isRequired();

    void setRequired(boolean required) throws WTPropertyVetoException;

    long getUniqueLinkID();

    void setUniqueLinkID(long uniqueLinkID) throws WTPropertyVetoException;

    String getUniqueNDId();

    void setUniqueNDId(String uniqueNDId) throws WTPropertyVetoException;

    boolean isHasIBAValues();

    void setHasIBAValues(boolean hasIBAValues);
}
