package com.elvabex.infra.bricks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A web application under test in embedded Jetty, at context path /app, and a browser with one
 * session cookie.
 */
public class BricksSite {

    public static final String CONTEXT = "/app";

    private Server _server = new Server(0);
    private WebAppContext _webapp = new WebAppContext();
    private String _cookie;
    /** What the servlets printed on System.err while they started: their models' messages. */
    public String startLog;

    /**
     * @param iBase the web application folder (its WEB-INF/web.xml, if any, is read), or a folder of
     * src/test/resources/sites
     */
    public BricksSite(String iBase) {
        File base = new File(iBase);
        if (!base.isDirectory())
            base = new File("src/test/resources/sites/" + iBase);
        _webapp.setResourceBase(base.getAbsolutePath());
        _webapp.setContextPath(CONTEXT);
        _webapp.setParentLoaderPriority(true);
        _server.setHandler(_webapp);
    }

    /** Maps a servlet with its 'xml' init parameter (a model path in the web application). */
    public BricksSite servlet(Class<? extends Servlet> iServlet, String iMapping, String iXml) {
        ServletHolder holder = new ServletHolder(iServlet);
        holder.setInitParameter("xml", iXml);
        holder.setInitOrder(1);
        _webapp.addServlet(holder, iMapping);
        return this;
    }

    public BricksSite start() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            _server.start();
        }
        finally {
            System.setErr(err);
        }
        startLog = log.toString();
        err.print(startLog);
        return this;
    }

    public void stop() throws Exception {
        _server.stop();
    }

    /** Forgets the session cookie: the next request starts a new session. */
    public void newSession() {
        _cookie = null;
    }

    public Response get(String iPath, String... iHeaders) throws Exception {
        return request("GET", iPath, null, iHeaders);
    }

    /** Posts URL-encoded form fields. */
    public Response post(String iPath, String iFields, String... iHeaders) throws Exception {
        return request("POST", iPath, iFields.getBytes("UTF-8"), iHeaders);
    }

    /**
     * @param iPath path in the web application, e.g. /site/page/Home
     * @param iHeaders header names and values, alternately
     */
    public Response request(String iMethod, String iPath, byte[] iBody, String... iHeaders) throws Exception {
        int port = ((ServerConnector) _server.getConnectors()[0]).getLocalPort();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + CONTEXT + iPath).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(iMethod);
        if (_cookie != null)
            conn.setRequestProperty("Cookie", _cookie);
        for (int i = 0; i < iHeaders.length; i += 2)
            conn.setRequestProperty(iHeaders[i], iHeaders[i + 1]);
        if (iBody != null) {
            conn.setDoOutput(true);
            if (conn.getRequestProperty("Content-Type") == null)
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(iBody);
            out.close();
        }
        Response resp = new Response();
        resp.status = conn.getResponseCode();
        resp.connection = conn;
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null)
            _cookie = setCookie.substring(0, setCookie.indexOf(';') < 0 ? setCookie.length() : setCookie.indexOf(';'));
        InputStream in = resp.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;)
                bytes.write(buf, 0, n);
            in.close();
        }
        resp.bytes = bytes.toByteArray();
        String type = conn.getContentType();
        String charset = type != null && type.toLowerCase().contains("charset=") ? type.substring(type.toLowerCase().indexOf("charset=") + 8) : "UTF-8";
        resp.body = new String(resp.bytes, charset);
        return resp;
    }

    public static class Response {
        public int status;
        public byte[] bytes;
        public String body;
        public HttpURLConnection connection;

        public String header(String iName) {
            return connection.getHeaderField(iName);
        }

        /** The redirect target, as a path in the web application. */
        public String location() {
            String loc = header("Location");
            return loc.substring(loc.indexOf(CONTEXT) + CONTEXT.length());
        }
    }
}
