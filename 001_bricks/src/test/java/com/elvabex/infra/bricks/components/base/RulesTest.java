/*
 * Checks the application's named rules. A probe call gets the rules 'flagged' and 'unflagged' from
 * the session's application and evaluates them on the request. It prints each rule's result,
 * condition text and depth, then the lookup of an unknown name.
 */
package com.elvabex.infra.bricks.components.base;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.ComponentsSite;
import com.elvabex.infra.bricks.Probe;
import com.elvabex.infra.bricks.components.base.boolexpr.IBoolExpr;
import com.elvabex.infra.bricks.session.BricksSession;

import org.junit.Test;

public class RulesTest extends ComponentsSite {

    private static final Probe.Call RULES = (items, req, resp) -> {
        Application app = BricksSession.getSession(req).getApplication();
        IBoolExpr flagged = app.getRule("flagged"), unflagged = app.getRule("unflagged");
        return flagged.eval(req) + " " + flagged.toConditionStr() + " " + flagged.getDepth() + "|" + unflagged.eval(req) + " "
                + unflagged.toConditionStr() + " " + unflagged.getDepth() + "|" + app.getRule("nope");
    };

    @Test
    public void rulesAreFoundByNameAndEvaluatedOnTheRequest() throws Exception {
        // With the flag unset, 'flagged' is false. 'unflagged' is three negations of prefs.flag,
        // and its depth of 4 counts the three negations plus the leaf. The unknown rule prints as
        // null.
        assertEquals("false prefs.flag 1|true !!!prefs.flag 4|null", call("/site/srv/any/run", RULES).body);
        set(1, true);
        assertEquals("true prefs.flag 1|false !!!prefs.flag 4|null", call("/site/srv/any/run", RULES).body);
    }

    @Test
    public void checkReportsDuplicateRuleNames() {
        assertTrue(checks, checks.contains("More than one rules with name 'twice'."));
    }
}
