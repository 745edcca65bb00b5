/*
 * Looks up localized message strings under one fixed resource bundle base name, and can fill in
 * MessageFormat arguments after doubling every single quote so that quotes in bundle text print
 * literally.
 */
package com.elvabex.infra.bricks.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class BricksMessages {

	private static String _bundle = "com.elvabex.infra.bricks.BaseMessages";

	public static String getBundleBaseName() {
		return _bundle;
	}

	public static ResourceBundle getBundle(Locale iLocale) {
		return ResourceBundle.getBundle(_bundle, iLocale);
	}

  public static String getMessage(Locale iLocale, String iKey) {
	  ResourceBundle bundle = ResourceBundle.getBundle(_bundle, iLocale);
	  return bundle.getString(iKey);
  }

  public static String getMessage(Locale iLocale, String iKey, Object[] iArgs) {
	  ResourceBundle bundle = ResourceBundle.getBundle(_bundle, iLocale);
	  String msg = bundle.getString(iKey);

	  // With no arguments the bundle text is returned as is, so its quotes are not doubled and its
	  // braces are left unformatted.
	  if ((iArgs == null) || (iArgs.length == 0))
		return msg;

	  return MessageFormat.format(escapeForMessageFormat(msg), iArgs);
  }


	/**
	 * Replace each ' with '' in a pattern.
	 * 
	 * @param pattern the pattern to modify
	 * @return the modified pattern
	 */
	private static String escapeForMessageFormat(String pattern) {
		// Null or quote-free patterns come back unchanged; otherwise, for example, it's becomes
		// it''s, which MessageFormat prints back as it's.
		if (pattern == null || pattern.indexOf('\'') < 0) {
			return pattern;
		}

		int n = pattern.length();
		StringBuffer sb = new StringBuffer(n);

		for (int i = 0; i < n; i++) {
			char ch = pattern.charAt(i);
			if (ch == '\'') {
				sb.append('\'');
			}
			sb.append(ch);
		}
		return sb.toString();
	}

}
