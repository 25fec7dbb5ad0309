package wt.epm.build;

import wt.epm.EPMDocument;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.iba.value.IBAHolder;
import wt.part.WTPart;
import wt.util.WTException;

/**
 * Publishes the attributes of CAD documents (and their model items, member links) on the parts,
 * usage links, occurrences and masters that build rules build from them.
 */
public interface EPMBuildIBADelegate {

	QueryResult getDataToPublish(IBAHolder source, IBAHolder target) throws WTException;

	QueryResult getDataToPublishOnMaster(IBAHolder[] sources, IBAHolder target) throws WTException;

	boolean updateModelAttributes(EPMDocument document, WTPart part) throws WTException;

	/** Publishes the attributes of the rules' sources on their targets; the targets changed. */
	WTCollection updateModelAttributes(WTCollection rules) throws WTException;

	/** Publishes on the targets' masters; the masters changed. */
	WTCollection updateModelAttributesOnMaster(WTCollection rules) throws WTException;

	WTKeyedMap getAttributesToPublishOnMaster(WTCollection rules) throws WTException;

	WTKeyedMap getAttributesToPublishOnTarget(WTCollection rules) throws WTException;

	WTKeyedMap getAttributesToPublishOnLink(WTCollection rules, WTKeyedMap usesLink2MemberLink) throws WTException;

	WTKeyedMap getAttributesToPublishOnOccurrence(WTCollection rules, WTKeyedMap memberLink2Occurrence) throws WTException;
}
