package com.elvabex.infra.bricks.impl.multiparts;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of an InputStream from which you can read values with the 'multipart/form-data'
 * encoding.
 * 
 * <p>
 * <strong>Handles the 'multipart/form-data' encoding type (form-based file/data upload) of a servlet's
 * input stream. The data must be parsed first in order to give access to each of the inputs.</strong>
 */
public class MultiPartsProcessor extends InputStream implements IPart
{

   private static Log                     _trace              = LogFactory
                                                                       .getLog(MultiPartsProcessor.class);

   // List of posted parameters
   private Hashtable<String, String>      _params             = new Hashtable<String, String>();

   // Constants for file parsing
   private static char                    CR                  = '\r';
   private static char                    LF                  = '\n';
   private static String                  CR_ONLY             = "\r";
   private static String                  CRLF                = "\r\n";
   private static String                  BLANK_CHARS         = " \t";
   /* HTTP headers usually end with a colon, but some are followed by '=', some have an option
    * separated by ';', or a value separated by ':'. We choose to stop at any separator, and skip the
    * next one. */
   private static String                  HEADERSEP_CHARS     = "=;:";
   private static String                  RET_CHARS           = "\n\r";
   private static String                  NULL_VALUE          = "NULL";

   /**
    * Maximum length of the buffer containing the first part of the stream content to debug.
    */
   private static int                     BUFFER_MAX_LEN      = 128;

   // The bytes buffer used to read substrings from the stream
   private ByteArrayOutputStream          _bytesBuffer        = new ByteArrayOutputStream();
   private InputStream                    _input;

   // Current character
   private int                            _curByte;

   // Data
   private String                         encoding;
   private Hashtable<String, String>        _formData           = new Hashtable<String, String>();
   private String                         _inputValue         = null;
   private boolean                        _emptyStream        = false;

   // Buffer used to check for the end of the stream
   private int                            _fifoPos            = 0;
   private byte[]                         _fifoBuffer;
   private byte[]                         _boundary;

   /**
    * MultiPartProcessor constructor
    */
   public MultiPartsProcessor(HttpServletRequest iRequest, String iCharSet, int bufferSize)
            throws IOException
   {
      this(iRequest.getContentType(), iRequest.getInputStream(), iCharSet, bufferSize);
   }

   /**
    * MultiPartProcessor constructor
    */
   public MultiPartsProcessor(String iContentType, InputStream iInput, String iCharSet,
            int bufferSize) throws IOException
   {
      _input = iInput;
      if (bufferSize > 0) {
         _input = new BufferedInputStream(iInput, bufferSize);
      }
      encoding = iCharSet;

      String boundary = getBoundary(iContentType);
      _trace.debug("new MultiPartsProcessor with boundary [" + boundary + "].");

      // init the fifo used to find occurrences of boundary in data. It will also contain the boundary
      boundary = CRLF + "--" + boundary;
      _boundary = boundary.getBytes();

      // Prepare the buffer
      _fifoBuffer = new byte[_boundary.length];
      _fifoPos = 0;
      _fifoBuffer[0] = (byte) CR;
      _fifoBuffer[1] = (byte) LF;
      fillBuffer(_fifoBuffer, 2, _boundary.length - 2);
   }

   /**
    * The boundary is where the Mime constructs separate the different input fields. For example, in the
    * Content-Type given in the HTTP request (in the header):
    * 
    * <pre>
    *  Content-Type: multipart/form-data; boundary=---------------------------255260281630557
    * </pre>
    * 
    * The boundary is ---------------------------255260281630557.
    */
   private String getBoundary(String iContentType)
   {
      int idx = iContentType.lastIndexOf("boundary=");
      if (idx < 0) return null;
      String boundary = iContentType.substring(idx + 9);
      if (boundary.charAt(0) == '"') {
         // The string is quoted.
         idx = boundary.lastIndexOf('"');
         boundary = boundary.substring(1, idx);
      }
      return boundary;
   }

   /**
    * Compares _fifoBuffer with _boundary.
    * 
    * @return true if the buffer contains the boundary.
    */
   private boolean isOnBoundary()
   {
      for (int i = _boundary.length - 1; i >= 0; i--) {
         if (_boundary[i] != _fifoBuffer[(i + _fifoPos) % _boundary.length]) return false;
      }
      return true;
   }

