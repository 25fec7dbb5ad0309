package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTReference;
import wt.fc.archive.Archiveable;
import wt.identity.IdentityFactory;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.util.WTRuntimeException;
import wt.vc.VersionReference;
import wt.vc.VersionToVersionLink;

/**
 *  This class is the parent class for all linktypes that want to link
 *  flexible change objects together.
 *  <p>Storage behavior: VersionToVersion
 */

@GenAsBinaryLink(superClass = VersionToVersionLink.class,
    roleA = @GeneratedRole(type = FlexibleChangeItem.class, 
                           cardinality = Cardinality.MANY, 
                           name="parent", 
                           supportedAPI = SupportedAPI.PUBLIC, 
                           javaDoc = "Parent change object (must have attribute FlexibleChangeItem.flexible = true).", 
                           accessors = { @PropertyAccessors(setExceptions = {}) }), 
    roleB = @GeneratedRole(type = FlexibleChangeItem.class, 
                           cardinality = Cardinality.MANY, 
                           name="child", 
                           supportedAPI = SupportedAPI.PUBLIC, 
                           javaDoc = "Child change object (must have attribute FlexibleChangeItem.flexible = true).", 
                           accessors = { @PropertyAccessors(setExceptions = {}) }), 
    extendable = false, 
    interfaces = { Typed.class, Federatable.class, Archiveable.class }, 
    properties = { @GeneratedProperty(name = "description", 
                                      type = String.class, 
                                      javaDoc = "Description of flexible change association.", 
                                      supportedAPI = SupportedAPI.PUBLIC, 
                                      constraints = @PropertyConstraints(upperLimit = 4000)) }, 
    tableProperties = @TableProperties(compositeUnique1 = "roleAObjectRef.key.branchId+roleBObjectRef.key.branchId"))
