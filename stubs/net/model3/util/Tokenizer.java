// Stand-in for net.model3.util.Tokenizer (not served by any registry): splits text on delimiter characters (java.util.StringTokenizer).
package net.model3.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Tokenizer {
	private final String _text;
	private final String _delimiters;
	private final boolean _returnDelimiters;

	public Tokenizer(String text, String delimiters) {
		this(text, delimiters, false);
	}

	/** Any character of delimiters separates tokens; empty tokens are skipped; delimiters are tokens too when returnDelimiters is set. */
	public Tokenizer(String text, String delimiters, boolean returnDelimiters) {
		_text = text == null ? "" : text;
		_delimiters = delimiters;
		_returnDelimiters = returnDelimiters;
	}

	public List<String> getAllTokens() {
		return getAllTokens(false);
	}

	/** All tokens, each trimmed when trim is set. */
	public List<String> getAllTokens(boolean trim) {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(_text, _delimiters, _returnDelimiters);
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			tokens.add(trim ? t.trim() : t);
		}
		return tokens;
	}
}
