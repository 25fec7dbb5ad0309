package wt.epm.navigator;

import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.SelectItemBuilder;
import wt.util.WTException;

/**
 * One column of a navigation row: an object, its identifier or one of its attributes.
 */
public interface SelectItem
{
	public static final SelectItem SEED = SelectItems.selectObject( ClassAlias.SEED ) ;
	public static final SelectItem SEED_ID = SelectItems.selectObjectID( ClassAlias.SEED ) ;
	public static final SelectItem OTHERSIDE = SelectItems.selectObject( ClassAlias.OTHERSIDE ) ;

	public ClassAlias getType() ;
	public String getAttributeName() ;
	public Class<?> getReturnType() ;
	public SelectItem duplicate() ;
	public void resolveAttributes( NavigatorQuery query ) throws WTException ;
	/** Adds the raw columns the item needs and returns their indexes. */
	public int[] build( SelectItemBuilder builder ) throws WTException ;
	/** Turns the raw columns at the indexes into the item's value. */
	public Object process( NavigatorQuery query, Object[] row, int[] indexes ) throws WTException ;
	public boolean isViable( NavigatorQuery query ) ;
	public void build( BuildContext context, int index ) throws WTException ;
}
