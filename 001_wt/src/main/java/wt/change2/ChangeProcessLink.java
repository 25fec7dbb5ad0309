package wt.change2;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.lang.reflect.Method;

import wt.fc.PersistInfo;
import wt.fc.PersistenceHelper;
import wt.fc.delete.MarkforDeleteSeq;
import wt.fc.fcResource;
import wt.fc.util.PersistedProperty;
import wt.type.ClientTypedUtility;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Both roles allow many links per item. The role javadoc asks for flexible ends, but
 * requireFlexibleRoles lifts that rule once the link is marked for delete.
 */
@GenAsBinaryLink (
	superClass=FlexibleChangeLink.class,
	interfaces={wt.change2.ChangeProcessLinkTypeInterface.class},
	roleA=@GeneratedRole (
		name="parent",
		type=wt.change2.FlexibleChangeItem.class,
		supportedAPI=SupportedAPI.PUBLIC,
		cardinality=Cardinality.MANY,
		javaDoc="Parent change object (must have attribute FlexibleChangeItem.flexible = true).",
		accessors=@PropertyAccessors(setExceptions={})
	),
	roleB=@GeneratedRole (
		name="child",
		type=wt.change2.FlexibleChangeItem.class,
		supportedAPI=SupportedAPI.PUBLIC,
		cardinality=Cardinality.MANY,
		javaDoc="Child change object (must have attribute FlexibleChangeItem.flexible = true).",
		accessors=@PropertyAccessors(setExceptions={})
	),
	extendable=false
)
public final class ChangeProcessLink extends _ChangeProcessLink {
	
	static final long serialVersionUID=1;
	
	private static final String FC_RESOURCE = fcResource.class.getName();
	// Stays null until a non-null link type is first validated, then holds the resolved
	// getLinkClass method.
	private static Method GET_LINK_CLASS_METHOD = null;
	// A value of zero or less means the flag is not loaded yet. getMarkForDeleteFlag fills it once
	// per JVM.
	private static long MARKED_FOR_DELETE_FLAG = 0;
	private static final String MARKED_FOR_DELETE_FLAG_KEY = CLASSNAME + ".markedForDeleteFlagKey";
	
	public static ChangeProcessLink newChangeProcessLink() throws WTException {
		ChangeProcessLink instance=new ChangeProcessLink();
		instance.initialize();
		return instance;
	}
	
