/*
 * Supplies the semantic actions of an LR statement parser: the parser hands the reduce method a
 * production number and its symbol stack. Each case reads the right-hand-side symbols at fixed
 * offsets below the top, builds the production's value and wraps it in a new Symbol. Attribute
 * conditions become relational expressions, joined by AND or OR into an attribute delegate
 * statement. Box, sphere and proximity inputs become spatial delegate statements. Three static
 * helpers turn token text into numbers, Java 3D bounds and unquoted strings for those cases, and
 * case 0 ends the parse by calling done_parsing on the driving parser.
 */
package wt.epm.alternaterep.parser;

import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.vecmath.Point3d;

import wt.epm.alternaterep.parser.ast.AttributeDelegateStatementInfo;
import wt.epm.alternaterep.parser.ast.AttributeExpression;
import wt.epm.alternaterep.parser.ast.LogicalAttributeExpression;
import wt.epm.alternaterep.parser.ast.ProximityCriteria;
import wt.epm.alternaterep.parser.ast.RelationalAttributeExpression;
import wt.epm.alternaterep.parser.ast.SpatialDelegateStatementInfo;
import wt.epm.alternaterep.parser.ast.StatementInfo;

/** Parser actions class. **/
class CUP$StatementParser$actions 
{
	/**
	 * Parser that created this action object, assigned once by the constructor and final
	 * afterwards.
	 */
	private final StatementParser parser;
	
	/** Helper method to create BoundingBox from string input */
	private static BoundingBox prepareBoundingBox(String lowerX, String upperX,
	                                              String lowerY, String upperY, String lowerZ, String upperZ) {
		// Each string is parsed with the Double string constructor, so text like "1.5" becomes 1.5
		// and non-numeric text throws NumberFormatException out of the reduction. The lower corner
		// takes the three lower values and the upper corner the three upper values, so arguments
		// (0, 2, 1, 3, -1, 4) give corners (0, 1, -1) and (2, 3, 4). This helper does not compare
		// lower and upper values.
		return new BoundingBox(new Point3d(new Double(lowerX).doubleValue(), new Double(lowerY).doubleValue(), new Double(lowerZ).doubleValue()), new Point3d(new Double(upperX).doubleValue(), new Double(upperY).doubleValue(), new Double(upperZ).doubleValue()));
	}
	
	/** Helper method to create BoundingSphere from string input */
	private static BoundingSphere prepareSphere(String x, String y, String z, String radius) {
		// The centre strings and the radius are parsed the same way as box coordinates, so "0",
		// "0", "0", "2.5" gives a sphere centred on the origin with radius 2.5, and non-numeric
		// text raises NumberFormatException during the reduction.
		return new BoundingSphere(new Point3d(new Double(x).doubleValue(), new Double(y).doubleValue(), new Double(z).doubleValue()), new Double(radius).doubleValue());
	}
	
	/**
	 * Single double-quote character, used both to detect a quoted token and as the replacement
	 * text for an escaped quote.
	 */
	private static final String QUOTE = "\"";
	
	/** Helper method that strips surrounding quotes and unescapes
	escaped quotes and backslashes */
	private static String unescape(String input) {
		// Null and strings shorter than two characters are returned untouched, since a lone quote
		// cannot be both an opening and a closing quote; an input of exactly two quotes passes
		// this test and becomes the empty string.
		if (input != null && input.length() > 1){
			String rtn = input;
			// Quotes are stripped only when both ends carry one; a token quoted on one side only
			// keeps its quote, and the unescaping below still runs in either case.
			if ( input.startsWith(QUOTE) && input.endsWith(QUOTE) )
			{
				rtn = input.substring(1, input.length() - 1);
			}
			
			// Two regex passes: the first turns backslash-quote into a quote, the second turns
			// each pair of backslashes into one backslash, with every backslash doubled because
			// both Java literals and regex syntax treat it as an escape. Tracing the token
			// "a\"b\\c": stripping gives a\"b\\c, the first pass gives a"b\\c and the second gives
			// a"b\c.
			return rtn.replaceAll("\\\\\"", QUOTE).replaceAll("\\\\\\\\", "\\\\");
		} else {
			// Null comes back as null, and empty or one-character strings come back unchanged.
			return input;
		}
	}
	
