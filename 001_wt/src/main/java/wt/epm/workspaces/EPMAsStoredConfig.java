/*
 * Builds and restores a persistable as-stored configuration: the static factory constructs an
 * instance and runs the empty initialize hook, while readVersion rebuilds the configuration type,
 * dirty flag, lock and persist info from an ObjectInput in that fixed order. Identity and type
 * strings come back null, and checkAttributes accepts any state.
 */
package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import java.io.ObjectInput;

import wt.fc.EnumeratedTypeUtil;
import wt.fc.InvalidAttributeException;
import wt.fc.PersistInfo;
import wt.locks.Lock;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

/**
 * The digits of versions match the name of the readVersion method below.
 */
@GenAsPersistable(versions = -851525209257136904L, interfaces = { wt.vc.baseline.NonStrictBaseline.class }, properties = { @com.ptc.windchill.annotations.metadata.GeneratedProperty(name = "configurationType", type = wt.epm.workspaces.EPMConfigurationType.class) })
public class EPMAsStoredConfig
  extends _EPMAsStoredConfig
{
  static final long serialVersionUID = 1L;
  
  public static EPMAsStoredConfig newEPMAsStoredConfig()
    throws WTException
  {
    EPMAsStoredConfig newEPMAsStoredConfig = new EPMAsStoredConfig();
    // Subclasses that override initialize get it called here, so the factory is the way to obtain
    // a set-up instance.
    newEPMAsStoredConfig.initialize();
    return newEPMAsStoredConfig;
  }
  
  protected void initialize()
    throws WTException
  {}
  
  @Override
  public String getIdentity()
  {
    // Callers receive no identity text.
    return null;
  }
  
  @Override
  public String getType()
  {
    return null;
  }
  

  public void checkAttributes() throws InvalidAttributeException
  {
  }
  
  // Restores the persisted fields; the configuration type falls back to its own lookup when it is not a generic enumerated type.
  @Override
  boolean readVersion_851525209257136904L(ObjectInput input, long version, boolean flag) throws java.io.IOException, java.lang.ClassNotFoundException
  {
    // Values must be read in the same order and types they were written, or every later cast
    // fails.
    String typeName = (String)input.readObject();
    try {
      // Only WTInvalidParameterException triggers the fallback; other exceptions propagate.
      this.configurationType = ((EPMConfigurationType)EnumeratedTypeUtil.toEnumeratedType(typeName)); } catch (WTInvalidParameterException e) { this.configurationType = EPMConfigurationType.toEPMConfigurationType(typeName);
    }
    this.dirty = input.readBoolean();
    this.lock = ((Lock)input.readObject());
    this.thePersistInfo = ((PersistInfo)input.readObject());
    return true;
  }
}
