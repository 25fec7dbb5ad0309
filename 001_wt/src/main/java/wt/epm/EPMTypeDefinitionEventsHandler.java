/*
 * Creates and upgrades EPM soft type definitions. For an organization or exchange domain, it adds
 * one default child type under each EPM root type definition. Under the EPMDocument root it also
 * builds a Dynamic Document type with Burst Configuration and Note children and attaches system
 * string attributes to them. It refuses deletion of the last single-valued container constraint of
 * an EPM type. Public static entry points delegate to one eagerly built instance, and the upgrade
 * paths commit their changes in a Transaction that the finally block rolls back whenever commit
 * was not reached. New types go through createType, which reuses a definition found by name.
 * Attributes are found or created by createAttribute and attached by addIBAsToDefinition.
 */
package wt.epm;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.FloatingPoint;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier;
import com.ptc.core.meta.common.impl.WCTypeIdentifier;
import com.ptc.core.meta.descriptor.common.DefinitionDescriptorFactory;
import com.ptc.core.meta.server.TypeIdentifierUtility;
import com.ptc.core.meta.type.admin.common.impl.TypeAdminHelper;
import com.ptc.core.meta.type.common.TypeInstanceHelper;
import com.ptc.core.meta.type.mgmt.common.TypeDefinitionDefaultView;
import com.ptc.core.meta.type.mgmt.common.TypeDefinitionNodeView;
import com.ptc.core.meta.type.mgmt.server.TypeDefinitionCache;
import com.ptc.core.meta.type.mgmt.server.TypeManagementService;
import com.ptc.core.meta.type.mgmt.server.impl.StandardTypeDefinitionCache;
import com.ptc.core.meta.type.mgmt.server.impl.TypeConstraint;
import com.ptc.core.meta.type.mgmt.server.impl.TypeContainerConstraint;
import com.ptc.core.meta.type.mgmt.server.impl.TypeDomainHelper;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinitionMaster;
import com.ptc.core.meta.type.mgmt.server.impl.service.WTTypeManagementDBService;

import java.rmi.RemoteException;
import java.util.Locale;

import wt.admin.AdministrativeDomainHelper;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.TypedEPMClass;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.AttributeOrgDefaultView;
import wt.iba.definition.litedefinition.AttributeOrgNodeView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.definition.litedefinition.IntegerDefView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.pom.Transaction;
import wt.preference.PreferenceHelper;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.ExistsExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionHelper;
import wt.type.TypeDefinitionReference;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;

/**
 * Controller class that does the management of the types.
 */
public class EPMTypeDefinitionEventsHandler {
    /**
     * Resource bundle for the localized WTException messages thrown below under keys 242, 133 and
     * 134.
     */
    private static final String RESOURCE = "wt.epm.util.EPMResource";

    /**
     * Single shared service used to refresh, create and check in WTTypeDefinition objects; every
     * instance method here goes through it.
     */
    private static final TypeManagementService theTypeManagementDBService = new WTTypeManagementDBService();

    /**
     * Same key string that createType puts into the MethodContext, as a literal, while a type
     * definition is being created.
     */
    private static final String SECRET_KEY = "CREATING_DEF_TYPE";

    /**
     * Marker value stored under the creating-type key only for the duration of
     * createTypeDefinition; createType removes it again in a finally block.
     */
    private static final Object SECRET_VALUE = new Object();

    /**
     * Eager singleton; the private constructor means getInstance is the only way the static entry
     * points reach the instance methods.
     */
    private static EPMTypeDefinitionEventsHandler instance = new EPMTypeDefinitionEventsHandler();

    /**
     * Descriptor factory resolved once, under the "default" name, when the class loads;
     * getDisplayName uses it to turn type identifiers into display strings.
     */
    private static DefinitionDescriptorFactory DD_FACTORY = (DefinitionDescriptorFactory) DefaultServiceProvider.getService(DefinitionDescriptorFactory.class,
            "default");

    /**
     * Set once in the static block from the local property wt.inf.container.onDemand, default
     * false; it selects between per-organization domains and the exchange domain throughout.
     */
    private static final boolean ON_DEMAND;

    /**
     * MethodContext key holding the soft-type delete permission flag, so the permission lasts only
     * as long as the current method context.
     */
    private static final String SOFTTYPE_DELETE_ALLOWED = "wt.epm.EPMTypeDefinitionEventsHandler.SOFTTYPE_DELETE_ALLOWED";

    /**
     * Organizer name with the same value as the literal that the attribute-creating methods pass
     * to createAttribute.
     */
    private static final String PTC_ORGANIZER_NAME = "PTC_SYSTEM_ATTRIBUTES";

    private static final String NOTE_ATTR_NAME = "PTC_NOTE_TEXT";

    private static final String DYNDOC_ATTR_NAME = "PTC_DD_EXTENDED_DOC_TYPE";

    private static final EPMLogger logger = EPMLogger.getLogger(EPMTypeDefinitionEventsHandler.class);

    private EPMTypeDefinitionEventsHandler() {
    }

