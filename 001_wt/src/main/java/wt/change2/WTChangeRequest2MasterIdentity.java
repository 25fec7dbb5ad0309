package wt.change2;

import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;

import wt.fc.IdentityHelper;
import wt.introspection.PropertyDisplayName;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * These limits are metadata for the generated number and name properties. The setters below do not
 * enforce them directly: they look up the master class's UpperLimit values and fall back to 32 for
 * number and 70 for name.
 */
@GenAsUnPersistable(
    superClass=ChangeIdentificationObject.class,
    interfaces={Externalizable.class},
    extendable=true,
    properties={
    	@GeneratedProperty(
            name="number",
            type=String.class,
            javaDoc="A unique number assigned by this WTChangeRequest2Identity object for the associated WTChangeRequest2 object when it is stored in the database.",
            constraints=@PropertyConstraints(
               changeable=Changeable.VIA_OTHER_MEANS,
               upperLimit=20
            ),
            columnProperties=@ColumnProperties(columnName="WTCHGREQUESTNUMBER"),
            supportedAPI=SupportedAPI.PUBLIC
        ),
        @GeneratedProperty(
            name="name",
            type=String.class,
            javaDoc="The end-user provided name that this WTChangeRequest2Identity object is responsible setting on a WTChangeRequest2 object at the request of the Identity Service.",
            constraints=@PropertyConstraints(
               upperLimit=70
            ),
            supportedAPI=SupportedAPI.PUBLIC
        )
    }
)
public class WTChangeRequest2MasterIdentity extends _WTChangeRequest2MasterIdentity {
    static final long serialVersionUID = 1;
    // A value of -1 means the limit has not been fetched yet. Once fetched it is cached statically
    // and shared by every instance. The fetch is not synchronized, so concurrent first calls may
    // each do the lookup.
    private static int NUMBER_UPPER_LIMIT = -1;
    private static int NAME_UPPER_LIMIT = -1;
    private static String MASTER_CLASSNAME = WTChangeRequest2Master.class.getName();
    
    
    /**
     * Sets the number value.
     *
     * The value set by setNumber() will be stored into the number String.  This
     * property can only be set if the state of the associated WTChangeRequest2 object
     * is changeable.
     *
     * @param value is the number assigned to the associated WTChangeRequest2
     *        object when it is stored in the database.
     *
     * @exception wt.util.WTPropertyVetoException if the WTChangeRequest2Identity object
     *            is associated with a WTChangeRequest2 object that cannot be changed.
     */
    public void setNumber( String value ) throws WTPropertyVetoException {
        // The changeability check comes before any value validation. An unchangeable identity is
        // therefore vetoed even for a valid number.
        if( !(IdentityHelper.isChangeable( this )) ) {
            Object[] os = new Object[] {new PropertyDisplayName(MASTER_CLASSNAME, "number") };

            throw new WTPropertyVetoException("wt.fc.fcResource",
                                              "36",
                                              os,
                                              new PropertyChangeEvent( this,
                                                                       "number",
                                                                       this.number,
                                                                       value ) );
        }

        // Null, empty and whitespace-only numbers are all rejected with message 22. For example, "
        // " trims to length 0 and is vetoed.
        if( null != value && 0 != value.trim().length() ) {
            // Introspection runs only while the cached limit is below 1. If it fails, 32 is used
            // and cached.
            if( NUMBER_UPPER_LIMIT < 1 )
                try {
                    NUMBER_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo( MASTER_CLASSNAME ).getPropertyDescriptor( "number" ).getValue( "UpperLimit" )).intValue();
                }
                catch( wt.introspection.WTIntrospectionException wie) {
                    NUMBER_UPPER_LIMIT = 32;
                }

            // The reported limit is the smaller of the property limit and the most characters a
            // SQL string can hold at the maximum bytes per character. This keeps the message
            // consistent with what the database can store.
            if( ! wt.fc.PersistenceHelper.checkStoredLength( value,
                                                             NUMBER_UPPER_LIMIT,
                                                             true ) ) {

                Object[] os = new Object[] {new PropertyDisplayName(MASTER_CLASSNAME, "number"),

                                new String( String.valueOf( Math.min( NUMBER_UPPER_LIMIT,
                                                                      wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR) ) ) };
                throw new WTPropertyVetoException( "wt.introspection.introspectionResource",
                                                   "20",
                                                   os,
                                                   new PropertyChangeEvent( this,
                                                                            "number",
                                                                            this.number,
                                                                             value ) );
            }
        }
        else {
            Object[] os = new Object[] {new PropertyDisplayName(MASTER_CLASSNAME, "number") };

            throw new WTPropertyVetoException( "wt.introspection.introspectionResource",
                                               "22",
                                               os,
                                               new PropertyChangeEvent( this,
                                                                        "number",
                                                                        this.number,
                                                                        value ) );


        }
        // The number is stored upper-cased but not trimmed, so " ab1 " becomes " AB1 ". Nulls have
        // already been rejected above, so the null branch is never taken here.
        this.number = value != null ? value.toUpperCase() : null;
    }
    
    
    /**
     * Sets the name value.
     *
     * The value set by setName() will be stored into the name String.  This
     * property can only be set if the state of the associated WTChangeRequest2 object
     * is changeable.
     *
     * @param name The end-user supplied name of the associated WTChangeRequest2 object.
     *
     * @exception wt.util.WTPropertyVetoException if the WTChangeRequest2Identity object
     *            is associated with a WTChangeRequest2 object that cannot be changed.
     */
    public void setName( String name ) throws WTPropertyVetoException {
        if( !(IdentityHelper.isChangeable( this )) ){
        	Object[] os = new Object[] {new PropertyDisplayName(MASTER_CLASSNAME, "name") };
        	throw new WTPropertyVetoException("wt.fc.fcResource",
                                              "36",
                                              os,
                                              new PropertyChangeEvent( this,
                                                                       "name",
                                                                       this.name,
                                                                       name ) );
        }


        // The name limit is fetched once. If introspection fails, it falls back to 70.
        if( NAME_UPPER_LIMIT < 1 ){
            try {
                NAME_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo( MASTER_CLASSNAME ).getPropertyDescriptor( "name" ).getValue( "UpperLimit" )).intValue();
            } catch( wt.introspection.WTIntrospectionException wie) {
                NAME_UPPER_LIMIT = 70;
            }
        }

            // Unlike number, a null or blank name is accepted. Only the stored length is checked.
            if( name != null && ! wt.fc.PersistenceHelper.checkStoredLength( name, NAME_UPPER_LIMIT, true ) ){
            	Object[] os = new Object[] {new PropertyDisplayName(MASTER_CLASSNAME, "name"),
                        new String( String.valueOf( Math.min( NAME_UPPER_LIMIT,wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR) ) ) };
                throw new WTPropertyVetoException( "wt.introspection.introspectionResource",
                                               "20",
                                               os,
                                               new PropertyChangeEvent(this,"name",this.name,name) );
            }

        this.name = name;
        return;
    }
    
    
    /**
     * Copies this identity's number and name onto the given master.
     *
     * @param changeRequest the WTChangeRequest2Master to receive the values.
     */
    protected void setToObject( wt.fc.Identified changeRequest ) throws WTException {
        // Number is copied before name. A veto on either is passed on to the caller; a number veto
        // also means the name is never copied.
        try {
            ((WTChangeRequest2Master)changeRequest).setNumber( getNumber() );
            ((WTChangeRequest2Master)changeRequest).setName( getName() );
        } catch (WTPropertyVetoException pve) {
            throw new WTException(pve);
        }
    }
    
    
    /**
     * Returns a String that identifies this WTChangeRequest2MasterIdentity.
     *
     * @return A String naming this WTChangeRequest2MasterIdentity.
     */
    public String getIdentity() {
        // The identity text is the superclass's identity with the number appended directly, with
        // no separator added here.
        return super.getIdentity() + getNumber();
    }
    
    
    public static WTChangeRequest2MasterIdentity newWTChangeRequest2MasterIdentity( WTChangeRequest2Master master ) throws WTException {
        WTChangeRequest2MasterIdentity identity = new WTChangeRequest2MasterIdentity();
        identity.initialize( master );
        return identity;
    }
    
    
    // Name is set before number, and both go through the setters' checks. An unchangeable
    // identity, an overlong name or a blank master number makes creation fail with WTException.
    protected void initialize( WTChangeRequest2Master master ) throws WTException {
        super.initialize( master );
        try {
            setName( master.getName() );
            setNumber( master.getNumber() );
        } catch( WTPropertyVetoException wve ) {
            throw new WTException( wve );
        }
    }


    /**
     * Returns the internal name of the WTChangeRequest2.
     *
     * @return The internal name of the WTChangeRequest2.
     */
    protected String getChangeClassname() {
        return WTChangeRequest2.class.getName();
    }
}
