package com.elvabex.infra.bricks.components.base.html.tab;

/**
 * Rendering state of a tab page, handed to its ITabs.
 */
public class TabPageRenderingContext
{
}
