/*
 * A hand-written lexer for the CUP parser. Each call to next_token reads from pos over the trimmed
 * statement and returns one Symbol with its start and end offsets; once the text is used up it
 * returns EOF. Blanks just before a comparison operator are folded into the operator, and
 * operator() swallows the blanks after it, so "a = 1" yields IDENT, EQ, NUMBER with no WS.
 * Keywords become terminals with no value, while other words, numbers and quoted text keep their
 * source text as the value.
 */
package wt.epm.alternaterep.parser;

import java.util.HashMap;
import java.util.Map;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * Splits a definition rule statement into the terminals of StatementParser. A run of blanks is one
 * WS terminal, except around a comparison operator, where the blanks belong to the operator.
 * Quoted text keeps its quotes and escapes (the parser actions unescape it); keywords are upper
 * case.
 */
class StatementScanner implements Scanner {
	/**
	 * The keyword lookup is exact and case-sensitive, so "and" scans as IDENT while "AND" scans as
	 * AND.
	 */
	private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();
	static {
		String[] names = { "ATTRIBUTE", "SPACE", "IN", "NOT", "FULLY", "BOX", "SPHERE", "PROXIMITY", "ATTR", "PARAM", "AND", "OR", "IS", "SET" };
		int[] syms = { StatementSym.ATTRIBUTE, StatementSym.SPACE, StatementSym.IN, StatementSym.NOT, StatementSym.FULLY, StatementSym.BOX,
				StatementSym.SPHERE, StatementSym.PROXIMITY, StatementSym.ATTR, StatementSym.PARAM, StatementSym.AND, StatementSym.OR,
				StatementSym.IS, StatementSym.SET };
		// names and syms are paired by index, so the two arrays must keep the same order and
		// length.
		for (int i = 0; i < names.length; i++) KEYWORDS.put(names[i], syms[i]);
	}

	private final String text;
	private int pos;

	StatementScanner(String statement) {
		// Because the statement is trimmed, no WS token comes first or last, and a null statement
		// yields EOF on the first call.
		text = statement == null ? "" : statement.trim();
	}

	public Symbol next_token() throws Exception {
		if (pos >= text.length()) return symbol(StatementSym.EOF, null, pos);
		int start = pos;
		char c = text.charAt(pos);
		if (Character.isWhitespace(c)) {
			skipBlanks();
			// Without this check a WS would come before the operator; with it, "x  >= 2" gives
			// IDENT, GE, NUMBER.
			if (pos < text.length() && isOperatorStart(text.charAt(pos))) return operator();
			return symbol(StatementSym.WS, null, start);
		}
		if (isOperatorStart(c)) return operator();
		switch (c) {
		case '(': pos++; return symbol(StatementSym.LPAREN, null, start);
		case ')': pos++; return symbol(StatementSym.RPAREN, null, start);
		case '[': pos++; return symbol(StatementSym.LBRACKET, null, start);
		case ']': pos++; return symbol(StatementSym.RBRACKET, null, start);
		case ',': pos++; return symbol(StatementSym.COMMA, null, start);
		case '"':
			pos++;
			while (pos < text.length() && text.charAt(pos) != '"') pos += text.charAt(pos) == '\\' ? 2 : 1;
			if (pos >= text.length()) throw new Exception("Unterminated quoted text at " + start + ": " + text);
			pos++;
			return symbol(StatementSym.QSTRING, text.substring(start, pos), start);
		default:
		}
		// A lone sign or dot also starts a number, so "-" by itself returns NUMBER "-". In
		// "1.5e-3" the whole text is one NUMBER, because a sign is accepted only right after E or
		// e.
		if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
			pos++;
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
					|| text.charAt(pos) == 'E' || text.charAt(pos) == 'e'
					|| ((text.charAt(pos) == '-' || text.charAt(pos) == '+') && (text.charAt(pos - 1) == 'E' || text.charAt(pos - 1) == 'e'))))
				pos++;
			return symbol(StatementSym.NUMBER, text.substring(start, pos), start);
		}
		if (Character.isLetter(c) || c == '_') {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) pos++;
			String word = text.substring(start, pos);
			Integer keyword = KEYWORDS.get(word);
			return keyword == null ? symbol(StatementSym.IDENT, word, start) : symbol(keyword, null, start);
		}
		throw new Exception("Unexpected character '" + c + "' at " + start + ": " + text);
	}

	private Symbol operator() {
		int start = pos;
		char c = text.charAt(pos++);
		// At the end of the text, next is the zero char, which matches none of the pairs; a final
		// "<" therefore yields LT.
		char next = pos < text.length() ? text.charAt(pos) : 0;
		int sym = StatementSym.EQ;
		if (c == '<' && next == '>') { pos++; sym = StatementSym.NE; }
		else if (c == '<' && next == '=') { pos++; sym = StatementSym.LE; }
		else if (c == '>' && next == '=') { pos++; sym = StatementSym.GE; }
		else if (c == '<') sym = StatementSym.LT;
		else if (c == '>') sym = StatementSym.GT;
		skipBlanks();
		return symbol(sym, null, start);
	}

	private static boolean isOperatorStart(char c) {
		return c == '=' || c == '<' || c == '>';
	}

	private void skipBlanks() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}

	private Symbol symbol(int sym, Object value, int start) {
		return new Symbol(sym, start, pos, value);
	}
}
