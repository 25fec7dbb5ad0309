/*
 * Checks that persisted AccessControlled objects still hold consistent type definition references,
 * either one object or a whole collection. Both verify methods reject null with
 * WTInvalidParameterException and reject non-AccessControlled input with VerificationException.
 * Objects that are not persisted pass without further checks. For persisted objects,
 * PersistenceServerHelper.verifyAttributes reports mismatched attributes. Only null-object
 * entries, or branch-id mismatches whose external type identifiers still agree (checked through
 * typeEquals and getPersistedType), are accepted. VERBOSE, read once in the static block, gates
 * all console tracing, including logResult.
 */
package wt.access;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.identity.IdentityFactory;
import wt.session.SessionServerHelper;
import wt.type.TypedUtility;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTProperties;
import wt.verification.VerificationException;
import wt.verification.Verifier;

/**
 * Delegate for verifier implementations of AccessControlled.
 * */
public class AccessControlledVerifierDelegate implements Verifier {
	private static final String ADMIN_RESOURCE = "wt.admin.adminResource";
	private static final String VERIFICATION_RESOURCE =
		"wt.verification.verificationResource";

	private static final String VERBOSE_PROPERTY =
		"wt.verification.verbose";
	/**
	 * Set once at class load, so changing the property later has no effect on a loaded class.
	 */
	private static boolean VERBOSE;
	
	static {
		try {
			VERBOSE = WTProperties.getLocalProperties().getProperty(
					VERBOSE_PROPERTY, false);
		} catch (Throwable t) {
			System.err.println("Error initializing wt.verification.PersistableVerifierDelegate");
			t.printStackTrace(System.err);
			// After this error the class cannot be initialized, so every later use of it fails
			// with NoClassDefFoundError.
			throw new ExceptionInInitializerError(t);
		}
	}

	/**
	 * Verifies referential integrity for a single persistable object.  For
	 * details, see {@link
	 * #verify(WTCollection)}.
	 * @see #verify(WTCollection)
	 */
	public boolean verify(Persistable a_object)
	throws WTException, WTInvalidParameterException {
		boolean ret = false;
		if (a_object == null) {
			if (VERBOSE) {
				System.out.println("AccessControlledVerifierDelegate" +
					": Object is null, throwing " +
					"WTInvalidParameterException" + ".");
			}
			throw new WTInvalidParameterException(
				null,
				ADMIN_RESOURCE,
				"19",
				new Object[] { "a_object" });
		} else if (!(a_object instanceof AccessControlled)) {
			if (VERBOSE) {
				System.out.println("AccessControlledVerifierDelegate" +
					": Object is not " +
					"AccessControlled" +
					", throwing " +
					"VerificationException" + ".");
			}
			throw new VerificationException(
				VERIFICATION_RESOURCE,
				"1",
				new Object[] {
					a_object.getClass().getName(),
					AccessControlled.class.getName(),
					getClass().getName()
				});
		} else if (!PersistenceHelper.isPersistent(a_object)) {
			// A non-persistent object is accepted without any attribute check.
			ret = true;
		} else {
			// Verify FK integrity of the TypeDefinitionReferences
			Map failedMap =
				PersistenceServerHelper.verifyAttributes(a_object);
			// A null map means verifyAttributes found no mismatching attribute.
			if (failedMap == null) {
				ret = true;
			} else {
				if (VERBOSE) {
					System.out.println("AccessControlledVerifierDelegate" +
						": failedMap=" + failedMap);
				}
				// Only a map with exactly one entry can pass; two or more entries leave ret false.
				if (failedMap.size() == 1) {
					if (failedMap.get(PersistenceServerHelper.NULL_OBJECT_KEY)
						!= null)
					{
						ret = true;
					} else {
						// The lone entry must be the typeDefinitionReference branch id; any other
						// key yields null here and therefore false.
						PersistenceServerHelper.VerifyMatchValue failed =
							(PersistenceServerHelper.VerifyMatchValue) failedMap.get(
								"typeDefinitionReference.key.branchId");
						if (VERBOSE) {
							System.out.println("AccessControlledVerifierDelegate" +
								": failed=" + failed);
						}
						// The stored (trusted) and in-memory branch ids are compared by the type
						// they resolve to, so two different branch ids naming the same external
						// type still pass.
						ret = failed == null
							? false
							: typeEquals(failed.getObjectIdentifier().getClassname(),
								failed.getTrustedValue(),
								failed.getObjectValue());
					}
				}
			}
		}

		if (VERBOSE) {
			logResult(a_object, ret);
		}

		return ret;
	}

