package com.elvabex.infra.bricks.impl.j2ee;

import com.elvabex.infra.bricks.components.interfaces.IRequestProcessor;
import com.elvabex.infra.bricks.components.interfaces.IValidationSupport;
import com.elvabex.infra.xmlmapping.IXmlModelMessage;
import com.elvabex.infra.xmlmapping.XmlInstantiator2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generic servlet used to start this framework.
 * 
 * Initializes the navigation tree from a XML file.
 */
public class BricksServlet extends HttpServlet
{

   private static final long          serialVersionUID    = 1L;

   private static final String        PROCESSOR_ATTR_NAME = "Bricks.Processor";

   private String                     _charset            = "UTF-8";
   private Exception                  _initException;
   private XmlInstantiator2           _doc;
   private IRequestProcessor          _reqProc;

   /**
    * The servlet initialization method. Access to the resource containing the configuration (XML mapping)
    * is done using the ServletContext.
    * 
    * <p>
    * Any Exception raised is caught and printed, though the server continues its execution. The
    * initialization errors are then rendered on each request.
    */
   public void init() throws ServletException
   {

      System.err.println("BricksServlet Init:");

      try {

         if (getInitParameter("encoding") != null) {
            try {
               Charset.forName(getInitParameter("encoding"));
               _charset = getInitParameter("encoding");
            } catch (Exception e) {
               System.err
                        .println(" --> Warning: encoding charset '"
                                 + getInitParameter("encoding") + "' not found.");
            }
         }
         System.err.println(" --> encoding: " + _charset);

         String xmlfile = getInitParameter("xml");
         if (xmlfile == null) throw new ServletException("Init Parameter 'xml' unspecified.");

         URL url = getServletContext().getResource(xmlfile);

         if (url == null) throw new ServletException("xml file '" + xmlfile + "' not found.");
         IValidationSupport validSupport = new J2EEValidator(this.getServletContext());
         _doc = XmlInstantiator2.instantiate(url, validSupport);

         System.err.println(" --> web site model '" + xmlfile + "' messages:");
         _doc.dumpMessages(IXmlModelMessage.VALID_WARNING, new PrintWriter(System.err));

         if (_doc.getRoot() == null) {
            System.err.println(" --> web site root node instantiated from '" + xmlfile
                     + "' is null.");
         } else if (_doc.getRoot() instanceof IRequestProcessor) {
            _reqProc = (IRequestProcessor) _doc.getRoot();
            System.err.println(" --> web site root node successfully instantiated from '" + xmlfile
                     + "'.");
         } else {
            System.err.println(" --> web site root node instantiated from '" + xmlfile
                     + "' is not a IRequestProcessor: " + _doc.getRoot().getClass().getName());
         }

         System.err.println("BricksServlet Init Done.");
      } catch (Exception e) {
         _initException = e;
         System.err.println("Error while initializing BricksServlet:");
         e.printStackTrace(System.err);
      }
   }

   private String getCharSet()
   {
      return _charset;
   }

   /**
    * Method used to handle all HTTP requests.
    * <P>
    * The request processor is stored in the user's session. If an exception occurs, a page displaying the
    * stack is rendered.
    */
   public void service(HttpServletRequest iRequest, HttpServletResponse iResponse)
            throws ServletException, IOException
   {

      if (_initException != null || _reqProc == null) {
         renderInitErrors(iRequest, iResponse);
         return;
      }

      IRequestProcessor processorForUser = (IRequestProcessor) iRequest.getSession().getAttribute(
               PROCESSOR_ATTR_NAME);

      if (processorForUser == null) {

         processorForUser = _reqProc;
         iRequest.getSession().setAttribute(PROCESSOR_ATTR_NAME, processorForUser);

      }

      try {

         processorForUser.service(iRequest, iResponse);

      }
      // If the problem comes from the response's stream, we can't display any result.
      catch (IOException ioe) {
         throw ioe;
      } catch (Throwable t) {
         renderStackPage(iRequest, iResponse, t);
      }
   }