	/**
	 * Stores the parser passed in; nothing else is set up, so the object can serve reductions
	 * straight away.
	 */
	CUP$StatementParser$actions(StatementParser parent)
	 {
		parser = parent; 
	 }

	/**
	 * Performs the reduction for production actionNum. A right-hand side of n symbols occupies
	 * slots _top-(n-1) up to _top, so _top-0 is the last symbol and the deepest offset used in a
	 * case marks the first. Each new Symbol gets the production's left-hand-side number, the left
	 * position of the first symbol and the right position of the last, so positions span the whole
	 * reduced text. The method only reads the stack; it neither pops nor pushes.
	 */
	public final Symbol CUP$StatementParser$do_action(
		int            		 	actionNum,
		lr_parser      	 		actionParser,
		Stack          			_symstack,
		int            			_top)
		throws java.lang.Exception 
	{
		/* Symbol object for return from actions */
		Symbol result;

		// Production numbers with a case run from 0 to 74, and the left-hand-side numbers given to
		// the new symbols group them: 1 statements, 2 single comparisons, 3 and 4 expression
		// levels, 5 plain strings, 6 boxes, 7 spheres and 8 proximity criteria.
		switch (actionNum) 
		{
			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 0:

			// select the desired values from the RHS for the return value
			result = new Symbol(0, ((Symbol)_symstack.elementAt(_top-1)).left, ((Symbol)_symstack.elementAt(_top-0)).right, (StatementInfo) ((Symbol) _symstack.elementAt(_top-1)).value);
			/* ACCEPT */	
			actionParser.done_parsing();
			// After done_parsing the method still returns the symbol built above, whose value is
			// the StatementInfo from the second-to-top slot; the top slot only lends its right
			// position.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 1:

			// create one record of AttributeDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-2)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new AttributeDelegateStatementInfo((AttributeExpression) ((Symbol) _symstack.elementAt(_top - 0)).value));
			// The three-symbol production keeps only its last symbol, the attribute expression;
			// the two symbols before it add to the span but are not read for the value.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 2:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-6)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,false));
			// Cases 2 to 9 share one shape: the box is always the top symbol, and the cases differ
			// only in how many symbols precede it and in the two boolean flags. This seven-symbol
			// form passes true and false.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 3:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-5)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,false));
			// Gives the same value as case 2 from a six-symbol right-hand side, so both spellings
			// yield an identical spatial record; only the slot that supplies the left position
			// moves.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 4:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,true));
			// Nine symbols with flags true and true; case 5 is the eight-symbol form of the same
			// reduction.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 5:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-7)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 6:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value, false, false));
			// Cases 6 and 7 switch the flags to false and false, from nine and eight symbols, with
			// the box still read from the top slot.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 7:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-7)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value, false, false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 8:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-10)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value, false, true));
			// Eleven and ten symbols, the longest box forms, pass false and true.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 9:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-9)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingBox) ((Symbol) _symstack.elementAt(_top - 0)).value, false, true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 10:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-6)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,false));
			// Cases 10 to 17 repeat cases 2 to 9 length for length and flag for flag, but cast the
			// top value to BoundingSphere, so the constructor overload taking a sphere is the one
			// called.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 11:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-5)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 12:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 13:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-7)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 14:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value, false, false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 15:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-7)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value, false, false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 16:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-10)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value, false, true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 17:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-9)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((BoundingSphere) ((Symbol) _symstack.elementAt(_top - 0)).value, false, true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 18:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-6)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,false));
			// Cases 18 to 25 follow the same lengths and flags once more, with a
			// ProximityCriteria, as built by case 74, in the top slot.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 19:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-5)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 20:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 21:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-7)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value,true ,true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 22:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value, false, false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 23:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-7)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value, false, false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 24:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-10)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value, false, true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 25:

			// create one record of SpatialDelegateStatementInfo
			result = new Symbol(1, ((Symbol)_symstack.elementAt(_top-9)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new SpatialDelegateStatementInfo((ProximityCriteria) ((Symbol) _symstack.elementAt(_top - 0)).value, false, true));
			// Across each group of eight the flag pairs run (true,false), (true,true),
			// (false,false), (false,true), each pair shared by a longer form and a form one symbol
			// shorter.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 26:

			// AND joins the expressions in the first and fifth of five slots; the three symbols
			// between them are not read, and the operands are passed left then right so the tree
			// keeps source order.
			result = new Symbol(3, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new LogicalAttributeExpression("AND", ((AttributeExpression) ((Symbol) _symstack.elementAt(_top-4)).value), ((AttributeExpression) ((Symbol) _symstack.elementAt(_top-0)).value)));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 27:

			// Built with the same slots as AND above; only the operator string differs, so how AND
			// and OR bind relative to each other is settled by the parse table, not by this code.
			result = new Symbol(3, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new LogicalAttributeExpression("OR", ((AttributeExpression) ((Symbol) _symstack.elementAt(_top-4)).value), ((AttributeExpression) ((Symbol) _symstack.elementAt(_top-0)).value)));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 28:

			// Lifts one expression to symbol 3 unchanged, keeping its own left and right
			// positions.
			result = new Symbol(3, ((Symbol)_symstack.elementAt(_top-0)).left, ((Symbol)_symstack.elementAt(_top-0)).right, (AttributeExpression) ((Symbol) _symstack.elementAt(_top-0)).value);
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 29:

			// Of three symbols only the middle one supplies the value, so the two outer symbols
			// leave nothing in the tree while the new symbol's span still covers them.
			result = new Symbol(4, ((Symbol)_symstack.elementAt(_top-2)).left, ((Symbol)_symstack.elementAt(_top-0)).right, (AttributeExpression) ((Symbol) _symstack.elementAt(_top-1)).value);
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 30:

			// Single-symbol pass-through to symbol 4, without wrapping the expression.
			result = new Symbol(4, ((Symbol)_symstack.elementAt(_top-0)).left, ((Symbol)_symstack.elementAt(_top-0)).right, (AttributeExpression) ((Symbol) _symstack.elementAt(_top-0)).value);
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 31:

			// Cases 31 to 70 build one comparison from a name at _top-2 and a value at _top-0 out
			// of five symbols. Here the value is unescaped and the name taken raw, so a value
			// token "red" is stored as red. The last constructor argument is false in cases 31 to
			// 50 and true in cases 51 to 70.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 32:

			// Differs from case 31 only by unescaping the name as well, so a quoted name such as
			// "part name" also loses its quotes.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 33:

			// Cases 33 and 34 are the <> counterparts of 31 and 32, treating name and value the
			// same way.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "<>", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 34:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "<>", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 35:

			// From here to case 46 the value is passed as raw token text and not unescaped, so any
			// quotes in it stay; names alternate between raw in odd cases and unescaped in even
			// cases.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 36:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 37:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<>", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 38:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<>", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 39:

			// The ordering operators <, >, <= and >= (cases 39 to 46) come only in the raw-value
			// form; the operator is stored as a string, and the value is not converted to a number
			// here.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 40:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 41:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 42:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 43:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 44:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 45:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 46:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">=", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 47:

			// Nine-symbol form: the name sits at _top-6, and the value argument is null because
			// this test has no operand; the other symbols are not read.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 6)).value, null, "IS NOT SET", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 48:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 6)).value), null, "IS NOT SET", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 49:

			// Seven-symbol form with the name at _top-4, again with a null value; it is two
			// symbols shorter than the IS NOT SET production above.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-6)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 4)).value, null, "IS SET", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 50:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-6)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 4)).value), null, "IS SET", false));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 51:

			// Cases 51 to 70 repeat cases 31 to 50 slot for slot and operator for operator; the
			// only difference is true as the last constructor argument.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 52:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 53:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "<>", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 54:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), unescape((String) ((Symbol) _symstack.elementAt(_top - 0)).value), "<>", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 55:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 56:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 57:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<>", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 58:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<>", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 59:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 60:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 61:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 62:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 63:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 64:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, "<=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 65:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 66:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-4)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 2)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value, ">=", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 67:

			// Same slots as case 47, name at _top-6 and null value, with the last argument set to
			// true.
			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 6)).value, null, "IS NOT SET", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 68:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-8)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 6)).value), null, "IS NOT SET", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 69:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-6)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression((String) ((Symbol) _symstack.elementAt(_top - 4)).value, null, "IS SET", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 70:

			result = new Symbol(2, ((Symbol)_symstack.elementAt(_top-6)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new RelationalAttributeExpression(unescape((String) ((Symbol) _symstack.elementAt(_top - 4)).value), null, "IS SET", true));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 71:

			// Passes one string token up as symbol 5, with its value and positions unchanged.
			result = new Symbol(5, ((Symbol)_symstack.elementAt(_top-0)).left, ((Symbol)_symstack.elementAt(_top-0)).right, (String) ((Symbol) _symstack.elementAt(_top - 0)).value);
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 72:

			// bounding box from six coordinate values
			result = new Symbol(6, ((Symbol)_symstack.elementAt(_top-16)).left, ((Symbol)_symstack.elementAt(_top-0)).right, (BoundingBox) prepareBoundingBox((String) ((Symbol) _symstack.elementAt(_top - 15)).value, (String) ((Symbol) _symstack.elementAt(_top - 13)).value, (String) ((Symbol) _symstack.elementAt(_top - 9)).value, (String) ((Symbol) _symstack.elementAt(_top - 7)).value, (String) ((Symbol) _symstack.elementAt(_top - 3)).value, (String) ((Symbol) _symstack.elementAt(_top - 1)).value));
			// Seventeen symbols: the coordinates are read from _top-15, -13, -9, -7, -3 and -1 and
			// passed in lower-X, upper-X, lower-Y, upper-Y, lower-Z, upper-Z order, and the
			// symbols between them are not read. If those slots hold 0, 10, 0, 5, -2 and 2, the
			// box runs from (0, 0, -2) to (10, 5, 2).
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 73:

			// bounding sphere from center coordinates and radius
			result = new Symbol(7, ((Symbol)_symstack.elementAt(_top-7)).left, ((Symbol)_symstack.elementAt(_top-0)).right, (BoundingSphere) prepareSphere((String) ((Symbol) _symstack.elementAt(_top - 6)).value, (String) ((Symbol) _symstack.elementAt(_top - 4)).value, (String) ((Symbol) _symstack.elementAt(_top - 2)).value, (String) ((Symbol) _symstack.elementAt(_top - 0)).value));
			// Eight symbols: centre x, y and z come from _top-6, _top-4 and _top-2 and the radius
			// from the top slot, so the slots between them are not read; the cast adds nothing
			// because prepareSphere already returns a BoundingSphere.
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			case 74:

			// Two-symbol production: the first token is unescaped and the second is passed as raw
			// text, and the new symbol spans both.
			result = new Symbol(8, ((Symbol)_symstack.elementAt(_top-1)).left, ((Symbol)_symstack.elementAt(_top-0)).right, new ProximityCriteria(unescape((String) ((Symbol) _symstack.elementAt(_top - 1)).value), (String) ((Symbol) _symstack.elementAt(_top - 0)).value));
			break;

			/* . . . . . . . . . . . . . . . . . . . . . . . . */
			default:
				// Any production number without a case aborts the parse with a plain Exception
				// instead of returning a symbol, which also leaves result assigned on every path
				// that reaches the return below.
				throw new Exception(
					"Invalid action number found in internal parse table");

		}
		// Returns the left-hand-side symbol, whose value is the object that the matched case built
		// or passed through.
		return result;
	}
}
