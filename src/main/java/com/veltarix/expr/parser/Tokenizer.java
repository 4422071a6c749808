/*
 * Cuts the expression into typed tokens one call at a time: the first call of next reads the whole
 * Reader, then each call matches TOKEN at the current offset or, failing that, takes one character
 * and looks it up in SINGLE. Offsets only advance, so the tokens cover the input without gaps,
 * blanks included, and position reports where the next token begins.
 */
package com.veltarix.expr.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits the normalized expression into tokens. A token's type is the terminal id of the grammar
 * (src/main/cup/calc.cup), which the parse tables in TableParser are built from.
 */
class Tokenizer {

	// Tried in this order at the current position: blanks, "text", 'comment, [[, __ (a range, from
	// ..), a number (hex, binary, decimal with exponent) with an optional %, a name (single _ and a
	// . before a letter allowed, as in sin_deg and oz.tr), a compound assignment, a run of ?.
	private static final Pattern TOKEN = Pattern.compile("(\\s+)|(\"[^\"]*\"?)|'([^\\n]*)|(\\[\\[)|(__)"
			+ "|(0[xX][0-9a-fA-F]+|0[bB][01]+|(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)(%?)"
			+ "|([A-Za-z](?:[A-Za-z0-9]|_(?!_)|\\.(?=[A-Za-z]))*)|([-+*/^]=)|(\\?+)");
	/**
	 * Parallel to SINGLE_TYPES: the character at index i has type SINGLE_TYPES[i], so both must
	 * keep 17 entries in the same order; '(' at index 9 gives 17 and ',' at index 7 gives 13.
	 */
	private static final String SINGLE = ";+=!^-/,*()[]:#{}";
	private static final int[] SINGLE_TYPES = { 2, 3, 4, 6, 9, 10, 12, 13, 15, 17, 18, 19, 20, 23, 24, 37, 38 };

	private final Reader in;
	/**
	 * Null until the first call of next, which fills it with all of the Reader's text.
	 */
	private String input;
	private Matcher matcher;
	/**
	 * Offset where the next token starts; each call moves it forward by at least one character.
	 */
	private int position = 0;

	Tokenizer(Reader in) {
		this.in = in;
	}

	/** Returns the next token, or null at the end of the input. */
	Token next() throws IOException {
		if (input == null) {
			StringBuilder text = new StringBuilder();
			for (int ch = in.read(); ch >= 0; ch = in.read()) {
				text.append((char) ch);
			}
			input = text.toString();
			matcher = TOKEN.matcher(input);
		}
		if (position >= input.length()) {
			return null;
		}
		int start = position;
		int type;
		String text;
		// The region plus lookingAt anchors the match at start, so the pattern never skips ahead
		// to a later token.
		matcher.region(start, input.length());
		if (!matcher.lookingAt()) {
			// one character: an operator, a bracket, or 7 for anything unknown
			text = input.substring(start, start + 1);
			int index = SINGLE.indexOf(text);
			type = index >= 0 ? SINGLE_TYPES[index] : 7;
			position = start + 1;
		} else {
			text = matcher.group();
			position = matcher.end();
			if (matcher.group(1) != null) {
				type = 8;
			} else if (matcher.group(2) != null) {
				type = 27;
			} else if (matcher.group(3) != null) {
				type = 28;
				// The token text drops the leading apostrophe; the comment runs to the end of the
				// line.
				text = matcher.group(3);
			} else if (matcher.group(4) != null) {
				type = 21;
			} else if (matcher.group(5) != null) {
				type = 22;
			} else if (matcher.group(6) != null) {
				// the percent sign is dropped: Percent reads the number alone
				type = matcher.group(7).isEmpty() ? 11 : 14;
				text = matcher.group(6);
			} else if (matcher.group(8) != null) {
				type = nameType(text, start);
			} else if (matcher.group(9) != null) {
				type = 5;
			} else {
				// Reached only for group 10, so a run of question marks is one token of the same
				// type as an unknown character.
				type = 7;
			}
		}
		// one line: normalizeExpression turns line breaks into '?'
		return new Token(type, text, 1, start, position);
	}

	// mod, the bit operators, and "in" after a blank ("5[in] in [cm]") are keywords
	private int nameType(String name, int start) {
		if (name.equals("mod")) {
			return 16;
		}
		if (name.matches("and|or|xor|rsh|lsh|ror|rol")) {
			return 25;
		}
		// Only the character just before is checked, so an in directly after '[' stays a name of
		// type 32.
		if (name.equals("in") && start > 0 && Character.isWhitespace(input.charAt(start - 1))) {
			return 26;
		}
		return 32;
	}

	/** The offset just past the last token returned. */
	int position() {
		return position;
	}

	/** Every token consumes input, so there is no state to drop before the next call. */
	void reset() {
	}
}
