/*
 * Acts as the root of the XML-mapped web configuration and as the request processor that serves
 * every request for it. checkThisNode must run first: it stores the servlet context, reports
 * duplicate rule and page names and a missing home page, and fills the page and locale maps that
 * getPage, getHomePage and getLocaleConfig read. service then resolves the session and locale and
 * dispatches on the URL selector. "page" runs an optional handler method and renders a page inside
 * its context, "srv" calls a handler method directly, and "res" streams a classpath resource with
 * cache headers. Handlers registered through registerRequestHandler are kept in two id/handler
 * tables, which the handler and service URL builders read back.
 */
package com.elvabex.infra.bricks.components.base;

import com.elvabex.infra.bricks.components.base.binding.IDataSource;
import com.elvabex.infra.bricks.components.base.boolexpr.IBoolExpr;
import com.elvabex.infra.bricks.components.base.error.DefaultErrorHandler;
import com.elvabex.infra.bricks.components.base.error.ErrorHandler;
import com.elvabex.infra.bricks.components.base.html.IFrame;
import com.elvabex.infra.bricks.components.base.locale.ILocaleSelector;
import com.elvabex.infra.bricks.components.base.locale.LocaleConfig;
import com.elvabex.infra.bricks.components.base.msg.MessageProvider;
import com.elvabex.infra.bricks.components.base.msg.ResourceBundle;
import com.elvabex.infra.bricks.components.base.page.IPage;
import com.elvabex.infra.bricks.components.interfaces.IBeanProvider;
import com.elvabex.infra.bricks.components.interfaces.IRequestProcessor;
import com.elvabex.infra.bricks.components.interfaces.IValidationSupport;
import com.elvabex.infra.bricks.impl.context.BricksSessionImpl;
import com.elvabex.infra.bricks.session.ILocaleConfig;
import com.elvabex.infra.bricks.session.IPageContext;
import com.elvabex.infra.bricks.util.BricksMessages;
import com.elvabex.infra.bricks.util.BricksUrlBuilder;
import com.elvabex.infra.bricks.util.UrlBuilder;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Application implements IRequestProcessor, IXmlObject, IBeanProvider {

    private static Log logger = LogFactory.getLog(Application.class);

    // required
    private String                     _xmlattr_req_HomePage;
    /**
     * Must be non-null with at least one entry, since checkThisNode loops over it unguarded and
     * element 0 is the fallback locale in getLocaleConfig.
     */
    private LocaleConfig[]             _xmlnode_1_unb_SupportedLocales;
    /**
     * Asked for a locale on every request; a null answer means the first supported locale is used.
     */
    private ILocaleSelector            _xmlnode_req_LocaleSelector;
    /**
     * Element 0 is the provider returned for a null provider name.
     */
    private MessageProvider[]          _xmlnode_1_unb_MessagesProviders;

    // optional
    private ErrorHandler               _xmlnode_opt_ErrorHandler = new DefaultErrorHandler();
    private IDataSource[]              _xmlnode_0_unb_GlobalBeans;
    private RuleDefinition[]           _xmlnode_0_unb_Rules;
    /**
     * Element 0 is the frame returned for a null frame name.
     */
    private IFrame[]                   _xmlnode_1_unb_Frames;
    private IPage[]                    _xmlnode_1_unb_Pages;

    // internal
    private ServletContext             _servletContext;
    /**
     * Sent as Last-Modified for every resource and compared in conditional GETs, so cached
     * resources count as changed only after a restart.
     */
    private long                       startupTime            = System.currentTimeMillis();
    /**
     * Request parameter whose value has the form "handlerId.method".
     */
    private static final String        HANDLER_PARAMNAME      = "_hdl_";

    /**
     * 1000 * 3600 * 24 = 86,400,000 ms, one day, added to the current time for the Expires header.
     */
    private static long                EXPIRATION_DELAY           = 1000 * 3600 * 24;

    /**
     * Keyed both by language ("fr") and by language_country ("fr_CA"); filled by checkThisNode.
     */
    private HashMap<String, ILocaleConfig> _code2LocaleConfig = new HashMap<String, ILocaleConfig>();
    /**
     * Empty until checkThisNode runs, so page lookups return null before validation.
     */
    private HashMap<String, IPage>         _name2Page = new HashMap<String, IPage>();
    /**
     * Built-in messages, returned only for the name "bricks" when no configured provider has that
     * name.
     */
    private ResourceBundle                 _bricksMessages;

    public Application() {
        _bricksMessages = new ResourceBundle(BricksMessages.getBundleBaseName());
    }

    /**
     * Reports problems through iErrors instead of throwing, so every check runs even after an
     * error; the argument must be an IValidationSupport.
     */
    public void checkThisNode(java.lang.Object iValidSupport, IValidityLogger iErrors) {
        _servletContext = ((IValidationSupport) iValidSupport).getServletContext();

        // ensure all rules have a unique name
        if (_xmlnode_0_unb_Rules != null) {
            ArrayList<String> ids = new ArrayList<String>();
            for (int i=0; i<_xmlnode_0_unb_Rules.length; i++) {
                if (_xmlnode_0_unb_Rules[i].getName() != null) {
                    // The first rule with a name is kept and each later one with the same name is
                    // logged.
                    if (ids.contains(_xmlnode_0_unb_Rules[i].getName()))
                        iErrors.logMessage(this, "Rules", IValidityLogger.ERROR, "More than one rules with name '"+_xmlnode_0_unb_Rules[i].getName()+"'.");
                    else
                        ids.add(_xmlnode_0_unb_Rules[i].getName());
                }
            }
        }

        // ensure all IPage names are unique
        if (_xmlnode_1_unb_Pages != null) {
            // Cleared so that running validation again rebuilds the map; null pages and pages
            // without a name are skipped.
            _name2Page.clear();
            for (int i=0; i<_xmlnode_1_unb_Pages.length; i++) {
                if (_xmlnode_1_unb_Pages[i] != null && _xmlnode_1_unb_Pages[i].getName() != null) {
                    // page map construction is processed while checking _xmlnode_1_unb_Pages
                    if (_name2Page.get(_xmlnode_1_unb_Pages[i].getName()) != null)
                        iErrors.logMessage((IXmlObject)_xmlnode_1_unb_Pages[i], "Pages", IValidityLogger.ERROR, "More than one page with name '"+_xmlnode_1_unb_Pages[i].getName()+"'.");
                    else
                        _name2Page.put(_xmlnode_1_unb_Pages[i].getName(), _xmlnode_1_unb_Pages[i]);
                }
            }
        }

        // ensure the home page exists
        if (_xmlattr_req_HomePage == null)
            iErrors.logMessage(this, "HomePage", IValidityLogger.ERROR, "No HomePage defined.");
        else if (getHomePage() == null)
            iErrors.logMessage(this, "HomePage", IValidityLogger.ERROR, "HomePage '"+_xmlattr_req_HomePage+"' does not exist.");

        // fill the code2LocaleConfig map
        // in reverse order so that the first locale has precedence
        for (int i=_xmlnode_1_unb_SupportedLocales.length-1; i>=0; i--) {
            // The loop runs backwards, so an earlier entry overwrites a later one: for [fr_FR,
            // fr_CA], "fr" first maps to fr_CA, then fr_FR replaces it.
            Locale loc = _xmlnode_1_unb_SupportedLocales[i].getLocale();
            _code2LocaleConfig.put(loc.getLanguage(), _xmlnode_1_unb_SupportedLocales[i]);
            // A locale without a country is registered only under its language key.
            if (loc.getCountry() != null && loc.getCountry().length() > 0) {
                _code2LocaleConfig.put(loc.getLanguage() + "_" + loc.getCountry(), _xmlnode_1_unb_SupportedLocales[i]);
            }
        }
    }

    public ServletContext getServletContext() {
        return _servletContext;
    }

    /**
     * Returns null until checkThisNode has built the page map.
     */
    public IPage getHomePage() {
        return getPage(_xmlattr_req_HomePage);
    }

    public MessageProvider getMessageProvider(String iProviderName) {
        if (_xmlnode_1_unb_MessagesProviders != null) {
            // A null name gets the first configured provider, or null when none are configured.
            if (iProviderName == null)
                return _xmlnode_1_unb_MessagesProviders[0];
            for (int i=0; i<_xmlnode_1_unb_MessagesProviders.length; i++)
                if (iProviderName.equals(_xmlnode_1_unb_MessagesProviders[i].getName()))
                    return _xmlnode_1_unb_MessagesProviders[i];
        }
        // Checked after the configured providers, so a configured provider named "bricks" takes
        // precedence over the built-in messages.
        if ("bricks".equals(iProviderName))
            return _bricksMessages;
        return null;
    }

    /**
     * Linear search that returns the first rule with the name; it returns null when there are no
     * rules, the name is null, or nothing matches.
     */
    public IBoolExpr getRule(String iName) {
        if (_xmlnode_0_unb_Rules == null)
            return null;
        if (iName == null)
            return null;
        for (int i=0;i<_xmlnode_0_unb_Rules.length; i++) {
            if (iName.equals(_xmlnode_0_unb_Rules[i].getName()))
                return _xmlnode_0_unb_Rules[i].getBoolExpr();
        }
        return null;
    }

    public IFrame getFrame(String iFrameName) {
        if (_xmlnode_1_unb_Frames == null)
            return null;
        if (iFrameName == null)
            return _xmlnode_1_unb_Frames[0];
        for (int i=0; i<_xmlnode_1_unb_Frames.length; i++) {
            if (iFrameName.equals(_xmlnode_1_unb_Frames[i].getName()))
                return _xmlnode_1_unb_Frames[i];
        }
        return null;
    }

    /**
     * A null name resolves to the configured home page.
     */
    public IPage getPage(String iPageName) {
        if (iPageName == null)
            iPageName = _xmlattr_req_HomePage;
        return _name2Page.get(iPageName);
    }

    /**
     * Returns the configured array itself.
     */
    public ILocaleConfig[] getAllLanguages() {
        return _xmlnode_1_unb_SupportedLocales;
    }

    /**
     * Tries language_country, then language, then the first supported locale: de_AT with only "de"
     * configured returns the "de" config, and ja with neither configured returns element 0.
     */
    public ILocaleConfig getLocaleConfig(Locale iLocale) {
        if (iLocale == null)
            return _xmlnode_1_unb_SupportedLocales[0];
        if (iLocale.getCountry() != null && iLocale.getCountry().length() > 0) {
            ILocaleConfig config = _code2LocaleConfig.get(iLocale.getLanguage()+"_"+iLocale.getCountry());
            if (config != null)
                return config;
        }
        ILocaleConfig config = _code2LocaleConfig.get(iLocale.getLanguage());
        if (config != null)
            return config;
        return _xmlnode_1_unb_SupportedLocales[0];
    }

    /**
     * Parameter types that every reflectively called handler or renderer method must declare;
     * getMethod finds only public methods.
     */
    private static Class[] SERVICE_METHOD_SIGNATURE = new Class[] { HttpServletRequest.class, HttpServletResponse.class };
    
    /**
     * The selector picks the branch; a selector other than page, srv or res produces no output.
     */
    public void service(HttpServletRequest iRequest, HttpServletResponse iResponse) throws IOException {
        logger.debug("service(): " + iRequest.getRequestURL());
        BricksUrlBuilder requestUri = BricksUrlBuilder.copyFromRequest(iRequest, false);
        // Decides how the catch block reports a failure; srv and res clear it before any step that
        // can throw.
        boolean isHtml = true;
        try {
            // Paired with exitRequest in the finally block, so it runs for every path, including
            // failures.
            BricksSessionImpl.enterRequest(iRequest, iResponse);
            BricksSessionImpl session = BricksSessionImpl.getSession(iRequest);
            // The first request without a session creates one bound to this application.
            if (session == null) {
                session = new BricksSessionImpl(this);
                BricksSessionImpl.setSession(iRequest, session);
            }

            // Uses the charset chosen on the previous request of this session; it must be set
            // before any parameter is read, including by the locale selector below.
            if (session.getLocaleConfig() != null)
                iRequest.setCharacterEncoding(session.getLocaleConfig().getCharSet());
            
            Locale localeFromPolicy = _xmlnode_req_LocaleSelector.getLocale(iRequest);
            ILocaleConfig localeConfig = getLocaleConfig(localeFromPolicy);
            
            // When the selector gives no locale, the fallback config's own locale is put on the
            // response.
            if (localeFromPolicy == null) {
                localeFromPolicy = localeConfig.getLocale();
            }
            session.setLocaleConfig(localeConfig);
            iResponse.setLocale(localeFromPolicy);

            // A missing selector is treated as a page request.
            if (requestUri.getSelector() == null || requestUri.getSelector().equals("page")) {
                String pageName = requestUri.getPath();

                // The path "Error" is reserved for the error handler and is also where the catch
                // block forwards.
                if ("Error".equals(pageName)) {
                    _xmlnode_opt_ErrorHandler.servePage(iRequest, iResponse);
                    return;
                }

                String handler = iRequest.getParameter(HANDLER_PARAMNAME);
                if (handler != null) {
                    // The value is split at its last dot, so "grid.1.sort" gives id "grid.1" and
                    // method "sort"; a value without a dot makes substring throw, and the catch
                    // block turns that into the error page.
                    int i = handler.lastIndexOf('.');
                    String actionHandlerId = handler.substring(0, i);
                    String actionHandlerMethod = handler.substring(i + 1);

                    // An unknown id yields null, and the following call then throws into the catch
                    // block.
                    Object obj = getHandler(actionHandlerId);
                    Method m = obj.getClass().getMethod(actionHandlerMethod, SERVICE_METHOD_SIGNATURE);
                    m.invoke(obj, iRequest, iResponse);
                    // A handler that commits the response, for example by redirecting, ends the
                    // request; otherwise the page is rendered afterwards.
                    if (iResponse.isCommitted())
                        return;
                }

                // A null path renders the home page.
                IPage page = getPage(pageName);
                if (page == null) {
                    logger.debug("Page '" + pageName + "' not found.");
                    iResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                
                // Answers 401 when the page's context definition refuses this request.
                if (!page.getContextDef().isAuthorized(iRequest)) {
                    logger.debug("Page '" + pageName + "' not authorized.");
                    iResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }

                IPageContext context = page.getContextDef().extractContext(iRequest);
                // The context is switched only when it differs from the session's current one: the
                // old context quits before the new one loads.
                if (!context.isSameContext(session.getCurrentPageContext())) {
                    if (session.getCurrentPageContext() != null)
                        session.getCurrentPageContext().getContextDef().quit(iRequest);
                    session.setCurrentPageContext(context);
                    try {
                        context.getContextDef().load(iRequest);
                    }
                    catch (Throwable t) {
                        // Clearing the current context on a failed load makes the next request
                        // attempt the load again; the error still reaches the catch block.
                        session.setCurrentPageContext(null);
                        throw t;
                    }
                }
                context = session.getCurrentPageContext();
                page.servePage(iRequest, iResponse);
                return;
            }
            // The path must have exactly two tokens, "handlerId/method", as built by
            // createServiceUrl; anything else gets a 500.
            if (requestUri.getSelector().equals("srv")) {
                isHtml = false;
                String[] rendererTokens = requestUri.getPathTokens();
                if (rendererTokens == null  ||  rendererTokens.length != 2) {
                    logger.error("Invalid Path in Service Request: " + requestUri.getPath());
                    iResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
                String rendererId = rendererTokens[0];
                String rendererMethod = rendererTokens[1];

                Object renderer = getHandler(rendererId);
                Method serviceMethod = renderer.getClass().getMethod(rendererMethod, SERVICE_METHOD_SIGNATURE);
                serviceMethod.invoke(renderer, iRequest, iResponse);
                return;
            }
            if (requestUri.getSelector().equals("res")) {
                isHtml = false;
                // check pre-condition for cache settings
                long lastModified = startupTime;
                // Compared in whole seconds, since HTTP dates carry no milliseconds: a startup at
                // 5,500 ms and a header of 5,000 ms both give 5, so the answer is 304. A missing
                // header reads as -1, which gives 0 and forces a full response.
                if ("GET".equals(iRequest.getMethod())) {
                    long ifModifiedSince = iRequest.getDateHeader("If-Modified-Since");
                    if (lastModified / 1000 <= ifModifiedSince / 1000) {
                        iResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                        return;
                    }
                }
                
                // check resource path
                String resourcePath = requestUri.getPath();
                if (resourcePath == null) {
                    logger.error("Resource url does not contain any resource path.");
                    iResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                
                // authorization is provided by resource.res files
                URL authorization = getClass().getClassLoader().getResource(resourcePath + ".res");
                // A resource is served only when a marker file with ".res" appended exists on the
                // classpath: "img/logo.png" needs "img/logo.png.res", otherwise the answer is 403.
                if (authorization == null) {
                    logger.error("Requested resource '" + resourcePath + "' not authorized.");
                    iResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }

                // get resource input stream
                InputStream input = getClass().getClassLoader().getResourceAsStream(resourcePath);
                // A marker without the resource itself falls through to the 404 below.
                if (input != null) {
                    // define mime type (optional)
                    String mimeType = iRequest.getParameter("mime-type");
                    // A mime-type request parameter overrides the servlet context's lookup by file
                    // name; with neither, no content type is set.
                    if (mimeType == null)
                        mimeType = iRequest.getSession().getServletContext().getMimeType(resourcePath);
                    if (mimeType == null)
                        logger.warn("Unknown content type for resource '" + resourcePath + "'.");
                    else
                        iResponse.setContentType(mimeType);

                    // define cache policy
                    long now = System.currentTimeMillis();
                    // Last-Modified repeats startupTime so that it matches the conditional GET
                    // check above.
                    iResponse.setDateHeader("Last-Modified", lastModified);
                    iResponse.setDateHeader("Date", now);
                    iResponse.setDateHeader("Expires", now + EXPIRATION_DELAY);

                    // copy input to output
                    try {
                        OutputStream output = iResponse.getOutputStream();
                        byte[] buffer = new byte[512];
                        int len;
                        // Copies in 512-byte chunks until read returns -1.
                        while ((len = input.read(buffer)) >= 0) {
                            output.write(buffer,  0, len);
                        }
                        output.flush();
                        output.close();
                    }
                    finally {
                        // Closes the resource stream even when writing to the client fails.
                        input.close();
                    }
                    return;
                }
    
                logger.error("Resource '" + resourcePath + "' not found.");
                iResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
           
            // unknown selector: nothing is served
        }
        catch (Throwable e) {
            // Unwraps reflective call failures so that the handler's own exception is reported.
            Throwable t = e;
            if (t instanceof InvocationTargetException)
                t = ((InvocationTargetException)t).getTargetException();

            // Page requests forward to servlet/page/Error with the throwable in a request
            // attribute, which the "Error" branch then renders; the attribute is removed
            // afterwards, and a ServletException from the forward is only logged.
            if (isHtml) {
                iRequest.setAttribute(ErrorHandler.ERROR_ATTR_NAME, t);
                try {
                    iRequest.getRequestDispatcher("/"
                            + requestUri.getServlet() + "/"
                            + "page" + "/"
                            + "Error").forward(iRequest, iResponse);
                }
                catch (ServletException e1) {
                    logger.error("Error dispatching to error page:", e1);
                }
                iRequest.removeAttribute(ErrorHandler.ERROR_ATTR_NAME);
                return;
            }

            // Service and resource requests log the cause and get a plain 500.
            logger.error("Error:", t);
            iResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        finally {
            BricksSessionImpl.exitRequest();
        }
    }

    /**
     * Data sources are asked in configured order, and the first non-null answer wins.
     */
    public Type getBeanGenericType(String iName) throws UnresolvedBeanError {
        if (_xmlnode_0_unb_GlobalBeans == null)
            return null;
        if (iName == null)
            return null;

        for (int i=0; i<_xmlnode_0_unb_GlobalBeans.length; i++) {
            Type t = _xmlnode_0_unb_GlobalBeans[i].getBeanGenericType(iName);
            if (t != null)
                return t;
        }
        return null;
    }

    /**
     * Same first-match order as getBeanGenericType.
     */
    public Class getBeanType(String iName) throws UnresolvedBeanError {
        if (_xmlnode_0_unb_GlobalBeans == null)
            return null;
        if (iName == null)
            return null;

        for (int i=0; i<_xmlnode_0_unb_GlobalBeans.length; i++) {
            Class c = _xmlnode_0_unb_GlobalBeans[i].getBeanType(iName);
            if (c != null)
                return c;
        }
        return null;
    }

    /**
     * A source whose bean value is null does not stop the search, so a null value cannot be told
     * apart from an absent bean.
     */
    public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
        if (_xmlnode_0_unb_GlobalBeans == null)
            return null;
        if (iName == null)
            return null;

        for (int i=0; i<_xmlnode_0_unb_GlobalBeans.length; i++) {
            Object o = _xmlnode_0_unb_GlobalBeans[i].getBeanValue(iRequest, iName);
            if (o != null)
                return o;
        }
        return null;
    }

    /**
     * Kept in step by registerRequestHandler; Hashtable rejects null keys and values, so ids and
     * handlers must be non-null.
     */
    private Hashtable<String,Object> _id2Handler = new Hashtable<String,Object>();
    /**
     * Holds only the latest id for each handler; earlier ids of a re-registered handler remain in
     * _id2Handler.
     */
    private Hashtable<Object,String> _handler2Id = new Hashtable<Object,String>();

    // returns the modified id if iUniqueId was not unique
    public String registerRequestHandler(String iUniqueId, Object iHandler) {
        // Returns null when the id is free or already holds this handler; otherwise it appends the
        // first free counter: with "grid" and "grid1" taken by other handlers, it registers and
        // returns "grid2".
        if (getHandler(iUniqueId) == null || getHandler(iUniqueId) == iHandler) {
            _id2Handler.put(iUniqueId, iHandler);
            _handler2Id.put(iHandler, iUniqueId);
            return null;
        }

        int i = 1;
        while (true) {
            if (getHandler(iUniqueId + i) == null) {
                break;
            }
            i++;
        }
        _id2Handler.put(iUniqueId + i, iHandler);
        _handler2Id.put(iHandler, iUniqueId + i);
        return iUniqueId + i;
    }

    private Object getHandler(String iId) {
        return _id2Handler.get(iId);
    }

    private String getHandlerId(Object iHandler) {
        return _handler2Id.get(iHandler);
    }

    public String getHandlerParamName() {
        return HANDLER_PARAMNAME;
    }

    /**
     * Builds the _hdl_ value that service splits at its last dot; an unregistered handler gives
     * "null." plus the method name.
     */
    public String getHandlerParamValue(Object iHandler, String iMethod) {
        String handlerId = getHandlerId(iHandler);
        return handlerId + "." + iMethod;
    }

    /**
     * The URL keeps the current request and adds the _hdl_ parameter, so following it runs the
     * handler method before the page is rendered.
     */
    public UrlBuilder createHandlerUrl(HttpServletRequest iRequest, Object iHandler, String iMethod) {
        String handlerId = getHandlerId(iHandler);
        UrlBuilder url = BricksUrlBuilder.copyFromRequest(iRequest, true);
        url.setParameter(HANDLER_PARAMNAME, handlerId + "." + iMethod);
        return url;
    }

    /**
     * Produces the two-token "srv" path that service checks before calling the method.
     */
    public UrlBuilder createServiceUrl(HttpServletRequest iRequest, Object iHandler, String iMethod) {
        String handlerId = getHandlerId(iHandler);
        BricksUrlBuilder url = BricksUrlBuilder.copyFromRequest(iRequest, false);
        url.setSelector("srv");
        url.setPath(handlerId + "/" + iMethod);

        return url;
    }
}
