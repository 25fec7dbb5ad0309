// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.access.AclEntrySet;
import wt.access.AdHocControlled;
import wt.fc.IdentificationObject;
import wt.fc.Item;
import wt.fc.WTStringSet;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.introspection.PropertyDisplayName;
import wt.notify.Notifiable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The composite unique key makes a name unique only within one parent domain and one container.
 * The same name may repeat under other parents or containers.
 */
@GenAsPersistable(superClass = Item.class, interfaces = {WTContained.class, AdHocControlled.class, Notifiable.class}, versions = -8370551675880730057L, properties = {
        @GeneratedProperty(name = "name", javaDoc = "Name of the administrative domain.", type = String.class, constraints = @PropertyConstraints(required = true)),
        @GeneratedProperty(name = "description", javaDoc = "Description of the administrative domain.", type = String.class)
}, tableProperties = @TableProperties(compositeUnique1 = "name + domainRef.key.id + containerReference.key.id"))
public class AdministrativeDomain extends _AdministrativeDomain {

    static final long serialVersionUID = 1L;

    protected static final long PRE_R7_VERSION_UID = -5245935236874875373L;

    protected static final long R7_AND_R8_VERSION_UID = 1949465456431425797L;

    @Override
    boolean readOldVersion(ObjectInput input, long enumEntryUID, boolean superOnly, boolean inRevalidation)
            throws IOException, ClassNotFoundException {
        boolean success = true;
        // The R7/R8 format has no eventSet, so it stays at its default. Fields arrive in the order
        // containerReference, description, entrySet, name.
        if (enumEntryUID == R7_AND_R8_VERSION_UID) {
            super_readExternal_AdministrativeDomain(input);
            containerReference = (WTContainerRef) input.readObject();
            description = (String) input.readObject();
            entrySet = (AclEntrySet) input.readObject();
            name = (String) input.readObject();
        } else if (enumEntryUID == PRE_R7_VERSION_UID) {
            // The pre-R7 format carries only description and name, so containerReference and
            // entrySet stay at their defaults.
            super_readExternal_AdministrativeDomain(input);
            description = (String) input.readObject();
            name = (String) input.readObject();
        } else {
            if (inRevalidation) {
                throw new InvalidClassException(CLASSNAME,
                        "Local class not compatible:" +
                                " stream classdesc externalizationVersionUID=" + enumEntryUID +
                                " local class externalizationVersionUID=" + -8370551675880730057L);
            }
            success = super_readVersion_AdministrativeDomain(this, input, enumEntryUID, false, false);
            // The superclass consumed an older format; read this class's own part afterwards.
            if (success && !superOnly && enumEntryUID != -8370551675880730057L) {
                // The next long is this class's own version tag, which is separate from
                // enumEntryUID. It is passed with inRevalidation true, so an unmatched tag
                // reaching this method throws instead of starting another superclass read.
                readVersion(this, input, input.readLong(), false, true);
            }
        }
        return success;
    }

    @Override
    public void setName(String name) throws WTPropertyVetoException {
        // nameValidate runs first. Then any '/' is rejected because it separates segments in
        // domain paths; "Eng/Sub" would be vetoed with resource key "17". The veto event carries
        // both the old and the proposed name.
        nameValidate(name);
        if (name.indexOf(AdministrativeDomainHelper.DOMAIN_SEPARATOR_CHAR) != -1) {
            Object[] args = {
                new PropertyDisplayName(CLASSNAME, "name"), AdministrativeDomainHelper.DOMAIN_SEPARATOR
            };
            throw new WTPropertyVetoException("wt.admin.adminResource", "17", args,
                    new PropertyChangeEvent(this, "name", this.name, name));
        } else {
            this.name = name;
        }
    }

    /**
     * Create a new domain by setting the parent domain as the existing
     * root domain and the container as the classic context.
     *
     * @param name The name to be given to the new domain.
     * @throws WTException When creating this object fails.
     */
    public static AdministrativeDomain newAdministrativeDomain(String name) throws WTException {
        AdministrativeDomain obj = new AdministrativeDomain();
        obj.initialize(name);
        return obj;
    }

    // The parent is a fresh copy of the cached root reference, not the shared cached instance. If
    // the root lookup failed, the parent is null. The container is always the classic context.
    protected void initialize(String name) throws WTException {
        AdminDomainRef domainRef = AdministrativeDomainHelper.getRootDomainRef();
        if (domainRef != null) {
            domainRef = AdminDomainRef.newAdminDomainRef(domainRef);
        }
        initialize(name, domainRef,
                WTContainerHelper.service.getClassicRef());
    }

    /**
     * Create a new domain with the given name, parent domain and container.
     *
     * @param name The name to be given to the new domain.
     * @param parentDomainRef The parent domain ref of the new domain.
     * @param container The container for the new domain.
     * @throws WTException When creating this object fails.
     */
    public static AdministrativeDomain newAdministrativeDomain(String name, AdminDomainRef parentDomainRef,
            WTContainerRef container) throws WTException {
        AdministrativeDomain obj = new AdministrativeDomain();
        obj.initialize(name, parentDomainRef, container);
        return obj;
    }

    protected void initialize(String name, AdminDomainRef domainRef, WTContainerRef container) throws WTException {
        // The base initialization must run before the setters. Any veto from a setter is rethrown
        // as WTException.
        super.initialize();
        try {
            setName(name);
            setDomainRef(domainRef);
            setContainerReference(container);

        } catch (PropertyVetoException ex) {
            throw new WTException(ex);
        }
    }

    @Override
    public String toString() {
        return "DOMAIN: " + getName() + ", parent domain = " + getDomainRef()
                + ", container = " + getContainerReference();
    }

    @Override
    public String getIdentity() {
        return getName();
    }

    @Override
    public IdentificationObject getIdentificationObject() throws WTException {
        return null;
    }

    // For "wt.admin.AdministrativeDomain" this returns "AdministrativeDomain". A name without a
    // dot is returned whole, because lastIndexOf gives -1 and substring starts at 0.
    public String getBusinessType() {
        String category = getConceptualClassname();
        return category.substring(category.lastIndexOf(".") + 1);
    }

    // Current format field order: containerReference, description, entrySet, eventSet, name. The
    // writer must match this order.
    @Override
    boolean readVersion_8370551675880730057L(ObjectInput input, long arg1, boolean superOnly)
            throws IOException, ClassNotFoundException {

        if(!superOnly) {
           super_readExternal_AdministrativeDomain(input);
        }
        containerReference = (WTContainerRef)input.readObject();
        description = (String)input.readObject();
        entrySet = (AclEntrySet)input.readObject();
        eventSet = (WTStringSet)input.readObject();
        name = (String)input.readObject();
        return(true);
    }
}
