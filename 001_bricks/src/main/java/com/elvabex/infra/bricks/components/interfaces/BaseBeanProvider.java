package com.elvabex.infra.bricks.components.interfaces;

import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

/**
 * Classe de base pour les fournisseurs de beans EL. Elle fournit l'indirection permettant d'atteindre un IBeanProvider ascendant, en remontant l'arbre XML.
 */
public abstract class BaseBeanProvider implements IBeanProvider, IXmlObject {

    /**
     * The nearest IBeanProvider above this node in the XML tree. It is null when there is none,
     * for example at the root.
     */
    private IBeanProvider _xmlancestor_dynprovider;

    // Ces indirections permettent aux classes dérivées de déléguer la résolution d'un bean au parent.

    protected Type getParentBeanGenericType(String iName) throws UnresolvedBeanError {
        // A null result covers two cases: there is no ancestor, or the ancestor's own answer was
        // null.
        if (_xmlancestor_dynprovider != null) return _xmlancestor_dynprovider.getBeanGenericType(iName);
        return null;
    }

    protected Class getParentBeanType(String iName) throws UnresolvedBeanError {
        if (_xmlancestor_dynprovider != null) return _xmlancestor_dynprovider.getBeanType(iName);
        return null;
    }

    /**
     * Retrouve la valeur de l'objet par son nom auprès du fournisseur ascendant.
     * 
     * @param iName nom du bean
     * @return Object value, null s'il n'y a pas de fournisseur ascendant
     */
    protected Object getParentBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
        if (_xmlancestor_dynprovider != null) return _xmlancestor_dynprovider.getBeanValue(iRequest, iName);
        return null;
    }

}
