/*
 * Models a change-review iteration bound through a required foreign key to a WTChangeReviewMaster,
 * with its number and name derived from that master. The factories construct an object, run
 * initialize(), and can also set a name, turning a veto into a WTException. The type-related
 * accessors return null or do nothing.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ColumnType;
import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.access.IdentityAccessControlled;
import wt.inf.container.WTContained;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;

/**
 * The description must be between 1 and 2000 in length, and notes are stored in an inline blob
 * column. Number and name are not held here; they are read through the required master key.
 */
@GenAsPersistable(
    depthLock=9,
    superClass=ChangeReview.class,
    interfaces={FlexibleChangeReview.class,Typed.class,WTContained.class,IdentityAccessControlled.class,Iterated.class,WTChangeReviewTypeInterface.class},
    extendable=true,
    properties={
        @GeneratedProperty( supportedAPI=SupportedAPI.PUBLIC,
            name="theCategory",
            type=Category.class
        ),
        @GeneratedProperty(
            name="description",
            type=String.class,
            constraints=@PropertyConstraints(
                lowerLimit=1,
                upperLimit=2000
            )
        ),
        @GeneratedProperty(
            name="notes",
            type=String.class,
            columnProperties=@ColumnProperties(columnType=ColumnType.INLINE_BLOB)
        )
    },
    foreignKeys={
    	@GeneratedForeignKey(
            name="WTChangeReviewMasterIteration",
            myRole=@MyRole(
                name = "iteration",
                cascade = false
            ),
            foreignKeyRole=@ForeignKeyRole(
                name = "master",
                type = WTChangeReviewMaster.class,
                cascade=false,
                accessors=@PropertyAccessors(
                    getAccess=GetAccess.PRIVATE
                ),
                constraints=@PropertyConstraints(
                    required = true
                )
            )
        )
    },
    derivedProperties={
        @DerivedProperty(
            name="number",
            derivedFrom="master>number",
            supportedAPI=SupportedAPI.PUBLIC
        ),
        @DerivedProperty(
            name="name",
            derivedFrom="master>name",
            supportedAPI=SupportedAPI.PUBLIC
        )
    },

    tableProperties=@TableProperties(
	 compositeIndex1  = "+ theCategory + state.state",
	 compositeIndex2  = "+ theCategory + state.state",
	 compositeIndex3  = "+ theCategory + state.state",
	 compositeIndex4  = "thePersistInfo.createStamp",
	 oracleTableSize  = OracleTableSize.LARGE
    )
)


public class WTChangeReview extends _WTChangeReview {
    static final long serialVersionUID = 1;


	   /**
	    * Returns the type definition info of this object.
	    *
	    * @return Always null.
	    *
	    **/

	public TypeDefinitionInfo getTypeDefinitionInfo() {

	       // Callers of this method must handle a null result.
	       return null;
	}


	// Returns null whatever state the object is in.
	public Object getValue() {
		return null;
		
	}


	// Both arguments are ignored and nothing on the object changes.
	public void setValue(String rootIBAname, String rootIBAvalue) {
		return;
		
		
	}


	// There is no flex type path; the result is null.
	public String getFlexTypeIdPath() {
		return null;
	}



    /**
     * Static factory method for creating a new WTChangeReview.
     *
     * @return An initialized WTChangeReview
     */
    public static WTChangeReview newWTChangeReview() throws WTException {
        // initialize() completes before the object is returned.
        WTChangeReview wtchangereview = new WTChangeReview();
        wtchangereview.initialize();
        return wtchangereview;
    }


    /**
     * Static factory method for creating a new WTChangeReview.
     *
     * @param the_name The end-user assigned name of the new WTChangeReview
     *
     * @return An initialized WTChangeReview with name the_name
     */
    public static WTChangeReview newWTChangeReview( String the_name ) throws WTException {
        WTChangeReview wtchangereview = new WTChangeReview();
        wtchangereview.initialize( the_name );
        return wtchangereview;
    }


    /**
     * Delegates to the parent's initialize().
     */
    @Override
    protected void initialize() throws WTException {
        // This override adds no behavior of its own, so the no-arg setup is entirely the parent's.
        super.initialize();
    }

    // Base setup runs first, then the name is set. A veto from setName becomes a WTException.
    protected void initialize( String the_name ) throws WTException {
        initialize();
        try {
            setName(the_name);
        } catch( WTPropertyVetoException e ) {
            throw new WTException( e );
        }
    }

}
