/*
 * Contract for a handler that serves a whole HTTP request, writing to the response; only
 * IOException may escape service, unlike the rendering methods, which may throw any Exception.
 */
package com.elvabex.infra.bricks.components.interfaces;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface pour un gestionnaire de requête.
 */
public interface IRequestProcessor {
    void service(HttpServletRequest iRequest, HttpServletResponse iResponse) throws IOException;
}
