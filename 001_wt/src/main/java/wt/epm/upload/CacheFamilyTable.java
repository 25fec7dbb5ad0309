/*
 * Caches a separate family table with the Cache itself as owner rather than a document, and hangs
 * its columns, parameter definitions and feature definitions under it through addChild. Being
 * children, they are released and marked for deletion together with the table.
 */
package wt.epm.upload;

import wt.epm.familytable.EPMFamilyTable;
import wt.epm.familytable.EPMFamilyTableColumn;
import wt.epm.familytable.EPMFeatureDefinition;
import wt.epm.familytable.EPMParameterDefinition;
import wt.util.WTException;

/**
 * A cached separate family table with its columns and its parameter and feature definitions.
 * It is found through the master of the table.
 */
public class CacheFamilyTable extends CacheObject implements Cache.Iterated
{
  public CacheFamilyTable(Cache cache, EPMFamilyTable ft) throws WTException
  {
    // The owner is the cache, so getCache on this object returns that same cache.
    super(cache, ft);
  }

  public EPMFamilyTable getFamilyTable()
  {
    return (EPMFamilyTable) getPersistableObject();
  }

  public CacheId getMasterCacheId() throws WTException
  {
    return CacheId.create(getFamilyTable().getFamilyTableMaster());
  }

  public boolean isCheckedOut() throws WTException
  {
    return CacheDocument.isCheckedOut(getPersistableObject());
  }

  /** Columns by name. */
  public CacheObject createCacheFamilyTableColumn(EPMFamilyTableColumn column) throws WTException
  {
    // Keyed by name, so a second column with the same name replaces the first in this map while
    // both stay in the cache.
    return addChild("columns", column.getName(), new CacheObject(this, column));
  }

  public CacheObject createCacheParameterDefinition(EPMParameterDefinition definition) throws WTException
  {
    return addChild("parameterDefinitions", null, new CacheObject(this, definition));
  }

  public CacheObject createCacheFeatureDefinition(EPMFeatureDefinition definition) throws WTException
  {
    return addChild("featureDefinitions", null, new CacheObject(this, definition));
  }
}
