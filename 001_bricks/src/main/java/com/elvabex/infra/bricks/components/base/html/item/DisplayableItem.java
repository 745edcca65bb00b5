package com.elvabex.infra.bricks.components.base.html.item;

/**
 * A displayable item, used to render combo lists among others
 * 
 */
public class DisplayableItem
{

	private Object value;
	private String text;
	private String icon;
	/**
	 * Items start enabled, and only setEnabled changes that.
	 */
	private boolean enabled = true;

	public DisplayableItem(Object iValue, String iText)
	{
		// Items built without an icon return null from getIcon.
		this(iValue, iText, null);
	}

	public DisplayableItem(Object iValue, String iText, String iIcon)
	{
		value = iValue;
		text = iText;
		icon = iIcon;
	}

	/**
	 * The icon, if any, associated to this item
	 * 
	 * @return The icon, or null if no icon
	 */
	public String getIcon()
	{
		return icon;
	}

	/**
	 * The text representation of this item
	 * 
	 * @return the text
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * The value representation of this item
	 * 
	 * @return the value
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Is this item enabled ?
	 * 
	 * @return the enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Set this item enabled or disabled
	 * 
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

}
