/*
 * Builds the select items for navigation columns, most of them as one private Item tagged with a
 * Kind, and the navigator compares these by value. Each Item asks the SelectItemBuilder for a
 * single raw column and names the attribute only for ATTRIBUTE, so the other kinds read the whole
 * object and process derives the identifier or reference from it. Equality on kind, alias and
 * attribute lets Selector find a column with a freshly made selectObject item and drop a duplicate
 * selection.
 */
package wt.epm.navigator;

import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.SelectItemBuilder;
import wt.epm.navigator.selectitem.SelectVersionID;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * Factories of the select items behind the collect items.
 */
public class SelectItems
{
	private enum Kind { OBJECT, OBJECT_ID, ATTRIBUTE, OBJECT_REF, ANNOTATION }

	public static SelectItem selectObject( ClassAlias alias ) { return new Item( Kind.OBJECT, alias, null ) ;}
	public static SelectItem selectObjectID( ClassAlias alias ) { return new Item( Kind.OBJECT_ID, alias, null ) ;}
	public static SelectItem selectAttribute( ClassAlias alias, String attribute ) { return new Item( Kind.ATTRIBUTE, alias, attribute ) ;}
	public static SelectItem selectObjectRef( ClassAlias alias, String attribute ) { return new Item( Kind.OBJECT_REF, alias, attribute ) ;}
	/**
	 * Not an Item, so it never equals an item built by the other factories.
	 */
	public static SelectItem selectVersionRef( ClassAlias alias, String attribute ) { return new SelectVersionID( alias, attribute ) ;}
	/** The occurrence annotation of a link: the stand-in keeps the link itself. */
	public static SelectItem selectStructureAnnotation( ClassAlias alias, boolean withDescription ) { return new Item( Kind.ANNOTATION, alias, null ) ;}
	/**
	 * Both annotation factories give an ANNOTATION item with no attribute, and withDescription is
	 * not kept, so for the same alias the two are equal and a Selector keeps one column for both.
	 */
	public static SelectItem selectAnnotationLite( ClassAlias alias ) { return new Item( Kind.ANNOTATION, alias, null ) ;}

	private static class Item implements SelectItem
	{
		private final Kind kind ;
		private final ClassAlias alias ;
		private final String attribute ;

		Item( Kind kind, ClassAlias alias, String attribute ) { this.kind = kind ; this.alias = alias ; this.attribute = attribute ;}

		public ClassAlias getType() { return alias ;}
		public String getAttributeName() { return attribute ;}
		/**
		 * Only OBJECT reports Persistable; every other kind, OBJECT_ID and OBJECT_REF included,
		 * reports Object.
		 */
		public Class<?> getReturnType() { return kind == Kind.ATTRIBUTE ? Object.class : kind == Kind.OBJECT ? Persistable.class : Object.class ;}
		public SelectItem duplicate() { return new Item( kind, alias, attribute ) ;}
		public boolean isViable( NavigatorQuery query ) { return alias.isViable( query ) ;}

		public void resolveAttributes( NavigatorQuery query ) throws WTException
		{
			query.resolveAttribute( new AttributeAlias( alias, kind == Kind.ATTRIBUTE ? attribute : null ) ) ;
		}

		public int[] build( SelectItemBuilder builder ) throws WTException
		{
			// Every kind but an attribute reads the whole object and derives its value from it.
			return new int[] { builder.build( new AttributeAlias( alias, kind == Kind.ATTRIBUTE ? attribute : null ) ) } ;
		}

		public Object process( NavigatorQuery query, Object[] row, int[] indexes ) throws WTException
		{
			// A raw value that is not Persistable, null included, is returned unchanged whatever
			// the kind, so an OBJECT_ID column over such a value gives the value itself.
			Object value = row[ indexes[ 0 ] ] ;
			if( !( value instanceof Persistable ) ) return value ;
			switch( kind )
			{
				case OBJECT_ID: return PersistenceHelper.getObjectIdentifier( (Persistable) value ) ;
				case OBJECT_REF:
					// The attribute is read from the whole object; a Persistable result is wrapped
					// in a new ObjectReference, and anything else, null included, is returned as
					// read.
					Object ref = AttributeValues.read( value, attribute ) ;
					return ref instanceof Persistable ? ObjectReference.newObjectReference( (Persistable) ref ) : ref ;
				default: return value ;
			}
		}

		public void build( BuildContext context, int index ) throws WTException
		{
			new DefaultAttributeHandler( alias, kind == Kind.ATTRIBUTE ? attribute : null ).build( context, index ) ;
		}

		@Override
		public boolean equals( Object o )
		{
			if( !( o instanceof Item ) ) return false ;
			Item i = (Item) o ;
			return kind == i.kind && alias.equals( i.alias ) && ( attribute == null ? i.attribute == null : attribute.equals( i.attribute ) ) ;
		}

		/**
		 * The attribute is left out of the hash, so items that differ only by attribute share a
		 * hash while equals still tells them apart.
		 */
		@Override
		public int hashCode() { return kind.hashCode() * 31 + alias.hashCode() ;}

		/**
		 * For example an alias named doc prints as doc, as doc.number with the attribute number,
		 * and as doc.id for OBJECT_ID; OBJECT_REF and ATTRIBUTE items with the same attribute
		 * print alike.
		 */
		@Override
		public String toString() { return alias.getName() + ( attribute == null ? "" : "." + attribute ) + ( kind == Kind.OBJECT_ID ? ".id" : "" ) ;}
	}
}
