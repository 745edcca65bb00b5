package com.elvabex.infra.bricks.components.interfaces;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

/**
 * Permet de résoudre les éléments EL sur un objet.
 */
public interface IBeanProvider {

    /**
     * Thrown when a name cannot be resolved to a type; getBeanValue declares Exception instead.
     */
    public class UnresolvedBeanError extends Exception {
    }

    Type getBeanGenericType(String iName) throws UnresolvedBeanError;

    Class getBeanType(String iName) throws UnresolvedBeanError;

    /**
     * Retrouve la valeur de l'objet par son nom.
     * 
     * @param iName nom du bean
     * @return Object value
     */
    Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception;

}
