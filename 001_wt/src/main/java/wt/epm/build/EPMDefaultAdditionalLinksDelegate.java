package wt.epm.build;

import java.util.ArrayList;
import java.util.Iterator;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

/**
 * The additional-links delegate of CAD documents when no site delegate is registered: a part
 * structure is built from the CAD structure alone, so each rule gets no additional link.
 */
public class EPMDefaultAdditionalLinksDelegate implements EPMAdditionalLinksDelegate {

	public WTKeyedMap getAdditionalLinks(WTCollection rules) throws WTException {
		WTKeyedMap rule2Links = new WTKeyedHashMap();
		for (Iterator it = rules.persistableIterator(); it.hasNext();) {
			rule2Links.put(it.next(), new ArrayList());
		}
		return rule2Links;
	}
}
