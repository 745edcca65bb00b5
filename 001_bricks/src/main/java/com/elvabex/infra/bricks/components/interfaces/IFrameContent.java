package com.elvabex.infra.bricks.components.interfaces;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contenu pouvant être servi dans une frame.
 */
public interface IFrameContent extends IRenderable {

    /**
     * Sert la page en réponse à la requête.
     */
    void servePage(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception;

    /**
     * Retourne le titre associé à cette vue.
     */
    String getTitle(HttpServletRequest iRequest) throws Exception;

    /**
     * Fournit l'identifiant de la frame associée à cette vue.
     */
    String getFrameName();

}
