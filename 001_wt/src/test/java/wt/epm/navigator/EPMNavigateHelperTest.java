/*
 * Tests CAD structure navigation over documents saved in the store. The build helper creates ASM,
 * B, C and D and then iterates B. It adds member links after that, so the B member is resolved to
 * the new iteration b2, and only b2 uses D. The tests run recursive and single-level navigation,
 * required-only member links and child checks. They also check associated parts, dependents and a
 * workspace configuration, comparing each collected result with an expected set. Each structure is
 * built under its own number prefix, so the tests do not collide in the shared store.
 */
package wt.epm.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import wt.doc.WTDocument;
import wt.doc.WTDocumentMaster;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildRule;
import wt.epm.interfaces.EPMDependencyMaster;
import wt.epm.navigator.configuration.WorkspaceConfiguration;
import wt.epm.navigator.relationship.AssociatedCADDocs;
import wt.epm.navigator.relationship.CADAssociatedParts;
import wt.epm.navigator.relationship.CADDependents;
import wt.epm.navigator.relationship.MemberLinks;
import wt.epm.structure.EPMDescribeLink;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMReferenceType;
import wt.epm.workspaces.EPMWorkspace;
import wt.epm.workspaces.EPMWorkspaceManager;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.navigation.NavigationCache;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.vc.VersionControlHelper;
import wt.vc.config.LatestConfigSpec;

/**
 * A CAD assembly saved in the store: ASM uses B (required) and C (optional); B was iterated, and its
 * latest iteration uses D. Navigation follows member links down to the configured iterations.
 */
class EPMNavigateHelperTest {

    /**
     * Assigned by build. b1 and b2 are two iterations of the same B master.
     */
    private EPMDocument asm, b1, b2, c, d;

    /**
     * The master is saved before the iteration that refers to it.
     */
    private static EPMDocument doc(String number) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument(number, number, number.toLowerCase() + ".prt");
        PersistenceHelper.manager.save(doc.getMaster());
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    /**
     * The link points at the child's master rather than an iteration, which lets the navigation
     * configuration choose which iteration is returned.
     */
    private static void uses(EPMDocument parent, EPMDocument child, boolean required) throws Exception {
        EPMMemberLink link = EPMMemberLink.newEPMMemberLink(parent, child.getMaster());
        link.setRequired(required);
        PersistenceHelper.manager.save(link);
    }

    /**
     * Used for the dependents test. The link goes from an iteration to any dependency master,
     * including a WTDocument master.
     */
    private static void references(EPMDocument from, EPMDependencyMaster to) throws Exception {
        EPMReferenceLink link = EPMReferenceLink.newEPMReferenceLink(from, to);
        link.setReferenceType(EPMReferenceType.INTERNAL);
        PersistenceHelper.manager.save(link);
    }

    /**
     * Runs build inside its own method context and unregisters the context even if build fails.
     */
    private void structure(String prefix) throws Exception {
        MethodContext context = new MethodContext(prefix, null);
        try {
            build(prefix);
        } finally {
            context.unregister();
        }
    }

    private void build(String prefix) throws Exception {
        asm = doc(prefix + "-ASM");
        b1 = doc(prefix + "-B");
        c = doc(prefix + "-C");
        d = doc(prefix + "-D");
        WTArrayList old = new WTArrayList();
        old.add(b1);
        // Supersedes b1 with a new iteration and takes that iteration back out of the result by
        // its old key.
        b2 = (EPMDocument) VersionControlHelper.service.supersede(VersionControlHelper.service.newIterations(old)).getPersistable(b1);
        // The links are added after the iteration, so the member links start at asm, and the only
        // link to D starts at b2.
        uses(asm, b1, true);
        uses(asm, c, false);
        // b1 has no members, so D can be reached only if navigation continues through the
        // configured iteration b2.
        uses(b2, d, true);
    }

    @Test
    void navigatesTheStructureToTheLatestIterations() throws Exception {
        structure("NAV1");
        // The false flag keeps optional links. The next test passes true, and C drops out.
        MemberLinks members = new MemberLinks(new Configuration(new LatestConfigSpec()), false);

        Object found = EPMNavigateHelper.navigateRecursively(asm, members, CollectItem.SEED_ID, CollectItem.OTHERSIDE)
                .getResults(new WTHashSet());

        // D is in the result only because the recursion passed through b2, the latest iteration of
        // B.
        assertEquals(new WTHashSet(Set.of(b2, c, d)), found);
    }

    @Test
    void requiredOnlyLeavesTheOptionalBranchOut() throws Exception {
        structure("NAV2");
        MemberLinks members = new MemberLinks(new Configuration(new LatestConfigSpec()), true);

        // Collecting links as well means the result mixes links and documents, so the assertions
        // keep only the EPMDocuments.
        Object found = EPMNavigateHelper.navigateRecursively(asm, members, CollectItem.SEED_ID, CollectItem.LINK, CollectItem.OTHERSIDE)
                .getResults(new WTHashSet());

        assertEquals(2, ((WTHashSet) found).subCollection(EPMDocument.class).size());
        // C is reached only through the optional link, so only b2 and d remain.
        assertEquals(new WTHashSet(Set.of(b2, d)), ((WTHashSet) found).subCollection(EPMDocument.class));
    }

    @Test
    void onlyAssembliesHaveChildren() throws Exception {
        structure("NAV3");
        MemberLinks members = new MemberLinks(new Configuration(new LatestConfigSpec()), false);
        IncrementalNavigator navigator = new IncrementalNavigator(members,
                IncrementalNavigator.TraversalMode.TRAVERSE_STRUCTURE, new NavigationCache(), CollectItem.SEED_ID);

        // Of the two objects passed in, only asm has member links, so C is not returned.
        assertEquals(new WTHashSet(Set.of(asm)), navigator.hasChildren(new WTHashSet(Set.of(asm, c))));
    }

