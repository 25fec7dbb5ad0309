/*
 * Holds one link row as two role keys and an optional link identifier. The role objects and the
 * link itself are filled in later, either one at a time by getObject or in bulk by cacheObjects
 * and cacheRoleObjects. The two shared Role instances let the static helpers read either side of
 * many proxies with the same code. A caller builds proxies from a query, groups or collects their
 * keys, then runs the cache methods before getRoleObjects, since role objects stay null until
 * cached.
 */
package wt.epm.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.epm.util.EPMCache;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.introspection.LinkInfo;
import wt.introspection.WTIntrospector;
import wt.util.WTException;
import wt.vc.VersionForeignKey;

/** 
 * This class wraps a BinaryLink object such that it can be retrieved or stored without
 *	a persistence fetch.  The intent is to allow a collection of link proxies to be fetched
 *	from a database in one query, then converted to WTObjects in a second query.
 */

public class LinkProxy {
	
	 /** Role of a link used as a query role */
	
	 public static abstract class Role {
		 private String name;
		 private String referenceName;
		
		 protected  Role(String name, String referenceName) {
			 this.name = name;
			 this.referenceName = referenceName;
		 }
		
		 public String getName()    { return name; }
		 public String getRefName() { return referenceName; }
		
		 /**
		  * Each concrete role reads its own side of the proxy, so callers pass RoleA or RoleB
		  * instead of naming a side.
		  */
		 public abstract QueryKey getObjectId(LinkProxy proxy); 
		 public abstract Persistable getObject(LinkProxy proxy);
		 public abstract Role getOtherSideRole();
	  
		 protected static final Role ROLEA = new Role("roleAObject","roleAObjectRef") {
			  public QueryKey    getObjectId(LinkProxy proxy)    { return proxy.getRoleA();       }
			  public Persistable getObject(LinkProxy proxy)      { return proxy.getRoleAObject(); }
			  public Role        getOtherSideRole()              { return ROLEB;                  }
		};
					
		protected static final Role ROLEB = new Role("roleBObject","roleBObjectRef") {
			  public QueryKey    getObjectId(LinkProxy proxy)    { return proxy.getRoleB();       }
			  public Persistable getObject(LinkProxy proxy)      { return proxy.getRoleBObject(); }
			  public Role        getOtherSideRole()              { return ROLEA;                  }
		};
	}

	/*****************************************************************
	 * LinkProxy instance
	 *****************************************************************/
					
	public static final Role RoleA = Role.ROLEA;
	public static final Role RoleB = Role.ROLEB;

	private QueryKey roleA;				/* Role A key as reported by query */
	private Persistable roleAObject;		/* Role A WTObject						*/
	private QueryKey roleB;				/* Role B key as reported by query */
	private Persistable roleBObject;		/* Role B WTObject						*/
	private ObjectIdentifier linkId;	 	/* Object Identifier of BinaryLink obj	*/
	private BinaryLink link;				/* Resolved BinaryLink (wrapped)			*/

	/**
	 * linkId may be null, which marks the proxy as a missing link; all resolved objects start
	 * empty.
	 */
	protected LinkProxy(QueryKey roleA, QueryKey roleB, ObjectIdentifier linkId) throws WTException {
		this.roleA = roleA;
		this.roleB = roleB;
		this.linkId = linkId;
		roleAObject = null;
		roleBObject = null;
		link = null;
	}
	
	public QueryKey getRoleA() {
		return roleA;
	}

	public Persistable getRoleAObject() {
		return roleAObject;
	}

	public QueryKey getRoleB() {
		return roleB;
	}

	public Persistable getRoleBObject() {
		return roleBObject;
	}

	public QueryKey getRole(Role role) {
		return role.getObjectId(this);
	}

	public Persistable getRoleObject(Role role) {
		return role.getObject(this);
	}

	public ObjectIdentifier getObjectId() {
		return linkId;
	}
	
	public BinaryLink getObject() throws WTException {
		// Fetches the link on the first call and keeps it; a missing link never triggers a fetch
		// and returns null.
		if (link==null && linkId!=null) link = (BinaryLink)PersistenceHelper.manager.refresh(linkId);
		return link;
	}

	public boolean equals(Object other) {
		if (!(other instanceof LinkProxy)) return false;			// Quick Reject...
		LinkProxy proxy = (LinkProxy)other;
		// Proxies with a link identifier compare by it alone, two missing links compare by both
		// role keys, and a missing link never equals one that has an identifier.
		if (linkId != null) return linkId.equals(proxy.linkId);	// These use OID...
		if (linkId == null && proxy.linkId == null) return
			roleA.equals(proxy.roleA) && roleB.equals(proxy.roleB);	// These use role keys...
		return false;
	}
	
	public int hashCode() {
		// Matches equals: the identifier's hash when present, otherwise the XOR of both role key
		// hashes.
		return (linkId != null) ? linkId.hashCode() : roleA.hashCode() ^ roleB.hashCode();
	}

	public boolean isMissingLink() {
		return (linkId==null);
	}

	public static Set getRole(Collection links, Role role) {
		// A set, so links that share the same key on this role yield that key once.
		Set roleObjectIds = new HashSet();
		LinkProxy proxy;
		Iterator iter = links.iterator();
		while (iter.hasNext()) {
			proxy = (LinkProxy) iter.next();
			roleObjectIds.add(proxy.getRole(role));
		}
		return roleObjectIds;
	}