	/**
	 * Verifies referential integrity for a collection of
	 * {@link AccessControlled} persistable objects.
	 * @param a_objects the objects to verify (must not be null).
	 * @throws WTException indicates an unspecified error while verifying.
	 * @throws WTInvalidParameterException if at least one input is invalid
	 * @return <b>true</b> if the specific array of persistent objects is
	 * valid; <b>false</b> otherwise.
	 */
	public boolean verify(WTCollection a_objects)
	throws WTException, WTInvalidParameterException {
		boolean ret = false;
		WTCollection verifyCollection;
		if (a_objects == null) {
			if (VERBOSE) {
				System.out.println("AccessControlledVerifierDelegate" +
					": WTCollection is null, throwing " +
					"WTInvalidParameterException" + ".");
			}
			throw new WTInvalidParameterException(
				null,
				ADMIN_RESOURCE,
				"19",
				new Object[] { "a_objects" });
		} else if (
				(verifyCollection = CollectionsHelper.getPersistedSubSet(
					a_objects, false))
				== null
				|| verifyCollection.isEmpty())
		{
			// This early return skips the verbose result log and happens when no element of the
			// collection is persisted.
			return true;
		} else {
			try {
				// validate throws ClassCastException if any element is not AccessControlled; the
				// loop below picks the first such element to name in the exception.
				CollectionsHelper.validate(verifyCollection, AccessControlled.class);
			} catch (ClassCastException cce) {
				if (VERBOSE) {
					System.out.println("AccessControlledVerifierDelegate" +
						": Objects are not all " + "AccessControlled" +
						", throwing " + "VerificationException" + ".");
				}
				Object nonTypeDef = null;
				Iterator iter = verifyCollection.persistableIterator();
				while (nonTypeDef == null && iter.hasNext()) {
					Object thisOne = iter.next();
					if (!(thisOne instanceof AccessControlled)) {
						nonTypeDef = thisOne;
					}
				}

				throw new VerificationException(
					VERIFICATION_RESOURCE,
					"1",
					new Object[] {
						nonTypeDef == null ? "null" : nonTypeDef.getClass().getName(),
						AccessControlled.class.getName(),
						getClass().getName()
					});
			}
			// Verify FK integrity of the TypeDefinitionReferences
			Map failedMap =
				PersistenceServerHelper.verifyAttributes(verifyCollection);
			if (failedMap == null) {
				ret = true;
			} else {
				if (VERBOSE) {
					System.out.println("AccessControlledVerifierDelegate" +
						": failedMap=" + failedMap);
				}
				int failedMapSize = failedMap.size();
				// Only three maps are accepted: NULL_OBJECT_KEY alone, branchId alone, or exactly
				// those two keys. For example, a size-2 map holding branchId plus any other key
				// fails, because nullFailed is then null.
				if (failedMapSize == 1 || failedMapSize == 2) {
					List nullFailed =
						(List) failedMap.get(PersistenceServerHelper.NULL_OBJECT_KEY);
					if (failedMapSize ==  1 && nullFailed != null) {
						ret = true;
					} else {
						List failed = (List) failedMap.get(
							"typeDefinitionReference.key.branchId");
						if (failed != null
							&& (failedMapSize != 2 || nullFailed != null))
						{
							ret = true;
							Iterator iter = failed.iterator();
							// The loop stops at the first item whose types differ, so every listed
							// item must match for the result to be true.
							while (ret && iter.hasNext()) {
								PersistenceServerHelper.VerifyMatchValue item =
									(PersistenceServerHelper.VerifyMatchValue) iter.next();
								ret = typeEquals(item.getObjectIdentifier().getClassname(),
											item.getTrustedValue(),
											item.getObjectValue());
							}
						}
					}
				}
			}
		}

		if (VERBOSE) {
			logResult(a_objects, ret);
		}

		return ret;
	}

	private static String getDisplayID(Object a_obj) {
		String ret = "null";
		// Access enforcement is turned off so the identifier can be read whatever the session's
		// rights are; the finally block restores the previous setting even if the lookup throws.
		boolean oldAccessEnforced =
			SessionServerHelper.manager.setAccessEnforced(false);
		try {
			LocalizableMessage identity =
				IdentityFactory.getDisplayIdentifier(a_obj);
			if (identity != null) {
				// Log text is always rendered in the US locale, independent of the user's locale.
				ret = identity.getLocalizedMessage(Locale.US);
			}
		} finally {
			SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
		}
		return ret;
	}

	private static void logResult(Object a_obj, boolean a_result) {
		String displayID = getDisplayID(a_obj);
		System.out.println("AccessControlledVerifierDelegate" +
			", verify result for " + displayID + ": " + a_result);
	}

	private static boolean typeEquals(String a_className, Object a_oldBranchId,
			Object a_newBranchId) {
		String old_persisted_type = getPersistedType(a_className, a_oldBranchId);
		String new_persisted_type = getPersistedType(a_className, a_newBranchId);
		if (VERBOSE) {
			System.out.println("AccessControlledVerifierDelegate" +
				": old_branch_id=" + a_oldBranchId +
				" old_persisted_type=" + old_persisted_type +
				" new_branch_id=" + a_newBranchId +
				" new_persisted_type=" + new_persisted_type);
		}

		String oldTypeId = TypedUtility.getExternalTypeIdentifier(old_persisted_type);
		String newTypeId = TypedUtility.getExternalTypeIdentifier(new_persisted_type);
		// If either side has no external type identifier, the result is false, even when both are
		// null.
		boolean ret = oldTypeId != null
			&& newTypeId != null
			&& oldTypeId.equals(newTypeId);
		if (VERBOSE) {
			System.out.println("AccessControlledVerifierDelegate" +
				": oldTypeId=" + oldTypeId + " newTypeId=" + newTypeId +
				" equals=" + ret);
		}
		return ret;
	}

	private static String getPersistedType(String a_className, Object a_branchId) {
		// For example, class "a.B" with branch id 42 gives "a.B|42", while a null, zero or
		// negative id gives plain "a.B". A non-numeric toString makes Long.parseLong throw
		// NumberFormatException.
		String ret = a_className;
		if (a_branchId != null) {
			long branch_id = Long.parseLong(a_branchId.toString());
			if (branch_id > 0) {
				ret = a_className + "|" + branch_id;
			}
		}
		return ret;
	}
}
