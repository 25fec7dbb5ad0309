/*
 * Records, for each container and change type, which stored change template is that pair's
 * default. The record is a persisted property whose key is built from the container key and the
 * persisted type name, and whose value is the template's object identifier. Templates are found by
 * loading every VersionableChangeItem and filtering in memory. The default checks read the
 * property for the item's own container and type and compare identifiers. Setting overwrites the
 * property, and unsetting writes NONE over it only when the item is the current default, so each
 * pair holds at most one default.
 */
package wt.change2.templates;

import java.io.Serializable;
import java.util.Iterator;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.admin.AdminDomainRef;
import wt.change2.ChangeItem;
import wt.change2.VersionableChangeItem;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.util.PersistedProperty;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.services.StandardManager;
import wt.type.TypedUtility;
import wt.util.WTException;

/**
 * Standard implementation of ChangeTemplateService. A template is a change item marked as templated.
 * Each container keeps at most one default template per change type; the choice is kept as a
 * persisted property named after the container and the type.
 */
public class StandardChangeTemplateService extends StandardManager implements ChangeTemplateService, Serializable {
	private static final long serialVersionUID = 1;

	/**
	 * Prefix of every default-template property key; defaultKey appends the container key, a slash
	 * and the type name after it.
	 */
	private static final String DEFAULT_KEY = "wt.change2.templates.default/";
	/**
	 * Property value meaning no default is set; it is also the id given to an item without an
	 * object identifier, and isDefaultTemplate never counts it as a match.
	 */
	private static final String NONE = "";

	public static StandardChangeTemplateService newStandardChangeTemplateService() throws WTException {
		StandardChangeTemplateService instance = new StandardChangeTemplateService();
		instance.initialize();
		return instance;
	}

	public WTList getTemplates(WTContainerRef theContainerRef, AdminDomainRef theAdminDomainRef, TypeIdentifier theCITypeIdentifier) throws WTException {
		WTList templates = new WTArrayList();
		// Reads every VersionableChangeItem in the store, so the cost grows with all change items,
		// not just templates.
		QueryResult qr = PersistenceHelper.manager.find((StatementSpec) new QuerySpec(VersionableChangeItem.class));
		while (qr.hasMoreElements()) {
			VersionableChangeItem item = (VersionableChangeItem) qr.nextElement();
			// An item passes only when it is marked templated and each filter either is null,
			// matching any value, or equals the item's own value; the type filter compares the
			// identifier's type name to the item's persisted type.
			if (item.getTemplate() != null && item.isTemplated() && (theContainerRef == null || theContainerRef.equals(containerOf(item)))
					&& (theAdminDomainRef == null || theAdminDomainRef.equals(item.getDomainRef()))
					&& (theCITypeIdentifier == null || theCITypeIdentifier.getTypename().equals(TypedUtility.getPersistedType(item)))) {
				templates.add(item);
			}
		}
		return templates;
	}

	public WTList getTemplates(WTContainerRef theContainerRef) throws WTException {
		return getTemplates(theContainerRef, null, null);
	}

	public boolean isDefaultTemplate(ChangeItem theChangeIssue) throws WTException {
		// Looks up the property for the item's own container and type; a null or NONE value means
		// that pair has no default.
		String id = PersistedProperty.queryValue(defaultKey(containerOf(theChangeIssue), TypedUtility.getPersistedType(theChangeIssue)));
		return id != null && !NONE.equals(id) && id.equals(idOf(theChangeIssue));
	}

	public WTSet getDefaultTemplates(WTCollection theChangeIssues) throws WTException {
		WTSet defaults = new WTHashSet();
		for (Iterator<?> it = theChangeIssues.persistableIterator(); it.hasNext();) {
			ChangeItem item = (ChangeItem) it.next();
			if (isDefaultTemplate(item)) {
				defaults.add(item);
			}
		}
		return defaults;
	}

