package wt.access;

import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.io.IOException;
import java.io.ObjectInput;

import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.InvalidAttributeException;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.LifeCycleState;
import wt.locks.Lock;
import wt.ownership.Ownable;
import wt.ownership.Ownership;
import wt.pds.PDSObjectInput;
import wt.team.TeamReference;
import wt.team.TeamTemplateReference;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTRuntimeException;
import wt.vc.ControlBranch;
import wt.vc.Iterated;
import wt.vc.IterationInfo;
import wt.vc.VersionInfo;
import wt.vc.Versioned;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;

@GenAsPersistable(
    interfaces={AdHocControlled.class, AccessControlled.class, DomainAdministered.class, Ownable.class, LifeCycleManaged.class,
        Typed.class, SecurityLabeled.class, PolicyAccessControlled.class, WTContained.class, Iterated.class, Workable.class, Versioned.class, ViewManageable.class},
    // I/O blobbing version info
    versions={2737674947209949279L, 1124729986252992591L, -4200698915386177077L},
    properties={
    		@GeneratedProperty(name="targetClassName", type=java.lang.String.class, javaDoc="class name of the represented persistable object", supportedAPI=SupportedAPI.PUBLIC_PRIVATE)},
    foreignKeys={
        @GeneratedForeignKey(foreignKeyRole=@ForeignKeyRole(name="master", type=AccessControlSurrogateMaster.class, cascade=false,
            constraints=@PropertyConstraints(required=true)), myRole=@MyRole(name="iteration", cascade=false))})
public class AccessControlSurrogate extends _AccessControlSurrogate {
	static final long serialVersionUID = 1L;

    // Use this factory rather than the constructor so that subclasses overriding initialize get it
    // run.
    public static AccessControlSurrogate newAccessControlSurrogate() throws WTException {
        AccessControlSurrogate aaccesscontrolsurrogate = new AccessControlSurrogate();
        aaccesscontrolsurrogate.initialize();
        return aaccesscontrolsurrogate;
    }

    protected void initialize() throws WTException {
    }

    @Override
    public String getIdentity() {
        return targetClassName;
    }

    // Accepts every attribute state; no validation is done.
    public void checkAttributes() throws InvalidAttributeException {
    }

    // The type-definition, value and flex-path accessors return null, and setValue ignores its
    // input.
    public TypeDefinitionInfo getTypeDefinitionInfo() {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public void setValue(String attKey, String attValue) {
    }

    public String getFlexTypeIdPath() {
        return null;
    }

    @SuppressWarnings("unused")
    boolean readVersion2737674947209949279L(ObjectInput input, long versionUid, boolean unusedFlag) throws IOException, ClassNotFoundException {
        checkoutInfo = (CheckoutInfo) input.readObject();
        containerReference = (WTContainerRef) input.readObject();
        domainRef = (AdminDomainRef) input.readObject();
        entrySet = (AclEntrySet) input.readObject();
        inheritedDomain = input.readBoolean();
        iterationInfo = (IterationInfo) input.readObject();
        lock = (Lock) input.readObject();
        masterReference = (ObjectReference) input.readObject();
        ownership = (Ownership) input.readObject();
        securityLabels = (SecurityLabels) input.readObject();
        state = (LifeCycleState) input.readObject();
        targetClassName = (String) input.readObject();
        teamId = (TeamReference) input.readObject();
        teamTemplateId = (TeamTemplateReference) input.readObject();
        thePersistInfo = (PersistInfo) input.readObject();
        typeDefinitionReference = (TypeDefinitionReference) input.readObject();

        // variation1
        String variation1NameValue = (String) input.readObject();
        // The variation is first resolved as a stored enumerated-type value. If that is rejected
        // as an invalid parameter, the same text is looked up by name instead.
        try {
            variation1 = (Variation1) EnumeratedTypeUtil.toEnumeratedType(variation1NameValue);
        } catch (WTInvalidParameterException e) { // try old format for loading by name
            variation1 = Variation1.toVariation1(variation1NameValue);
        }
        // variation2
        String variation2NameValue = (String) input.readObject();
        try {
            variation2 = (Variation2) EnumeratedTypeUtil.toEnumeratedType(variation2NameValue);
        } catch (WTInvalidParameterException e) { // try old format for loading by name
            variation2 = Variation2.toVariation2(variation2NameValue);
        }

        versionInfo = (VersionInfo) input.readObject();
        view = (ViewReference) input.readObject();

        // PDSObjectInput elements
        if (!(input instanceof PDSObjectInput)) {
            controlBranch = (ControlBranch) input.readObject();
            theAttributeContainer = (AttributeContainer) input.readObject();
        }
        return true;
    }

    @SuppressWarnings("unused")
    boolean readVersion1124729986252992591L(ObjectInput input, long versionUid, boolean unusedFlag) throws IOException, ClassNotFoundException {
        checkoutInfo = (CheckoutInfo) input.readObject();
        containerReference = (WTContainerRef) input.readObject();
        domainRef = (AdminDomainRef) input.readObject();
        entrySet = (AclEntrySet) input.readObject();
        inheritedDomain = input.readBoolean();
        iterationInfo = (IterationInfo) input.readObject();
        lock = (Lock) input.readObject();
        masterReference = (ObjectReference) input.readObject();
        ownership = (Ownership) input.readObject();
        // The parse throws WTException, which this method cannot declare, so it is rethrown
        // unchecked as WTRuntimeException.
        try {
            securityLabels = SecurityLabels.newSecurityLabels((String) input.readObject());
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
        state = (LifeCycleState) input.readObject();
        targetClassName = (String) input.readObject();
        teamId = (TeamReference) input.readObject();
        teamTemplateId = (TeamTemplateReference) input.readObject();
        thePersistInfo = (PersistInfo) input.readObject();
        typeDefinitionReference = (TypeDefinitionReference) input.readObject();

        // PDSObjectInput elements
        if (!(input instanceof PDSObjectInput)) {
            controlBranch = (ControlBranch) input.readObject();
            // The serialized SecurityLabels object is read only to advance the stream; the labels
            // already come from the string read earlier.
            SecurityLabels dummy = (SecurityLabels) input.readObject();
            theAttributeContainer = (AttributeContainer) input.readObject();
        }
        return true;
    }

    @SuppressWarnings("unused")
    boolean readVersion_4200698915386177077L(ObjectInput input, long versionUid, boolean unusedFlag) throws IOException, ClassNotFoundException {
        domainRef = (AdminDomainRef) input.readObject();
        entrySet = (AclEntrySet) input.readObject();
        inheritedDomain = input.readBoolean();
        ownership = (Ownership) input.readObject();
        try {
            securityLabels = SecurityLabels.newSecurityLabels((String) input.readObject());
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
        state = (LifeCycleState) input.readObject();
        targetClassName = (String) input.readObject();
        teamId = (TeamReference) input.readObject();
        teamTemplateId = (TeamTemplateReference) input.readObject();
        thePersistInfo = (PersistInfo) input.readObject();
        typeDefinitionReference = (TypeDefinitionReference) input.readObject();

        // PDSObjectInput elements
        if (!(input instanceof PDSObjectInput)) {
            // The extra SecurityLabels object is skipped the same way, and this format has no
            // control branch to read.
            SecurityLabels dummy = (SecurityLabels) input.readObject();
            theAttributeContainer = (AttributeContainer) input.readObject();
        }
        return true;
    }
}
