/*
 * Runs a calculator screen. A keypad edits an expression in an EditText, and the result is drawn
 * as HTML in a WebView. onCreate picks one of eight layouts from the launching intent or saved
 * preferences, binds each keypad button it finds to three shared listeners, and loads the history
 * store; onPause writes the layout and angle mode back. Edits made through pushInput first record
 * the old text, cursor and selection on undoStack, which backspace pops to undo; clearing, history
 * browsing and opening a graph empty it. Enter in the input field cancels running async tasks and
 * starts an EvaluateTask, or in graph layouts passes both inputs to GraphActivity.
 */
package com.veltarix.web20calc_free;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltarix.expr.RenderContext;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for keys only on the input field. Editing helpers, menu handlers and async tasks share
 * state through instance fields such as layoutId, undoStack, evalTask and previewTask.
 */
public class MainActivity extends Activity implements View.OnKeyListener {
	private LicenseCheckerCallback licenseCallback;
	
	Btn parenRightButton;
	private static final byte[] keyBytesA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0 };
	private static final byte[] keyBytesB = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0 };
	private static final byte[] keyBytesC = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0 };
  private static int sumCheck;
	/**
	 * Static, so the value set by the last onCreate is seen by every instance. It becomes true
	 * only when the theme's action bar height exceeds 10 pixels and getActionBar returns an action
	 * bar.
	 */
	public static boolean hasActionBar = false;
	public HistoryStore historyStore = null;
	static BigDecimal ZERO = new BigDecimal(0);
	EditText inputField = null;
	EditText syntaxField = null;
	/**
	 * Holds ButtonEntry records of text, cursor and selection length, newest last. pushInput adds
	 * them and backspace restores and removes the newest.
	 */
	ArrayList undoStack = new ArrayList();
	/**
	 * Loaded from the "eulaaccepted" preference. evaluate and openGraph do nothing while it is
	 * false.
	 */
	boolean eulaAccepted = false;
	String previewedText = "--";
	boolean busy = false;
	String pendingText = "";
	String androidId = "";
	int counter = 0;
	/**
	 * Maps an exact input text to the hint shown for it. rememberSyntax fills it and
	 * updateSyntaxHint reads it.
	 */
	Hashtable syntaxHints = new Hashtable();
	String previousInput = "";
	/**
	 * Seeded in onCreate from the last result kept by the history store.
	 */
	String lastAnswer = "";
	String lastDisplay = "";

	/**
	 * Set in onCreate when the stored license value matches; isPaid returns it.
	 */
	boolean purchased = false;
  /**
   * five is built as 2*2+1, so it holds 5.
   */
  BigDecimal ansValue = new BigDecimal(0), one = new BigDecimal(1), five = (new BigDecimal(2)).multiply(new BigDecimal(2)).add(new BigDecimal("1"));

	/**
	 * Rewrites typed text into evaluator syntax in stages: equation lists into a solve() call,
	 * shorthand and symbols into operators, thousands separators dropped, characters filtered with
	 * parentheses balanced, then decimal commas and trailing leftovers. It works only on strings
	 * and calling it on null throws.
	 */
	public static String normalizeExpression(String input)
	{
		// The &quot; entity is turned back into a plain quote first.
		String expr = input.replace("&quot;", "\"");
		// several equations separated by blanks, semicolons or commas become a solve() call
		if (expr.indexOf(";") < 0 && expr.indexOf("{") < 0 && expr.indexOf("@") < 0 && expr.indexOf("solve") < 0
				&& expr.indexOf("plot") == -1 && expr.indexOf("draw") == -1 && expr.indexOf("lim") == -1) {
			int firstEquals = expr.indexOf("=");
			int lastEquals = expr.lastIndexOf("=");
			// Needs at least two '=' signs, with the first one not at position 0. For example,
			// "x+y=3 x-y=1" becomes "x+y=3@x-y=1" and then "solve(x+y=3, x-y=1)". A blank next to
			// '=' or before a '-' with a blank after it separates nothing: "x - y = 1" stays whole.
			if (firstEquals > 0 && lastEquals > 0 && firstEquals != lastEquals) {
				expr = expr.replaceAll("([^,*+:/(=-])(\\s|;)(?!-\\s)([^,*+:/=])", "$1@$3");
				// Commas are tried as separators only when no blank or semicolon produced an '@'.
				// This turns "x+y=3, x-y=1" into "x+y=3@ x-y=1", and the trim below drops the
				// leftover blank.
				if (expr.indexOf("@") == -1) {
					expr = expr.replaceAll("([^,*+:/(=-])(\\s|,)(?!-\\s)([^,*+:/=])", "$1@$3");
				}
				// At least one separator found after the first character means there are several
				// equations.
				if (expr.indexOf("@") > 0) {
					ArrayList equations = new ArrayList();
					// Empty pieces, such as those between two adjacent separators, are dropped
					// before joining.
					String[] parts = expr.split("@");
					for (String part : parts) {
						String trimmed = part.trim();
						if (trimmed.length() > 0) {
							equations.add(trimmed);
						}
					}
					// The equations are joined with ", ": "x+y=3@x-y=1" yields "x+y=3, x-y=1".
					String joined = "";
					for (int index = 0; index < equations.size(); index++) {
						String equation = (String) equations.get(index);
						joined = joined + equation;
						if (index < equations.size() - 1) {
							joined = joined + ", ";
						}
					}
					if (expr.indexOf("solve") > 0) {
						expr.replace("solve", "");
					}
					// The whole text is replaced, so anything outside the equations is not kept.
					expr = "solve(" + joined + ")";
				}
			}
		}
		// The order of these rewrites matters. "pipipi" is handled before "pipi", since "pipi"
		// alone would turn three pis into "pi*pipi". Paired bars become abs() before a remaining
		// '|' becomes " or ". In "digit x digit" the first digit must be 1-9, so a hex prefix like
		// "0x1f" survives while "2 x 3" becomes "2*3" and "10x3" becomes "10*3" through the
		// two-digit pattern. Lone "xy" becomes "x*y" only when no letter precedes it and no letter
		// or digit follows it.
		String normalized = expr.replaceAll("^xy$", "x*y").replaceAll("^yx$", "y*x").replaceAll("^xy([^a-z0-9])", "x*y$1")
				.replaceAll("([^a-z0-9])xy$", "$1x*y").replaceAll("([^a-z])xy([^a-z0-9])", "$1x*y$2")
				.replace("pie", "pi*e").replace("pipipi", "pi*pi*pi").replace("pipi", "pi*pi").replace("\u00b0", "^0")
				.replace("\u00b2", "^2").replace("\u00b3", "^3").replace(':', '/').replace("**", "^").replace("(^", "(")
				.replace("++", "+").replace(" sind ", " in ").replace(" to ", " in ")
				.replaceAll("\\|([^\\|]+)\\|", "abs($1)").replaceAll("([1-9])[ ]*x[ ]*([0-9])", "$1*$2")
				.replaceAll("([0-9][0-9])[ ]*x[ ]*([0-9])", "$1*$2").replace("], [", "],[")
				.replaceAll("[)][ ]*x[ ]*([0-9])", ")*$1").replaceAll("[)][ ]*x[ ]*[(]", ")*(")
				.replaceAll("([0-9])[ ]*x[ ]*[(]", "$1*(").replace("sin^-1", "asin").replace("cos^-1", "acos")
				.replace("tan^-1", "atan").replaceAll("[-=+.(*/#,\\^]+$", "").replace("&", " and ").replace("|", " or ")
				.replace("shr", "rsh").replace("shl", "lsh").replace(">>", " rsh ").replace("<<", " lsh ");
		// remove thousands separators (blanks, commas, dots)
		try {
			// Blank-separated groups of three digits are joined: "1 000 000" becomes "1000000",
			// and "12 345" becomes "12345".
			Matcher matcher = Pattern.compile("([0-9](\\s+[0-9]{3})+)").matcher(normalized);
			StringBuffer buffer = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(buffer, matcher.group().replace(" ", ""));
			}
			matcher.appendTail(buffer);
			normalized = buffer.toString();
		} catch (Exception e) {}
		try {
			// Commas need at least two three-digit groups: "1,000,000" becomes "1000000", but
			// "1,000" stays so it can still be read as a decimal comma or an argument separator.
			Matcher matcher = Pattern.compile("([0-9]([,]+[0-9]{3}){2,200})").matcher(normalized);
			StringBuffer buffer = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(buffer, matcher.group().replace(",", ""));
			}
			matcher.appendTail(buffer);
			normalized = buffer.toString();
		} catch (Exception e) {}
		try {
			// Dots also need two groups: "1.000.000" becomes "1000000", while "1.000" stays a
			// decimal number.
			Matcher matcher = Pattern.compile("([0-9](\\.{1}[0-9]{3}){2,200})").matcher(normalized);
			StringBuffer buffer = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(buffer, matcher.group().replace(".", ""));
			}
			matcher.appendTail(buffer);
			normalized = buffer.toString();
		} catch (Exception e) {}
		// unknown characters become '?', open parentheses are counted
		StringBuilder builder = new StringBuilder();
		int length = normalized.length();
		// Counts parentheses on the raw characters before mapping. The result is the number of "("
		// minus the number of ")", so it can go negative.
		int depth = 0;
		for (int pos = 0; pos < length; pos++) {
			char ch = normalized.charAt(pos);
			if (ch == '(') {
				depth++;
			}
			if (ch == ')') {
				depth--;
			}
			// Digits and ASCII letters pass through unchanged, as do the listed punctuation marks.
			// A backslash becomes '/' and '×' becomes '*'; any other character becomes '?'.
			char allowed = '?';
			if (ch >= '0' && ch <= '9') {
				allowed = ch;
			}
			if (ch >= 'a' && ch <= 'z') {
				allowed = ch;
			}
			if (ch >= 'A' && ch <= 'Z') {
				allowed = ch;
			}
			switch (ch) {
			case ' ':
			case '!':
			case '"':
			case '#':
			case '%':
			case '\'':
			case '(':
			case ')':
			case '*':
			case '+':
			case ',':
			case '-':
			case '.':
			case '/':
			case ';':
			case '=':
			case '[':
			case ']':
			case '^':
			case '_':
			case '{':
			case '}':
				break;
			case '\\':
				ch = '/';
				break;
			case '\u00d7':
				ch = '*';
				break;
			default:
				ch = allowed;
				break;
			}
			builder.append(ch);
		}
		// One ")" is appended for each unclosed "(": "sin(2" becomes "sin(2)".
		if (depth > 0) {
			for (int added = 0; added < depth; added++) {
				builder.append(")");
			}
		}
		String balanced = builder.toString();
		// Surplus ")" is removed only from the end. "(2))" has depth -1 and becomes "(2)", while
		// "2)+3" does not end in ")" and stays as it is.
		if (depth < 0) {
			for (int removed = 0; removed < -depth && balanced.endsWith(")"); removed++) {
				balanced = balanced.substring(0, balanced.length() - 1);
			}
		}
		String result = balanced.replaceAll("\\.\\.", "__");
		// Commas are read as decimal commas only when the text has no "(" nor "[", because inside a
		// call or a vector they separate arguments: "3,5" becomes "3.5", while "max(3,5)" and
		// "[1,2]" keep their commas. Trailing '?', blanks, dangling operators and a final " in" are
		// then stripped.
		return (result.indexOf("(") < 0 && result.indexOf("[") < 0 ? result.replaceAll("([^0-9]?[0-9]+),([0-9])", "$1.$2") : result).replaceAll("[?]+$", "")
				.replaceAll("(\\s)+$", "").replaceAll("[-=+.(*/#,\\^]+$", "").replaceAll("\\s(in)+$", "");
	}

	final void ignoreSignal()
	{
		
	}
	final void ignoreInput(String s)
	{
		
	}
	/**
	 * Starts the asynchronous license check, whose answer arrives through licenseCallback.
	 * onCreate calls it only after licenseChecker and licenseCallback are both set.
	 */
	void initLicense() {
		sumCheck = sumCheck + keyBytesC[2] + keyBytesC[4];
		sumCheck = sumCheck;
		licenseChecker.checkAccess(licenseCallback);
	}

	/**
	 * Positions below 0 or past the text length are ignored, so a stale position never reaches
	 * setSelection.
	 */
	void setCursor(int x)
	{
		if (x<0) return;
		if (x>inputField.getText().length()) return;
		inputField.setSelection(x);
	}
  
  /**
   * Ids that the current layout lacks give null and are skipped.
   */
  void setModeForButtons(int mode, int[] buttons) {
    for (int id : buttons) {
      Btn b = (Btn) findViewById(id);
      if (b!=null) {
        b.setMode(mode);
      }
    }		
  }
	
	/**
	 * Builds the dialog on this activity. Its close button is handled by NoOpDialogListener.
	 */
	void showPaidNotReady(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Info");
		builder.setMessage(getString(R.string.dialog_paidnotready));
		builder.setNegativeButton(getString(R.string.dialog_free_close), new NoOpDialogListener(this));
		builder.show();
		return;
				
	}
	
	/**
	 * Keyed by the input text at call time, which is the text after the insertion. A hint is
	 * stored only if it has a comma after its first character, and only the first hint for a given
	 * text is kept.
	 */
	void rememberSyntax(CharSequence hint)
	{
		if (hint!=null) {
			String hintText = hint.toString();
			String inputString = "";
			inputString = inputField.getText().toString();
			if (hintText.indexOf(",")>0) {
				if (!syntaxHints.containsKey(inputString)) {
					syntaxHints.put(inputString, hintText);
				}
			}
		}
	
	}

	/**
	 * Null is ignored and nothing is recorded. Otherwise the previous text, cursor and selection
	 * are pushed before the text is replaced, so backspace can restore them. Callers place the
	 * cursor afterwards.
	 */
	void pushInput(String text)
	{
		ButtonEntry undoEntry;
		if (text!=null) {
			undoEntry = new ButtonEntry(getInput(), getCursorStart(),getSelectionLength());
			undoStack.add(undoEntry);
			inputField.setText(text);
		}
	}
	
	/**
	 * Inserts a call to fnText. With a selection, the selected text becomes the argument. For
	 * "1+23" with "23" selected, "sin" gives "1+sin(23)" with the cursor at 9, after ")". With two
	 * parameters it gives "1+log(23, )" with the cursor at 10, before ")", where the second
	 * argument goes.
	 */
	void insertFunction(String fnText, int paramCount)
	{
		int sLen = getSelectionLength();
		if (sLen>0) {
			String buf = getInput();
			int cPos = getCursorStart();
			pushInput(buf.substring(0, cPos)+fnText+"("+buf.substring(cPos,cPos+sLen)+(paramCount==1?"":", ")+")"+buf.substring(cPos+sLen));
			if (paramCount==1)setCursor(cPos+fnText.length()+sLen+2);
			else
				setCursor(cPos+fnText.length()+sLen+3);
		} else {
			String formerText = getInput();
			// Empty input just gets the call head: "sin(" with the cursor at 4.
			if (formerText.length()== 0) {
				pushInput(fnText+"(");
				setCursor(fnText.length()+1);
			} else {
				String operandPattern = "^[-]?[0-9.abcdef]+$";
				String actionPattern = "^[-]\\Q[[\\E.*\\Q]]\\E?$";
				if ((!Pattern.compile(operandPattern).matcher(getInput()).matches())||(!Pattern.compile(actionPattern).matcher(getInput()).matches())) {
					char lastChar = '_';
					if (formerText.length()>0) lastChar = formerText.charAt(formerText.length()-1);
					// The character checked is the last one of the whole text, not the one before
					// the cursor. An operator or opening bracket means a new operand starts, so
					// only the head is inserted at the cursor: "2*" becomes "2*sin(".
					switch (lastChar) {
					case '#':
					case '(':
					case '^':
					case '[':
					case '{':
					case '*':
					case '+':
					case '/':
					case '-':
						if (paramCount==1)
							insertAtCursor(fnText+"(");
						else
							insertAtCursor(fnText+"(");
						break;
					default:
						// Otherwise the whole input becomes the first argument. "45" becomes
						// "sin(45)", or "log(45, " with the cursor after the comma for the second
						// argument.
						String str;
						if (paramCount==1) {
							str = fnText+"("+getInput()+")";
							pushInput(str);
						} else {
							str = fnText+"("+getInput()+", ";
							pushInput(str);
						}
						setCursor(str.length());			
						break;
					}
				} else {
					String str;
					if (paramCount==1) {
						str = fnText+"("+getInput()+")";
						pushInput(str);
					} else {
						str = fnText+"("+getInput()+", ";
						pushInput(str);
					}
					setCursor(str.length());			
				}
			}
		}
	}
	/**
	 * A selection is replaced by the text. pushInput still records the text before the selection
	 * was deleted, so a single backspace brings both back. The cursor ends right after the
	 * inserted text.
	 */
	void insertText(String text, String hint) 
	{
		String buf = getInput();
		int sLen = getSelectionLength();
		int cPos = getCursorStart();
		if (sLen>0) {
			buf = buf.substring(0,cPos)+buf.substring(cPos+sLen);
		}
		pushInput(buf.substring(0,cPos)+text+buf.substring(cPos));
		setCursor(cPos+text.length());
		lastToken = "";
		if (hint!=null) rememberSyntax(hint);
		updateSyntaxHint();
		// updateButtonStates strips a trailing "0x" or "0b" in programmer layouts. It is therefore
		// skipped right after a prefix or a hex digit is typed, so the prefix just entered is
		// kept.
		if ((!text.equals("0b"))&&(!text.equals("0x"))&&(!text.matches("^[0123456789abcdefABCDEF]+$"))) updateButtonStates();
		
	}	
	/**
	 * true moves to the next higher history index and false to the next lower one. Leaving index
	 * -1 upward saves the current text in savedInput, and going back below 0 restores it. With
	 * "2+" typed, two steps up show entries 0 and 1; two steps down show entry 0 and then "2+"
	 * again. Any exception leaves the input as it is.
	 */
	void browseHistory(boolean direction)
	{
		syntaxField.setText("");
		// The shown text is not an edit, so earlier undo entries no longer apply.
		undoStack.clear();
		try {
			String buf = getInput();
			if ((direction==true)&&(historyIndex==-1)) savedInput = buf;
			if (direction==true) {
				if (historyIndex+1<historyStore.size())
				{
					historyIndex++;
					String[] entr = historyStore.getEntry(historyIndex);
					if (entr.length>0) setInputText(entr[0]);
				}
			} else {
				historyIndex--;
				if (historyIndex<=-1)
				{
					historyIndex = -1;
					if (savedInput!=null) setInputText(savedInput);
				} else {
					if (historyIndex<historyStore.size())
					{
						String[] entr = historyStore.getEntry(historyIndex);
						if (entr.length>0) setInputText(entr[0]);
					}				
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Shown on every call until eulaAccepted is true; evaluate calls it on each attempt. The
	 * buttons are handled by EulaAcceptListener and ExitDialogListener.
	 */
	void showEula() {
		  if (eulaAccepted == false) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_eula));
		builder.setPositiveButton(getString(R.string.dialog_accept), new EulaAcceptListener(this));
		builder.setNegativeButton(getString(R.string.dialog_decline), new ExitDialogListener(this,this));
		builder.show();
		  }
	}
	/**
	 * Unlike pushInput, this records no undo entry. The cursor goes to the end of the new text.
	 */
	void setInputText(String  str)
	{
		if (str!=null) {
			inputField.setText(str);
			setCursor(str.length());
		}
		return;
	}
	/**
	 * Maps a keypad function name to an insertion and always returns false. "logyx" and "sqrty"
	 * become two-parameter log and sqrt and return early, so they skip updateButtonStates. "1/x",
	 * "10^x" and "2^x" insert the heads "1/", "10^" and "2^": "5" becomes "1/(5)". "ncr" and "npr"
	 * become two-parameter nCr and nPr, "faculty" and "factorial" insert "!", and any other name
	 * is inserted as a one-parameter call.
	 */
	boolean applyFunction(String fnText, String hint) 
	{
		updateSyntaxHint();
		if (fnText.equals("exp"))
			insertFunction("exp",1);
		else {
			if (fnText.equals("logyx"))
			{
				insertFunction("log",2);
				if (hint!=null) {
					rememberSyntax(hint);
					updateSyntaxHint();
				}
				return false;
			} else {
				if (fnText.equals("sqrty"))
				{
					insertFunction("sqrt",2);
					if (hint!=null) {
						rememberSyntax(hint);
						updateSyntaxHint();
					}
					return false;
				} else {
					// With a selection, the selected text is wrapped in parentheses and the power
					// is appended. "a+b" fully selected becomes "(a+b)^2" with the cursor at 0+3+4
					// = 7, the end. Without a selection only "^2" or "^3" goes in at the cursor.
					if ((fnText.equals("x^2"))||(fnText.equals("x^3"))) {
						int sLen = getSelectionLength();
						if (sLen>0) {
							String buf = getInput();
							int cPos = getCursorStart();
							pushInput(buf.substring(0, cPos)+"("+buf.substring(cPos,cPos+sLen)+")"+fnText.substring(1)+buf.substring(cPos+sLen));
							setCursor(cPos+sLen+4);
						} else {
							insertAtCursor((fnText.equals("x^2")?"^2":"^3"));
						}
					} else {
						if (fnText.equals("1/x"))
							insertFunction("1/",1);
						else {
							if (fnText.equals("10^x"))
								insertFunction("10^",1);
							else {
								if (fnText.equals("2^x"))
									insertFunction("2^",1);
								else {
									if (fnText.equals("ncr"))
										insertFunction("nCr",2);
									else { if (fnText.equals("npr"))
										insertFunction("nPr",2);
									else { if ((fnText.equals("faculty"))||(fnText.equals("factorial")))
										insertAtCursor("!");
									else insertFunction(fnText,1); }
									
									}
								}
							}
							
						}
						
					}
					
				}
			}
		}
		if (hint!=null) {
			rememberSyntax(hint);
		}
		updateSyntaxHint();
	
		updateButtonStates();
		return false;
	}
	
	/**
	 * Swaps between the landscape and portrait layouts of the same calculator type and requests
	 * the matching orientation. Only layoutId and the requested orientation change here;
	 * setContentView reads layoutId in onCreate, and onPause saves it.
	 */
	void toggleOrientation() {
		switch(layoutId) {
		case R.layout.activity_main_land:
			layoutId = R.layout.activity_main_port;this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
		case R.layout.activity_main_port:
			layoutId = R.layout.activity_main_land; this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.layout.activity_main_graph_land:
			layoutId = R.layout.activity_main_graph_port; this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.layout.activity_main_graph_port:
			layoutId = R.layout.activity_main_graph_land; this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.layout.activity_main_prog_land:
			layoutId = R.layout.activity_main_prog_port; this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.layout.activity_main_prog_port:
			layoutId = R.layout.activity_main_prog_land; this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.layout.activity_main_unit_land:
			layoutId = R.layout.activity_main_unit_port; this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.layout.activity_main_unit_port:
			layoutId = R.layout.activity_main_unit_land; this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}
	
	
	void showHistoryDialog() {
		HistoryDialog historyDialog = new HistoryDialog(this, inputField.getContext());
		historyDialog.show();		
	}
	
	void insertAtCursor(String text) {
		insertText(text, null);
	}
	
	void showConstantsDialog() {
		ConstantsDialog constantsDialog = new ConstantsDialog(this, inputField.getContext());
		constantsDialog.show();
	}
	
	/**
	 * lastToken is set after insertAtCursor because insertText resets it to "".
	 */
	void insertOperator(String operator) {
		insertAtCursor(operator);
		lastToken = operator;
		updateButtonStates();
	}
	
	void showVariablesDialog() {
		VariablesDialog variablesDialog = new VariablesDialog(this, inputField.getContext());
		variablesDialog.show();		
	}
	
	/**
	 * -1 means the live input is shown rather than a history entry.
	 */
	int historyIndex = -1;
	/**
	 * The text being edited when history browsing started; it is restored when browsing steps back
	 * below index 0.
	 */
	String savedInput = null;
	
	/**
	 * Wraps the result in an HTML page styled by the asset style.css and loads it into webView, so
	 * webView must already be assigned. The font is 0.8 times the input text size, rounded: 40 px
	 * gives 32 px. The literal text "null" is removed first.
	 */
	void renderResult(String result) {

		result = result.replace("null", "");
		String outStr = "";
		outStr = outStr + "<html><head>\n";

		outStr = outStr + "<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\">"+"\n";
		outStr = outStr + "<style>\n";
		
		float fontSize = 0;
		if (inputField!=null) {
			fontSize = Math.round(0.8 * inputField.getTextSize());
		}

		
		// The script switches the color of the element with id "blink" between transparent and
		// gray every 500 ms. getElementById finds only the first such element.
		outStr = outStr + "</style><script>var blink=null; var blinkcnt=0;";
		outStr = outStr + "function doblink()\n";
		outStr = outStr + "{\n";
		outStr = outStr + "if (blink)\n";
		outStr = outStr + " {\n";
		outStr = outStr + "   blink.style.color=(blinkcnt%2==0)?'transparent':'gray'; blinkcnt++; window.setTimeout(doblink,500);\n";
		outStr = outStr + " }\n";
		outStr = outStr + "}\n";
		
		// On load the page scrolls to x=1200, so the right end of a wide result is shown.
		outStr = outStr + "</script></head><body onload=\"window.scrollTo(1200,0);blink=document.getElementById('blink');window.setTimeout(doblink,500);\">\n";

		outStr = outStr + "<div style=\"font-size: "+(int)fontSize+"px;\""+" class=\"math\"><table style=\"white-space: nowrap; border: 0px; position: relative; width: 99.5%; height: 99.5%; text-align: center;\"><tr><td halign=\"center\" valign=\"bottom\">";
		String modifiedResult = result;
		// A result that is only "ERROR" shows nothing. Trailing "ERROR" runs are removed, so
		// "12+ERROR" shows "12+". Any other "ERROR" becomes a blinking "_": "1+ERROR*2" shows a
		// blinking cursor in the middle.
		if (result.equals("ERROR")) modifiedResult = "";
		else {
			if (result.indexOf("ERROR")>=0) {
				modifiedResult = modifiedResult.replaceAll("(ERROR)+$","");
				modifiedResult = modifiedResult.replace("ERROR", "<span id=\"blink\" style=\"color: #aaa;\">_</span>");
			}
		}
		
		webView.setBackgroundColor(0xff2f3945);
		
		outStr = outStr + modifiedResult;
		outStr = outStr + "</td></tr></table></div>";
		outStr = outStr + "</body></html>";		
		webView.loadDataWithBaseURL("file:///android_asset/", outStr, "text/html", "utf-8", "");
	}
	
	public String getInput() {
		return inputField.getText().toString();
	}
	
	/**
	 * Its radianMode flag is toggled by the menu, loaded in onCreate and saved in onPause.
	 */
	RenderContext renderContext = new RenderContext();
	String lastToken = "";
	int getCursorStart() {
		getInput().length();
		return inputField.getSelectionStart();
	}
	
	/**
	 * Zero when there is no selection.
	 */
	int getSelectionLength() {
		return inputField.getSelectionEnd()-inputField.getSelectionStart();
	}
	
	private LicenseChecker licenseChecker = null;

	/**
	 * lastToken is set after insertion because insertText clears it.
	 */
	void insertOpenParen() {
			insertAtCursor("(");
			lastToken = "(";
	}
	void insertCloseParen() {
			insertAtCursor(")");
			return;
	}
	/**
	 * Stores " [" with a leading blank as lastToken, after the insertion for the same reason as
	 * above.
	 */
	void insertOpenBracket() {
			insertAtCursor("[");
			lastToken = " [";
			return;
	}
	void insertCloseBracket() {
			insertAtCursor("]");
			return;
	}

	/**
	 * A hint is shown only for texts shorter than 40 characters that exactly match a stored key,
	 * as the text, three blanks and the hint. Anything else clears the hint field.
	 */
	void updateSyntaxHint() {
		String txt = inputField.getText().toString();
		if ((txt.length()<40) && (syntaxHints.containsKey(txt))) syntaxField.setText(txt+"   "+ ((String)syntaxHints.get(txt)));
		else
			syntaxField.setText("");
		
	}
		
	/**
	 * Works as undo first. A selection longer than one character is cleared through clearInput.
	 * Otherwise a non-empty undoStack restores the newest entry, so after "sin(" was inserted one
	 * press removes it whole. Only with an empty stack is a single character deleted.
	 */
	void backspace() {
		updateSyntaxHint();
		if (getSelectionLength()>1)
			clearInput();
		else {
			if (undoStack.size()>0)			
			{
					ButtonEntry undoEntry = null;
					undoEntry = (ButtonEntry)undoStack.get(undoStack.size()-1);
					syntaxField.setText("");
					inputField.setText(undoEntry.text);
					if (undoEntry.selectionLength==0) inputField.setSelection(undoEntry.cursor);
					else inputField.setSelection(undoEntry.cursor,undoEntry.cursor+undoEntry.selectionLength);
					undoStack.remove(undoEntry);
			} else {
			// A single selected character is the one deleted: the cursor counts from its end.
			int cPos = getCursorStart()+getSelectionLength();
			String buf = getInput();
			int x = 0;
			if ((cPos<0) || (cPos>buf.length())) return;
			// With the cursor at 0 the first character is deleted: "123" becomes "23" with the
			// cursor at 0.
			if ((cPos==0)&&(buf.length()>0)) {
				cPos = 1;
			}
			x = cPos;
				buf = ((x>0)?buf.substring(0,x-1):"")+buf.substring(x);
				inputField.setText(buf);
				x = x>0?x-1:0;
				setCursor(x);
			}
		}
	}



    /** Called when the activity is first created. */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" }) 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentResolver cr = getContentResolver();
        // The device id is used below for matching the stored license value and for the license
        // policy.
        androidId = Settings.Secure.getString(cr,Settings.Secure.ANDROID_ID); 
        historyStore = new HistoryStore(this);
        // The same preferences file is written in onPause with "gui" and "TRIGINRAD".
        final SharedPreferences sharedPreferences = getSharedPreferences("MyGuiSettings", Context.MODE_PRIVATE);
        eulaAccepted = sharedPreferences.getBoolean("eulaaccepted", false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Display display = getWindowManager().getDefaultDisplay();
        
        // Display metrics are copied into static metrics fields of several view classes before
        // setContentView inflates the layout.
        display.getMetrics(Btn.metrics);
        display.getMetrics(MainLayout.metrics);
        display.getMetrics(InputLayout.metrics);
        display.getMetrics(GraphInputLayout.displayMetrics);
        display.getMetrics(ClearBtn.metrics);
        display.getMetrics(ScrollLayout.metrics);
        display.getMetrics(UnitInputLayout.metrics);
        display.getMetrics(AutoSizeEditText.displayMetrics);
        layoutId = R.layout.activity_main_land;
        		
		// A "gui" extra from the intent takes priority over the saved layout. Only the eight known
		// layout ids are accepted and anything else keeps the scientific landscape default. When
		// extras exist but have no "gui", getInt gives 0, so the saved layout is not consulted.
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			int requestedLayoutId = extras.getInt("gui");
			switch (requestedLayoutId) {
			case R.layout.activity_main_land:
			case R.layout.activity_main_port:
			case R.layout.activity_main_graph_land:
			case R.layout.activity_main_graph_port:
			case R.layout.activity_main_prog_port:
			case R.layout.activity_main_prog_land:
			case R.layout.activity_main_unit_land:
			case R.layout.activity_main_unit_port:
				layoutId= requestedLayoutId;
				break;
			}
		}
		else 
		{
			int requestedLayoutId = sharedPreferences.getInt("gui", 0);
			switch (requestedLayoutId) {
			case R.layout.activity_main_land:
			case R.layout.activity_main_port:
			case R.layout.activity_main_graph_land:
			case R.layout.activity_main_graph_port:
			case R.layout.activity_main_prog_port:
			case R.layout.activity_main_prog_land:
			case R.layout.activity_main_unit_land:
			case R.layout.activity_main_unit_port:
				layoutId= requestedLayoutId;
				break;
			}
		}
		// Portrait layouts request portrait orientation unless the device is already in portrait;
		// landscape layouts request no orientation here.
		switch(layoutId) {
		case R.layout.activity_main_graph_port:
		case R.layout.activity_main_port:
		case R.layout.activity_main_prog_port:
		case R.layout.activity_main_unit_port:
			if (this.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}
		setContentView(layoutId);
		switch (layoutId) {
			case R.layout.activity_main_graph_port:
			case R.layout.activity_main_graph_land:
			// In graph layouts the calc button shows an arrow and has no syntax hint.
			Btn calcBtn = (Btn)findViewById(R.id.ButtonCalc);
			if (calcBtn!=null) {
				calcBtn.setText("\u2192");
				calcBtn.syntaxHint = null;
			}
			break;
		}
		

        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // JavaScript is needed for the blinking cursor script that renderResult writes into each
        // page.
        webView.getSettings().setJavaScriptEnabled(true);

        // The first render runs before inputField is assigned, so its font size comes out as 0 px.
        renderResult("");
        // Defaults to degrees when nothing was saved.
        renderContext.radianMode = sharedPreferences.getBoolean("TRIGINRAD", false);
        updateDegreeButton();
        inputField = (EditText) findViewById(R.id.input);
        syntaxField = (EditText) findViewById(R.id.syntax);
  		
  		// "lastinput" is the text passed along by the recreate fallback. It goes through
  		// pushInput, so it also becomes an undo entry.
  		if (extras!=null) {
  			String arg = extras.getString("lastinput");
  			if (arg!=null) pushInput(arg);
  		}
  		
  		inputField.setOnKeyListener(this);
        try {
	        TypedValue tv = new TypedValue();
	        // The action bar height comes from the theme's actionBarSize attribute. Any exception
	        // while resolving it means no action bar.
	        inputField.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
	        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
	        if (actionBarHeight>10) {
		        ActionBar actionBar = getActionBar();
		        if (actionBar!=null) {
		        	hasActionBar = true;
		        	actionBar.setHomeButtonEnabled(true);
		        }
	        } else {
	        	hasActionBar = false;
	        }
        } catch (Exception e) { hasActionBar = false;}
        ((Button)findViewById(R.id.button_history)).setOnClickListener(new EvaluateClickListener(this));
        ((Button)findViewById(R.id.clear)).setOnClickListener(new ClearInputListener(this));
        Button btnTemp = null;
        btnTemp = (Button)findViewById(R.id.clear1);
        if (btnTemp!=null) btnTemp.setOnClickListener(new ClearSecondInputListener(this));
        btnTemp = (Button)findViewById(R.id.button_history_down);
        if (btnTemp!=null) btnTemp.setOnClickListener(new ScrollUpListener(this));
        btnTemp = (Button)findViewById(R.id.button_history_up);
        if (btnTemp!=null) btnTemp.setOnClickListener(new ScrollDownListener(this));
        btnTemp = null;
        btnTemp = (Button)findViewById(R.id.ButtonCalcHex);
        if (btnTemp!=null) btnTemp.setOnClickListener(new HexConvertListener(this));
        btnTemp = null;
        btnTemp = (Button)findViewById(R.id.ButtonCalcBin);
        if (btnTemp!=null) btnTemp.setOnClickListener(new BinaryConvertListener(this));
        btnTemp = null;
        btnTemp = (Button)findViewById(R.id.ButtonCalcDec);
        if (btnTemp!=null) btnTemp.setOnClickListener(new DecimalConvertListener(this));
        inputField.setOnFocusChangeListener(new InputFocusListener(this));
        EditText input1 = (EditText)findViewById(R.id.input1);
        EditText syntax1 = (EditText)findViewById(R.id.syntax1);
        if (input1!=null) input1.setOnFocusChangeListener(new SecondInputFocusListener(this));
        int[] labelIds = { R.id.graph_input_label, R.id.graph_input_label1 };
        for (int labelId : labelIds) {
        	TextView label = (TextView)findViewById(labelId);
        	if (label!=null) label.setOnClickListener(new InputSelectListener(this));
        }
		((Button)findViewById(R.id.button_degrad)).setOnClickListener(new ToggleClickListener(this));
		
		
		// One instance of each listener is shared by all keypad buttons.
		KeypadListener keypadListener = new KeypadListener(this);
		ExpressionListener expressionListener = new ExpressionListener(this);
		ValueListener valueListener = new ValueListener(this);
		Btn[] buttons = new Btn[] { (Btn)findViewById(R.id.Button0)
								,(Btn)findViewById(R.id.Button1)
								,(Btn)findViewById(R.id.Button2)
								,(Btn)findViewById(R.id.Button3)
								,(Btn)findViewById(R.id.Button4)
								,(Btn)findViewById(R.id.Button5)
								,(Btn)findViewById(R.id.Button6)
								,(Btn)findViewById(R.id.Button7)
								,(Btn)findViewById(R.id.Button8)
								,(Btn)findViewById(R.id.Button9)
								,(Btn)findViewById(R.id.ButtonMult)
								,(Btn)findViewById(R.id.ButtonDot)
								,(Btn)findViewById(R.id.ButtonDiv)
								,(Btn)findViewById(R.id.ButtonPlus)
								,(Btn)findViewById(R.id.ButtonMinus)
								,(Btn)findViewById(R.id.ButtonSign)
								,(Btn)findViewById(R.id.ButtonCalc)
								,(Btn)findViewById(R.id.ButtonBack)
								,(Btn)findViewById(R.id.ButtonParanL)
								,(Btn)findViewById(R.id.ButtonParanR)
								,(Btn)findViewById(R.id.ButtonColon)
								,(Btn)findViewById(R.id.ButtonSin)
								,(Btn)findViewById(R.id.ButtonCos)
								,(Btn)findViewById(R.id.ButtonTan)
								,(Btn)findViewById(R.id.ButtonSinH)
								,(Btn)findViewById(R.id.ButtonCosH)
								,(Btn)findViewById(R.id.ButtonTanH)
								,(Btn)findViewById(R.id.ButtonPowXY)
								,(Btn)findViewById(R.id.ButtonPow2)
								,(Btn)findViewById(R.id.ButtonExp)
								,(Btn)findViewById(R.id.ButtonPow10)
								,(Btn)findViewById(R.id.ButtonLog10)
								,(Btn)findViewById(R.id.ButtonSqrt)
								,(Btn)findViewById(R.id.ButtonSqrtY)
								,(Btn)findViewById(R.id.ButtonLn)
								,(Btn)findViewById(R.id.ButtonAns)
								,(Btn)findViewById(R.id.Button2nd)
								,(Btn)findViewById(R.id.ButtonPi)
								,(Btn)findViewById(R.id.ButtonE)
								,(Btn)findViewById(R.id.ButtonClear)
								,(Btn)findViewById(R.id.ButtonLeft)
								,(Btn)findViewById(R.id.ButtonVar)
								,(Btn)findViewById(R.id.ButtonVec)
								,(Btn)findViewById(R.id.ButtonSec)
								,(Btn)findViewById(R.id.ButtonCsc)
								,(Btn)findViewById(R.id.ButtonCot)
								,(Btn)findViewById(R.id.Button1X)
								,(Btn)findViewById(R.id.ButtonNcR)
								
								,(Btn)findViewById(R.id.ButtonAnd)
								,(Btn)findViewById(R.id.ButtonOr)
								,(Btn)findViewById(R.id.ButtonXor)
								
								,(Btn)findViewById(R.id.ButtonRor)
								,(Btn)findViewById(R.id.ButtonRol)
								,(Btn)findViewById(R.id.ButtonLsh)
								,(Btn)findViewById(R.id.ButtonRsh)
								,(Btn)findViewById(R.id.ButtonNot)

								,(Btn)findViewById(R.id.ButtonHexA)
								,(Btn)findViewById(R.id.ButtonHexB)
								,(Btn)findViewById(R.id.ButtonHexC)
								,(Btn)findViewById(R.id.ButtonHexD)
								,(Btn)findViewById(R.id.ButtonHexE)
								,(Btn)findViewById(R.id.ButtonHexF)
								,(Btn)findViewById(R.id.Button0X)
								,(Btn)findViewById(R.id.Button0b)

								,(Btn)findViewById(R.id.ButtonSqrt3)
								,(Btn)findViewById(R.id.ButtonPow3)
								,(Btn)findViewById(R.id.ButtonLg2)
								,(Btn)findViewById(R.id.ButtonNpR)
								,(Btn)findViewById(R.id.ButtonFactorial)
								,(Btn)findViewById(R.id.ButtonMat3)
								,(Btn)findViewById(R.id.ButtonMat4)
								,(Btn)findViewById(R.id.ButtonVec3)
								,(Btn)findViewById(R.id.ButtonVec4),
								(Btn)findViewById(R.id.ButtonCross),
								 (Btn)findViewById(R.id.ButtonTranspose),
								 (Btn)findViewById(R.id.Button2X),
				};


		// Each layout has a different subset of these buttons, so the ids it lacks are null and
		// skipped.
		for (Btn btn : buttons) {				
			if (btn!=null) {
				btn.setOnBtnClickListener(keypadListener);
				btn.setOnBtnInsListener(expressionListener);
				btn.setOnBtnCmdListener(valueListener);
			}
		}
		
		// The saved history is read here already (onResume reads it again) so Ans has the last answer.
		historyStore.load();
		lastAnswer = historyStore.peekLastResult();
    	if (input1!=null) {
    		input1.setBackgroundColor(Color.TRANSPARENT);
    	}
    	inputField.setBackgroundColor(Color.TRANSPARENT);
		inputField.requestFocus();
		inputField.setOnTouchListener(new InputTouchListener(this));
		EditText inputfield1 = (EditText)findViewById(R.id.input1);
		if (inputfield1!=null)
		{
			inputfield1.setOnTouchListener(new SecondInputTouchListener(this));
		}
		    	
		parenRightButton = (Btn)findViewById(R.id.ButtonParanR);
    	  
    	// One watcher instance serves both input fields.
    	InputTextWatcher itw = new InputTextWatcher(this);
    	inputField.addTextChangedListener(itw);
    	if (inputfield1!=null) inputfield1.addTextChangedListener(itw);

		showEula();
		String storedLicense = sharedPreferences.getString("a", "");
		if (!storedLicense.equals(""))
		{
			 byte[] gK = new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
		    AESObfuscator obfusUB = new AESObfuscator(gK, this.getPackageName(), "YOUR_OBFUSCATION_SECRET");
		    if ((obfusUB.obfuscate(androidId,"pleasebuy")).equals(storedLicense)) purchased = true;
		}
		
		if (isPaid()==false) {
			String pm = getApplicationInfo().packageName;
			// The test holds only for the exact name of the package this class is declared in.
			// Under any other package name a free install sets up the license check.
			if ( !( (pm.indexOf("_free")>0) && (pm + "_free").equals("com.veltarix.web20calc_free_free") ) )
			{
			
	    		licenseCallback = new LicenseResultHandler(this);
	    		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	    		licenseChecker = new LicenseChecker(this, new com.google.android.vending.licensing.ServerManagedPolicy(this, new AESObfuscator(keyBytesB, this.getPackageName(), androidId)), base64EncodedPublicKey);
	    		initLicense();
			}
		}
		// Only unit layouts contain this list. Both spinners start with the length units, and the
		// list shows every unit type from a '|'-separated string; UnitTypeListener is given both
		// spinners.
		ListView unitTypeList = (ListView)findViewById(R.id.main_unit_allunittypes);
		if (unitTypeList!=null) {
			Spinner firstUnit = (Spinner)findViewById(R.id.unittype);
			Spinner secondUnit = (Spinner)findViewById(R.id.unittype1);
			Resources res = getResources();		
			String[] items = res.getStringArray(R.array.unittype_length);
			if (firstUnit!=null) {
				firstUnit.setOnItemSelectedListener(new FirstSpinnerListener(this));
				ArrayAdapter adapter = new ArrayAdapter(this,R.layout.spinner_item,items);
				firstUnit.setAdapter(adapter);
			}
			if (secondUnit!=null) {
				secondUnit.setOnItemSelectedListener(new SecondSpinnerListener(this));
				ArrayAdapter adapter = new ArrayAdapter(this,R.layout.spinner_item,items);
				secondUnit.setAdapter(adapter);
			}
			items = (getString(R.string.allunittypes)).split("\\|");
	        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, items);
	        unitTypeList.setAdapter(adapter);
	        unitTypeList.setOnItemClickListener(new UnitTypeListener(this, res, firstUnit, secondUnit));		
		}
		
		if (syntaxField!=null) syntaxField.setText("");
		if (syntax1!=null) syntax1.setText("");
    }

	@Override
	public void onConfigurationChanged(Configuration config) {
		// ignore orientation change
	}
	
	/**
	 * The upgrade, rotate and calculator-type items are used without null checks, so the menu
	 * resource must define them. The current calculator type is shown checked, and landscape
	 * layouts get the other rotate title.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		MenuItem item = menu.findItem(R.id.menu_deg);
		if ((renderContext.radianMode)&&(item!=null))
				item.setTitle("Rad (2Pi)");
		item = menu.findItem(R.id.menu_upgrade);
		if (isPaid()) item.setVisible(false);
		switch (layoutId) {
		case R.layout.activity_main_land:
		case R.layout.activity_main_graph_land:
		case R.layout.activity_main_prog_land:
		case R.layout.activity_main_unit_land:
			 item = menu.findItem(R.id.menu_rotate);
			item.setTitle(getString(R.string.menu_rotate1));
			break;
		}
		switch (layoutId) {
		case R.layout.activity_main_land:
		case R.layout.activity_main_port:
			 item = menu.findItem(R.id.menu_calctype_scientific);
			 item.setChecked(true);
			break;
		case R.layout.activity_main_graph_land:
		case R.layout.activity_main_graph_port:
			 item = menu.findItem(R.id.menu_calctype_graph);
			 item.setChecked(true);
			break;
		case R.layout.activity_main_prog_land:
		case R.layout.activity_main_prog_port:
			 item = menu.findItem(R.id.menu_calctype_prog);
			 item.setChecked(true);
			break;
		case R.layout.activity_main_unit_land:
		case R.layout.activity_main_unit_port:
			 item = menu.findItem(R.id.menu_calctype_unit);
			 item.setChecked(true);
			break;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// licenseChecker exists only when onCreate set up the license check.
		if (licenseChecker!=null) licenseChecker.onDestroy();
			
	}

	EvaluateTask evalTask;
	
	PreviewTask previewTask = null;

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Enter on the input field evaluates on key-down only but consumes both down and up, so
		// the EditText does not handle the key itself. Other views and keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_ENDCALL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			switch (v.getId()) {
			case R.id.input:
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					evaluate();		
				return true;
			default:
				break;
			}
		}
		return false;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_upgrade:
	        	showPaidNotReady(inputField.getContext());
	            return true;
	        case R.id.menu_about:
	        case android.R.id.home:
	            AboutDialog aboutDlg;
	            aboutDlg = new AboutDialog(this);
	            aboutDlg.setTitle("About " + getString(R.string.app_name));
	            aboutDlg.show();
	            return true;
	        // Both history items step through browseHistory, in opposite directions.
	        case R.id.menu_history_down:
		    	browseHistory(true);
	            return true;
	        case R.id.menu_history_up:
		    	browseHistory(false);
	            return true;
	        case R.id.menu_history:
	        	showHistoryDialog();
	            return true;
	        // Only the menu title changes here; the degree button keeps its label until
	        // updateDegreeButton runs.
	        case R.id.menu_deg:
	        	renderContext.radianMode = !renderContext.radianMode;
	        	if (renderContext.radianMode==false)
	        		item.setTitle("Deg (360\u00B0)");
	        	else
	        		item.setTitle("Rad (2Pi)");
	            return true;
	        case R.id.menu_rotate:
	        	toggleOrientation();
				return true;
	        case R.id.menu_calctype_scientific: 
	        	// Choosing the type that is already checked only unchecks it. Otherwise the
	        	// portrait variant is kept when the current layout is portrait, and recreate
	        	// rebuilds the screen. onPause saves the new layoutId under "gui", which onCreate
	        	// then reads back.
	        	if (item.isChecked()) { item.setChecked(false); return true; } else item.setChecked(true); 
	        	int newLayoutId = R.layout.activity_main_land;
	        	switch (layoutId) {
	    		case R.layout.activity_main_graph_port:
	    		case R.layout.activity_main_prog_port:
	    		case R.layout.activity_main_unit_port:
	    			newLayoutId = R.layout.activity_main_port;
	    			break;
	    		}
	    		layoutId = newLayoutId;
	    		recreate();
				return true;
	        case R.id.menu_calctype_unit:
	        	if (item.isChecked()) { item.setChecked(false); return true; } else item.setChecked(true); 
	        	newLayoutId = R.layout.activity_main_unit_land;
	        	switch (layoutId) {
	    		case R.layout.activity_main_graph_port:
	    		case R.layout.activity_main_prog_port:
	    		case R.layout.activity_main_port:
	    			newLayoutId = R.layout.activity_main_unit_port;
	    			break;
	    		}
	    		layoutId = newLayoutId;
	    		recreate();
		        break;
	        case R.id.menu_calctype_graph: 
		        if (item.isChecked()) { item.setChecked(false); return true; } else item.setChecked(true); 
	        	newLayoutId = R.layout.activity_main_graph_land;
	        	switch (layoutId) {
	    		case R.layout.activity_main_port:
	    		case R.layout.activity_main_prog_port:
	    		case R.layout.activity_main_unit_port:
	    			newLayoutId = R.layout.activity_main_graph_port;
	    			break;
	    		}
	    		layoutId = newLayoutId;
	    		recreate();
				return true;
	        case R.id.menu_calctype_prog: 
		        if (item.isChecked()) { item.setChecked(false); return true; } else item.setChecked(true); 
	        	newLayoutId = R.layout.activity_main_prog_land;
	        	switch (layoutId) {
	    		case R.layout.activity_main_graph_port:
	    		case R.layout.activity_main_port:
	    		case R.layout.activity_main_unit_port:
	    			newLayoutId = R.layout.activity_main_prog_port;
	    			break;
	    		}
	    		layoutId = newLayoutId;
	    		recreate();
				return true;
	        default:
	            super.onOptionsItemSelected(item);
	            return true;
	    }
	    return true;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Uses the same "MyGuiSettings" file as onCreate. commit writes synchronously, so the
		// layout and angle mode are stored before the activity goes away.
		SharedPreferences sharedPreferences = inputField.getContext().getSharedPreferences("MyGuiSettings", Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putInt("gui", layoutId);
      editor.putBoolean("TRIGINRAD",renderContext.radianMode);
      editor.commit();
      historyStore.save();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the history each time the activity returns to the foreground, after onPause
		// saved it.
		historyStore.load();
	}
	
	/**
	 * Acts only in programmer layouts that contain Button0b. The binary key group and the hex key
	 * group are set back to mode 0 when toggled, and a trailing "0x" or "0b" is removed: "12+0x"
	 * becomes "12+" with the cursor at the end. Button0X is then read without a null check.
	 */
	void updateButtonStates() {

		
		Btn btn;
		String arg;
		switch (layoutId) {
		case R.layout.activity_main_prog_land:
		case R.layout.activity_main_prog_port:
			btn = (Btn)findViewById(R.id.Button0b);
			
			if (btn!=null) {
				if (btn.mode!=0) setModeForButtons(0, new int[] {R.id.Button0b,R.id.Button2,R.id.Button3,R.id.Button4,R.id.Button5,R.id.Button6,R.id.Button7,R.id.Button8,R.id.Button9, R.id.ButtonDot});	
	    	    		
				if ((((Btn)findViewById(R.id.Button0X))).mode!=0) setModeForButtons(0, new int[] {R.id.Button0X,R.id.ButtonHexA,R.id.ButtonHexB,R.id.ButtonHexC
							,R.id.ButtonHexD,R.id.ButtonHexE,R.id.ButtonHexF, R.id.ButtonDot});
					arg = getInput();
				if (arg.endsWith("0x")||arg.endsWith("0b"))
				{
					inputField.setText(arg.substring(0,arg.length()-2));
					inputField.setSelection(arg.length()-2);
				}		
			}
			break;
		}
	}

	/**
	 * With a selection, only the selected part is removed: "1+234" with "23" selected becomes
	 * "1+4". Otherwise the whole text is cleared, and an already empty field also resets
	 * buttonMode to 0 on the keys.
	 */
	void clearInput() {		

		if (inputField.getText().length()==0) { buttonMode = 0; setButtonsMode(); }
		String ret = "";		
		int len = getSelectionLength();
		int cPos = getCursorStart();
		if ((len>0)&&(cPos>=0)) {
			String buf = getInput().substring(0,cPos); 
			buf = buf + getInput().substring(cPos+len);
			ret = buf;
		}
		if (len<=0) previousInput = ret;
		previewedText = "";
		syntaxField.setText("");
		// The entry pushed here is discarded by undoStack.clear below, so a clear cannot be undone
		// with backspace.
		pushInput(ret);
		inputField.requestFocus();
		historyIndex = -1;
		
	
		renderResult("");
		undoStack.clear();
		updateButtonStates();	
		
		// A running preview is cancelled and dropped, so it cannot write a result for text that
		// was just cleared.
		if (previewTask!=null) {
			try {
			if (previewTask.isCancelled()) {
				previewTask = null;
			} else
			if (previewTask.getStatus() != AsyncTask.Status.FINISHED) { previewTask.cancel(true); previewTask = null; }
			} catch (Exception e) {}
		}
		
	}

	/**
	 * Empty input becomes "-" with the cursor at 1. With the cursor at 0 a leading minus is added
	 * or removed.
	 */
	void toggleSign() {
		String arg = getInput();
		int len = 1;
		int cPos = 0;
		if (arg.equals("")) { pushInput("-") ; setCursor(len); }
		else {
			cPos = getCursorStart(); 
			if ((cPos==0)&&(arg.length()>0)) {
				if (arg.startsWith("-")) { pushInput(arg.substring(len)) ; setCursor(0); }
				else {	pushInput("-"+arg); setCursor(len); }
			} else {
				// Otherwise it scans left from the cursor over digits and 'x', 'b', 'e' and '.' to
				// the start of the number. "3-45" with the cursor at 4 finds '-' and becomes "345"
				// with the cursor at 2. "3+45" finds '+' and becomes "3+-45" with the cursor at 5.
				// "45" reaches index 0 and becomes "-45" with the cursor at 3.
				for (len = cPos-1; len>=0; len--) {
					String op = arg.substring(len,len+1);
					if ("0123456789xbe.".indexOf(op)>=0) {
						if (len==0) {
							arg = "-"+arg;
						}
						continue;
					} else {
						if (op.equals("-")) {
							// eliminate operator
							pushInput(arg.substring(0,len)+arg.substring(len+1)); 
							setCursor(len);
							return;
						} else {
							// add operator
								arg = arg.substring(0,len+1)+"-"+arg.substring(len+1);
								break;
							}
					}
				}
				pushInput(arg);
				setCursor(cPos+1);
			}
		}		
	}
	/**
	 * Older platforms without Activity.recreate throw NoSuchMethodError. The fallback restarts the
	 * activity with the layout and the input as "gui" and "lastinput" extras, which onCreate
	 * reads.
	 */
	@Override
	@SuppressLint("NewApi") 
	public void recreate() {
		try {
			super.recreate();
		} catch (NoSuchMethodError e) {
		    Intent i = new Intent(this, MainActivity.class);
		    i.putExtra("gui", layoutId);
		    i.putExtra("lastinput", getInput());
		    finish();
	        startActivity(i);  
		}
	}

	/**
	 * Reads input1 without a null check, so it works only in graph layouts, the only ones evaluate
	 * routes here. Non-empty trimmed inputs are added to history. GraphActivity gets both
	 * functions as "f" and "g", with a portrait graph layout only when graph portrait is active.
	 */
	public void openGraph() {
		if (eulaAccepted==true) {
			String f = ((EditText)findViewById(R.id.input)).getText().toString().trim();
			String g = ((EditText)findViewById(R.id.input1)).getText().toString().trim();
			if (f.length()==0) f = "";
			if (g.length()==0) g = "";
			undoStack.clear();
			String temp = f.trim();
			if (temp.length()>0) historyStore.addInput(temp);
			temp = g.trim();
			if (temp.length()>0) historyStore.addInput(temp);
			
			
			Intent i = new Intent(this, GraphActivity.class);		
	
			switch (layoutId) {
			case R.layout.activity_main_graph_port:
				i.putExtra("gui", R.layout.graph_port);
				break;
			default:
				i.putExtra("gui", R.layout.graph_land);
				break;
			}
			i.putExtra("f", f);
			i.putExtra("g", g);
			startActivity(i);
			
		}
	}

	boolean isPaid() {
		return purchased;
	}
	
	/**
	 * showEula runs first on every call. A still running evaluation is cancelled before a new one
	 * starts, and in graph layouts openGraph replaces evaluation altogether.
	 */
	void evaluate() { 
		showEula();
		if (eulaAccepted==true) {
			isPaid();
			if (evalTask!=null) {
				if ((evalTask.isCancelled()) || (evalTask.getStatus() == AsyncTask.Status.FINISHED)) evalTask = null;
				else {evalTask.cancel(true);evalTask = null;}
			}
			
			switch (layoutId) {
			case R.layout.activity_main_graph_port:
			case R.layout.activity_main_graph_land:
				openGraph();
				return;
			}
		
			// Any preview still running is cancelled before the evaluation starts.
			if (previewTask!=null) {
				try {
				if (previewTask.isCancelled()) {
					previewTask = null;
				} else
				if (previewTask.getStatus() != AsyncTask.Status.FINISHED) previewTask.cancel(true);
				} catch (Exception e) {}
			}
			evalTask = new EvaluateTask(this);
			evalTask.execute();
		}
	}

	
	/**
	 * Uses the same labels as the degree menu item.
	 */
	void updateDegreeButton() {
		Button degRadButton = (Button)findViewById(R.id.button_degrad);
		if (renderContext.radianMode==false) {
			if (degRadButton!=null) degRadButton.setText("Deg (360\u00B0)");
		} else {
			if (degRadButton!=null) degRadButton.setText("Rad (2Pi)");
		}		
	}
	
	
	/**
	 * Applies buttonMode to a fixed set of operator and function keys. The digit and hex keys are
	 * not in the list, so they keep their mode.
	 */
	void setButtonsMode() {
		Btn b = null;
		final int[] keypadButtons =
			{ R.id.ButtonMult,R.id.ButtonDot,R.id.ButtonDiv,R.id.ButtonPlus
			,R.id.ButtonMinus,R.id.ButtonSign,R.id.ButtonCalc,R.id.ButtonBack
			,R.id.ButtonParanL,R.id.ButtonParanR, R.id.ButtonColon
			,R.id.ButtonSin,R.id.ButtonCos,R.id.ButtonTan, R.id.ButtonSinH,R.id.ButtonCosH,R.id.ButtonTanH
			,R.id.ButtonPowXY,R.id.ButtonPow2, R.id.ButtonExp, R.id.ButtonPow10, R.id.ButtonLog10, R.id.ButtonSqrt, R.id.ButtonSqrtY, R.id.ButtonLn,R.id.ButtonAns
			,R.id.Button2nd,R.id.ButtonPi,R.id.ButtonE
			,R.id.ButtonClear,R.id.ButtonVar, R.id.ButtonVec, R.id.ButtonSec, R.id.ButtonCsc, R.id.ButtonCot
			,R.id.Button1X, R.id.ButtonNcR};		
		for (int id : keypadButtons) {
			b = (Btn)findViewById(id);
			if (b!=null) {
				b.setMode(buttonMode);	
			}
		}
		
	}	
	
	  Timer timer = null;
	  
	  int buttonMode = 0;
	  /**
	   * One of the eight layout ids accepted in onCreate. Menu handling, button state and graph
	   * routing switch on it, and onPause saves it.
	   */
	  int layoutId = R.layout.activity_main_land;
		WebView webView;

}