    @Test
    void associatedPartsOfADrawingIncludeThePartsItDescribes() throws Exception {
        MethodContext context = new MethodContext("NAV5", null);
        try {
            EPMDocument drawing = doc("NAV5-DRW");
            WTPart pa = part("NAV5-PA"), pb = part("NAV5-PB"), pc = part("NAV5-PC");
            // The drawing is linked to pa by a build rule and to pb and pc by describe links, so
            // the expected result covers both kinds of link.
            PersistenceHelper.manager.save(EPMBuildRule.newEPMBuildRule(drawing, pa, 7));
            PersistenceHelper.manager.save(EPMDescribeLink.newEPMDescribeLink(pb, drawing));
            PersistenceHelper.manager.save(EPMDescribeLink.newEPMDescribeLink(pc, drawing));

            assertEquals(new WTHashSet(Set.of(pa, pb, pc)),
                    EPMNavigateHelper.navigate(drawing, new CADAssociatedParts(), CollectItem.OTHERSIDE).getResults(new WTHashSet()));
            // Navigating back from a described part reaches the drawing.
            assertEquals(new WTHashSet(Set.of(drawing)),
                    EPMNavigateHelper.navigate(pc, new AssociatedCADDocs(), CollectItem.OTHERSIDE).getResults(new WTHashSet()));
        } finally {
            context.unregister();
        }
    }

    @Test
    void dependentsIncludeReferencedWTDocumentsUnlessIgnored() throws Exception {
        MethodContext context = new MethodContext("NAV6", null);
        try {
            EPMDocument drawing = doc("NAV6-DRW"), model = doc("NAV6-PRT");
            // The WTDocument master is built by hand and saved before its iteration, which the
            // dependents result must include.
            WTDocumentMaster specMaster = new WTDocumentMaster();
            specMaster.setNumber("NAV6-SPEC");
            WTDocument spec = new WTDocument();
            spec.setMaster((WTDocumentMaster) PersistenceHelper.manager.save(specMaster));
            spec = (WTDocument) PersistenceHelper.manager.save(spec);
            references(drawing, (EPMDocumentMaster) model.getMaster());
            references(drawing, specMaster);
            CADDependents dependents = new CADDependents(new Configuration(new LatestConfigSpec()));

            assertEquals(new WTHashSet(Set.of(model, spec)),
                    EPMNavigateHelper.navigate(drawing, dependents, CollectItem.OTHERSIDE).getResults(new WTHashSet()));
            // The same dependents object is reused, so only the flag differs between the two
            // navigations.
            dependents.ignoreWTDocs(true);
            assertEquals(new WTHashSet(Set.of(model)),
                    EPMNavigateHelper.navigate(drawing, dependents, CollectItem.OTHERSIDE).getResults(new WTHashSet()));
        } finally {
            context.unregister();
        }
    }

    @Test
    void workspaceConfigurationTakesTheWorkspaceCopyElseTheLatest() throws Exception {
        MethodContext context = new MethodContext("NAV4", null);
        try {
            WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("nav4"));
            // The new user becomes the session principal before the workspace is created for that
            // user.
            SessionHelper.manager.setPrincipal(user);
            EPMWorkspace ws = (EPMWorkspace) PersistenceHelper.manager.save(EPMWorkspace.newEPMWorkspace("nav4", user, null,
                    WTPartConfigSpec.newWTPartConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec()),
                    EPMDocConfigSpec.newEPMDocConfigSpec(), WTContainerHelper.service.getClassicContainer()));
            // build is called directly, not through structure, so the structure is created inside
            // this test's own context.
            build("NAV4");
            // This navigation is single-level, so asm needs a direct link to D for d to appear
            // among the members.
            uses(asm, d, true);
            // with nothing in the workspace yet, every member is the latest
            assertEquals(new WTHashSet(Set.of(b2, c, d)), EPMNavigateHelper.navigate(asm,
                    new MemberLinks(new WorkspaceConfiguration(ws, new LatestConfigSpec()), false), CollectItem.OTHERSIDE)
                    .getResults(new WTHashSet()));
            EPMWorkspaceManager manager = (EPMWorkspaceManager) ServiceFactory.getService(EPMWorkspaceManager.class);
            manager.addToWorkspace(ws, new WTArrayList(Set.of(b2)));
            // The checkout result maps b2 to its working copy in the workspace. The next
            // navigation expects that copy in place of b2.
            Object b2w = manager.checkout(ws, new WTArrayList(Set.of(b2))).getPersistable(b2);

            assertEquals(new WTHashSet(Set.of(b2w, c, d)), EPMNavigateHelper.navigate(asm,
                    new MemberLinks(new WorkspaceConfiguration(ws, new LatestConfigSpec()), false), CollectItem.OTHERSIDE)
                    .getResults(new WTHashSet()));
            // strict: the workspace's own iteration, not every iteration once the workspace holds any
            assertEquals(new WTHashSet(Set.of(b2w, c, d)), EPMNavigateHelper.navigate(asm,
                    new MemberLinks(new WorkspaceConfiguration(ws, new LatestConfigSpec()).setStrict(true), false), CollectItem.OTHERSIDE)
                    .getResults(new WTHashSet()));
        } finally {
            context.unregister();
        }
    }

    private static WTPart part(String number) throws Exception {
        // The part's master is saved before the part iteration, as the doc helper does.
        WTPart part = WTPart.newWTPart(number, number);
        PersistenceHelper.manager.save(part.getMaster());
        return (WTPart) PersistenceHelper.manager.save(part);
    }
}