    static {
        // Any failure reading the property becomes an ExceptionInInitializerError, so the class
        // fails to load instead of running with ON_DEMAND unset.
        try {
            ON_DEMAND = WTProperties.getLocalProperties().getProperty("wt.inf.container.onDemand", false);
            if (logger.isDebugEnabled()) {
                logger.debug("-- ON_DEMAND is: " + ON_DEMAND);
            }
        } catch (final Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    static EPMTypeDefinitionEventsHandler getInstance() {
        return instance;
    }

    /**
     * Pre-delete hook for a TypeConstraint: it returns normally to let the delete go ahead, or
     * throws WTException to veto it (see checkIfSingleValuedConstraintDeleted).
     */
    void processPreDeleteEvent(TypeConstraint target) throws WTException {
        checkIfSingleValuedConstraintDeleted(target);
    }

    /**
     * Does nothing unless ON_DEMAND is true. It collects the original root definitions that match
     * the TypedEPMClass values, in enum order, and then creates one default soft type under each
     * of them. The domain comes from the organization container, and a container with no domain
     * fails with a WTException before any type is created for that root.
     */
    private void createEPMSoftType(OrgContainer targetContainer) throws WTException {
        if (logger.isTraceEnabled()) {
            String name = targetContainer == null ? null : targetContainer.getName();
            logger.trace("-- createEPMSoftType:: for OrgContainer =" + name);
        }

        if (!ON_DEMAND) {
            return;
        }

        // rootDef is sized to the number of enum values, and index advances only on a match, so
        // slots are filled in the order matches are found.
        TypedEPMClass[] values = TypedEPMClass.values();
        WTTypeDefinition[] rootDef = new WTTypeDefinition[values.length];
        int index = 0;
        WTTypeDefinition[] allRoots = (WTTypeDefinition[]) theTypeManagementDBService.getTypeDefinitionOriginalRoots();
        // Extracting EPM types from Root types
        logger.trace("-- createEPMSoftType::Extracting EPM types from Root types.");
        for (TypedEPMClass type : values) {
            for (WTTypeDefinition next : allRoots) {
                if (type.isSameTypeDef(next)) {
                    rootDef[index++] = next;
                }
            }
        }

        for (WTTypeDefinition parent : rootDef) {
            // The domain is recomputed on each pass, but always from the same container, so every
            // root receives the same domain.
            String domain = TypeDomainHelper.getDomain(WTContainerRef.newWTContainerRef(targetContainer));
            if (domain == null) {
                throw new WTException("Organization container " + targetContainer.getName() +
                        "does not contain domain");
            }
            createEPMSoftType(parent, domain);
        }
    }

    /**
     * Public entry for adding EPM soft types to an existing organization; it logs the container
     * name (null-safe) and delegates to the singleton.
     */
    public static boolean upgradeSoftTypesForExistingOrg(OrgContainer targetContainer) throws WTException {
        if (logger.isTraceEnabled()) {
            String name = targetContainer == null ? null : targetContainer.getName();
            logger.trace("-- upgradeSoftTypesForExistingOrg:: for OrgContainer = " + name);
        }
        return getInstance().upgradeSoftTypesForExistingOrg_(targetContainer);
    }

    /**
     * Requires the session user to be in the site administrators group, and refuses a container
     * that already has EPM soft types in its domain. All roots are created in one transaction, so
     * a failure under any root rolls back every type created for this container. It returns true
     * when it finishes and throws otherwise.
     */
    boolean upgradeSoftTypesForExistingOrg_(OrgContainer targetContainer) throws WTException {
        if (!isCurrentUserAnAdministrator()) {
            throw new WTException("You must login as Site Administrator");
        }

        int index = 0;
        if (doEPMSoftTypesExistsFor(WTContainerRef.newWTContainerRef(targetContainer))) {
            throw new WTException("Organization container " + targetContainer.getName() +
                    " already contains the EPM soft types ");
        }
        Transaction tx = null;
        try {
            // Transaction pattern used throughout: commit, then clear tx, so the finally block
            // rolls back only when an exception escaped before commit.
            tx = new Transaction();
            tx.start();
            createEPMSoftType(targetContainer);
            tx.commit();
            tx = null;
        } finally {
            if (tx != null) {
                logger.debug("-- upgradeSoftTypesForExistingOrg_::Rollback transaction");
                tx.rollback();
            }
        }
        return true;
    }

    /**
     * For each TypedEPMClass, it takes the children of the root type as seen from the container's
     * type instance identifier and keeps only those in the container's domain. It returns true as
     * soon as any class has at least one such child, and false when all classes have none.
     */
    boolean doEPMSoftTypesExistsFor(WTContainerRef targetContainerRef) throws WTException {
        TypeInstanceIdentifier targetTii = TypeIdentifierUtility.getTypeInstanceIdentifier(targetContainerRef);
        if (logger.isTraceEnabled()) {
            String name = targetContainerRef == null ? null : targetContainerRef.getName();
            logger.trace("-- doEPMSoftTypesExistsFor:: for container = " + name);
        }

        // The debug block computes the same counts for every class without stopping early, so the
        // log shows each class even when a later check would short-circuit.
        if (logger.isDebugEnabled()) {
            for (TypedEPMClass type : TypedEPMClass.values()) {
                TypeIdentifier rootTi = type.getRootTypeDefinition();
                TypeIdentifier[] children = EPMSoftTypeServerUtilities.TYPE_MODEL.getChildren(rootTi, targetTii);
                logger.debug("-- doEPMSoftTypesExistsFor::" + type.getTypedClassName() + " = " +
                                    TypeDomainHelper.filterForDomain(children, targetContainerRef, false, false).length);
            }
        }

        // Same query as the debug loop, but it stops at the first class with a matching child.
        for (TypedEPMClass type : TypedEPMClass.values()) {
            TypeIdentifier rootTi = type.getRootTypeDefinition();
            TypeIdentifier[] children = EPMSoftTypeServerUtilities.TYPE_MODEL.getChildren(rootTi, targetTii);
            if (TypeDomainHelper.filterForDomain(children, targetContainerRef, false, false).length > 0)
                return true;
        }
        return false;
    }

    /**
     * Creates the default soft type under one EPM parent. It proceeds when ON_DEMAND is set or the
     * root has no descendants, since the condition reduces to ON_DEMAND || descTdd.length == 0.
     * The name is the domain plus "." plus the matching enum's type name; for example, domain "d"
     * and type name "T" give "d.T". A null domain falls back to the exchange domain, and an empty
     * domain throws.
     */
    private void createEPMSoftType(WTTypeDefinition parentTypeDefinition, String domain) throws WTException {
        try {
            if (isEPMTypeDefinition(parentTypeDefinition)) {
                TypeDefinitionDefaultView rootTypeDef = getRootTypeDefinitionDefaultView(parentTypeDefinition);
                TypeDefinitionDefaultView[] descTdd = getAllChildTypeDefinitionsIds(rootTypeDef);
                if (ON_DEMAND || (!ON_DEMAND && descTdd.length == 0)) {
                    if (domain == null) {
                        domain = TypeDomainHelper.getExchangeDomain();
                    }
                    if (logger.isTraceEnabled()) {
                        logger.trace("-- createEPMSoftType:: with domain = " + domain +
                                " and under Type Definition " + parentTypeDefinition.getName());
                    }

                    String name = null;
                    String displayName = null;
                    if ((domain != null) && (domain.length() > 0)) {
                        StringBuilder builder = new StringBuilder(domain);
                        for (TypedEPMClass type : TypedEPMClass.values()) {
                            if (type.isSameTypeDef(parentTypeDefinition)) {
                                builder.append(".").append(type.getTypeName());
                                displayName = type.getDisplayName();
                                break;
                            }
                        }
                        name = builder.toString();
                        if (logger.isTraceEnabled()) {
                            logger.trace("-- createEPMSoftType::Type Definition Name = " + name);
                        }

                        // Display override looked up for "parentName|displayName". If the lookup
                        // throws, getDisplayName returns that composite string itself, so the
                        // display key becomes, for example, "wt.epm.EPMDocument|T".
                        String override = getDisplayName(parentTypeDefinition.getName() + "|" + displayName);
                        if (override != null) {
                            displayName = override;
                        }

                        WTTypeDefinition newSoft = createType(parentTypeDefinition, name, displayName);
                        // Only the on-demand path checks the new type in here; otherwise it is
                        // left as createType produced it.
                        if (ON_DEMAND) {
                            if (logger.isTraceEnabled()) {
                                logger.trace("-- createEPMSoftType::checking in Type Definition  = " +
                                        newSoft.getName());
                            }
                            theTypeManagementDBService.checkinTypeDefinition(newSoft);
                        }

                        // Only the EPMDocument root receives the Dynamic Document subtree, and
                        // ON_DEMAND is passed as fromUpgrade so that subtree is checked in under
                        // the same rule.
                        if (parentTypeDefinition.getName().equals(EPMDocument.class.getName())) {
                            createArbortextSoftType(parentTypeDefinition, domain, ON_DEMAND);
                        }
                    } else {
                        throw new WTException("Invalid exchange domain " + domain +
                                ". Cannot create default EPM type definitions.");
                    }
                }
            } else {
                if (logger.isTraceEnabled())
                    logger.trace("-- createEPMSoftType::parentTypeDefinition :" +
                                        parentTypeDefinition.getName() + " is not EPMTypeDefinition");
            }
        } catch (Exception exp) {
            // createType declares Exception, so any non-WTException is wrapped while WTExceptions
            // pass through unchanged.
            if (exp instanceof WTException)
                throw ((WTException) exp);
            throw new WTException(exp);

        }
    }

    /**
     * Public entry for adding the Dynamic Document subtree under EPMDocument after the fact; it
     * delegates to the singleton.
     */
    public static boolean doArbortextUpgrade() throws WTException {
        return getInstance().doArbortextUpgrade_();
    }

    /**
     * Requires a site administrator. It counts the descendants of the EPMDocument root view:
     * exactly one means the subtree is created in the exchange domain and checked in, and root
     * display names are refreshed in the same transaction. More than one only prints a warning and
     * returns false; zero throws.
     */
    boolean doArbortextUpgrade_() throws WTException {
        boolean created = false;
        if (!isCurrentUserAnAdministrator()) {
            throw new WTException("You must login as Site Administrator");
        }
        WTTypeDefinition originalTypeDef = (WTTypeDefinition) theTypeManagementDBService.refreshOriginalTypeDefinition(EPMDocument.class.getName());

        if (logger.isDebugEnabled()) {
            String name = originalTypeDef == null ? null : originalTypeDef.getName();
            logger.debug("-- doArbortextUpgrade_::TypeDefinition of EPMDocument retrived :" + name);
        }

        TypeDefinitionDefaultView[] definitions = getAllChildTypeDefinitionsIds(getRootTypeDefinitionDefaultView(originalTypeDef));

        if (definitions.length == 1) {
            Transaction tx = null;
            try {
                tx = new Transaction();
                tx.start();
                // A null domain makes createArbortextSoftType fall back to the exchange domain,
                // and fromUpgrade true makes it check the new type in.
                createArbortextSoftType(originalTypeDef, null, true);
                changeRootNames();
                tx.commit();
                tx = null;
                created = true;
            } finally {
                if (tx != null) {
                    tx.rollback();
                    logger.debug("-- doArbortextUpgrade_::Rollback transaction");
                }
            }

        } else if (definitions.length > 1) {
            if (logger.isDebugEnabled())
                logger.debug("-- doArbortextUpgrade_::Arbortext soft types already exis as number of nodes under EPMDocument = " +
                                    definitions.length);
            // The warning goes to standard output as well as the debug log, and created stays
            // false.
            System.out.println("WARNING: Arbortext soft types already exist.");
        } else {
            throw new WTException("Cannot create Arbortext Soft type as wt.epm.EPMDocument has " +
                    definitions.length + " sub types while 1 was expected.");
        }

        return created;
    }

    /**
     * Public entry for adding the Note type and its text attribute under an existing Dynamic
     * Document type; it delegates to the singleton.
     */
    public static boolean doNoteUpgrade() throws WTException {
        return getInstance().doNoteUpgrade_();
    }

    /**
     * Works in the exchange domain. The Dynamic Document type comes from a preference; when that
     * preference is empty, it defaults to "wt.epm.EPMDocument|<domain>.DynamicDocument", so domain
     * "d" gives "wt.epm.EPMDocument|d.DynamicDocument". An unresolvable reference throws localized
     * error 242. Logical identifiers and the extended-doc attribute are then repaired, each in its
     * own transactions, before the Note type is created and checked in. A failure at the last step
     * therefore does not undo those earlier repairs.
     */
    boolean doNoteUpgrade_() throws WTException {
        boolean created = false;

        String domain = TypeDomainHelper.getExchangeDomain();
        if (logger.isTraceEnabled()) {
            logger.trace("-- doNoteUpgrade_::domian = " + domain);
        }

        String perfValue = (String) PreferenceHelper.service.getValue("/wt/type/defaultType/DynamicDocument/wt.epm.EPMDocument",
                "WINDCHILL");

        // A blank or whitespace-only preference counts as missing, as does null.
        if ((perfValue == null) || (perfValue.trim().equals(""))) {
            System.out.println("WARNING: Prefrence value for Dynamic Document Soft Type not found using default value.");
            perfValue = EPMDocument.class.getName() + "|" + domain + "." + "DynamicDocument";
            if (logger.isTraceEnabled()) {
                logger.trace("-- doNoteUpgrade_::Prefrence value for Dynamic Document Soft Type not found\n using default value = " +
                                    perfValue);
            }
        }

        TypeDefinitionReference dymdocRef = EPMSoftTypeServerUtilities.getTypeDefinitionReference(perfValue);

        if (dymdocRef == null) {
            Object[] data = { perfValue };
            throw new WTException(RESOURCE, "242", data);
        }

        // These two calls commit on their own transactions, separate from the Note creation
        // transaction below.
        updateLogicalIdentifiers(domain);
        addDynamicDocumentAttribute(domain, dymdocRef);

        // The root definition is refreshed by the branch id held in the resolved reference's key,
        // giving the WTTypeDefinition used as the Note parent.
        WTTypeDefinition dymdocRoot = (WTTypeDefinition) theTypeManagementDBService.refreshOriginalTypeDefinition(dymdocRef.getKey().getBranchId());

        Transaction tx = null;
        try {
            tx = new Transaction();
            tx.start();
            createNoteSoftType(dymdocRoot, domain, true);
            tx.commit();
            tx = null;
            created = true;
        } finally {
            if (tx != null) {
                tx.rollback();
                logger.debug("-- doNoteUpgrade_::Rollback transaction");
            }
        }

        return created;
    }

    /**
     * Creates "<domain>.DynamicDocument" under the parent, with display key
     * "wt.epm.DynamicDocument" unless an override resolves. It then adds BurstConfiguration and
     * Note children and attaches PTC_DD_EXTENDED_DOC_TYPE, whose display name and description are
     * its own name. Only the Dynamic Document type itself is checked in, and only when fromUpgrade
     * is true; the Note child is always created with fromUpgrade false.
     */
    private void createArbortextSoftType(WTTypeDefinition parentTypeDefinition, String domain, boolean fromUpgrade)
            throws WTException {
        try {
            if (domain == null) {
                domain = TypeDomainHelper.getExchangeDomain();
            }
            if (logger.isTraceEnabled()) {
                String name = parentTypeDefinition == null ? null : parentTypeDefinition.getName();
                logger.trace("-- createArbortextSoftType::creating Dynamic document soft type parentTypeDefinition =" +
                        name);
                logger.trace("-- createArbortextSoftType::domain =" + domain + ", isUpgrade= " + fromUpgrade);
            }
            String name = domain + "." + "DynamicDocument";
            String displayValue = "wt.epm.DynamicDocument";

            String nameDisplayValue = null;
            // With a null parent, the override lookup is skipped and the default display key
            // stays.
            if (parentTypeDefinition != null) {
                nameDisplayValue = getDisplayName(parentTypeDefinition.getName() + "|" +
                                                          displayValue);
            }

            if (nameDisplayValue != null) {
                displayValue = nameDisplayValue;
            }

            WTTypeDefinition newSoft = createType(parentTypeDefinition, name, displayValue);
            logger.trace("-- createArbortextSoftType::Dynamic document soft type created.");
            logger.trace("-- createArbortextSoftType::Adding SingleValuedConstraint to Dynamic document soft type.");

            logger.trace("-- createArbortextSoftType::Creating Burst configuration soft type underneath the ArborText softtype.");
            createBurstConfiguration(newSoft, domain, fromUpgrade);

            logger.trace("-- createArbortextSoftType::Creating Note soft type underneath the Dynamic Document softtype.");
            createNoteSoftType(newSoft, domain, false);

            if (logger.isTraceEnabled()) {
                logger.trace("-- createArbortextSoftType::Attaching PTC_DD_EXTENDED_DOC_TYPE attribute to Dynamic Document soft type.");
            }

            // createAttribute returns an existing definition of this name when its class matches
            // StringDefView, so repeated runs reuse one attribute.
            AttributeDefDefaultView extDocDef = createAttribute("PTC_SYSTEM_ATTRIBUTES", "PTC_DD_EXTENDED_DOC_TYPE",
                    StringDefView.class.getName(), "PTC_DD_EXTENDED_DOC_TYPE", "PTC_DD_EXTENDED_DOC_TYPE");

            AttributeDefDefaultView[] ibas = { extDocDef };
            addIBAsToDefinition(getTypeDefinitionDefaultView(newSoft).toTypeDefinitionNodeView(),
                    ibas);

            if (fromUpgrade) {
                if (logger.isTraceEnabled()) {
                    logger.trace("-- createArbortextSoftType::Checking in Type Definition " + newSoft.getName() +
                                        " as isUpgrade is true.");
                }
                theTypeManagementDBService.checkinTypeDefinition(newSoft);
            }
        } catch (Exception exp) {
            if (exp instanceof WTException)
                throw ((WTException) exp);
            throw new WTException(exp);
        }
    }

    /**
     * Creates "<domain>.BurstConfiguration" under the given parent. Its display override is looked
     * up under a fixed EPMDocument/DynamicDocument path whatever the parent is, and fromUpgrade is
     * only logged, so this type is never checked in here.
     */
    private void createBurstConfiguration(WTTypeDefinition parentTypeDefinition, String domain, boolean fromUpgrade)
            throws WTException {
        try {
            String name = null;
            String org = null;

            if (logger.isTraceEnabled()) {
                logger.trace("-- createBurstConfiguration::isUpgrade = " + fromUpgrade +
                                    ", domain = " + domain);
            }

            name = domain + "." + "BurstConfiguration";
            String displayValue = "wt.epm.BurstConfiguration";

            String nameDisplayValue = getDisplayName("wt.epm.EPMDocument|wt.epm.DynamicDocument|" +
                    displayValue);

            if (nameDisplayValue != null) {
                displayValue = nameDisplayValue;
            }

            createType(parentTypeDefinition, name, displayValue);
        } catch (Exception exp) {
            if (exp instanceof WTException)
                throw ((WTException) exp);
            throw new WTException(exp);
        }

        logger.trace("-- createBurstConfiguration::BurstConfiguration created");
    }

    /**
     * Returns the existing original definition when one with this name is found, without changing
     * its parent or display keys. Otherwise it builds a new instantiable, non-user-attributeable
     * definition whose logical identifier equals its name, and creates it.
     */
    private WTTypeDefinition createType(WTTypeDefinition parentTypeDefinition, String name, String displayValue)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("-- createType::Type Definition Name " + displayValue);
        }

        WTTypeDefinition newSoft = (WTTypeDefinition) theTypeManagementDBService.refreshOriginalTypeDefinition(name);

        if (newSoft == null) {
            newSoft = WTTypeDefinition.newWTTypeDefinition(name, "");

            newSoft.setDescriptionKey(displayValue);
            newSoft.setDisplayNameKey(displayValue);
            newSoft.setHierarchyDisplayNameKey(displayValue);
            newSoft.setInstantiable(true);
            newSoft.setUserAttributeable(false);
            newSoft.setAttributeContainer(null);
            newSoft.setParent(parentTypeDefinition);

            newSoft.setLogicalIdentifier(newSoft.getName());
            String extHid = null;

            try {
                // The marker is put in the MethodContext only around createTypeDefinition and
                // removed in finally, so it is gone even when creation throws.
                MethodContext.getContext().put("CREATING_DEF_TYPE", SECRET_VALUE);
                extHid = theTypeManagementDBService.createTypeDefinition(newSoft);
                if (logger.isTraceEnabled()) {
                    logger.trace("-- createType::Type Definition created  extHid= " + extHid);
                }
            } finally {
                MethodContext.getContext().remove("CREATING_DEF_TYPE");
            }
        } else if (logger.isTraceEnabled()) {
            logger.trace("-- createType::TypeDefinition for " + name + " not found :NULL");
        }

        return newSoft;
    }

