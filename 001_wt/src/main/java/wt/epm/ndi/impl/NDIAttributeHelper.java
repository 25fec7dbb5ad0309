/*
 * Static helpers that turn IBA value and definition objects into what neutral data needs: an
 * integer type code, the Java value read by reflection, a URL description, a unit, a base unit and
 * a float precision. Each lookup falls back to an empty string or 0.0 when the object is of
 * another kind. Another helper converts parameter unit info into its neutral data form.
 */
package wt.epm.ndi.impl;

import java.lang.reflect.Method;
import java.util.Date;

import wt.epm.attributes.EPMParameterUnitInfo;
import wt.epm.ndi.EPMNDParameterUnitInfo;
import wt.fc.Persistable;
import wt.iba.definition.BooleanDefinition;
import wt.iba.definition.FloatDefinition;
import wt.iba.definition.IntegerDefinition;
import wt.iba.definition.StringDefinition;
import wt.iba.definition.TimestampDefinition;
import wt.iba.definition.URLDefinition;
import wt.iba.definition.UnitDefinition;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.BooleanDefView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.definition.litedefinition.IntegerDefView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.litedefinition.TimestampDefView;
import wt.iba.definition.litedefinition.URLDefView;
import wt.iba.definition.litedefinition.UnitDefView;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.litevalue.BooleanValueDefaultView;
import wt.iba.value.litevalue.FloatValueDefaultView;
import wt.iba.value.litevalue.IntegerValueDefaultView;
import wt.iba.value.litevalue.StringValueDefaultView;
import wt.iba.value.litevalue.TimestampValueDefaultView;
import wt.iba.value.litevalue.URLValueDefaultView;
import wt.iba.value.litevalue.UnitValueDefaultView;
import wt.util.WTException;

public class NDIAttributeHelper {

  // Maps a value, definition or Java class to its attribute type code (1 = boolean ... 7 = unit)
  public static int getAttributeType(Class object) throws WTException {
    // Matching uses class equality, not instanceof, so subclasses of the listed classes are
    // rejected. For example, Long.class gives 2, Double.class gives 3 and java.util.Date gives 5,
    // while a Date subclass would throw.
    if (object.equals(BooleanValueDefaultView.class)
        || object.equals(BooleanDefView.class)
        || object.equals(Boolean.class)
        || object.equals(BooleanDefinition.class)) {
      return 1;
    } else if (object.equals(IntegerValueDefaultView.class)
        || object.equals(IntegerDefView.class)
        || object.equals(Integer.class)
        || object.equals(Short.class)
        || object.equals(Long.class)
        || object.equals(Byte.class)
        || object.equals(IntegerDefinition.class)) {
      return 2;
    } else if (object.equals(FloatValueDefaultView.class)
        || object.equals(FloatDefView.class)
        || object.equals(Float.class)
        || object.equals(Double.class)
        || object.equals(FloatDefinition.class)) {
      return 3;
    } else if (object.equals(StringValueDefaultView.class)
        || object.equals(StringDefView.class)
        || object.equals(String.class)
        || object.equals(StringDefinition.class)) {
      return 4;
    } else if (object.equals(TimestampValueDefaultView.class)
        || object.equals(TimestampDefView.class)
        || object.equals(Date.class)
        || object.equals(TimestampDefinition.class)) {
      return 5;
    } else if (object.equals(URLValueDefaultView.class)
        || object.equals(URLDefView.class)
        || object.equals(URLDefinition.class)) {
      return 6;
    } else if (object.equals(UnitValueDefaultView.class)
        || object.equals(UnitDefView.class)
        || object.equals(UnitDefinition.class)) {
      return 7;
    } else {
      // Any class outside the seven groups, such as Character, ends here.
      throw new WTException("UnSupported Attribute Type" + object);
    }
  }

  public static Object getValue(AbstractValueView object) throws WTException {
    Object val = null;
    try {
      boolean isBoolean = false;
      // A null object fails here inside the try, so it surfaces as a WTException like every other
      // failure.
      Class objectClass = object.getClass();
      isBoolean = objectClass.equals(BooleanValueDefaultView.class) ? true : false;
      Method classMethod = null;
      if (isBoolean) {
        // getDeclaredMethod sees only methods declared by the runtime class itself, not inherited
        // ones, so each value view class must declare the getter directly.
        classMethod = objectClass.getDeclaredMethod("getValueAsString");
      } else {
        classMethod = objectClass.getDeclaredMethod("getValue");
      }
      val = classMethod.invoke(object);
      //Booleans are special cases
      if (isBoolean) {
        // Boolean.valueOf gives true only for the text true in any letter case; any other string,
        // including null, gives false.
        val = Boolean.valueOf((String) val);
      }
    } catch (Exception e) {
      // Lookup failures, access errors and exceptions thrown by the getter are all wrapped in
      // WTException.
      throw new WTException(e);
    }
    return val;
  }

  public static String getDescription(AbstractValueView object) throws WTException {
    String sDescription = "";

    // Only URL values carry a description; every other value, and null, gives an empty string.
    if (object instanceof URLValueDefaultView) {
      sDescription = ((URLValueDefaultView) object).getDescription();
    }
    return sDescription;
  }

  public static String getValueUnit(AbstractValueView object) throws WTException {
    String sValueUnit = "";

    if (object instanceof UnitValueDefaultView) {
      // The unit string comes from converting the value to a unit object, not from the value's
      // definition.
      sValueUnit = ((UnitValueDefaultView) object).toUnit().getUnits();
    }
    return sValueUnit;
  }

  public static String getBaseUnit(AttributeDefDefaultView object) throws WTException {
    String sBaseUnit = "";

    // Reads the base unit from the definition view's quantity of measure; any other view, and
    // null, gives an empty string.
    if (object instanceof UnitDefView) {
      sBaseUnit = ((UnitDefView) object).getQuantityOfMeasureDefaultView().getBaseUnit();
    }
    return sBaseUnit;
  }

  /**
   * @param persistable
   * @return String of object base unit
   * @throws WTException
   */
  public static String getBaseUnit(Persistable persistable) throws WTException {
    String sBaseUnit = "";

    // Works on the persisted definition rather than its view and takes the base unit symbol of its
    // quantity of measure; non-unit objects and null give an empty string.
    if (persistable instanceof UnitDefinition) {
      UnitDefinition unitDefinition = (UnitDefinition) persistable;
      sBaseUnit = unitDefinition.getQuantityOfMeasure().getBaseUnitSymbol();
    }
    return sBaseUnit;
  }

  public static double getPrecision(AbstractValueView object) {
    double precision = 0.0;
    // Precision applies to float values only; others get 0.0, which callers receive as the
    // epsilon.
    if (object instanceof FloatValueDefaultView) {
      precision = ((FloatValueDefaultView) object).getPrecision();
    }
    return precision;
  }

  public static EPMNDParameterUnitInfo convertToNDParameterUnitInfo(EPMParameterUnitInfo info)
      throws WTException {
    // Null in gives null out, so attributes without unit info keep a null unit info.
    if (info == null)
      return null;
    return new EPMNDParameterUnitInfoImpl(info.getScaleFactor(), info.getOffset(),
        info.getUnitSystem(), info.getNotation());
  }
}
