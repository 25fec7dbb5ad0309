/*
 * Builds query conditions as trees of expressions. A Term tests one alias attribute, Combined
 * joins two filters with AND or OR, and an AttributeExpression compares two terms. Each
 * constructor turns its convenience arguments into one of these expressions. The expression then
 * writes itself through either a BuildContext or a NavigatorQuery and adds values as parameters.
 * Negation flips a flag on a copy and leaves the original filter unchanged.
 */
package wt.epm.navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wt.epm.navigator.filter.AbstractExpression;
import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * A condition restricting a relationship's rows: an attribute compared with a value, a null or
 * membership test, an expression, or two filters combined. Filters are immutable; negate returns
 * a new filter.
 */
public class Filter
{
	/**
	 * Each condition carries the operator text that goes into the query; AND and OR are the
	 * operators for combined filters.
	 */
	public enum Condition
	{
		EQUAL( "=" ), NOT_EQUAL( "<>" ), LESS_THAN( "<" ), GREATER_THAN( ">" ), LESS_THAN_OR_EQUAL( "<=" ),
		GREATER_THAN_OR_EQUAL( ">=" ), AND( "AND" ), OR( "OR" ), IS_NULL( "IS NULL" ), IS_NOT_NULL( "IS NOT NULL" ),
		IN( "IN" ), NOT_IN( "NOT IN" ) ;
		private final String operator ;
		Condition( String operator ) { this.operator = operator ;}
		public String getOperator() { return operator ;}
	}
	/**
	 * Limits callers to the six value comparisons; each maps to its Condition, and
	 * GREATER_THAN_EQUAL maps to GREATER_THAN_OR_EQUAL.
	 */
	public enum Comparison
	{
		EQUAL( Condition.EQUAL ), NOT_EQUAL( Condition.NOT_EQUAL ), LESS_THAN( Condition.LESS_THAN ), GREATER_THAN( Condition.GREATER_THAN ),
		LESS_THAN_OR_EQUAL( Condition.LESS_THAN_OR_EQUAL ), GREATER_THAN_EQUAL( Condition.GREATER_THAN_OR_EQUAL ) ;
		private final Condition condition ;
		Comparison( Condition condition ) { this.condition = condition ;}
	}
	public enum NullComparison { IS_NULL, IS_NOT_NULL }
	public enum LogicalCondition { AND, OR }
	public enum Membership { IN, NOT_IN }

	/**
	 * The single expression this filter writes; the field is final, so a filter changes only by
	 * building a new one.
	 */
	private final AbstractExpression expression ;

	public Filter( AbstractExpression expression ) { this.expression = expression ;}

	/**
	 * Leaving out the condition means equality.
	 */
	public Filter( ClassAlias alias, String attribute, Object value ) { this( alias, attribute, Condition.EQUAL, value ) ;}

	public Filter( ClassAlias alias, String attribute, Condition condition, Object value )
	{
		// IN and NOT_IN become membership terms, with the value turned into a collection; every
		// other condition keeps the value as a single operand.
		this( Condition.IN == condition || Condition.NOT_IN == condition
				? new Term( new AttributeAlias( alias, attribute ), Condition.IN == condition ? Membership.IN : Membership.NOT_IN, asList( value ) )
				: new Term( new AttributeAlias( alias, attribute ), condition, value ) ) ;
	}

	/**
	 * Passes a null value, which suits IS_NULL and IS_NOT_NULL because they write no operand;
	 * other conditions still append a parameter holding null.
	 */
	public Filter( ClassAlias alias, String attribute, Condition condition )
	{
		this( alias, attribute, condition, null ) ;
	}

	public Filter( ClassAlias alias, String attribute, Comparison comparison, Object value ) { this( alias, attribute, comparison.condition, value ) ;}

	/**
	 * Maps IS_NULL to IS_NULL and any other value, null included, to IS_NOT_NULL.
	 */
	public Filter( ClassAlias alias, String attribute, NullComparison comparison )
	{
		this( alias, attribute, NullComparison.IS_NULL == comparison ? Condition.IS_NULL : Condition.IS_NOT_NULL, null ) ;
	}

	/** values: a collection or an array. */
	public Filter( ClassAlias alias, String attribute, Membership membership, Object values )
	{
		this( new Term( new AttributeAlias( alias, attribute ), membership, asList( values ) ) ) ;
	}