    /**
     * Creates "<domain>.Note" under the parent and attaches PTC_NOTE_TEXT, whose display name and
     * description come from resource key 233. If the attribute already exists, its stored texts
     * are kept. With fromUpgrade, the node is refreshed and checked in through TypeAdminHelper.
     * Every exception, including a WTException, is wrapped in a new WTException here.
     */
    private void createNoteSoftType(WTTypeDefinition parentTypeDefinition, String domain, boolean fromUpgrade)
            throws WTException {
        try {
            String name = null;
            String org = null;

            if (logger.isTraceEnabled()) {
                logger.trace("-- createNoteSoftType::isUpgrade = " + fromUpgrade +
                                    ", domain = " + domain);
            }

            Locale locale = WTContext.getContext().getLocale();

            name = domain + "." + "Note";

            String displayValue = "wt.epm.Note";

            String nameDisplayValue = getDisplayName("wt.epm.EPMDocument|wt.epm.DynamicDocument|wt.epm.Note");
            if (nameDisplayValue != null) {
                displayValue = nameDisplayValue;
            }

            WTTypeDefinition newSoft = createType(parentTypeDefinition, name, displayValue);

            // Localized once per call; this text only matters when createAttribute has to create
            // the attribute.
            String defaultValue = new WTMessage("wt.epm.util.EPMResource", "233", new Object[0]).getLocalizedMessage();

            if (logger.isTraceEnabled()) {
                logger.trace("-- createNoteSoftType::Creating PTC_NOTE_TEXT for Note Soft type.");
            }

            AttributeDefDefaultView noteAttr = createAttribute("PTC_SYSTEM_ATTRIBUTES", "PTC_NOTE_TEXT",
                    StringDefView.class.getName(),
                    defaultValue, defaultValue);

            TypeDefinitionNodeView tdv = getTypeDefinitionDefaultView(newSoft).toTypeDefinitionNodeView();

            if (logger.isTraceEnabled()) {
                logger.trace("-- createNoteSoftType::Adding PTC_NOTE_TEXT on Note Soft type.");
            }
            AttributeDefDefaultView[] ibas = { noteAttr };
            addIBAsToDefinition(tdv, ibas);

            if (fromUpgrade) {
                logger.trace("-- createNoteSoftType::Refreshing and Checking in Note soft type in case of upgrade.");
                // The node is refreshed first because addIBAsToDefinition has updated the
                // definition since tdv was taken.
                TypeDefinitionNodeView ntv = TypeAdminHelper.service.refreshTypeNode(tdv, locale);

                TypeAdminHelper.service.checkinTypeNode(ntv, locale);
            }
            logger.trace("-- createNoteSoftType::Note soft type created.");
        } catch (Exception exp) {
            throw new WTException(exp);
        }
    }

