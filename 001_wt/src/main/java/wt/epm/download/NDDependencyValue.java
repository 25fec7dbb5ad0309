/*
 * Exposes a family table dependency cell as a neutral data value, read through the dependency
 * value cache handler. A cell with a non-empty child name is reported by that name, with type 4.
 * Otherwise its value is a Boolean that is true when the cell is not suppressed, with type 1.
 */
package wt.epm.download;

import wt.epm.download.cache.familytable.CellValueCacheHandler;
import wt.epm.download.cache.familytable.DependencyValueCacheHandler;
import wt.epm.familytable.EPMFamilyTableCellDependency;
import wt.epm.ndi.EPMNDParameterUnitInfo;
import wt.util.WTException;

public class NDDependencyValue extends NDFamilyTableValue 
{

	@Override
	protected Class<? extends CellValueCacheHandler> getHandlerClass() throws WTException 
	{
		return DependencyValueCacheHandler.class;
	}

	private EPMFamilyTableCellDependency getCell() throws WTException
	{
		return (EPMFamilyTableCellDependency) getPersistable();
	}

	public Object getValue() throws WTException
	{
		final EPMFamilyTableCellDependency cell = getCell();
		final String snap = cell.getChildName();

		if (snap != null && snap.length() != 0) 
			return cell.getChildName();
		
		return ! cell.isSuppressed();
	}

	public int getType() throws WTException 
	{
		final String snap = getCell().getChildName();

		if (snap != null && snap.length() != 0) 
			return 4;
		
		return 1;
	}

	public String getUniqueId() throws WTException
	{
		return getCell().getUniqueId();
	}

	/**
	 * These return fixed values: zero epsilon, an empty unit and description, and null unit info.
	 */
	public double getDoubleEpsilon() throws WTException
	{
		return 0D;
	}

	public String getValueUnit() throws WTException
	{
		return "";
	}

	public String getDescription() throws WTException
	{
		return "";
	}

	public EPMNDParameterUnitInfo getValueUnitInfo() throws WTException 
	{
		return null;
	}
}
