package wt.epm.structure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import wt.epm.annotation.EPMStructAnnotationReplaceData;
import wt.epm.annotation.EPMStructureAnnotation;
import wt.epm.annotation.EPMStructureAnnotationType;
import wt.epm.query.Query;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.pds.PDSObjectInput;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Server-side helper for EPM structures, giving access to the EPMSrvStructureService
 * and applying suppress/replace/resume annotations to member links.
 */
public class EPMSrvStructureHelper implements Externalizable {
	private static final String RESOURCE = "wt.epm.structure.structureResource";
	private static final String CLASSNAME = EPMSrvStructureHelper.class.getName();
	/**
	 * The service is looked up once, when the class is loaded, and is shared by all callers.
	 */
	public static final EPMSrvStructureService service = (EPMSrvStructureService) ManagerServiceFactory.getDefault().getManager(EPMSrvStructureService.class);
	static final long serialVersionUID = 1;

	/**
	 * Three stream versions are known: the current one, the WC10 one and the old format. Any other
	 * value is rejected.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	private static final long WC10_EXTERNALIZATION_VERSION_UID = 8113126211578287655L;
	protected static final long OLD_FORMAT_VERSION_UID = -1242181689022662592L;


	private static final EPMStructureAnnotationType SUPPRESS = EPMStructureAnnotationType.toEPMStructureAnnotationType("SUPPRESS");
	private static final EPMStructureAnnotationType RESUME = EPMStructureAnnotationType.toEPMStructureAnnotationType("RESUME");

	private static final EPMLogger logger = EPMLogger.getLogger(EPMSrvStructureHelper.class);

	/**
	 * Writes the externalizable objects data to an output stream.
	 * @param output Object representation of output.
	 * @exception IOException Stream or permission related exceptions.
	 */
	public void writeExternal(ObjectOutput output) throws java.io.IOException {
		// Only the version UID is written; this class has no state of its own to store.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	/**
	 * Reads the externalized object from an input stream. This descriminates the
	 * version UID and calls the appropriate method.
	 *
	 * @param input Object representation of input.
	 * @exception IOException Stream or permission related exceptions.
	 * @exception ClassNotFoundException Class has been modified and classes do not match.
	 */
	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
		long versionUID = input.readLong();
	    readVersion(this, input, versionUID, false, false);
	}

	/**
	 * Reads the externalized data according to the given version UID. Data of an
	 * older version read from a PDS stream is flagged for rewrite.
	 */
	protected boolean readVersion(EPMSrvStructureHelper theObject, ObjectInput input, long VUID, boolean skipNested, boolean strict)
				throws java.io.IOException, java.lang.ClassNotFoundException {

		boolean check = true;
		// The current format returns at once and never asks for a rewrite.
		if (VUID == EXTERNALIZATION_VERSION_UID) {
			return readVersion957977401221134810L(input, VUID, strict);
		}
		else if (VUID == WC10_EXTERNALIZATION_VERSION_UID) {
			check = readVersion8113126211578287655L(input, VUID, strict);
		}
		else {
			check = readOldVersion(input, VUID, skipNested, strict);
		}
		// Older data read from a PDS stream is flagged, so the stored blob is rewritten in the
		// current format.
		if (input instanceof PDSObjectInput) {
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
    }
		return check;
	}

	/**
	 * Accepts the old format version; any other unknown version is rejected.
	 */
	private boolean readOldVersion(ObjectInput input, long externalizationVersionUID, boolean skipNested, boolean strict) throws IOException, ClassNotFoundException {
		boolean check = true;

		// The old format has no data to read. Any unknown version throws InvalidClassException,
		// whether or not strict is set.
		if (externalizationVersionUID == OLD_FORMAT_VERSION_UID) {
			/* this is an old file */
		}
		else {
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + externalizationVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}

		return check;
	}

	private boolean readVersion957977401221134810L(final ObjectInput input, long version, boolean strict) throws java.io.IOException, java.lang.ClassNotFoundException {
		return true;
	}

	private boolean readVersion8113126211578287655L(final ObjectInput input, final long version, final boolean strict) throws java.io.IOException, java.lang.ClassNotFoundException {
		// The WC10 format carries one object, which is read and discarded only to consume it from
		// the stream.
		input.readObject();
		return true;
	}