    /**
     * Finds the organizer among the root organizers by exact name and creates it when absent, even
     * if the attribute already exists. The attribute is then looked up with attributeName as the
     * path. An existing definition is returned as is if its class name equals attributeType
     * exactly, and an error is thrown otherwise. A new definition is built only for String,
     * Integer or Float, with its logical identifier set to attributeName. RemoteException and
     * WTPropertyVetoException are wrapped.
     */
    public static AttributeDefDefaultView createAttribute(String organizerName, String attributeName,
            String attributeType, String displayName, String description)
            throws WTException {
        AttributeOrgDefaultView organizer = null;
        AttributeDefDefaultView definition = null;

        if (logger.isTraceEnabled()) {
            logger.trace("-- createAttribute::organizerName = " + organizerName + ", attribute Name = " +
                    attributeName + ", attribute Type = " + attributeType);
        }
        try {
            AttributeOrgNodeView[] ons = IBADefinitionHelper.service.getAttributeOrganizerRoots();

            if (logger.isTraceEnabled()) {
                logger.trace("-- createAttribute::searching for organizer " + organizerName);
            }
            for (int i = 0; i < ons.length; i++) {
                if ((AttributeOrgNodeView.class.isAssignableFrom(ons[i].getClass())) &&
                        (organizerName.equals(ons[i].getName()))) {
                    organizer = IBADefinitionHelper.service.getAttributeOrgDefaultView(ons[i]);
                    break;
                }

            }

            if (organizer == null) {
                if (logger.isTraceEnabled()) {
                    logger.trace("-- createAttribute::creating Attribute organizer as organizer " + organizerName +
                            " does not exists");
                }
                AttributeOrgDefaultView aod = new AttributeOrgDefaultView(organizerName, organizerName,
                        null);

                organizer = IBADefinitionHelper.service.createAttributeOrganizer(aod);
            }

            definition = IBADefinitionHelper.service.getAttributeDefDefaultViewByPath(attributeName);

            if (definition != null) {
                // The exact class-name comparison means a subclass of the requested view type is
                // rejected.
                if (!definition.getClass().getName().equals(attributeType)) {
                    throw new WTException("Attribute of name " + attributeName +
                            " exists but is not of type " +
                            attributeType);
                }
                logger.trace("-- createAttribute::Attribute definition exists, Return existing");
                return definition;
            }

            if (logger.isTraceEnabled()) {
                logger.trace("-- createAttribute::creating Attribute " + attributeName + " of type " +
                                    attributeType);
            }
            if (attributeType.equals(StringDefView.class.getName())) {
                definition = new StringDefView(attributeName, displayName, description, organizer);
            } else if (attributeType.equals(IntegerDefView.class.getName())) {
                definition = new IntegerDefView(attributeName, displayName, description, organizer);
            } else if (attributeType.equals(FloatDefView.class.getName())) {
                definition = new FloatDefView(attributeName, displayName, description, organizer);
            } else {
                throw new WTException("Cannot add attribute type other than String, Integer and Float");
            }

            definition.setDisplayName(displayName);
            definition.setLogicalIdentifier(attributeName);
            definition = IBADefinitionHelper.service.createAttributeDefinition(definition);
        } catch (RemoteException exp) {
            throw new WTException(exp);
        } catch (WTPropertyVetoException exp) {
            throw new WTException(exp);
        }

        if (logger.isTraceEnabled()) {
            logger.trace("-- createAttribute::Attribute " + attributeName + " of type " + attributeType +
                                " created");
        }

        return definition;
    }

