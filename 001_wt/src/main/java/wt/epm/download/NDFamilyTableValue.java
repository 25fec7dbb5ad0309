package wt.epm.download;

import wt.epm.download.cache.familytable.CellValueCacheHandler;
import wt.epm.ndi.EPMNDValue;
import wt.util.WTException;

/**
 * Neutral data of a family table cell value.
 */
public abstract class NDFamilyTableValue extends NDPersistable implements EPMNDValue {

	/** The cache handler that reads cells of this kind. */
	protected abstract Class<? extends CellValueCacheHandler> getHandlerClass() throws WTException;
}