   private boolean internalHasMoreParts() throws IOException
   {
      if (_trace.isDebugEnabled()) {
         _trace.debug("Info: look for next part...");
      }
      _formData.clear();
      _inputValue = null;
      _emptyStream = false;

      // Check if there are some bytes to skip (from previous file)
      _bytesBuffer.reset();
      int skipped = 0;
      int c;
      while ((c = read()) >= 0) {
         if (skipped <= BUFFER_MAX_LEN) _bytesBuffer.write(c);
         skipped++;
      }
      if (skipped > 0) {
         if (_trace.isDebugEnabled()) {
            if (skipped > _bytesBuffer.size()) {
               _trace
                        .debug("Info: skipped " + skipped + " bytes from last part: ["
                                 + _bytesBuffer.toString() + "...].");
            } else {
               _trace.debug("Info: skipped " + skipped + " bytes from last part: ["
                        + _bytesBuffer.toString() + "].");
            }
         } else if (_trace.isDebugEnabled()) {
            _trace.debug("Info: skipped " + skipped + " bytes from last part.");
         }
      }

      // Read the post-boundary characters.
      // If they are CR & LF, it means there is another part to read.
      // If they are -- and the next two are CR & LF, it means we just read the terminating boundary.
      // (otherwise the remaining bytes are skipped)
      int b1 = nextByte();
      int b2 = nextByte();

      // There is another part
      if (b1 == CR && b2 == LF) {
         if (_trace.isDebugEnabled()) {
            _trace.debug("Info: init next part...");
         }

         // Read the headers
         readHeaders();

         // Init the buffer
         int nbread = fillBuffer(_fifoBuffer, 0, _fifoBuffer.length);
         _fifoPos = 0;
         if (nbread < _boundary.length) {
            _trace.debug("Error: unexpected input stream end (" + nbread
                     + " bytes read instead of " + _boundary.length + ").");
            return false;
         }

         if (isFileUpload()) {
            // raise a warning if the stream is empty
            _trace.debug("Info: file upload part [" + getInputName() + "]=[" + getFileName()
                     + "] (" + getFileContentType() + ") initialised.");
            if (isOnBoundary()) {
               _emptyStream = true;
               _trace.debug("Warning: file input stream is empty.");
            }
         } else {

            _bytesBuffer.reset();
            while ((c = read()) >= 0) {
               _bytesBuffer.write(c);
            }

            _inputValue = _bytesBuffer.toString(encoding);
            _trace.debug("Info: input data part [" + getInputName() + "]=[" + _inputValue + "].");

            // Create a parameter in the name-value array
            _params.put(getInputName(), _inputValue);
         }

         return true;
      }

      if (b1 != '-' || b2 != '-') {
         _trace.debug("Warning: unexpected bytes after terminating boundary: '" + b1 + "' '" + b2
                  + "'");
      }

      b1 = nextByte();
      b2 = nextByte();
      if (b1 < 0 || b2 < 0) {
         // end of stream anyway
         _trace.debug("Info: terminating boundary read. No more part.");
         return false;
      }

      // Read all remaining bytes
      _bytesBuffer.reset();
      skipped = 0;
      if (b1 != CR || b2 != LF) {
         _bytesBuffer.write(b1);
         _bytesBuffer.write(b2);
         skipped += 2;
      }
      while ((c = nextByte()) >= 0) {
         if (skipped <= BUFFER_MAX_LEN) _bytesBuffer.write(c);
         skipped++;
      }
      _trace.debug("Info: terminating boundary read. No more part.");
      return false;
   }

   private void readHeaders() throws IOException
   {

      String headerLine;

      while (_curByte >= 0) {

         headerLine = readUnicodeLine();

         if (headerLine == null) {
            break;
         }

         StringParser parser = new StringParser(headerLine);
         readHeader(parser);
         if (parser.available() > 0) {
            _trace.debug("Warning: skipped " + parser.available()
                     + " chars after terminating boundary: [" + parser.getAvailable() + "].");
         }

      }
   }

