package com.elvabex.infra.bricks.components.interfaces;

import javax.servlet.ServletContext;

/**
 * Support fourni lors du contrôle de validation.
 */
public interface IValidationSupport {

    /**
     * Check that a resource exists in the servlet context.
     * 
     * @param iResource
     * @return false if not found
     */
    boolean checkResource(String iResource);

    /**
     * Accès au ServletContext
     * 
     * @return ServletContext
     */
    ServletContext getServletContext();
}