   private void renderInitErrors(HttpServletRequest iRequest, HttpServletResponse iResponse)
            throws IOException
   {
      Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());
      htmlWriter.write("<html>\n");
      htmlWriter.write("<head>\n");
      htmlWriter.write("<title>Initialization Errors</title>\n");
      htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="
               + getCharSet() + "'>\n");
      htmlWriter.write("</head>\n");
      htmlWriter.write("<body>\n");

      if (_doc == null || _doc.getRoot() == null) {
         htmlWriter.write("<h1>Web Site Model not initialized.</h1>\n");
      }

      else if (_doc.hasMessages(IXmlModelMessage.VALID_ERROR)) {
         htmlWriter.write("<h1>Web Site Model has errors.</h1>\n");
         htmlWriter.write("<pre>\n");
         _doc.dumpMessages(IXmlModelMessage.VALID_ERROR, new PrintWriter(htmlWriter));
         htmlWriter.write("</pre>\n");
      }

      if (_initException != null) {
         renderStack(iRequest, iResponse, htmlWriter, _initException);
      }

      htmlWriter.write("</body>");
      htmlWriter.write("</html>");
      htmlWriter.flush();
   }

   /**
    * Displays the stack in an HttpResponse when an exception is thrown.
    */
   private void renderStackPage(HttpServletRequest iRequest, HttpServletResponse iResponse,
            Throwable iThrowable) throws IOException
   {
      Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());

      htmlWriter.write("<html>\n");
      htmlWriter.write("<head>\n");
      htmlWriter.write("<title>Error</title>\n");
      htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="
               + getCharSet() + "'>\n");
      htmlWriter.write("</head>\n");
      htmlWriter
               .write("<body bgcolor='#FFFFFF' style='font-family: Verdana' text='#192c8f'>\n");

      renderStack(iRequest, iResponse, htmlWriter, iThrowable);

      htmlWriter.write("</body>\n");
      htmlWriter.write("</html>\n");
      htmlWriter.flush();
   }

   // Escapes the HTML special characters of a text written into the error page
   private static String escapeHtml(String iText)
   {
      StringBuilder sb = new StringBuilder(iText.length());
      for (char ch : iText.toCharArray()) {
         switch (ch) {
            case '<':
               sb.append("&lt;");
               break;
            case '>':
               sb.append("&gt;");
               break;
            case '&':
               sb.append("&amp;");
               break;
            case '"':
               sb.append("&quot;");
               break;
            case '\'':
               sb.append("&#39;");
               break;
            default:
               sb.append(ch);
         }
      }
      return sb.toString();
   }

   private void renderStack(HttpServletRequest iRequest, HttpServletResponse iResponse,
            Writer writer, Throwable e) throws IOException
   {
      writer.write("<h3 style='color: #990000;'>"
               + escapeHtml(e.getMessage() == null ? e.getClass().getName() : e.getMessage())
               + "</h3>\n");
      writer.write("Exception type : " + e.getClass().getName() + "<BR>\n");

      StringWriter stackInString = new StringWriter();
      PrintWriter print = new PrintWriter(stackInString);
      e.printStackTrace(print);
      print.close();

      // Find the first reference to this exception in the stack
      StringTokenizer tokens = new StringTokenizer(stackInString.toString(), "\n");
      if (tokens.hasMoreElements()) tokens.nextElement(); // skip first line
      while (tokens.hasMoreElements()) {
         String token = tokens.nextToken().trim();
         if (token.startsWith("at ")) {
            // Exception will be thrown here. Break out.
            token = token.substring(3);
            writer.write("Exception thrown in :<BR><A style='color: #990000;'>" + escapeHtml(token)
                     + "</A>\n<P>");
            break;
         }
      }

      // Reset enumeration
      tokens = new StringTokenizer(stackInString.toString(), "\n");
      writer.write("Stack trace :<BR><UL>\n");
      if (tokens.hasMoreElements()) tokens.nextElement(); // skip first line

      /* We assume the exception is thrown from our code and that the stack is only listed up to the
       * first reflective invocation or the servlet service call; after this we will only see system
       * classes.
       */
      while (tokens.hasMoreElements()) {
         String token = tokens.nextToken().trim();
         if (!token.startsWith("at ")) continue;

         token = token.substring(3);

         if (token.indexOf("java.lang.reflect.Method.invoke") >= 0
                  || token.indexOf("javax.servlet.http.HttpServlet.service") >= 0) {
            break;
         } else {
            writer.write("<LI>" + escapeHtml(token) + "</LI>\n");
         }
      }

      writer.write("</UL>\n");
      writer
               .write("<A style='text-decoration: underline; cursor: hand;' onClick='stack.style.visibility=\"visible\";'>Show Full Stack</A><BR>\n");
      writer.write("<PRE id=stack style='visibility: hidden;'>\n");
      writer.write(escapeHtml(stackInString.toString()));
      writer.write("\n</PRE>\n");

      writer.flush();
   }

   public class J2EEValidator implements IValidationSupport
   {
      private ServletContext _ctx;

      /**
       * Constructor.
       * 
       * @param iImageContext the servlet context used to look up resources
       */
      public J2EEValidator(ServletContext iImageContext)
      {
         _ctx = iImageContext;
      }

      public ServletContext getServletContext()
      {
         return _ctx;
      }

      public boolean checkResource(String iResourcePath)
      {
         // If no image context was available, we can't test anything
         if (_ctx == null) return true;
         // No value = OK, if the value was required it's the job of another validator
         if (iResourcePath == null) return true;
         if (!iResourcePath.startsWith("/")) {
            // Check in web application root
            iResourcePath = "/" + iResourcePath;
         }
         try {
            return _ctx.getResource(iResourcePath) != null;
         } catch (MalformedURLException e) {
            // This should never happen
            return false;
         }
      }
   }

}
