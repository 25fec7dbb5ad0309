/*
 * Adapts an IBA attribute definition view and value view to the neutral data attribute interfaces,
 * together with an optional parameter name, access map and unit data. The getters build
 * inner-class views on each call that read the enclosing instance's fields directly. Those views
 * pass type, value, precision, description and unit lookups to NDIAttributeHelper. Access rights
 * are copied at construction into a list of application and access-level pairs.
 */
package wt.epm.ndi.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import wt.epm.ndi.EPMNDAttribute;
import wt.epm.ndi.EPMNDAttributeAccess;
import wt.epm.ndi.EPMNDAttributeDefinition;
import wt.epm.ndi.EPMNDParameterUnitInfo;
import wt.epm.ndi.EPMNDValue;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.value.litevalue.AbstractValueView;
import wt.util.WTException;

public class EPMNDAttributeImpl implements EPMNDAttribute {
  
  private AttributeDefDefaultView definition;
  private AbstractValueView value;
  private String paramName;
  private ArrayList accessList;
  private String baseUnit;
  private EPMNDParameterUnitInfo valueUnitInfo;  
  
  public String toString() {
    return "Attribute Defintion = "+definition.toString() 
      +" Attribute Value = "+value.toString() +" Parameter Name = "+paramName;
  }
  
  /**
   * Leaves the parameter name, access list, base unit and unit info null, so getParamName falls
   * back to the definition name and getAccessList and getBaseUnit return null.
   */
  public EPMNDAttributeImpl ( AttributeDefDefaultView iAttributeDefinition, 
      AbstractValueView iAttributeValue) throws WTException {
    this.definition = iAttributeDefinition;
    this.value = iAttributeValue;    
  }

  public EPMNDAttributeImpl ( AttributeDefDefaultView iAttributeDefinition, 
      AbstractValueView iAttributeValue, String iParaName, Map iAttrAccessList) 
                            throws WTException {
    this.definition = iAttributeDefinition;
    this.value = iAttributeValue;  
    this.paramName = iParaName;
    // The access map must be non-null with Integer keys and values, or the conversion throws.
    this.accessList = getAttributeAccessList(iAttrAccessList);
  }

  public EPMNDAttributeImpl ( AttributeDefDefaultView iAttributeDefinition, 
                              AbstractValueView iAttributeValue, 
                              String iParaName, Map iAttrAccessList, 
                              String baseUnit, 
                              EPMNDParameterUnitInfo valueUnitInfo) 
                                throws WTException {
    this.definition = iAttributeDefinition;
    this.value = iAttributeValue;  
    this.paramName = iParaName;
    this.accessList = getAttributeAccessList(iAttrAccessList);
    
    // Only float definitions keep the caller's base unit and unit info. Any other definition
    // ignores both arguments and leaves the unit info null. Its base unit is taken from the
    // definition, which gives an empty string unless it is a unit definition.
    if(definition instanceof FloatDefView){
      this.baseUnit = baseUnit;
      this.valueUnitInfo = valueUnitInfo;
    } else {
      this.baseUnit = NDIAttributeHelper.getBaseUnit(iAttributeDefinition);
    }    
  }  
  
  
  /**
   * Each call returns a new view, but every view reads this attribute's fields, so all of them
   * report the same data.
   */
  public EPMNDValue getAttributeValue() throws WTException {
    return new EPMNDValueImpl();
  }

  public EPMNDAttributeDefinition getDefinition() throws WTException {
    return new EPMNDAttributeDefinitionImpl();
  }

  
    /**
     * Turns each map entry into one access pair, with the key as the application code and the
     * value as the access level; order follows the map's iteration order, and an empty map gives
     * an empty list.
     */
    private ArrayList getAttributeAccessList (Map iAttrAccessList)throws WTException {
    ArrayList iAttributeAccessList = new ArrayList();
    for (Iterator iter = iAttrAccessList.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry element = (Map.Entry)iter.next();
      Object key = element.getKey();
      Integer value = (Integer)element.getValue();
      iAttributeAccessList.add(new EPMNDAttributeAccessImpl(((Integer)key).intValue(),value.intValue()));      
    }
    return iAttributeAccessList;
    }
    
  /* This implementation has an instance of the enclosing class, and 
   * uses funcitons of it. 
   */  
  class EPMNDValueImpl implements EPMNDValue {
    public int getType () throws WTException {
      // The type comes from the value's exact runtime class, so a value view class not listed in
      // NDIAttributeHelper makes this throw WTException.
      return NDIAttributeHelper.getAttributeType(value.getClass());
    }
    public Object getValue () throws WTException {
      return NDIAttributeHelper.getValue(value);
    }
    
    /**
     * Non-float values report an epsilon of 0.0.
     */
    public double getDoubleEpsilon () throws WTException {
      return NDIAttributeHelper.getPrecision(value);
    }

    public String getDescription () throws WTException {
      return NDIAttributeHelper.getDescription(value);
    }
    

    public String getValueUnit () throws WTException {
      return NDIAttributeHelper.getValueUnit(value);
    }

    /**
     * Non-null only when the float-definition constructor was given unit info.
     */
    public EPMNDParameterUnitInfo getValueUnitInfo() throws WTException {
      return valueUnitInfo;
    }
    
  } 

  /* This implementation has an instance of the enclosing class, and 
   * uses funcitons of it. 
   */  
  class EPMNDAttributeDefinitionImpl implements EPMNDAttributeDefinition {
    public String getDefName () throws WTException {
      return definition.getName();
    }
    public String getParamName () throws WTException {
      // With no parameter name given, the definition's own name is used, so a definition named
      // LENGTH yields LENGTH.
      return paramName != null ? paramName : getDefName();
    }
    public int getValueType () throws WTException {
      // Taken from the value rather than the definition, so a definition and value of differing
      // kinds report the value's type.
      return NDIAttributeHelper.getAttributeType(value.getClass());
    }
    public String getBaseUnit () throws WTException {
      return baseUnit;
    }
    public Collection getAccessList () throws WTException {
      // Returns the internal list itself, so a caller's changes show up in every later call.
      return accessList;
    }
    
  } 
  
  /**
   * Immutable pair of an application code and an access level held as plain ints.
   */
  static class EPMNDAttributeAccessImpl implements EPMNDAttributeAccess {
    
    private int application;
    private int accessLevel;

    public EPMNDAttributeAccessImpl(int iApplCode,int iAccessLevel) throws WTException {
      this.application = iApplCode;
      this.accessLevel = iAccessLevel;      
    }
    
    public int getApplication () throws WTException {
      return application;      
    }
    
    public int getAccessLevel () throws WTException {
      return accessLevel;
    }
    
  }
}
