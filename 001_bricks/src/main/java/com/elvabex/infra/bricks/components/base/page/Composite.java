/*
 * A page whose content is an array of views filled from the XML mapping. preRender runs the base
 * page's preparation and then each view's preRender, in array order. render then writes each view
 * in the same order, so all views are prepared before any output.
 */
package com.elvabex.infra.bricks.components.base.page;

import com.elvabex.infra.bricks.components.base.html.IView;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Composite extends BasePage {

    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
        // Pas de contrôle particulier
    }

    private IView[] _xmlcollect_1_unb_Views;

    @Override
    public void preRender(HttpServletRequest iRequest) throws Exception {
        super.preRender(iRequest);

        for (int i = 0; i < _xmlcollect_1_unb_Views.length; i++) {
            _xmlcollect_1_unb_Views[i].preRender(iRequest);
        }
    }

    @Override
    public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        // No super.render call is made, so the page output is only the views' output,
        // concatenated.
        for (int i = 0; i < _xmlcollect_1_unb_Views.length; i++) {
            _xmlcollect_1_unb_Views[i].render(iRequest, iResponse);
        }
    }
}
