package wt.epm.delegate;

import java.util.HashSet;
import java.util.Iterator;

import wt.epm.structure.EPMVariantLink;
import wt.fc.Persistable;
import wt.fc.ReferentialIntegrityExceptionHandler;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;

/**
*
* Implementation of ReferentialIntegrityExceptionHandler for EPMVariantLinks.
*
*/
public class EPMVariantLinkReferentialIntegrityDelegate implements ReferentialIntegrityExceptionHandler
{
    private static final String RESOURCE           = "wt.epm.delegate.delegateResource";
    private static final String CLASSNAME          =  EPMVariantLinkReferentialIntegrityDelegate.class.getName();
    private static final String EPMRESOURCE        = "wt.epm.util.EPMResource";

    public EPMVariantLinkReferentialIntegrityDelegate() { }

    /**
     * Constructs a messages array.
     *
     * @param offendingReferences relationship object reference plus offending persistable objects.
     * @param messages message array to be populated.
     * @param offset index in the messages array at which to start.
     * @return int number of messages added to the messages array.
     *
     * @exception wt.util.WTException
     */
    public int buildMessage( WTValuedMap offendingReferences, Object[] messages, int offset ) throws WTException
    {

        // Counts the messages written and is returned so the caller can advance its offset.
        int size = 0;
        // Maps each role B object to the set of its role A objects, so each role B yields one
        // message listing all of its variants.
        WTKeyedMap  objects = new WTKeyedHashMap( );
        // group the roleA objects of the offending links by their roleB object
        for ( Iterator iter = offendingReferences.wtKeySet( ).persistableIterator( ); iter.hasNext( ); )
        {
            EPMVariantLink link = ( EPMVariantLink )iter.next( );
            // EPMVariantLink roleAObject
            Persistable valPersist = link.getRoleAObject( );
            // EPMVariantLink roleBObject
            Persistable persistable = link.getRoleBObject( );
            // set of roleA objects
            WTSet roleASet = ( WTSet )objects.get( ( Object )persistable );
            if ( roleASet == null )
            {
                roleASet = new WTHashSet( );
                objects.put( ( Object )persistable, ( Object )roleASet );
            }
            // Add roleA related to a single roleB
            roleASet.add( ( Object )valPersist );
        }
        // loop through the roleB objects, one message each
        for ( Iterator iter = ( ( WTCollection )objects.wtKeySet( ) ).persistableIterator( ); iter.hasNext( ); ++size )
        {
            Object roleBObject = iter.next( );
            WTSet roleASet  = ( WTSet )objects.get( roleBObject );
            // Writes to messages[offset] up to messages[offset + size - 1]; the caller must size
            // the array to hold one slot per distinct role B object.
            messages[ size + offset ] = new WTMessage( EPMRESOURCE, "148", new Object[] {
                   IdentityFactory.getDisplayIdentity( roleBObject ), getVariants( roleASet ) } );
        }
        return size;
    }

    /**
     * Gets the variant identities.
     *
     * @param collection list of variant identities to parse.
     * @return LocalizableMessageCollection variants.
     *
     * @exception wt.util.WTException
     */
    private LocalizableMessageCollection getVariants( WTCollection collection ) throws WTException
    {
        // The HashSet drops repeated display identities.
        HashSet Ids = new HashSet( collection.size( ) );
        // The first element is read without a hasNext check, so the collection must be non-empty.
        // buildMessage always passes a set that received an element when it was created.
        Iterator i = collection.persistableIterator( );
        // add the identity of each roleA object
        Ids.add( IdentityFactory.getDisplayIdentity( i.next( ) ) );
        while ( i.hasNext( ) )
            Ids.add( IdentityFactory.getDisplayIdentity( i.next( ) ) );

        return new LocalizableMessageCollection( Ids );
    }
}