	public static ChangeProcessLink newChangeProcessLink( FlexibleChangeItem parent, FlexibleChangeItem child )
			throws WTException {
		ChangeProcessLink instance = new ChangeProcessLink();
		instance.initialize( parent, child );
		return instance;
	}

	
	/**
	 * Creates a copy of the provided link with the specified "link type".
	 * <p>
	 * <h2>Example usage</h2>
	 * <pre>
	 *  {@code
	 *  ChangeProcessLink customChangeLink = null;
	 *  LegacyChangeLink oldChangeLink = <some link>;
	 *  TypeIdentifier type = <get or construct TypeIdentifier for custom link type>;
	 *  boolean reversed = false;
	 *  
	 *  // This will create a new ChangeProcessLink with the specified link type, retain all the linked-to FlexibleChangeItems and
	 *  // register the new link as the replacement of the provided link.
	 *  customChangeLink = ChangeProcessLink.newChangeProcessLink(oldChangeLink, reversed, type);
	 *  }
	 * </pre>
	 * 
	 * @param oldlink
	 * 			The link to copy.
	 * @param reversed
	 * 			<code>true</code> if the from-/to- roles should be reversed.
	 * @param linkType
	 * 			The alternate link type for the new link object, or <code>null</code> for the default ChangeProcessLink type.

	 * @return A new ChangeProcessLink marked for deletion, or <code>null</code> if oldlink is <code>null</code>.
	 * @throws WTException If the oldlink is not persistent or if the link type is not a ChangeProcessLink type.
	 */
	public static ChangeProcessLink newChangeProcessLink( LegacyChangeLink oldlink, boolean reversed, TypeIdentifier linkType )
			throws WTException {
		// A null input returns null instead of throwing, as the javadoc states.
		if( oldlink == null ) {
			return null;
		}
		if( !PersistenceHelper.isPersistent(oldlink)) {
			throw new WTException(FC_RESOURCE, "7", new Object[] { oldlink });
		}
		
		try {
			ChangeProcessLink newlink = new ChangeProcessLink();
			newlink.initialize();
			// Null means the default ChangeProcessLink type. Any other type must resolve to
			// ChangeProcessLink or a subclass.
			if( linkType == null ) {
				linkType = ClientTypedUtility.getTypeIdentifier(ChangeProcessLink.class);
			} else {
				validateLinkType(linkType);
			}
			newlink.setTypeDefinitionReference(ClientTypedUtility.getTypeDefinitionReference(linkType.getTypename()));
			// The link is marked before its roles are set, so requireFlexibleRoles is already
			// false when the copied ends are attached.
			newlink.setMarkedForDelete();
			// When reversed is true, old role B becomes new role A and old role A becomes new role
			// B.
			newlink.setRoleAObjectRef( ( reversed ) ? oldlink.getRoleBObjectRef() : oldlink.getRoleAObjectRef() );
			newlink.setRoleBObjectRef( ( reversed ) ? oldlink.getRoleAObjectRef() : oldlink.getRoleBObjectRef() );
			// The old link now records newlink as its replacement. If any earlier step throws, no
			// replacement is recorded.
			oldlink.setReplacement(newlink);
			return newlink;
		} catch( Exception e ) {
			// A WTException passes through unchanged. Every other exception, runtime ones
			// included, is wrapped.
			throw (e instanceof WTException) ? (WTException) e : new WTException(e);		
		}
	}

	
	private static void validateLinkType( TypeIdentifier linkType ) throws WTException {
		try {
			// The synchronized initializer checks the field again, so concurrent first callers
			// resolve the method only once.
			if( GET_LINK_CLASS_METHOD == null ) {
				initializeGetLinkClassMethod();
			}
			// use reflection to call FlexibleChangeHelper.getLinkClass
			Class<?> c = (Class<?>) GET_LINK_CLASS_METHOD.invoke(null, linkType);
			// The class from getLinkClass must be ChangeProcessLink or a subclass, otherwise
			// fcResource message 35 is raised.
			if( !ChangeProcessLink.class.isAssignableFrom(c) ) {
				throw new WTException(FC_RESOURCE, "35", new Object[] { "linkType", CLASSNAME });
			}
		} catch( Exception e ) {
			throw (e instanceof WTException) ? (WTException) e : new WTException(e);
		}
	}

	
	private static synchronized void initializeGetLinkClassMethod() throws WTException {
		try {
			// use reflection to look up FlexibleChangeHelper.getLinkClass
			if( GET_LINK_CLASS_METHOD == null ) {
				// Both class and method are looked up by name. If either is absent, a wrapped
				// WTException is thrown.
				Class<?> c = Class.forName("wt.change2.flexible.FlexibleChangeHelper");
				GET_LINK_CLASS_METHOD = c.getMethod("getLinkClass", new Class<?>[] { TypeIdentifier.class });
			}
		} catch( Exception e ) {
			throw (e instanceof WTException) ? (WTException) e : new WTException(e);
		}
	}

	
	@Override
	public final boolean requireFlexibleRoles() {
		// Flexible-role checks apply only to live links. A link marked for delete may join any
		// FlexibleChangeItem ends.
		return !isMarkedForDelete();
	}

	
	public final boolean isMarkedForDelete() {
		// Any non-zero mark counts, not only this class's flag value. A link without PersistInfo
		// counts as live.
		return ( getPersistInfo() != null ) && (getPersistInfo().getMarkForDelete() != 0);
	}

	
	public final void setMarkedForDelete() {
		try {
			// A mark that is already set is kept, whatever its value.
			if( !isMarkedForDelete() ) {
				if( getPersistInfo() == null ) {
					setPersistInfo(PersistInfo.newPersistInfo());
				}
				getPersistInfo().setMarkForDelete(getMarkForDeleteFlag());
			}
		} catch( WTException e ) {
			// Wrapped as a runtime exception because this method declares no checked exceptions.
			throw new WTRuntimeException(e);
		}		
	}

	
	public static long getMarkForDeleteFlag() throws WTException {
		// The value is fetched once. After that, every call returns the cached value.
		if( MARKED_FOR_DELETE_FLAG <= 0 ) {
			synchronized( ChangeProcessLink.class ) {
				if( MARKED_FOR_DELETE_FLAG <= 0 ) {
					// The flag is stored under a fixed key, so every JVM reads the same value.
					// Only when no value is stored is a new MarkforDeleteSeq number drawn. Stored
					// text that is not a number makes parseLong throw.
					String str = PersistedProperty.queryValue(MARKED_FOR_DELETE_FLAG_KEY);
					if( str == null ) {
						str = PersistenceHelper.manager.getNextSequence(MarkforDeleteSeq.class);
						PersistedProperty.save(MARKED_FOR_DELETE_FLAG_KEY, str);
					}
					MARKED_FOR_DELETE_FLAG = Long.parseLong(str);
				}
			}
		}
		return MARKED_FOR_DELETE_FLAG;
	}

}
