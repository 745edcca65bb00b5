package com.elvabex.infra.bricks.util;

import javax.servlet.http.HttpServletRequest;

/**
 * This class provides useful methods for heading level computing. These methods
 * are used to ensure that the correct level is used for sub-headings.
 */
public class HeadingUtils {
	/**
	 * Return the current level to use for a new heading.
	 * 
	 * @param iRequest the servlet request, corresponding to current rendered
	 *            page.
	 * @return the current level of heading for this request.
	 */
	public static int getLevel(HttpServletRequest iRequest) {
		// The level is stored per request under "_HEADING_LEVEL_". When it is absent, level 1 is
		// used.
		Integer level = (Integer) iRequest.getAttribute("_HEADING_LEVEL_");

		if (level == null)
			return 1;
		else
			return level.intValue();
	}

	/**
	 * Set the current level of heading for a request/page.
	 * 
	 * @param iRequest the servlet request, corresponding to current rendered page
	 * @param iLevel   the requested level
	 */
	public static void setLevel(HttpServletRequest iRequest, int iLevel) {
		iRequest.setAttribute("_HEADING_LEVEL_", new Integer(iLevel));
	}

	/**
	 * Modify from the value passed in parameter the current level of heading for a
	 * request/page.
	 * 
	 * @param iRequest the servlet request, corresponding to current rendered page
	 * @param iVal     the modification value.
	 */
	public static void moveLevel(HttpServletRequest iRequest, int iVal) {
		int level = getLevel(iRequest);

		level += iVal;
		// Levels are never allowed below 1. For example, level 2 moved by -5 gives 1. No upper
		// bound is applied.
		if (level <= 0)
			level = 1;

		iRequest.setAttribute("_HEADING_LEVEL_", new Integer(level));
	}

	/**
	 * Increase by one the current level of heading for a request/page.
	 * 
	 * @param iRequest the servlet request, corresponding to current rendered page
	 */
	public static void incrLevel(HttpServletRequest iRequest) {
		int level = getLevel(iRequest);

		// There is no upper limit here, unlike the lower clamp in decrLevel and moveLevel.
		level++;
		iRequest.setAttribute("_HEADING_LEVEL_", new Integer(level));
	}

	/**
	 * Decrease by one the current level of heading for a request/page.
	 * 
	 * @param iRequest the servlet request, corresponding to current rendered page
	 */
	public static void decrLevel(HttpServletRequest iRequest) {
		int level = getLevel(iRequest);

		// Decrementing from level 1 keeps it at 1, so unbalanced calls cannot reach 0 or below.
		if (--level <= 0)
			level = 1;

		iRequest.setAttribute("_HEADING_LEVEL_", new Integer(level));
	}
}