	public static List getRoleObjects(Collection links, Role role) {
		Set roleObjects = new HashSet();
		List result = new ArrayList();
		Persistable obj;
		LinkProxy proxy;
		Iterator iter = links.iterator();
		while (iter.hasNext()) {
			proxy = (LinkProxy) iter.next();
			// Role objects are read as cached; duplicates are dropped by object identifier, and
			// the list keeps first-seen order.
			obj = role.getObject(proxy);
			if (!roleObjects.contains(PersistenceHelper.getObjectIdentifier(obj))) {
				roleObjects.add(PersistenceHelper.getObjectIdentifier(obj));
				result.add(obj);
			}
		}
		return result;
	}

	public static Map sortByRole(Collection links, Role role) {
		Map map = new HashMap();
		QueryKey key;
		LinkProxy proxy;
		Iterator iter = links.iterator();
		while (iter.hasNext()) {
			proxy = (LinkProxy) iter.next();
			key = proxy.getRole(role);
			// Groups proxies under their key on the given role. For example, L1 and L2 with role A
			// key x and L3 with key y give x to [L1, L2] and y to [L3].
			List result = (List)map.get(key);
			if (result==null) {
				result = new ArrayList();
				map.put(key,result);
			}
			result.add(proxy);
		}
		return map;
	}
	
	public static Role[] getRoles(Class linkClass, Class role) throws WTException {
		LinkInfo info = (LinkInfo)WTIntrospector.getClassInfo(linkClass);
		Role result[] = null;
		// A role is chosen when the given class is that role's valid class or a subtype of it. If
		// both sides accept it the result is {RoleA, RoleB}; if neither does, it is an empty
		// array.
		if (info.getRoleA().getValidClass().isAssignableFrom(role)) result = new Role[]{RoleA};
		if (info.getRoleB().getValidClass().isAssignableFrom(role)) result = (result==null)?new Role[]{RoleB}:new Role[]{RoleA,RoleB};
		if (result==null) result = new Role[0];
		return result;
	}
	
	public static void cacheObjects(Collection links) throws WTException {
		if (links.size()==0) return;
		LinkProxy proxy;
		int count = 0;
		Iterator iter = links.iterator();
		Map map = new HashMap();
		while (iter.hasNext()) {
			proxy = (LinkProxy) iter.next();
			// Only proxies with a link identifier join the single bulk query; missing links keep a
			// null link.
			if (proxy.getObjectId()!=null) {
				map.put(proxy.getObjectId(),proxy);
			}
			count++;
		}
		BinaryLink link;
		QueryResult result = EPMQueryHelper.findObjects((ObjectIdentifier[])(map.keySet().toArray(new ObjectIdentifier[map.size()])));
		Vector vec = result.getObjectVectorIfc().getVector();
		iter = vec.iterator();
		while (iter.hasNext()) {
			link = (BinaryLink) iter.next();
			// Each fetched link is matched back to its proxy by identifier and stored directly,
			// bypassing getObject.
			proxy = (LinkProxy)map.get(PersistenceHelper.getObjectIdentifier(link));
			proxy.link = link;
		}
	}
	
	public static void cacheRoleObjects(Collection links, Role role, Collection cache) throws WTException {
		if (links.size()==0) return;
		// A null cache is treated as empty.
		if (cache==null) cache = Collections.EMPTY_LIST;
		LinkProxy proxy;
		Set keys = getRole(links, role);
		List list;
		// Object identifier keys are resolved first through an object cache, and each proxy whose
		// key on this role is an identifier receives its object.
		list = EPMHelper.filterObjects(keys, ObjectIdentifier.class);
		if (list.size()>0) {
			EPMCache.ObjectCache objectCache = new EPMCache.ObjectCache(cache);
			objectCache.find(list);
			for (Iterator iter=links.iterator();iter.hasNext();) {
				proxy = (LinkProxy) iter.next();
				if (proxy.getRole(role) instanceof ObjectIdentifier)
					proxy.setRoleObject(role, objectCache.get((ObjectIdentifier)proxy.getRole(role)));
			}
		}
		// A second pass runs only if some keys were not object identifiers; it resolves
		// VersionForeignKey keys through a version cache. For example, three distinct keys with
		// two identifiers leave one key for this pass.
		if (keys.size()>list.size()) {
			list = EPMHelper.filterObjects(keys, VersionForeignKey.class);
			EPMCache.VersionCache versionCache = new EPMCache.VersionCache(cache);
			versionCache.find(list);
			for (Iterator iter=links.iterator();iter.hasNext();) {
				proxy = (LinkProxy) iter.next();
				if (proxy.getRole(role) instanceof VersionForeignKey)
					proxy.setRoleObject(role, versionCache.get((VersionForeignKey)proxy.getRole(role)));
			}
		}
	}
	
	private void setRoleObject(Role role, Persistable obj) {
		// Compared by identity against the two shared roles, so any other Role instance changes
		// nothing.
		if (role==RoleA) roleAObject = obj;
		if (role==RoleB) roleBObject = obj;
	}

}
