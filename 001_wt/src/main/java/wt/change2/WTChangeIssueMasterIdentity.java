package wt.change2;

import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;

import wt.fc.Identified;
import wt.fc.IdentityHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The number allows up to 20 characters in column WTCHGISSUENUMBER. The name is required and
 * allows up to 70 characters.
 */
@GenAsUnPersistable
(
    superClass = ChangeIdentificationObject.class,
    interfaces = {Externalizable.class},
    extendable = true,
    properties =
    {
        @GeneratedProperty(
            name = "number",
            type = String.class,
            supportedAPI = SupportedAPI.PUBLIC,
            javaDoc = "A unique number assigned by this WTChangeIssueIdentity object for the associated WTChangeIssue object when it is stored in the database.",
            constraints = @PropertyConstraints(
                changeable = Changeable.VIA_OTHER_MEANS,
                upperLimit = 20
            ),
            columnProperties = @ColumnProperties(
                columnName = "WTCHGISSUENUMBER"
            )
        ),
        @GeneratedProperty(
            name = "name",
            type = String.class,
            supportedAPI = SupportedAPI.PUBLIC,
            javaDoc = "The end-user provided name that this WTChangeIssueIdentity object is responsible setting on a WTChangeIssue object at the request of the Identity Service.",
            constraints = @PropertyConstraints(
                upperLimit = 70,
                required = true
            )
        )
    }
)
public class WTChangeIssueMasterIdentity extends _WTChangeIssueMasterIdentity
{
    static final long serialVersionUID = 1;

    /**
     * Number upper limit for this identity object.
     * The value is determined from introspection data.
     **/
    private static int NUMBER_UPPER_LIMIT = -1;

    /**
     * Name (attribute) upper limit for this identity object.
     * The value is determined from introspection data.
     **/
    private static int NAME_UPPER_LIMIT = -1;

    // Limits and display names come from the master class's introspection data, not from this
    // identity class.
    private static String MASTER_CLASSNAME = WTChangeIssueMaster.class.getName();

    /**
     * Field setter for the getter/setter field <b>Number</b>.
     * The number is stored in upper case.
     * <br><b>Supported API:</b> true
     * <br><b>Extendable:</b> true
     * @param value The number value to assign to this WTChangeIssueMasterIdentity object.
     *
     * @exception wt.util.WTPropertyVetoException
     *            Thrown when the identity is not changeable, when the number is null or
     *            empty, or when the number is too long.
     *
     **/
    @Override
    public void setNumber( String value ) throws WTPropertyVetoException
    {
        // check if this property can be changed
        if( !IdentityHelper.isChangeable( this ) )
        {
            // Changeability is checked before the value, so a locked identity rejects every value
            // with resource key 36.
            Object[] args = { new PropertyDisplayName( MASTER_CLASSNAME, "number" ) };
            throw new WTPropertyVetoException("wt.fc.fcResource",
                                                      "36",
                                                      args,
                                                      new PropertyChangeEvent(this, "number", this.number, value));
        }


        // Null, empty and whitespace-only numbers such as "   " are all rejected.
        if (value == null || (value.trim().length() == 0))
        {
            Object[] args = { new PropertyDisplayName( MASTER_CLASSNAME, "number" ) };
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22",
                    args, new PropertyChangeEvent(this, "number", this.number, value));
        }

        // check length
        if (NUMBER_UPPER_LIMIT < 1)
        {
            // The limits are static and start at -1. The first setter call fills them from
            // introspection, and later calls on any instance reuse the value.
            try
            {
                Object upperLimit = WTIntrospector.getClassInfo(MASTER_CLASSNAME)
                        .getPropertyDescriptor("number" )
                        .getValue("UpperLimit");
                NUMBER_UPPER_LIMIT  = ((Integer)upperLimit).intValue();
            }
            catch (WTIntrospectionException ex)
            {
                // Fallback used when the introspection data cannot be read.
                NUMBER_UPPER_LIMIT = 32;
            }
        }


