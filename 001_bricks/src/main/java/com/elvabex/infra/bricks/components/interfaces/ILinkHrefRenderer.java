package com.elvabex.infra.bricks.components.interfaces;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Permet de produire le code HTML qui va entourer le contenu associé au lien.<br>
 * Lorsque l'élément n'est pas actif, à la charge du renderer de le masquer.
 */
public interface ILinkHrefRenderer {

    /**
     * Evaluated for each request, so one renderer can be active on one request and hidden on the
     * next.
     */
    boolean isEnabled(HttpServletRequest iRequest);

    void renderHref(HttpServletRequest iRequest, HttpServletResponse iResponse, String iHrefTarget) throws Exception;

}