public abstract class FlexibleChangeLink
  extends _FlexibleChangeLink
{
  static final long serialVersionUID = 1L;
  // This is the message bundle for every role validation error raised below.
  private static final String RESOURCE = change2Resource.class.getName();

  /**
     * Sets the parent and child of this link.
     * @param parentChangeObj Parent Flexible Change Object using changeable interface, must have FlexibleChangeItem attribute set to true.
     * @param childChangeObj Child Change Object using changeable interface, must have FlexibleChangeItem attribute set to true.
     * @throws wt.util.WTException Indicates a general exception occurred in Windchill.
     */
  @SuppressWarnings("deprecation")
  protected void initialize(FlexibleChangeItem parentChangeObj, FlexibleChangeItem childChangeObj)
    throws WTException
  {
    // Base initialization runs before either role is set. The parent is set before the child.
    initialize();
    setParent(parentChangeObj);
    setChild(childChangeObj);
  }

  /**
     * Indicates if services require the roles to be restricted by flexible attribute
     *
     * @return true if services require the roles to be restricted by flexible attribute,
     *         false otherwise.
     * @see #setRoleAObjectRef(WTReference)
     * @see #setRoleBObjectRef(WTReference)
     */
  public abstract boolean requireFlexibleRoles();

  /**
     * Indicates if service requires the roles to be restricted by flexible attribute
     *
     * @return true if service class specified requires the roles to be restricted by flexible 
     *         attribute, false otherwise.
     * @see #setRoleAObjectRef(WTReference)
     * @see #setRoleBObjectRef(WTReference)
     */
  public static boolean requireFlexibleRoles(Class<? extends FlexibleChangeLink> serviceClass)
  {
    try {
      // A null class means flexible roles are required. Otherwise a throwaway instance is created
      // reflectively, so the class needs an accessible no-arg constructor. Any failure, such as an
      // abstract class, is rethrown as WTRuntimeException.
      return serviceClass == null ? true : serviceClass.newInstance().requireFlexibleRoles();
    } catch (Exception e) {
      throw new WTRuntimeException(e);
    }
  }

  @Override
public void setRoleAObjectRef(WTReference reference)
    throws WTRuntimeException
  {
    // A link whose two roles are the same reference is rejected before type checks. A null
    // reference skips this check.
    if ((reference != null) && (reference.equals(getRoleBObjectRef())))
      throw new WTRuntimeException(RESOURCE, "DUPLICATE_LINK_ROLE_OBJECTS", new Object[] { ChangeHelper2.getDisplayIdentity(reference) });
    validateRoleRef(reference, "parent");
    super.setRoleAObjectRef(reference);
  }

  @Override
public void setRoleBObjectRef(WTReference reference)
    throws WTRuntimeException
  {
    // This mirrors the role A check: the child may not equal the parent reference.
    if ((reference != null) && (reference.equals(getRoleAObjectRef())))
      throw new WTRuntimeException(RESOURCE, "DUPLICATE_LINK_ROLE_OBJECTS", new Object[] { ChangeHelper2.getDisplayIdentity(reference) });
    validateRoleRef(reference, "child");
    super.setRoleBObjectRef(reference);
  }

  public void validateRoleRef(WTReference reference, String role)
    throws WTRuntimeException
  {
    // A null reference, or one with no resolvable class, is accepted without any check. The
    // remaining checks run in order: change item kind, Typed, FlexibleChangeItem, then the
    // flexible flag.
    if ((reference == null) || (reference.getReferencedClass() == null))
      return;
    if (!(reference instanceof VersionReference)) {
      throw new WTRuntimeException(RESOURCE, "ROLE_TYPE_ERROR", new Object[] { role, VersionReference.class.getName() });
    }
    Class clazz = reference.getReferencedClass();

    // A Class is passed here, and isValidFlexibleChangeItemType tests it directly rather than its
    // getClass().
    validateFlexibleChangeItemType(clazz, role);
    if (!(Typed.class.isAssignableFrom(clazz))) {
      throw new WTRuntimeException(RESOURCE, "ROLE_TYPE_ERROR", new Object[] { role, Typed.class.getName() });
    }
    if (!(FlexibleChangeItem.class.isAssignableFrom(clazz))) {
      throw new WTRuntimeException(RESOURCE, "ROLE_TYPE_ERROR", new Object[] { role, FlexibleChangeItem.class.getName() });
    }
    // The flexible flag is checked only when the referenced object is already inflated and this
    // link type requires it. References that are not inflated pass without the flag check.
    if ((((VersionReference)reference).isInflated()) && (requireFlexibleRoles())) {
      FlexibleChangeItem item = (FlexibleChangeItem)reference.getObject();
      if (!(item.isFlexible()))
        throw new WTRuntimeException(RESOURCE, "NON_FLEXIBLE_ROLE_OBJECT", new Object[] { role, IdentityFactory.getDisplayIdentity(item) });
    }
  }

  public static void validateFlexibleChangeItemType(Object object, String role)
    throws WTRuntimeException
  {
    if (!(isValidFlexibleChangeItemType(object))) {
      // The message lists both accepted supertypes.
      String types = VersionableChangeItem.class.getName() + ", " + ChangeItemResource.class.getName();
      throw new WTRuntimeException(RESOURCE, "ROLE_TYPE_ERROR", new Object[] { role, types });
    }
  }

  public static boolean isValidFlexibleChangeItemType(Object object)
  {
    // Null counts as a valid type.
    if (object == null) {
      return true;
    }
    // Accepts either a Class or an instance; an instance is judged by its runtime class.
    Class clazz = (object instanceof Class) ? (Class)object : object.getClass();

    return ((VersionableChangeItem.class.isAssignableFrom(clazz)) || (ChangeItemResource.class.isAssignableFrom(clazz)));
  }

  public TypeDefinitionInfo getTypeDefinitionInfo()
  {
    return null;
  }

  public Object getValue() {
    return null;
  }

  public void setValue(String aIdentifier, String aValue) {
  }

  public String getFlexTypeIdPath() {
    return null;
  }
}
