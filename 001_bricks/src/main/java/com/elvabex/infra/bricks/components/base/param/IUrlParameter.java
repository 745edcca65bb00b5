package com.elvabex.infra.bricks.components.base.param;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface qui définit un paramètre à passer dans l'URL.
 */
public interface IUrlParameter extends IXmlSubstitutionGroup {
    /**
     * Retourne le nom du paramètre.
     * 
     * @return String avec le nom
     */
    String getName();

    /**
     * Renvoie la valeur du paramètre.
     * 
     * @param iRequest HttpServletRequest
     * @return String avec la valeur
     */
    String getValue(HttpServletRequest iRequest) throws Exception;
}