	public Filter( Attribute attribute, Comparison comparison, Object value )
	{
		// A value that is itself an Attribute is compared as that term; any other value is wrapped
		// in a Constant and sent as a parameter.
		this( new wt.epm.navigator.filter.AttributeExpression( attribute, comparison.condition, value instanceof Attribute ? (Attribute) value : new Constant( value ) ) ) ;
	}

	private static Collection<?> asList( Object values )
	{
		// Null and collections pass through unchanged; anything else is read as an array element
		// by element, so int[]{1,2} becomes the list [1, 2], and a non-array makes Array.getLength
		// throw IllegalArgumentException.
		if( values == null || values instanceof Collection ) return (Collection<?>) values ;
		List<Object> out = new ArrayList<Object>() ;
		for( int i = 0 ; i < java.lang.reflect.Array.getLength( values ) ; i++ ) out.add( java.lang.reflect.Array.get( values, i ) ) ;
		return out ;
	}

	public Filter( Filter left, Condition condition, Filter right ) { this( new Combined( left, condition, right ) ) ;}

	public Filter( Filter left, LogicalCondition condition, Filter right )
	{
		// AND maps to Condition.AND, and any other value maps to OR.
		this( left, LogicalCondition.AND == condition ? Condition.AND : Condition.OR, right ) ;
	}

	/** A new filter passing exactly the rows this one refuses. */
	public static Filter negate( Filter filter )
	{
		// The copy keeps the original's negated flag, so negating a negated filter gives back a
		// plain one, and the argument itself is not changed.
		AbstractExpression e = filter.expression.duplicate() ;
		e.negate() ;
		return new Filter( e ) ;
	}

	/** The filters whose attributes all belong to the given aliases. */
	public static List<Filter> includeOnly( List<Filter> filters, ClassAlias ...aliases )
	{
		// Example: with SEED allowed, a filter on SEED and OTHERSIDE attributes is dropped, a
		// filter on SEED alone is kept, and a filter reporting no attribute aliases is kept as
		// well.
		Set<ClassAlias> allowed = new HashSet<ClassAlias>( Arrays.asList( aliases ) ) ;
		List<Filter> out = new ArrayList<Filter>() ;
		for( Filter f : filters )
		{
			boolean ok = true ;
			// The &= keeps any earlier false, so a single alias outside the allowed set is enough
			// to drop the filter.
			for( AttributeAlias a : f.getAttributeAliases() ) ok &= allowed.contains( a.getClassAlias() ) ;
			if( ok ) out.add( f ) ;
		}
		return out ;
	}

	public Set<AttributeAlias> getAttributeAliases() { return expression.getAttributeAliases() ;}

	/**
	 * Asks each attribute term to resolve itself against the query's aliases.
	 */
	public void resolveAttributes( NavigatorQuery query ) throws WTException { expression.resolveAttributes( query ) ;}

	public void build( NavigatorQuery query, StringBuilder builder ) throws WTException { expression.build( query, builder ) ;}

	public void build( BuildContext context, StringBuilder builder ) throws WTException { expression.build( context, builder ) ;}

	@Override
	public String toString() { return expression.toString() ;}

	/** alias.attribute compared with a value, tested for null, or for membership. */
	private static class Term extends AbstractExpression
	{
		/**
		 * Membership terms leave condition null and the other terms leave membership null; where
		 * membership is set, it decides both the operator and the operand form.
		 */
		private final AttributeAlias attribute ;
		private final Condition condition ;
		private final Membership membership ;
		private final Object value ;
		private boolean negated ;

		Term( AttributeAlias attribute, Condition condition, Object value ) { this( attribute, condition, null, value ) ;}
		Term( AttributeAlias attribute, Membership membership, Object value ) { this( attribute, null, membership, value ) ;}
		private Term( AttributeAlias attribute, Condition condition, Membership membership, Object value )
		{
			this.attribute = attribute ; this.condition = condition ; this.membership = membership ; this.value = value ;
		}

		private String operator()
		{
			if( membership != null ) return Membership.IN == membership ? "IN" : "NOT IN" ;
			return condition.getOperator() ;
		}

