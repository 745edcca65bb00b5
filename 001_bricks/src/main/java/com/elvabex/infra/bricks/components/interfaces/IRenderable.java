package com.elvabex.infra.bricks.components.interfaces;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface pour les composants Bricks rendus en tant qu'élément HTML.
 */
public interface IRenderable {

    /**
     * Cette méthode est appelée avant la phase de rendu, pour préparer le rendu.
     */
    void preRender(HttpServletRequest iRequest) throws Exception;

    /**
     * Rendu de l'élément en code HTML.
     */
    void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception;
}
