package com.elvabex.infra.bricks.components.interfaces;

/**
 * Un composant est identifiable si on peut accéder à son Path ID.
 */
public interface IIdentifiable {

    /**
     * Identifier of this component within its path, as returned by the component.
     */
    String getPathID();

}