   // Read a part header
   private void readHeader(StringParser iParser) throws IOException
   {

      String headerValue;

      String headerName = iParser.readStringUntil(BLANK_CHARS + HEADERSEP_CHARS + CR);
      if (headerName == null) {
         _trace.debug("Warning: null header name read. Skip rest of line.");
         return;
      }

      headerName = headerName.toLowerCase();
      if (!iParser.readChar(':', BLANK_CHARS)) {
         _trace.debug("Warning: ':' expected after header name [" + headerName + "] : '" + _curByte
                  + "' read instead. Skip rest of line.");
         return;
      }

      // Read the following string until the first header option (an associated value)
      iParser.skipChars(BLANK_CHARS);

      headerValue = iParser.readStringUntil(BLANK_CHARS + HEADERSEP_CHARS + CR);
      if (headerValue == null) {
         _trace.debug("Warning: null header value read for [" + headerName + "].");
         _formData.put(headerName, NULL_VALUE);
      } else {
         if (_trace.isDebugEnabled()) {
            _trace.debug("Info: header read [" + headerName + "] = [" + headerValue + "].");
         }

         // Store the header
         _formData.put(headerName, headerValue);
      }
      iParser.skipChars(BLANK_CHARS);

      // Read immediately following header options (with optional names and values)
      while (iParser.available() > 0) {

         if (!iParser.readChar(';', BLANK_CHARS)) {
            _trace.debug("Warning: ';' expected after header name and value [" + headerName + "] = ["
                     + headerValue + "] : '" + _curByte + "' read instead. Skip rest of line.");
            return;
         }

         iParser.skipChars(BLANK_CHARS);
         String optName = iParser.readStringUntil(BLANK_CHARS + HEADERSEP_CHARS + CR);
         if (optName == null) {
            _trace.debug("Warning: null optional header name. Skip rest of line.");
            return;
         }

         if (!iParser.readChar('=', BLANK_CHARS)) {
            _trace.debug("Warning: '=' expected after header optional name [" + optName + "]. '"
                     + _curByte + "' read instead. Skip rest of line.");
            return;
         }

         boolean quotes = iParser.readChar('"', BLANK_CHARS);
         String optValue = null;
         if (quotes) {
            optValue = iParser.readStringUntil("\"" + CR);
         } else {
            optValue = iParser.readStringUntil(";" + CR);
         }

         if (quotes && !iParser.readChar('\"', null)) {
            _trace.debug("Warning: closing quotes expected after header optional [" + optName
                     + "] = [" + optValue + "]. '" + _curByte + "' read instead. "
                     + "Skip rest of line.");
            return;
         }

         if (_trace.isDebugEnabled()) {
            _trace.debug("Info: optional header read [" + optName + "]=[" + optValue + "]");
         }

         // Store the option, NULL_VALUE if the value is null
         if (optValue == null) {
            _formData.put(headerName + "@" + optName, NULL_VALUE);
         } else {
            _formData.put(headerName + "@" + optName, optValue);
         }

         iParser.skipChars(BLANK_CHARS);
      }
   }

   /**
    * @return the next byte available from the stream.
    */
   private int nextByte() throws IOException
   {
      // In order to determine EOF, need int return value
      _curByte = _input.read();
      return _curByte;
   }

   /**
    * Fills oBuffer, starting at offset iOffset, for iLen bytes.
    * 
    * @return total number of bytes read into oBuffer.
    */
   private int fillBuffer(byte[] oBuffer, int iOffset, int iLen) throws IOException
   {
      int len = _input.read(oBuffer, iOffset, iLen);
      while (len < iLen) {
         int b = _input.read();
         if (b < 0) return len;
         oBuffer[iOffset + len] = (byte) b;
         len++;
      }
      return len;
   }

   private String readUnicodeLine() throws IOException
   {
      _bytesBuffer.reset();

      int b1 = nextByte();
      int b2 = nextByte();
      while (b2 >= 0 && (b1 != CR || b2 != LF)) {
         _bytesBuffer.write(b1);
         b1 = b2;
         b2 = nextByte();
      }

      if (_bytesBuffer.size() == 0) {
         // end of stream, no more lines
         return null;
      }

      return _bytesBuffer.toString(encoding);
   }

