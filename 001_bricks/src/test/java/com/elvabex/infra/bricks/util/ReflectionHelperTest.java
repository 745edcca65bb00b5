/*
 * Checks ReflectionHelper's common class of a set of classes and its assignability test between
 * primitives and classes.
 */
package com.elvabex.infra.bricks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReflectionHelperTest {

    /** InlineItems' value type, and ComboFilter's check of it against the cell type. */
    @Test
    public void commonClassWidensAndPrimitivesAreBoxed() {
        // Integer and Long have Number as their closest common class, while two equal classes give
        // that class itself.
        assertEquals(Number.class, ReflectionHelper.getBestCompatibleClass(new Class[] { Integer.class, Long.class }));
        assertEquals(Integer.class, ReflectionHelper.getBestCompatibleClass(new Class[] { Integer.class, Integer.class }));
        // char is assignable to its own wrapper Character, but long is not assignable to Number.
        assertFalse(ReflectionHelper.isAssignable(long.class, Number.class));
        assertTrue(ReflectionHelper.isAssignable(char.class, Character.class));
    }
}
