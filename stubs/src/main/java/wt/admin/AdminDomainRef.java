// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.fc.CachedObjectReference;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Reference to an AdministrativeDomain that also holds the domain's name and description. Neither
 * is a persistent column, so they are filled by copying from a domain or another reference, or by
 * inflating on first access. Name is required with an upper limit of 30; description has an upper
 * limit of 60.
 */
@GenAsObjectMappable(superClass = CachedObjectReference.class, versions = 474185184433863156L, properties = {
        @GeneratedProperty(name = "name", javaDoc = "Name of the administrative domain.", type = String.class, accessors = @PropertyAccessors(setAccess = SetAccess.PRIVATE), constraints = @PropertyConstraints(required = true, upperLimit = 30), columnProperties = @ColumnProperties(persistent = false)),
        @GeneratedProperty(name = "description", javaDoc = "Description of the administrative domain.", type = String.class, accessors = @PropertyAccessors(setAccess = SetAccess.PRIVATE), constraints = @PropertyConstraints(upperLimit = 60), columnProperties = @ColumnProperties(persistent = false)),
        @GeneratedProperty(name = "object", type = AdministrativeDomain.class, concrete = false, accessors = @PropertyAccessors(getAccess = GetAccess.PRIVATE, setExceptions = { }), constraints = @PropertyConstraints(required = false), columnProperties = @ColumnProperties(persistent = false))
})
public class AdminDomainRef extends _AdminDomainRef {

    static final long serialVersionUID = 1L;

    protected static final long OLD_FORMAT_VERSION_UID = -3003797644371089084L;

    @Override
    boolean readOldVersion(ObjectInput input, long enumEntryUID, boolean superOnly, boolean inRevalidation)
            throws IOException, ClassNotFoundException {
        boolean success = true;
        // A stream tagged 4937257654753613053L is accepted without reading anything further, and
        // success stays true.
        if (enumEntryUID != 4937257654753613053L) {
            // Only the legacy stream version 1 is read through the superclass.
            if (inRevalidation || enumEntryUID != 1L) {
                throw new InvalidClassException(CLASSNAME,
                        "Local class not compatible:" +
                                " stream classdesc externalizationVersionUID=" + enumEntryUID +
                                " local class externalizationVersionUID=" + 474185184433863156L);
            }
            // The superclass part is read first, with superOnly true, and readExternal then reads
            // this class's own part from the same stream. Reversing the order would misalign the
            // stream.
            success = super_readVersion_AdminDomainRef(this, input, enumEntryUID, true, false);
            readExternal(input);
        }
        return success;
    }

    /**
     * Get the name of the domain.
     *
     * @return name
     **/
    @Override
    public String getName() {
        // A reference built only from an ObjectIdentifier is not inflated, so the first read of
        // name or description loads both.
        if (!isInflated()) {
            inflate();
        }
        return name;
    }

    /**
     * Get the description of the domain.
     *
     * @return description
     **/
    @Override
    public String getDescription() {
        if (!isInflated()) {
            inflate();
        }
        return description;
    }

    /**
     * Create an instance of AdminDomainRef that references an AdministrativeDomain object.
     *
     * @param domain
     * @return AdminDomainRef
     **/
    public static AdminDomainRef newAdminDomainRef(AdministrativeDomain domain) throws WTException {
        AdminDomainRef domainRef = new AdminDomainRef();
        domainRef.initialize(domain);
        return domainRef;
    }

    // A null domain is rejected with resource key "8". Name and description are copied and the
    // reference is marked inflated, so the getters skip inflate().
    protected void initialize(AdministrativeDomain domain) throws WTException {
        if (domain == null) {
            throw new WTRuntimeException(null, "wt.admin.adminResource", "8", null);
        }
        super.initialize(domain);
        name = domain.getName();
        description = domain.getDescription();
        setInflated(true);
    }

    /**
     * Create an instance of AdminDomainRef that references an AdminDomainRef.
     *
     * @param adminDomainRef
     * @return AdminDomainRef
     **/
    public static AdminDomainRef newAdminDomainRef(AdminDomainRef adminDomainRef) throws WTException {
        AdminDomainRef domainRef = new AdminDomainRef();
        domainRef.initialize(adminDomainRef);
        return domainRef;
    }

    // Calling getName() and getDescription() on the source may inflate the source first, so the
    // copy never holds stale, uninflated fields.
    protected void initialize(AdminDomainRef adminDomainRef) throws WTException {
        super.initialize(adminDomainRef);
        name = adminDomainRef.getName();
        description = adminDomainRef.getDescription();
        setInflated(true);
    }

    public String getIdentity() {
        return getName();
    }

    @Override
    public String toString() {
        // Built from the key only, so printing a reference never triggers inflation. With no key
        // it prints "<****>".
        return getKey() == null ? "<****>" : getKey().toString();
    }

    // Any Persistable other than an AdministrativeDomain fails the cast with ClassCastException. A
    // WTException is rethrown unchecked as WTRuntimeException.
    public void inflate(Persistable obj) {
        try {
            initialize((AdministrativeDomain) obj);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    public void inflate(CachedObjectReference obj) {
        try {
            initialize((AdminDomainRef) obj);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    @Override
    boolean readVersion474185184433863156L(final ObjectInput input, final long enumEntryUID, final boolean superOnly)
            throws IOException, ClassNotFoundException {
        if(!superOnly) {
            super_readExternal_AdminDomainRef(input);
        }
        // name and description are not persistent columns, so a PDS stream does not carry them and
        // they stay unset here. Other streams hold description first, then name, and the writer
        // must use the same order.
        if (!(input instanceof PDSObjectInput)) {
            description = (String) input.readObject();
            name = (String) input.readObject();
        }
        return(true);
    }

    /**
     * Create an instance of AdminDomainRef that references an AdministrativeDomain object.
     *
     * @param ooid
     * @return AdminDomainRef
     **/
    public static AdminDomainRef newAdminDomainRef(ObjectIdentifier ooid) throws WTException {
        AdminDomainRef domainRef = new AdminDomainRef();
        domainRef.initialize(ooid);
        return domainRef;
    }

    /**
     * Initialize the object with its identifier
     *
     */
    @Override
    protected void initialize(ObjectIdentifier ooid) throws WTException {
        super.initialize(ooid);
        setInflated(false);
    }
}