    /**
     * A null node is a no-op. The method refreshes the node, takes its editable default view, and
     * for each attribute sets a type-appropriate default value under an identifier built from the
     * attribute name and the view's extHid. It saves after every attribute so the next one works
     * on the returned view. An empty array only refreshes. The final refresh is kept in the local
     * variable alone, so the caller's node view is not replaced.
     */
    public static void addIBAsToDefinition(TypeDefinitionNodeView tdv, AttributeDefDefaultView[] ibas)
            throws WTException, RemoteException {
        if (tdv == null) {
            return;
        }
        Locale locale = WTContext.getContext().getLocale();

        tdv = TypeAdminHelper.service.refreshTypeNode(tdv, locale);

        TypeDefinitionDefaultView definition = TypeAdminHelper.service.getTypeDefDefaultView(tdv, locale);
        if (definition != null) {
            for (int j = 0; j < ibas.length; j++) {
                if (logger.isTraceEnabled()) {
                    logger.trace("-- addIBAsToDefinition::Adding attribute " + ibas[j].getName() +
                                        " to type definition " + tdv.getName());
                }
                InstanceBasedAttributeTypeIdentifier iba = new InstanceBasedAttributeTypeIdentifier(
                        ibas[j].getName(), new WCTypeIdentifier(definition.getExtHid()));

                TypeInstanceIdentifier tii = TypeInstanceHelper.acquireSingleAttributeIdentifier(definition,
                        iba);

                // getDefaultValue supplies FloatingPoint, 0L or an empty String by attribute kind,
                // and null for any other kind.
                definition.put(tii, getDefaultValue(ibas[j]));
                if (logger.isTraceEnabled()) {
                    logger.trace("-- addIBAsToDefinition::Updating TypeDefinitionDefaultView " + definition.getName());
                }
                definition = TypeAdminHelper.service.updateTypeDefDefaultView(definition, locale);
            }
            tdv = TypeAdminHelper.service.refreshTypeNode(tdv, locale);
        }
    }

    /**
     * For every TypedEPMClass, it takes the type definitions under that root reference and gives
     * each one with a null or empty logical identifier its own name; for example, a node named
     * "d.T" gets "d.T". Each fix runs in its own transaction of checkout, update and checkin, so
     * fixes made before a failure stay committed.
     */
    private void updateLogicalIdentifiers(String domain) throws WTException {
        if (domain == null) {
            domain = TypeDomainHelper.getExchangeDomain();
        }

        for (final TypedEPMClass type : TypedEPMClass.values()) {
            final String tmpDomain = domain;
            class Worker {
                /**
                 * The locale is read when each Worker is built, which happens once per enum value.
                 */
                Locale LOCALE = WTContext.getContext().getLocale();

                private void updateLogicalIdentifier(String tmpDomain,
                        TypeDefinitionDefaultView[] tddvArr)
                        throws WTException {
                    for (int i = 0; i < tddvArr.length; i++) {
                        if (logger.isTraceEnabled()) {
                            logger.trace("-- updateLogicalIdentifiers::domain = " + tmpDomain +
                                                ", TypeDefinitionDefaultView= " +
                                                tddvArr[i].getName() +
                                                " and LogicalIdentifier= " +
                                                tddvArr[i].getLogicalIdentifier());
                        }
                        // Nodes that already have a logical identifier are skipped, so repeated
                        // upgrades do not check them out again.
                        if ((tddvArr[i].getLogicalIdentifier() == null) ||
                                (tddvArr[i].getLogicalIdentifier().equals(""))) {
                            Transaction tx = null;
                            try {
                                tx = new Transaction();
                                tx.start();
                                TypeDefinitionNodeView tdnv = TypeAdminHelper.service.checkoutTypeNode(tmpDomain,
                                        tddvArr[i].toTypeDefinitionNodeView(), LOCALE);
                                tdnv.setLogicalIdentifier(tdnv.getName());
                                TypeAdminHelper.service.updateTypeNode(tmpDomain,
                                        tdnv, LOCALE);
                                TypeAdminHelper.service.checkinTypeNode(tmpDomain,
                                        tdnv, LOCALE);
                                tx.commit();
                                tx = null;
                            } catch (RemoteException exp) {
                                throw new WTException(exp);
                            } finally {
                                if (tx != null) {
                                    logger.debug("-- updateLogicalIdentifiers::Rollback transaction");
                                    tx.rollback();
                                }
                            }
                        }
                    }
                }

            }

            new Worker().updateLogicalIdentifier(tmpDomain,
                    EPMSoftTypeServerUtilities.getTypeDefinitions(type.getRootTypeDefinitionReference(),
                            true));
        }
    }

