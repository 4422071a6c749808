/*
 * Holds one tokenizer result: its numeric type, its text, and its line, start column and end.
 */
package com.veltarix.expr.parser;

/** Token produced by the tokenizer. */

class Token {

	Token(int type, String text, int line, int column, int end) {
		this.type = type;
		// Keeps a separate String copy of the given text.
		this.text = new String(text);
		this.line = line;
		this.column = column;
		this.end = end;
	}

	@Override
	public String toString() {
		return "Token #" + this.type + ": " + this.text + " (line " + this.line + ")";
	}

	public int type;
	public String text;
	public int line;
	public int column;
	public int end;
}