	public ChangeItem getDefaultTemplate(WTContainerRef theContainerRef, AdminDomainRef theAdminDomainRef, TypeIdentifier theCITypeIdentifier) throws WTException {
		// Narrows to the matching templates, then keeps those that are their pair's default; when
		// the filters span several pairs (a null type, for example), several defaults can remain
		// and this code does not fix which one the iterator yields first.
		WTSet defaults = getDefaultTemplates(getTemplates(theContainerRef, theAdminDomainRef, theCITypeIdentifier));
		Iterator<?> it = defaults.persistableIterator();
		return it.hasNext() ? (ChangeItem) it.next() : null;
	}

	public boolean unsetDefaultTemplate(ChangeItem theChangeIssue) throws WTException {
		// Clears only the current default, so calling this on another template of the same pair
		// leaves that pair's setting in place; the return value reports whether anything was
		// written.
		if (!isDefaultTemplate(theChangeIssue)) {
			return false;
		}
		// Writes NONE rather than removing the key; isDefaultTemplate reads that as no default.
		PersistedProperty.save(defaultKey(containerOf(theChangeIssue), TypedUtility.getPersistedType(theChangeIssue)), NONE);
		return true;
	}

	public WTSet unsetDefaultTemplates(WTCollection theChangeIssues) throws WTException {
		WTSet unset = new WTHashSet();
		for (Iterator<?> it = theChangeIssues.persistableIterator(); it.hasNext();) {
			ChangeItem item = (ChangeItem) it.next();
			if (unsetDefaultTemplate(item)) {
				unset.add(item);
			}
		}
		return unset;
	}

	public WTSet unsetDefaultTemplates(WTContainerRef theContainerRef, TypeIdentifier theCITypeIdentifier) throws WTException {
		// The admin domain is left null, so templates of every domain in that container and type
		// are unset.
		return unsetDefaultTemplates(getTemplates(theContainerRef, null, theCITypeIdentifier));
	}

	/** The item must be a stored template; it replaces the default of its container and type. */
	public void setDefaultTemplate(ChangeItem theChangeIssue) throws WTException {
		// Rejects anything that is not a persisted, templated VersionableChangeItem, since the
		// stored value is the item's object identifier.
		if (!(theChangeIssue instanceof VersionableChangeItem) || ((VersionableChangeItem) theChangeIssue).getTemplate() == null
				|| !((VersionableChangeItem) theChangeIssue).isTemplated()
				|| !PersistenceHelper.isPersistent(theChangeIssue)) {
			throw new WTException("Only a stored change template can be a default template: " + theChangeIssue);
		}
		// Overwrites whatever default the item's container and type had before.
		PersistedProperty.save(defaultKey(containerOf(theChangeIssue), TypedUtility.getPersistedType(theChangeIssue)), idOf(theChangeIssue));
	}

	public void setDefaultTemplate(WTCollection theChangeIssues) throws WTException {
		// Items are set in turn, so among items sharing a container and type the last one wins. An
		// invalid item throws after the earlier ones are already saved.
		for (Iterator<?> it = theChangeIssues.persistableIterator(); it.hasNext();) {
			setDefaultTemplate((ChangeItem) it.next());
		}
	}

	private static WTContainerRef containerOf(Object item) {
		// Items that are not WTContained get a null container, which defaultKey keys under NONE in
		// place of a container key.
		return (item instanceof WTContained) ? ((WTContained) item).getContainerReference() : null;
	}

	private static String idOf(ChangeItem item) {
		// An item with no object identifier maps to NONE.
		return PersistenceHelper.getObjectIdentifier(item) == null ? NONE : PersistenceHelper.getObjectIdentifier(item).getStringValue();
	}

	private static String defaultKey(WTContainerRef container, String type) {
		// Example: a container key string K and type T give the prefix followed by K/T. A null
		// container or key puts NONE where K would be, so all such items share one key per type.
		String containerId = (container == null || container.getKey() == null) ? NONE : container.getKey().getStringValue();
		return DEFAULT_KEY + containerId + "/" + type;
	}
}
