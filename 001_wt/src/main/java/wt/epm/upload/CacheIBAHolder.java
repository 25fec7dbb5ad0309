package wt.epm.upload;

import java.util.Map;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMObject;
import wt.epm.attributes.EPMParameterMap;
import wt.epm.attributes.EPMParameterUnitInfo;
import wt.epm.ndi.EPMNDParameterUnitInfo;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.service.IBADefinitionObjectsFactory;
import wt.iba.value.IBAHolder;
import wt.iba.value.IBAHolderReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A cached attribute holder (document, dependency link, model item or model item link) with its
 * parameter maps, by parameter name, and its parameter unit infos, by the object id of their
 * attribute definition. New maps and unit infos are cached as created; removed ones are marked
 * for deletion, so the flusher stores both.
 */
public class CacheIBAHolder extends CacheObject
{
  public CacheIBAHolder(CacheObjectOwner owner, Persistable holder) throws WTException
  {
    super(owner, holder);
  }

  /** The authoring application of the holder, or of the document that owns it. */
  public EPMAuthoringAppType getAuthoringApplication()
  {
    if (getPersistableObject() instanceof EPMObject)
      return ((EPMObject) getPersistableObject()).getAuthoringApplication();
    return getOwner() instanceof CacheIBAHolder ? ((CacheIBAHolder) getOwner()).getAuthoringApplication() : null;
  }

  public CacheDocument.CacheParameterMap createCacheParameterMap(EPMParameterMap map) throws WTException
  {
    return (CacheDocument.CacheParameterMap) addChild("parameterMaps", map.getParameterName(), new CacheDocument.CacheParameterMap(this, map));
  }

  public CacheDocument.CacheParameterUnitInfo createCacheParameterUnitInfo(EPMParameterUnitInfo info) throws WTException
  {
    Object key = info.getDefinitionReference() == null ? null : info.getDefinitionReference().getKey();
    return (CacheDocument.CacheParameterUnitInfo) addChild("parameterUnitInfos", key, new CacheDocument.CacheParameterUnitInfo(this, info));
  }

  /** A new map of the parameter name to the attribute definition. */
  public CacheDocument.CacheParameterMap createNewParameterMap(String parameterName, AttributeDefDefaultView definition) throws WTException
  {
    return createCacheParameterMap(EPMParameterMap.newEPMParameterMap(IBAHolderReference.newIBAHolderReference((IBAHolder) getPersistableObject()),
        IBADefinitionObjectsFactory.newAttributeDefinitionReference(definition), parameterName));
  }

  /** A new unit info of the float attribute definition, from the uploaded unit and base unit. */
  public CacheDocument.CacheParameterUnitInfo createNewParameterUnitInfo(AttributeDefDefaultView definition, String baseUnit,
      EPMNDParameterUnitInfo unitInfo) throws WTException
  {
    EPMParameterUnitInfo info = EPMParameterUnitInfo.newEPMParameterUnitInfo(
        IBAHolderReference.newIBAHolderReference((IBAHolder) getPersistableObject()), IBADefinitionObjectsFactory.newAttributeDefinitionReference(definition));
    try
    {
      info.setBaseUnitSymbol(baseUnit);
      info.setNotation(unitInfo.getNotation());
      info.setUnitSystem(unitInfo.getUnitSystem());
      info.setOffset(unitInfo.getOffset());
      info.setScaleFactor(unitInfo.getScaleFactor());
    }
    catch (WTPropertyVetoException e)
    {
      throw new WTException(e);
    }
    return createCacheParameterUnitInfo(info);
  }

  public CacheDocument.CacheParameterMap getCacheParameterMap(String parameterName)
  {
    return (CacheDocument.CacheParameterMap) getParameterNameMaps().get(parameterName);
  }

  public CacheDocument.CacheParameterUnitInfo getCacheParameterUnitInfo(ObjectIdentifier definitionId)
  {
    return (CacheDocument.CacheParameterUnitInfo) getParameterUnitInfos().get(definitionId);
  }

  /** Parameter maps by parameter name (live). */
  public Map getParameterNameMaps()
  {
    return getChildren("parameterMaps");
  }

  /** Unit infos by the object id of their attribute definition (live). */
  public Map getParameterUnitInfos()
  {
    return getChildren("parameterUnitInfos");
  }

  public void removeParameterMap(String parameterName) throws WTException
  {
    CacheObject map = getCacheParameterMap(parameterName);
    if (map != null)
      map.markForDeletion();
  }

  public void removeParameterUnitInfo(ObjectIdentifier definitionId) throws WTException
  {
    CacheObject info = getCacheParameterUnitInfo(definitionId);
    if (info != null)
      info.markForDeletion();
  }
}
