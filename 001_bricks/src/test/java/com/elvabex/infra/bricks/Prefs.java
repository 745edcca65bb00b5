/*
 * Session bean read by the components test site's bindings. Locale and flag can be read and
 * written. The other getters return fixed values, a null, or throw on every read, so a binding can
 * meet each of these cases.
 */
package com.elvabex.infra.bricks;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The session bean of the components test site. */
public class Prefs {
    private Locale locale;
    private boolean flag;

    public Locale getLocale() { return locale; }
    public void setLocale(Locale iLocale) { locale = iLocale; }
    public boolean isFlag() { return flag; }
    public void setFlag(boolean iFlag) { flag = iFlag; }
    /** Not settable. */
    public Locale getDefaultLocale() { return Locale.ENGLISH; }
    public String getCountry() { return "fr"; }
    public List<String> getList() { return Arrays.asList("a", "b", "c"); }
    public int[] getNumbers() { return new int[] {1, 2}; }
    public Object getNothing() { return null; }
    public String getBroken() { throw new IllegalStateException("broken"); }
}
