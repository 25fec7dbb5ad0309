package wt.epm.navigator;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.navigator.relationship.CADDependents;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMVariantLink;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.vc.config.LatestConfigSpec;

class ScratchNavTmpTest {
    static EPMDocument doc(String n) throws Exception {
        EPMDocument a = EPMDocument.newEPMDocument(n, n, n.toLowerCase() + ".prt");
        PersistenceHelper.manager.save(a.getMaster()); return (EPMDocument) PersistenceHelper.manager.save(a);
    }
    @Test
    void includes() throws Exception {
        EPMDocument a = doc("SI-A"), i = doc("SI-I"), g = doc("SI-G");
        PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(a, i.getMaster()));
        EPMVariantLink v = new EPMVariantLink();
        v.setRoleAObject(i); v.setRoleBObject(g.getMaster());
        PersistenceHelper.manager.save(v);
        CADDependents dep = new CADDependents(new Configuration(new LatestConfigSpec()));
        dep.includeGenerics();
        System.out.println("INC " + EPMNavigateHelper.navigate(a, dep, CollectItem.SEED, CollectItem.OTHERSIDE).getResults(new WTHashSet()));
        System.out.println("INCREC " + EPMNavigateHelper.navigateRecursively(a, dep, CollectItem.SEED, CollectItem.OTHERSIDE).getResults(new WTHashSet()));
    }
}