	/******************************************************************************
	 * Helper methods
	 ******************************************************************************/

	/**
	 * This method refreshes the link objects supplied, taking into account any
	 * suppress/replace/resume annotations stored for them. Suppressed links will
	 * be returned with the suppressed attribute of the link set. Replaced links
	 * will return a replaced link.  In this case, the object seeding the link will
	 * change for the replaced link.
	 *
	 * For example, if the the link supplied is:
	 * rrby -- ref-A
	 * and it has been replaced by ref-B, the replaced link will be:
	 * rrby -- ref-B
	 */
	public static WTCollection refreshMemberLinks(WTCollection links) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("refreshMemberLinks (input " + links.size() + "): ", links);
    }
		// query the links together with their annotations and replacement references
		String qsString = "SELECT link, annotation.annotationType, replace.replaceByReference.key.classname, replace.replaceByReference.key.id" +
											" FROM   wt.epm.structure.EPMMemberLink link, " + EPMStructureAnnotation.class.getName() + " annotation, " +
																										   EPMStructAnnotationReplaceData.class.getName() + " replace, " +
											"right outer join annotation.dataReference.key.id = replace.id," +
											" right outer join link.id = annotation.annotatableReference.key.id" +
											" WHERE  link.id in (:seed)";

		Query queryStatement = new Query(qsString);
		queryStatement.setParam("seed", links);
		List queryResult = queryStatement.executeList();

		// process result
		WTCollection refreshedLinks = new WTArrayList(queryResult.size());
		try {
			for (Iterator it = queryResult.iterator(); it.hasNext(); ) {
				Object[] singleAnnotation = (Object[])it.next();
				// get the link
				EPMMemberLink link = (EPMMemberLink)singleAnnotation[0];

				// process the annotation
				EPMStructureAnnotationType aType = (EPMStructureAnnotationType)singleAnnotation[1];
				// A link without an annotation is returned as it was loaded.
				if (aType == null) {
					// no annotation
				} else if (RESUME.equals(aType)) {
					// A resume annotation rebuilds the link as not suppressed; a suppress
					// annotation rebuilds it as suppressed.
					link = EPMStructureHelper.fabricate(new FabricateOptions(link, false)).link;
				} else if (SUPPRESS.equals(aType)) {
					link = EPMStructureHelper.fabricate(new FabricateOptions(link, true)).link;
				} else if (aType.toString().startsWith("REPLACE")) {
					if (singleAnnotation[2] == null || singleAnnotation[3] == null) {
						throw new WTException("Possible data corruptions: no replacement found for " + aType + ", " + EPMLogHelper.toString((Persistable) link));
					}
					// get the replacement reference
					String classname = (String)singleAnnotation[2];
					// The id column arrives as a BigDecimal and is narrowed to a long for the
					// object identifier.
					BigDecimal id = (BigDecimal)singleAnnotation[3];
					// Class.forName can throw ClassNotFoundException; it is wrapped in a
					// WTException below.
					ObjectReference rref = ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(Class.forName(classname), id.longValue()));

					// fabricate the link accordingly
					FabricateOptions fops = new FabricateOptions(link, rref);
					link = EPMStructureHelper.fabricate(fops).link;
				}

				// add to refreshedLinks
				refreshedLinks.add(link);
			}
		}
		catch (WTPropertyVetoException e) {
			throw new WTException(e);
		} catch (ClassNotFoundException e) {
			throw new WTException(e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("refreshMemberLinks returns (" + refreshedLinks.size() + "):");
			int index = 1;
			for (Iterator it = refreshedLinks.persistableIterator(); it.hasNext(); ) {
				EPMMemberLink link = (EPMMemberLink)it.next();
				// Each debug line is numbered from 1. "(F)" marks a fabricated link and a trailing
				// "S" marks a suppressed one.
				logger.debug("  " + (index++) + ". " + (link.isFabricated() ? "(F)" : "") + EPMLogHelper.toString((Persistable) link) + (link.isSuppressed() ? " S" : ""));
			}
		}
		return refreshedLinks;
	}
}