        // The reported limit is the smaller of the property limit and the database character cap.
        // For example, a cap of 4000 bytes at 4 bytes per char gives 1000, so a limit of 20 is
        // reported as 20.
        if ( value != null && !PersistenceHelper.checkStoredLength( value, NUMBER_UPPER_LIMIT,true ) )
        {
            Object[] args = { new PropertyDisplayName( MASTER_CLASSNAME, "number"),
                  String.valueOf( Math.min(NUMBER_UPPER_LIMIT,PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR) ) };
            throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "20",
                                                     args,
                                                     new PropertyChangeEvent(this, "number", this.number, value) );
        }

        // The number is stored upper-cased with the default locale, so "ab-1" becomes "AB-1". The
        // identity string and the master receive this form.
        this.number = ((value != null) ? value.toUpperCase() : null);
    }

    /**
     * Field setter for the getter/setter field <b>Name</b>.
     * <br><b>Supported API:</b> true
     * <br><b>Extendable:</b> true
     * @param name The name value to assign to this WTChangeIssueMasterIdentity object.
     *
     * @exception wt.util.WTPropertyVetoException
     *            Thrown when the identity is not changeable or when the name is too long.
     *
     **/
    @Override
    public void setName( String name ) throws WTPropertyVetoException
    {
        // check if this property can be changed
        if( !IdentityHelper.isChangeable( this ) )
        {
            Object[] args = { new PropertyDisplayName( MASTER_CLASSNAME, "name" ) };
            throw new WTPropertyVetoException("wt.fc.fcResource",
                                                      "36",
                                                      args,
                                                      new PropertyChangeEvent(this, "name", this.name, name));
        }

        // check length
        if (NAME_UPPER_LIMIT < 1)
        {
            try
            {
                Object upperLimit = WTIntrospector.getClassInfo(MASTER_CLASSNAME)
                       .getPropertyDescriptor("name")
                       .getValue("UpperLimit");
                NAME_UPPER_LIMIT  = ((Integer)upperLimit).intValue();
            }
            catch (WTIntrospectionException ex)
            {
                // This fallback matches the name limit of 70 declared on the class.
                NAME_UPPER_LIMIT = 70;
            }
        }

        // Unlike the number, the name gets no null or blank check here. A null name skips the
        // length test and is stored as is.
        if ( name != null && !PersistenceHelper.checkStoredLength( name, NAME_UPPER_LIMIT,true ) )
        {
            Object[] args = { new PropertyDisplayName( MASTER_CLASSNAME, "name"),
                              String.valueOf( Math.min(NAME_UPPER_LIMIT,PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR) ) };
            throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "20",
                                                     args,
                                                     new PropertyChangeEvent(this, "name", this.name, name) );

        }

        this.name = name;
    }


    protected void setToObject(Identified identified) throws WTException
    {
        // Number is copied before name. If setNumber vetoes, the name is not copied.
        try
        {
            ((WTChangeIssueMaster)identified).setNumber(this.getNumber());
            ((WTChangeIssueMaster)identified).setName(this.getName());
        }
        catch(WTPropertyVetoException wtpve)
        {
            throw new WTException(wtpve);
        }
    }

    /**
     * Utility getter to get the identity value for this object:
     * the superclass identity followed by the number.
     *
     * @return the identity value.
     **/
    @Override
    public String getIdentity()
    {
        // No separator is added between the two parts. A null number appends "null".
        return super.getIdentity() + this.getNumber();
    }

    /**
     * Construction method for WTChangeIssueMasterIdentity objects.
     *
     * @param master the WTChangeIssueMaster for which to construct a WTChangeIssueMasterIdentity
     *               for
     *
     * @return a WTChangeIssueMasterIdentity that contains the same number and name values
     *         that the given master has.
     **/
    public static WTChangeIssueMasterIdentity newWTChangeIssueMasterIdentity( WTChangeIssueMaster master ) throws WTException
    {
        WTChangeIssueMasterIdentity identity = new WTChangeIssueMasterIdentity();
        identity.initialize( master );
        return identity;
    }

    /**
     * Initializes this WTChangeIssueMasterIdentity from the given master.
     *
     * @param master the associated WTChangeIssueMaster object
     **/
    protected void initialize( WTChangeIssueMaster master ) throws WTException
    {
        // The name is set before the number. Both setters check changeability, and any veto
        // surfaces as WTException.
        super.initialize( master );

        try
        {
            this.setName(master.getName());
            this.setNumber(master.getNumber());
        }
        catch ( WTPropertyVetoException wtpve )
        {
            throw new WTException( wtpve );
        }

    }

   /**
     * Returns the name of the change class this identity object points to.
     */
     @Override
     protected String getChangeClassname()
     {
          // This returns the iteration class, while the limits above are read from the master
          // class.
          return WTChangeIssue.class.getName();
     }
}
