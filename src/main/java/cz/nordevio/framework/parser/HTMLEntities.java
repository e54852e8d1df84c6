/*
 * Replaces HTML character references in a string with the characters they stand for. Named
 * references come from a fixed table that the static block fills once, and numeric ones may be
 * decimal or hexadecimal. unhtmlentities scans left to right, decoding each reference it can and
 * copying all other text unchanged.
 */
package cz.nordevio.framework.parser;

import java.util.HashMap;

/**
 * Decodes HTML entities: the common named ones, those of Czech letters and numeric references.
 */
public class HTMLEntities {

	/**
	 * Keys are entity names without the '&' and ';' and are case-sensitive, so "Aacute" and
	 * "aacute" are separate entries. The map is written only in the static block and only read
	 * afterwards.
	 */
	private static final HashMap<String, Character> entities = new HashMap<String, Character>();

	static {
		entities.put("amp", '&');
		entities.put("lt", '<');
		entities.put("gt", '>');
		entities.put("quot", '"');
		entities.put("apos", '\'');
		entities.put("nbsp", '\u00a0');
		entities.put("ndash", '\u2013');
		entities.put("mdash", '\u2014');
		entities.put("hellip", '\u2026');
		entities.put("bdquo", '\u201e');
		entities.put("ldquo", '\u201c');
		entities.put("rdquo", '\u201d');
		entities.put("sbquo", '\u201a');
		entities.put("lsquo", '\u2018');
		entities.put("rsquo", '\u2019');
		entities.put("laquo", '\u00ab');
		entities.put("raquo", '\u00bb');
		entities.put("euro", '\u20ac');
		entities.put("copy", '\u00a9');
		entities.put("reg", '\u00ae');
		entities.put("deg", '\u00b0');
		entities.put("times", '\u00d7');
		entities.put("aacute", '\u00e1');
		entities.put("Aacute", '\u00c1');
		entities.put("eacute", '\u00e9');
		entities.put("Eacute", '\u00c9');
		entities.put("iacute", '\u00ed');
		entities.put("Iacute", '\u00cd');
		entities.put("oacute", '\u00f3');
		entities.put("Oacute", '\u00d3');
		entities.put("uacute", '\u00fa');
		entities.put("Uacute", '\u00da');
		entities.put("yacute", '\u00fd');
		entities.put("Yacute", '\u00dd');
		entities.put("ecaron", '\u011b');
		entities.put("Ecaron", '\u011a');
		entities.put("scaron", '\u0161');
		entities.put("Scaron", '\u0160');
		entities.put("ccaron", '\u010d');
		entities.put("Ccaron", '\u010c');
		entities.put("rcaron", '\u0159');
		entities.put("Rcaron", '\u0158');
		entities.put("zcaron", '\u017e');
		entities.put("Zcaron", '\u017d');
		entities.put("dcaron", '\u010f');
		entities.put("Dcaron", '\u010e');
		entities.put("tcaron", '\u0165');
		entities.put("Tcaron", '\u0164');
		entities.put("ncaron", '\u0148');
		entities.put("Ncaron", '\u0147');
		entities.put("uring", '\u016f');
		entities.put("Uring", '\u016e');
	}

	/**
	 * Unknown or malformed entities are left as they are.
	 */
	public static String unhtmlentities(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = s.indexOf(';', i);
			// A reference counts only when the next ';' closes a non-empty name of at most nine
			// characters: for "&amp;" at i=0, end=4 and end-i=4. A lone '&', or one whose name is
			// longer, falls through and is copied unchanged.
			if (c == '&' && end > i + 1 && end - i <= 10) {
				String name = s.substring(i + 1, end);
				Integer code = null;
				try {
					// Bad digits, or values too large for an int, throw and leave code null. For
					// example, "&#;" parses the empty string and fails; "&#x41;" parses "41" as
					// base 16, giving 65.
					if (name.startsWith("#x") || name.startsWith("#X")) {
						code = Integer.parseInt(name.substring(2), 16);
					} else if (name.startsWith("#")) {
						code = Integer.parseInt(name.substring(1));
					} else if (entities.containsKey(name)) {
						code = (int) entities.get(name).charValue();
					}
				} catch (NumberFormatException e) {
					code = null;
				}
				// Negative or out-of-range values such as "&#-5;" fail this check and stay
				// literal. Valid values above the 16-bit range are written by appendCodePoint as a
				// surrogate pair.
				if (code != null && Character.isValidCodePoint(code)) {
					sb.appendCodePoint(code);
					i = end + 1;
					continue;
				}
			}
			// Only the '&' is consumed on failure, so a later '&' inside the rejected text is
			// still decoded: "&&amp;" yields "&&".
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