   /**
    * Reads a byte.
    * 
    * <p>
    * First, the current character and the following ones are compared to the boundary. If they are the
    * boundary, the method returns -1 to indicate the end of the sub-part reached. Otherwise, the current
    * character is returned, and the stream (fifo) moves on.
    * 
    * @return the first byte of the stream
    */
   @Override
   public int read() throws IOException
   {
      if (isOnBoundary()) {
         return -1;
      }

      int newc = nextByte();
      if (newc < 0) {
         _trace.debug("Error: end of input stream reached before terminating boundary!");
         throw new IOException("End of input stream reached before terminating boundary.");
      }

      int retc = _fifoBuffer[_fifoPos];
      if (retc < 0) retc += 256;

      _fifoBuffer[_fifoPos] = (byte) newc;
      _fifoPos++;
      if (_fifoPos >= _boundary.length) _fifoPos = 0;
      return retc;
   }

   /**
    * @return true if there are more file/inputs to be parsed.
    * @throws IOException if the input ends before the terminating boundary.
    */
   public boolean hasMoreParts() throws IOException
   {
      try {
         return internalHasMoreParts();
      } catch (IOException e) {
         _trace.debug("Error: IOException in internalHasMoreParts():", e);
         throw e;
      }
   }

   /**
    * Returns itself. Might need to be modified if parts are read all at the same time.
    */
   public IPart nextPart()
   {
      return this;
   }

   /**
    * @return the cgi parameter of the posted form
    */
   public String getParameter(String iName)
   {
      return _params.get(iName);
   }

   private String getFormData(String iEntry)
   {
      String val = _formData.get(iEntry);
      if (val == NULL_VALUE) return null;
      return val;
   }

   /**
    * {@inheritDoc}
    */
   public String getFileName()
   {
      return getFormData("content-disposition@filename");
   }

   /**
    * {@inheritDoc}
    */
   public InputStream getFileInputStream()
   {
      return this;
   }

   /**
    * {@inheritDoc}
    */
   public String getInputName()
   {
      return getFormData("content-disposition@name");
   }

   /**
    * {@inheritDoc}
    */
   public String getDataInputValue()
   {
      return _inputValue;
   }

   /**
    * {@inheritDoc}
    */
   public String getFileContentType()
   {
      return getFormData("content-type");
   }

   /**
    * {@inheritDoc}
    */
   public boolean isFileUpload()
   {
      return _formData.get("content-disposition@filename") != null;
   }

   /**
    * {@inheritDoc}
    */
   public boolean looksLikeAnInvalidFile()
   {
      return _emptyStream;
   }

   /**
    * String reader.
    * 
    * This is a bit in the spirit of StringTokenizer, but is much more functional and useful in the case
    * of parsing an input stream. It is not very optimized, and could be improved by storing the points
    * already passed, and holding instead a list of positions with information about what is stored
    */
   private static class StringParser
   {
      private String _string;
      private int    idx = 0;

      public StringParser(String iString)
      {
         _string = iString;
      }

      public int available()
      {
         return _string.length() - idx;
      }

      public String getAvailable()
      {
         return _string.substring(idx);
      }

      private int curChar()
      {
         if (idx >= _string.length()) return -1;
         return _string.charAt(idx);
      }

      private int nextChar()
      {
         idx++;
         return curChar();
      }

      /**
       * Reads the given character.
       * 
       * @param c character to be read
       * @return false if the given character is not c.
       */
      public boolean readChar(char c, String skip)
      {
         if (skip != null) {
            // skip all chars in skip
            skipChars(skip);
         }
         if (curChar() != c) return false;
         nextChar();
         return true;
      }

      /**
       * Skip the chars in that String
       */
      public void skipChars(String chars)
      {
         while (curChar() >= 0 && chars.indexOf(curChar()) >= 0) {
            nextChar();
         }
      }

      /**
       * @return the sub-string from the current position to the last character not belonging to the given
       *         string.
       */
      public String readStringUntil(String chars) throws IOException
      {
         StringBuffer sb = new StringBuffer();
         while (curChar() >= 0 && chars.indexOf(curChar()) < 0) {
            sb.append((char) curChar());
            nextChar();
         }

         if (sb.length() == 0) {
            return null;
         }

         return sb.toString();
      }

   }
}