		@Override
		public void build( BuildContext context, StringBuilder builder ) throws WTException
		{
			// Example: a negated EQUAL term writes NOT (<attribute> = :name), and an IS_NULL term
			// writes (<attribute> IS NULL).
			builder.append( negated ? "NOT (" : "(" ) ;
			attribute.build( context, builder ) ;
			builder.append( ' ' ).append( operator() ) ;
			// Null tests take no operand; membership tests always take one, even though their
			// condition is null.
			if( membership != null || ( condition != Condition.IS_NULL && condition != Condition.IS_NOT_NULL ) )
			{
				builder.append( ' ' ) ;
				// The whole collection goes in as one parameter inside the parentheses, as in
				// (<attribute> IN (:name)).
				if( membership != null ) builder.append( '(' ) ;
				new Constant( value ).build( context, builder ) ;
				if( membership != null ) builder.append( ')' ) ;
			}
			builder.append( ')' ) ;
		}

		@Override
		public void build( NavigatorQuery query, StringBuilder builder ) throws WTException
		{
			// Writes the same text as the BuildContext form, but registers parameters through the
			// query's builder.
			builder.append( negated ? "NOT (" : "(" ) ;
			attribute.build( query, builder ) ;
			builder.append( ' ' ).append( operator() ) ;
			if( membership != null || ( condition != Condition.IS_NULL && condition != Condition.IS_NOT_NULL ) )
			{
				builder.append( ' ' ) ;
				if( membership != null ) builder.append( '(' ) ;
				new Constant( value ).build( query, builder ) ;
				if( membership != null ) builder.append( ')' ) ;
			}
			builder.append( ')' ) ;
		}

		@Override
		public void negate() { negated = !negated ;}

		@Override
		public void resolveAttributes( NavigatorQuery query ) throws WTException { attribute.resolve( query ) ;}

		@Override
		public Set<AttributeAlias> getAttributeAliases() { return attribute.getAttributeAliases() ;}

		@Override
		public Term duplicate()
		{
			// The copy shares the attribute and the value; only the negated flag is separate
			// state.
			Term t = new Term( attribute, condition, membership, value ) ;
			t.negated = negated ;
			return t ;
		}

		/**
		 * The value is left out when it is null, so an IS_NULL term reads as the attribute
		 * followed by IS NULL.
		 */
		@Override
		public String toString() { return ( negated ? "NOT " : "" ) + attribute + " " + operator() + ( value == null ? "" : " " + value ) ;}
	}

	/** Two filters joined by AND or OR. */
	private static class Combined extends AbstractExpression
	{
		private final Filter left ;
		private final Condition condition ;
		private final Filter right ;
		private boolean negated ;

		/**
		 * Holds the two child filters by reference; they are not copied.
		 */
		Combined( Filter left, Condition condition, Filter right ) { this.left = left ; this.condition = condition ; this.right = right ;}

		@Override
		public void build( BuildContext context, StringBuilder builder ) throws WTException
		{
			builder.append( negated ? "NOT (" : "(" ) ;
			left.build( context, builder ) ;
			// Example: an AND of filters a and b writes (a-text AND b-text), and each side adds
			// its own parentheses from its own build.
			builder.append( ' ' ).append( condition.getOperator() ).append( ' ' ) ;
			right.build( context, builder ) ;
			builder.append( ')' ) ;
		}

		@Override
		public void build( NavigatorQuery query, StringBuilder builder ) throws WTException
		{
			builder.append( negated ? "NOT (" : "(" ) ;
			left.build( query, builder ) ;
			builder.append( ' ' ).append( condition.getOperator() ).append( ' ' ) ;
			right.build( query, builder ) ;
			builder.append( ')' ) ;
		}

		@Override
		public void negate() { negated = !negated ;}

		@Override
		public void resolveAttributes( NavigatorQuery query ) throws WTException { left.resolveAttributes( query ) ; right.resolveAttributes( query ) ;}

		@Override
		public Set<AttributeAlias> getAttributeAliases()
		{
			// Returns the union of both sides as a new set, so changing the result leaves the
			// children alone.
			Set<AttributeAlias> out = new HashSet<AttributeAlias>( left.getAttributeAliases() ) ;
			out.addAll( right.getAttributeAliases() ) ;
			return out ;
		}

		@Override
		public Combined duplicate()
		{
			// The children are shared, so negating the copy wraps them in NOT (...) without
			// touching their own flags.
			Combined c = new Combined( left, condition, right ) ;
			c.negated = negated ;
			return c ;
		}

		@Override
		public String toString() { return ( negated ? "NOT " : "" ) + "(" + left + " " + condition.getOperator() + " " + right + ")" ;}
	}
}
