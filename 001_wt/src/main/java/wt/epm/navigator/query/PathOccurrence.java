/*
 * Represents an occurrence path as a chain of nodes. Each node holds its parent, a root reference
 * shared along the chain, the member link's identifier, and its unique ND id, component id and
 * path id. The sequence getters walk up the parent chain and prepend, so their arrays run from the
 * top node down. Externalization writes the parent chain and the link identifier but not the
 * transient link reference, which inflate restores from a navigation cache. Equality and hashing
 * depend only on the path id and the concrete class.
 */
package wt.epm.navigator.query;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import wt.epm.structure.EPMMemberLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.navigation.NavigationCache;
import wt.occurrence.PathToOccurrence;
import wt.util.WTException;

/**
 * An occurrence path found by the navigator: the path to its parent and the member link that adds
 * the last occurrence, under a path id unique within the navigation. Only the link's identifier is
 * serialized; inflate brings the link back from a navigation cache.
 */
public class PathOccurrence implements wt.epm.occurrence.EPMPathToOccurrence
{
	private static final long serialVersionUID = 1L ;

	private PathOccurrence parent ;
	private WTReference root ;
	private ObjectIdentifier memberLinkId ;
	/**
	 * This stays null after deserialization until inflate finds the link in a cache.
	 */
	private transient ObjectReference memberLink ;
	private String uniqueNDId ;
	private long componentId ;
	private long pathId ;

	public PathOccurrence() {}

	protected PathOccurrence( PathOccurrence parent, EPMMemberLink link, long pathId ) throws WTException
	{
		this.parent = parent ;
		// A top-level node takes its root from the link's role A object, and deeper nodes reuse
		// the parent's root.
		this.root = parent != null ? parent.root : ObjectReference.newObjectReference( link.getRoleAObject() ) ;
		this.memberLink = ObjectReference.newObjectReference( link ) ;
		this.memberLinkId = PersistenceHelper.getObjectIdentifier( link ) ;
		this.uniqueNDId = link.getUniqueNDId() ;
		// A null link identifier is stored as 0.
		this.componentId = link.getIdentifier() == null ? 0L : link.getIdentifier().longValue() ;
		this.pathId = pathId ;
	}

	public static PathOccurrence newPathOccurrence( PathOccurrence parent, EPMMemberLink link, long pathId ) throws WTException
	{
		return new PathOccurrence( parent, link, pathId ) ;
	}

	/** Gives the paths whose member link is not in memory their link from the cache. */
	public static void inflate( Collection<PathOccurrence> paths, NavigationCache cache ) throws WTException
	{
		// Ancestors are visited too, so a path's whole chain gets its links. Once a shared node's
		// link is found, later visits skip it.
		for( PathOccurrence p : paths )
			for( PathOccurrence q = p ; q != null ; q = q.parent )
				if( q.memberLink == null )
				{
					Collection<?> found = cache.getCachedObjects( Collections.singleton( q.memberLinkId ) ) ;
					// A link missing from the cache leaves memberLink null without raising an
					// error.
					if( !found.isEmpty() ) q.memberLink = ObjectReference.newObjectReference( (EPMMemberLink) found.iterator().next() ) ;
				}
	}

	public ObjectReference getMemberLink() { return memberLink ;}
	public ObjectIdentifier getMemberLinkId() { return memberLinkId ;}
	public PathOccurrence getParent() { return parent ;}

	public WTReference getRoot() { return root ;}
	public String getUniqueNDId() { return uniqueNDId ;}
	public long getComponentId() { return componentId ;}
	public boolean isSubstitute() { return false ;}
	public String getOccID() { return uniqueNDId ;}
	public long getPathID() { return pathId ;}
	public PathToOccurrence getSubPathToOccurrence() { return parent ;}
	public String getConceptualClassname() { return getClass().getName() ;}
	public String[] getOccIDSequence() { return getUniqueNDIdSequence() ;}

	public String[] getUniqueNDIdSequence()
	{
		List<String> ids = new ArrayList<String>() ;
		// Example: for a chain top, middle, this, the array holds the ids of top, middle and this,
		// in that order.
		for( PathOccurrence p = this ; p != null ; p = p.parent ) ids.add( 0, p.uniqueNDId ) ;
		return ids.toArray( new String[ 0 ] ) ;
	}

	public long[] getComponentIdSequence()
	{
		List<Long> ids = new ArrayList<Long>() ;
		for( PathOccurrence p = this ; p != null ; p = p.parent ) ids.add( 0, p.componentId ) ;
		return ids.stream().mapToLong( Long::longValue ).toArray() ;
	}

	/**
	 * The order of these writes must match readExternal exactly.
	 */
	public void writeExternal( ObjectOutput out ) throws IOException
	{
		out.writeObject( parent ) ;
		out.writeObject( root ) ;
		out.writeObject( memberLinkId ) ;
		out.writeObject( uniqueNDId ) ;
		out.writeLong( componentId ) ;
		out.writeLong( pathId ) ;
	}

	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
	{
		parent = (PathOccurrence) in.readObject() ;
		root = (WTReference) in.readObject() ;
		memberLinkId = (ObjectIdentifier) in.readObject() ;
		uniqueNDId = (String) in.readObject() ;
		componentId = in.readLong() ;
		pathId = in.readLong() ;
	}

	@Override
	public boolean equals( Object o ) { return o instanceof PathOccurrence && o.getClass() == getClass() && ((PathOccurrence) o).pathId == pathId ;}

	@Override
	public int hashCode() { return Long.hashCode( pathId ) ;}

	@Override
	public String toString() { return String.join( "|", getUniqueNDIdSequence() ) + " #" + pathId ;}
}
