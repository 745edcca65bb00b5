/*
 * Traces the heading level kept for a request through each of HeadingUtils' moves, reading it back
 * after every one.
 */
package com.elvabex.infra.bricks.util;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.ComponentsSite;


import org.junit.Test;

public class HeadingUtilsTest extends ComponentsSite {

    @Test
    public void levelsMoveNeverBelowOne() throws Exception {
        // The trace runs as follows. The level starts at 1 and rises to 2 with incr and to 4 with
        // move 2. Move -5 stops at 1, decr leaves it at 1, set gives 3 and decr then gives 2.
        assertEquals("1 2 4 1 1 3 2 ", call("/site/srv/any/run", (items, req, resp) -> {
            String levels = HeadingUtils.getLevel(req) + " ";
            HeadingUtils.incrLevel(req);
            levels += HeadingUtils.getLevel(req) + " ";
            HeadingUtils.moveLevel(req, 2);
            levels += HeadingUtils.getLevel(req) + " ";
            HeadingUtils.moveLevel(req, -5);
            levels += HeadingUtils.getLevel(req) + " ";
            HeadingUtils.decrLevel(req);
            levels += HeadingUtils.getLevel(req) + " ";
            HeadingUtils.setLevel(req, 3);
            levels += HeadingUtils.getLevel(req) + " ";
            HeadingUtils.decrLevel(req);
            levels += HeadingUtils.getLevel(req) + " ";
            return levels;
        }).body);
    }
}
