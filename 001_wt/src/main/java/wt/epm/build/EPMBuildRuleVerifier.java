/*
 * Checks the session user's access to the build target of each EPMBuildRule: rules with a
 * structure or attributes role require MODIFY, all others require READ. Targets lacking the right
 * are listed in one exception per permission kind, and READ is checked first, so a collection
 * failing both reports only the READ failures.
 */
package wt.epm.build;

import java.util.ArrayList;
import java.util.Iterator;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.build.BuildTarget;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.identity.IdentityFactory;
import wt.org.WTPrincipal;
import wt.session.SessionHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.verification.Verifier;

/**
 * Verifies BuildRule objects.
 *
 */

public class EPMBuildRuleVerifier
    implements Verifier
  {
    private static final String CLASSNAME = EPMBuildRuleVerifier.class.getName();
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    /**
     * Verifies that the user has sufficient access  rights on the given object.
     * @param persistable object to verify.
     */

    public boolean verify(Persistable persistable) throws WTException {
	// A single object is wrapped in a set so it takes the same path as a collection.
	WTCollection persistables = new WTHashSet();
	persistables.add(persistable);
	return verify(persistables);
    }


    public boolean verify(WTCollection persistables) throws WTException{
	WTPrincipal pal = SessionHelper.manager.getPrincipal();
	WTHashSet modify = new WTHashSet();
	WTHashSet read = new WTHashSet();

	Iterator iter = persistables.persistableIterator();
	while (iter.hasNext()) {
	    // Every element must be an EPMBuildRule; any other type fails this cast.
	    EPMBuildRule rule = (EPMBuildRule) iter.next();
	    // Targets go into sets, so a target shared by several rules is checked once; a target can
	    // be in both sets if rules of both kinds point to it.
	    if (rule.isBuildStructureRole() ||
		rule.isBuildAttributesRole() ) {
		// structure or attribute rules need a modify permission check
		modify.add(rule.getBuildTarget());
	    } else {
		read.add(rule.getBuildTarget());
	    }
	}
	if( read.size() > 0 ) {
	    ArrayList tmp = new ArrayList();
	    // filterObjects returns the objects the user may read; every target missing from that
	    // result is collected for the message.
	    WTCollection filteredobjects = AccessControlHelper.manager.filterObjects(pal, read, new AccessPermissionSet(AccessPermission.READ));
	    iter = read.persistableIterator();
	    while (iter.hasNext()) {
		BuildTarget bTarget = (BuildTarget) iter.next();
		if (!filteredobjects.contains(bTarget)) {
		    tmp.add(IdentityFactory.getDisplayIdentity(bTarget));
		}
	    }
	    if (tmp.size() > 0) {
		Object args[] = {new LocalizableMessageCollection(tmp)};
		throw new wt.util.WTException(EPMRESOURCE, "287", args);
	    }
	}

	if( modify.size() > 0) {
	    ArrayList tmp = new ArrayList();
	    WTCollection filteredobjects = AccessControlHelper.manager.filterObjects(pal, modify, new AccessPermissionSet(AccessPermission.MODIFY));
	    iter = modify.persistableIterator();
	    while (iter.hasNext()) {
		BuildTarget bTarget = (BuildTarget) iter.next();
		if (!filteredobjects.contains(bTarget)) {
		    tmp.add(IdentityFactory.getDisplayIdentity(bTarget));
		}
	    }
	    if (tmp.size() > 0) {
		Object args[] = {new LocalizableMessageCollection(tmp)};
		throw new wt.util.WTException(EPMRESOURCE, "288", args);
	    }
	}
	// Reached only when no check threw, so the method never returns false.
	return true;
    }

}
