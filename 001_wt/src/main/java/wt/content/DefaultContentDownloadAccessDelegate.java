package wt.content;

import wt.access.AccessControlled;
import wt.util.WTException;

/**
 * The download access rule of content holders that name no delegate of their own: the guarding
 * holder (else the first target) decides, by DOWNLOAD for primary and secondary content and READ
 * for the rest; a holder that is not access controlled lets everyone download.
 */
public class DefaultContentDownloadAccessDelegate extends ContentDownloadAccessDelegate {

	public boolean hasAccess( ApplicationData appData, ContentHolder[] targetObjects, ContentHolder contentHolder )
	throws WTException {
		ContentHolder guardian = contentHolder != null ? contentHolder : targetObjects[0];
		return !(guardian instanceof AccessControlled) || hasDownloadAccess( (AccessControlled) guardian, appData );
	}
}