    /**
     * Checks the soft schema attributes of the referenced type for PTC_DD_EXTENDED_DOC_TYPE by
     * exact name. Only when it is absent does the method create or fetch the attribute, check out
     * the type node in the domain, attach the attribute and check the node in, all in one
     * transaction. A WTException propagates after the rollback; a RemoteException is wrapped.
     */
    private void addDynamicDocumentAttribute(String domain, TypeDefinitionReference dymdocRef)
            throws WTException {
        if (domain == null) {
            domain = TypeDomainHelper.getExchangeDomain();
        }
        Locale locale = WTContext.getContext().getLocale();

        boolean isExist = false;

        if (logger.isTraceEnabled()) {
            logger.trace("-- addDynamicDocumentAttribute::Checking if the attribute PTC_DD_EXTENDED_DOC_TYPE already exists");
        }
        AttributeTypeIdentifier[] atis = EPMSoftTypeServerUtilities.getSoftSchemaAttributes(dymdocRef);

        for (int i = 0; i < atis.length; i++) {
            if (atis[i].getAttributeName().equals("PTC_DD_EXTENDED_DOC_TYPE")) {
                if (logger.isTraceEnabled()) {
                    logger.trace("-- addDynamicDocumentAttribute::Attribute PTC_DD_EXTENDED_DOC_TYPE present on the Soft type No need to create.");
                }
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            Transaction tx = null;
            try {
                tx = new Transaction();
                if (logger.isTraceEnabled()) {
                    logger.trace("-- addDynamicDocumentAttribute::Attribute not found, Creating attribute PTC_DD_EXTENDED_DOC_TYPE");
                }
                tx.start();
                AttributeDefDefaultView extDocDef = createAttribute("PTC_SYSTEM_ATTRIBUTES", "PTC_DD_EXTENDED_DOC_TYPE",
                        StringDefView.class.getName(), "PTC_DD_EXTENDED_DOC_TYPE", "PTC_DD_EXTENDED_DOC_TYPE");

                TypeDefinitionNodeView ntdv = TypeAdminHelper.service.checkoutTypeNode(domain,
                        EPMSoftTypeServerUtilities.getTypeDefinition(dymdocRef).toTypeDefinitionNodeView(), locale);
                AttributeDefDefaultView[] ibas = { extDocDef };
                addIBAsToDefinition(ntdv, ibas);
                ntdv = TypeAdminHelper.service.checkinTypeNode(domain, ntdv, locale);
                tx.commit();
                tx = null;
            } catch (RemoteException exp) {
                throw new WTException(exp);
            } finally {
                if (tx != null) {
                    logger.debug("-- addDynamicDocumentAttribute::Rollback transaction");
                    tx.rollback();
                }
            }

        }
    }

    /**
     * Builds a type identifier from the string, interns it and returns the descriptor's full
     * display. Any exception is swallowed and the input is returned unchanged, so a failed lookup
     * of "wt.epm.EPMDocument|wt.epm.Note" yields that same string.
     */
    private static String getDisplayName(String typeDefName) {
        WCTypeIdentifier wcti = new WCTypeIdentifier(typeDefName);
        try {
            typeDefName = DD_FACTORY.get(wcti.intern(), null, null).getFullDisplay();
        } catch (Exception ignored) {
        }
        return typeDefName;
    }

    /**
     * Compares the target's parent with the parent of its working copy. When either parent may not
     * take children and the two parent references differ, it throws localized error 133 with the
     * type name, the working copy's parent name and the target's parent name. It does this only if
     * those two names differ; a target with no parent reference returns at once.
     */
    private void validateCutPasteOperation(WTTypeDefinition target)
            throws WTException {
        if (target.getParentReference() == null) {
            logger.trace("-- addSingleValuedConstraint:: Exiting validateCutPasteOperation target.getParentReference() is null");
            return;
        }
        WTTypeDefinition parent = (WTTypeDefinition) target.getParent();

        WTTypeDefinition workingCopyType = (WTTypeDefinition) theTypeManagementDBService.refreshWorkingTypeDefinition(target);

        WTTypeDefinition tdPar = (WTTypeDefinition) workingCopyType.getParent();

        if (((!isChildAllowed(parent)) || (!isChildAllowed(tdPar))) &&
                ((((target.getParentReference() != null) ||
                        (workingCopyType.getParentReference() != null)) &&
                        ((target.getParentReference() == null) ||
                                (workingCopyType.getParentReference() == null))) ||
                        (!target.getParentReference().equals(workingCopyType.getParentReference())))) {
            String fromClass = tdPar.getName();
            String toClass = parent.getName();

            if (!fromClass.equals(toClass)) {
                Object[] data = { target.getName(), fromClass, toClass };
                throw new WTException(RESOURCE, "133", data);
            }
        }
    }

    /**
     * A null target is ignored. For an EPM type definition, a constraint with the container
     * binding rule and the single-valued enforcement rule may be deleted only while the stored
     * count of single-valued constraints for that type exceeds one; otherwise localized error 134
     * names the type.
     */
    private void checkIfSingleValuedConstraintDeleted(TypeConstraint target)
            throws WTException {
        if (logger.isTraceEnabled()) {
            String identity = target == null ? null : target.getIdentity();
            logger.trace("-- checkIfSingleValuedConstraintDeleted:: for TypeConstraint =" + identity);
        }

        if (target != null) {
            WTTypeDefinition td = target.getTypeDefinition();
            if ((isEPMTypeDefinition(td)) &&
                    (target.getBindingRuleClassName()
                            .equals("com.ptc.core.meta.container.common.impl.ContainerConstraintBindingRule")) &&
                    (target.getEnforcementRuleClassName()
                            .equals("com.ptc.core.meta.container.common.impl.SingleValuedConstraint"))) {
                boolean isAvailable = checkIfMutliSingleValuedConstraintsAvailable(td);
                if (!isAvailable) {
                    Object[] data = { td.getName() };
                    throw new WTException(RESOURCE, "134", data);
                }
                if (logger.isTraceEnabled()) {
                    logger.trace("-- checkIfSingleValuedConstraintDeleted:: Single valued constraint exists for TypeDefinition " +
                                        td.getName());
                }
            }
        }
    }

    /**
     * Queries TypeContainerConstraint rows whose type definition key equals this definition's
     * object identifier and whose enforcement rule is SingleValuedConstraint; the binding rule is
     * not filtered. It returns true for more than one row, and false for a null definition or zero
     * or one rows.
     */
    private boolean checkIfMutliSingleValuedConstraintsAvailable(WTTypeDefinition typeDefinition)
            throws WTException {
        if (logger.isTraceEnabled()) {
            String identity = typeDefinition == null ? null : typeDefinition.getName();
            logger.trace("-- checkIfMutliSingleValuedConstraintsAvailable::  Single valued constraint exists for TypeDefinition " +
                                identity);
        }
        boolean result = false;
        if (typeDefinition != null) {
            ObjectIdentifier oid = typeDefinition.getPersistInfo().getObjectIdentifier();
            QuerySpec spec = new QuerySpec(TypeContainerConstraint.class);
            spec.appendSearchCondition(new SearchCondition(TypeContainerConstraint.class,
                    "typeDefinitionReference.key",
                    "=", oid));
            spec.appendAnd();
            spec.appendSearchCondition(new SearchCondition(TypeContainerConstraint.class,
                    "enforcementRuleClassName", "=",
                    "com.ptc.core.meta.container.common.impl.SingleValuedConstraint"));
            if (logger.isDebugEnabled()) {
                logger.debug("-- checkIfMutliSingleValuedConstraintsAvailable:: query = " + spec);
            }
            QueryResult qr = PersistenceHelper.manager.find(spec);

            if (qr.size() > 1) {
                result = true;
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("-- checkIfMutliSingleValuedConstraintsAvailable:: found = " + result);
        }
        return result;
    }

    /**
     * The root name comes from the cached default views, or from walking WTTypeDefinition parents
     * when no cached view is found. It must equal one TypedEPMClass class name exactly for the
     * method to return true.
     */
    private boolean isEPMTypeDefinition(WTTypeDefinition typeDefinition)
            throws WTException {
        String name = null;
        TypeDefinitionDefaultView rootTypeDef = getRootTypeDefinitionDefaultView(typeDefinition);
        if (rootTypeDef == null)
            name = getRootTypeDefinition(typeDefinition).getName();
        else {
            name = rootTypeDef.getName();
        }

        if (logger.isTraceEnabled()) {
            logger.trace("-- isEPMTypeDefinition:: TypeDefinition = " + name);
        }

        for (TypedEPMClass t : TypedEPMClass.values()) {
            if (name.equals(t.getTypedClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursively follows getParent up to the topmost definition. A definition with no parent
     * returns itself, and null returns null.
     */
    private WTTypeDefinition getRootTypeDefinition(WTTypeDefinition typeDefinition) {
        if (logger.isTraceEnabled()) {
            String identity = typeDefinition == null ? null : typeDefinition.getName();
            logger.trace("-- getRootTypeDefinition:: TypeDefinition = " + identity);
        }

        WTTypeDefinition parent = null;
        if (typeDefinition != null) {
            parent = (WTTypeDefinition) typeDefinition.getParent();
        }

        if (parent != null) {
            return getRootTypeDefinition(parent);
        }
        return typeDefinition;
    }

    /**
     * Looks up the view by branch id in the EPM type definition cache first and falls back to the
     * standard cache. It returns null when both miss or the input is null.
     */
    private TypeDefinitionDefaultView getTypeDefinitionDefaultView(WTTypeDefinition typeDefinition)
            throws WTException {
        if (typeDefinition != null) {
            Long branchId = typeDefinition.getIterationInfo().getBranchId();
            TypeDefinitionCache tddc = EPMSoftTypeServerUtilities.TYPEDEF_CACHE_FACTORY.getTypeDefinitionCache();

            TypeDefinitionCache std = StandardTypeDefinitionCache.getInstance();
            TypeDefinitionDefaultView tdd = tddc.getTypeDefinition(branchId);

            if (tdd == null) {
                tdd = std.getTypeDefinition(branchId);
            }
            return tdd;
        }
        return null;
    }

    /**
     * Starts from the definition's cached view and climbs through parents by branch id, trying the
     * EPM cache and then the standard cache, until it reaches a view with no parent ID. If a
     * parent misses in both caches, the loop ends on null and null is returned.
     */
    private TypeDefinitionDefaultView getRootTypeDefinitionDefaultView(WTTypeDefinition typeDefinition)
            throws WTException {
        if (logger.isTraceEnabled()) {
            String identity = typeDefinition == null ? null : typeDefinition.getName();
            logger.trace("-- getRootTypeDefinitionDefaultView:: TypeDefinition = " + identity);
        }

        if (typeDefinition != null) {
            TypeDefinitionDefaultView current = getTypeDefinitionDefaultView(typeDefinition);

            if (current == null) {
                return null;
            }
            TypeDefinitionCache tddc = EPMSoftTypeServerUtilities.TYPEDEF_CACHE_FACTORY.getTypeDefinitionCache();

            TypeDefinitionCache std = StandardTypeDefinitionCache.getInstance();

            TypeDefinitionDefaultView rootTypeDef = null;
            while ((current != null) && (current.getParentID() != null)) {
                TypeDefinitionDefaultView parent = current;
                current = tddc.getParent(parent.getBranchId());
                if (current == null) {
                    current = std.getParent(parent.getBranchId());
                }
            }

            return current;
        }
        return null;
    }

    /**
     * Takes the segment of the master's internal hierarchy id before the first "|", or the whole
     * id when there is none. For example, "wt.epm.EPMDocument|d.DynamicDocument" gives
     * "wt.epm.EPMDocument", which is then matched against the TypedEPMClass class names.
     */
    private boolean isEPMTypeMaster(WTTypeDefinitionMaster target) {
        String ih = target.getIntHid();

        int beginIndex = ih.indexOf("|");

        String str_sub = null;
        if (beginIndex == -1)
            str_sub = ih;
        else {
            str_sub = ih.substring(0, beginIndex);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("-- isEPMTypeMaster:: target.IntHid = " + ih +
                                ", String to compare " + str_sub);
        }

        for (TypedEPMClass t : TypedEPMClass.values()) {
            if (str_sub.equals(t.getTypedClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Descendants are read only from the standard cache, not the EPM cache. A null input returns
     * null rather than an empty array, and the debug log reports zero for it.
     */
    private TypeDefinitionDefaultView[] getAllChildTypeDefinitionsIds(TypeDefinitionDefaultView typeDefinition)
            throws WTException {
        if (logger.isTraceEnabled()) {
            String identity = typeDefinition == null ? null : typeDefinition.getName();
            logger.trace("-- getAllChildTypeDefinitionsIds:: TypeDefinition = " + identity);
        }

        TypeDefinitionDefaultView[] descendants = null;
        if (typeDefinition != null) {
            Long branchId = typeDefinition.getBranchId();
            TypeDefinitionCache tddc = StandardTypeDefinitionCache.getInstance();

            descendants = tddc.getDescendants(branchId, false);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("-- getAllChildTypeDefinitionsIds:: no of descendants is " +
                                ((descendants != null) ? descendants.length : 0));
        }
        return descendants;
    }

    /**
     * A null parent allows children, and the EPMDocument root itself does not. Below that, a type
     * whose root is EPMDocument or MODELITEM allows children, another EPM root refuses them, and
     * any non-EPM hierarchy allows them. For example, a subtype of EPMDocument returns true.
     */
    private boolean isChildAllowed(WTTypeDefinition typeDefinition)
            throws WTException {
        if ((logger.isTraceEnabled()) && (typeDefinition != null)) {
            logger.trace("-- isChildAllowed:: For parent " + typeDefinition.getName());
        }
        if (typeDefinition == null) {
            logger.trace("-- isChildAllowed:: TRUE as parent is null");
            return true;
        }
        if (TypedEPMClass.EPMDOCUMENT.isSameTypeDef(typeDefinition)) {
            logger.trace("-- isChildAllowed:: FALSE as parent is wt.epm.EPMDocument");
            return false;
        }

        WTTypeDefinition rootTypeDef = getRootTypeDefinition(typeDefinition);
        boolean result = false;

        if (TypedEPMClass.EPMDOCUMENT.isSameTypeDef(rootTypeDef)) {
            result = true;
        } else if (TypedEPMClass.MODELITEM.isSameTypeDef(rootTypeDef)) {
            result = true;
        } else if (TypedEPMClass.isEPMRootTypeDef(rootTypeDef)) {
            if (logger.isTraceEnabled()) {
                logger.trace("-- isChildAllowed:: FALSE as parent is " + rootTypeDef.getName());
            }
            return false;
        }
        logger.trace("-- isChildAllowed:: TRUE");
        return true;
    }

    /**
     * The domain is the exchange domain unless ON_DEMAND, in which case it comes from the
     * container named by the type name. The method compares the master's internal hierarchy id
     * with the expected path; domain "x" gives
     * "wt.epm.EPMDocument|x.DynamicDocument|x.BurstConfiguration".
     */
    private boolean isBurstConfType(WTTypeDefinition typeDefinition) throws WTException {
        String name = null;
        if (!ON_DEMAND) {
            name = TypeDomainHelper.getExchangeDomain();
        } else {
            WTContainerRef ref = TypeDomainHelper.getContainerRefFromTypeName(typeDefinition.getName());
            name = TypeDomainHelper.getDomain(ref);
        }

        String bcT = "wt.epm.EPMDocument|" + name + "." + "DynamicDocument" +
                "|" + name + "." +
                "BurstConfiguration";

        return bcT.equals(((WTTypeDefinitionMaster) typeDefinition.getMaster()).getIntHid());
    }

    /**
     * Same domain choice as isBurstConfType; domain "x" expects
     * "wt.epm.EPMDocument|x.DynamicDocument|x.Note".
     */
    private boolean isNoteConfType(WTTypeDefinition typeDefinition) throws WTException {
        String name = null;
        if (!ON_DEMAND) {
            name = TypeDomainHelper.getExchangeDomain();
        } else {
            WTContainerRef ref = TypeDomainHelper.getContainerRefFromTypeName(typeDefinition.getName());
            name = TypeDomainHelper.getDomain(ref);
        }

        String noteT = "wt.epm.EPMDocument|" + name + "." + "DynamicDocument" +
                "|" + name + "." + "Note";

        return noteT.equals(((WTTypeDefinitionMaster) typeDefinition.getMaster()).getIntHid());
    }

    /**
     * Returns true when any object of the root EPM class references this type definition's branch.
     * An advanced query selects the definition's own id and adds an EXISTS subquery on the EPM
     * class whose type definition branch id equals this definition's branch identifier.
     */
    private boolean isAssigned(WTTypeDefinition typeDefinition)
            throws WTException {
        WTTypeDefinition fromClassTypeDef = getRootTypeDefinition(typeDefinition);
        Class fromClass = TypedEPMClass.getTypedClass(fromClassTypeDef);

        if (logger.isTraceEnabled()) {
            logger.trace("-- isAssigned:: fromClass " + fromClassTypeDef.getName());
        }

        QuerySpec query = new QuerySpec();
        query.setAdvancedQueryEnabled(true);

        // The outer query selects this one definition's id, so it yields a row only when the
        // EXISTS condition holds.
        int typeDefinitionIndex = query.appendClassList(WTTypeDefinition.class, false);
        query.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id",
                typeDefinitionIndex, false);
        query.appendWhere(new SearchCondition(WTTypeDefinition.class,
                "thePersistInfo.theObjectIdentifier.id", "=",
                Long.valueOf(typeDefinition.getPersistInfo().getObjectIdentifier().getId())),
                typeDefinitionIndex, -1);

        query.appendAnd();

        QuerySpec spec = new QuerySpec();
        int epmIndex = spec.appendClassList(fromClass, false);
        spec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", epmIndex, false);
        spec.appendWhere(new SearchCondition(fromClass,
                "typeDefinitionReference.key.branchId", "=",
                Long.valueOf(VersionControlHelper.getBranchIdentifier(typeDefinition))),
                epmIndex, -1);

        query.appendWhere(new ExistsExpression(spec));
        QueryResult qs = PersistenceServerHelper.manager.query(query);
        if (logger.isDebugEnabled()) {
            int size = qs == null ? 0 : qs.size();
            logger.debug("-- isAssigned:: Querry " + query);
            logger.debug("-- isAssigned:: Querry result size " + size);
        }
        if (qs.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads the definitions named EPMDocument, EPMDocumentMaster, EPMMemberLink and
     * EPMReferenceLink, filtered by the version-control search condition, and resolves each name
     * through getDisplayName. Where the master's display key differs, both the display and
     * hierarchy keys are set and the master is saved. A failed lookup returns the class name
     * itself, which then becomes the key.
     */
    private static void changeRootNames() throws WTException {
        try {
            ArrayExpression ae = new ArrayExpression(new String[] {
                    EPMDocument.class.getName(),
                    EPMDocumentMaster.class.getName(),
                    EPMMemberLink.class.getName(),
                    EPMReferenceLink.class.getName() });

            QuerySpec qs = new QuerySpec(WTTypeDefinition.class);
            qs.appendWhere(new SearchCondition(new ClassAttribute(WTTypeDefinition.class, "name"),
                    "IN", ae));
            qs.appendAnd();
            qs.appendWhere(VersionControlHelper.getSearchCondition(WTTypeDefinition.class, true));

            if (logger.isDebugEnabled()) {
                logger.debug("-- changeRootNames:: Querry " + qs);
            }
            QueryResult qr = PersistenceHelper.manager.find(qs);
            while (qr.hasMoreElements()) {
                WTTypeDefinition wo = (WTTypeDefinition) qr.nextElement();
                String override = getDisplayName(wo.getName());
                if (!((WTTypeDefinitionMaster) wo.getMaster()).getDisplayNameKey().equals(override)) {
                    System.out.println("Changing " + wo.getName() + " display name to " +
                            override);
                    ((WTTypeDefinitionMaster) wo.getMaster()).setDisplayNameKey(override);
                    ((WTTypeDefinitionMaster) wo.getMaster()).setHierarchyDisplayNameKey(override);
                    PersistenceHelper.manager.save(wo.getMaster());
                }
            }
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * True only when a session principal exists and belongs to the administrators group found in
     * the exchange container's context provider.
     */
    private static boolean isCurrentUserAnAdministrator()
            throws WTException {
        WTPrincipal p = SessionHelper.manager.getPrincipal();
        if (logger.isDebugEnabled()) {
            logger.debug("-- isCurrentUserAnAdministrator:: currnet user " + p);
        }

        if (p == null) {
            return false;
        }

        WTGroup siteAdmins = OrganizationServicesHelper.manager.getGroup(AdministrativeDomainHelper.ADMIN_GROUP_NAME,
                WTContainerHelper.getExchangeRef().getContainer()
                        .getContextProvider());

        if (OrganizationServicesHelper.manager.isMember(siteAdmins, p)) {
            return true;
        }

        return false;
    }

    /**
     * true stores the flag and false removes it, so a later isSoftTypeDeleteAllowed in the same
     * method context sees the change.
     */
    public static void setSoftTypeDeleteAllowed(boolean allowed) {
        if (allowed) {
            MethodContext.getContext().put(SOFTTYPE_DELETE_ALLOWED, Boolean.TRUE);
        } else {
            MethodContext.getContext().remove(SOFTTYPE_DELETE_ALLOWED);
        }
    }

    /**
     * false unless the flag is present and holds Boolean.TRUE.
     */
    public static boolean isSoftTypeDeleteAllowed() {
        Boolean softTypeAllowedObj = (Boolean) MethodContext.getContext().get(SOFTTYPE_DELETE_ALLOWED);

        return ((softTypeAllowedObj != null) &&
                (softTypeAllowedObj.booleanValue()));
    }

    /**
     * FloatDefView gives a new FloatingPoint, IntegerDefView gives Long 0, StringDefView gives an
     * empty String, and any other view gives null.
     */
    private static Object getDefaultValue(AttributeDefDefaultView ibaDef) {
        Object defaultValue = null;
        if ((ibaDef instanceof FloatDefView)) {
            defaultValue = new FloatingPoint();
        } else if ((ibaDef instanceof IntegerDefView)) {
            defaultValue = Long.valueOf(0L);
        } else if ((ibaDef instanceof StringDefView)) {
            defaultValue = String.valueOf("");
        }

        return defaultValue;
    }
}
