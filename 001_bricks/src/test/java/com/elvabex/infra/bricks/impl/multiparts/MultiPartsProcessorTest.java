/*
 * Sends a multipart form to a service and reads it back through MultiPartsProcessor, one part at a
 * time. It reads text values, a binary file, an empty file field and a late text field. After the
 * parts have been read, getParameter is asked for the text values and for the file field.
 */
package com.elvabex.infra.bricks.impl.multiparts;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.ComponentsSite;
import com.elvabex.infra.bricks.Probe;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class MultiPartsProcessorTest extends ComponentsSite {

    /** A file that holds line ends, the boundary cut short and every byte value. */
    private static final byte[] FILE = new byte[300];
    static {
        for (int i = 0; i < FILE.length; i++)
            FILE[i] = (byte) i;
        System.arraycopy("\r\n--xy\r\n--x".getBytes(), 0, FILE, 0, 10);
    }

    private static void part(ByteArrayOutputStream iOut, String iHeaders, byte[] iContent) throws Exception {
        // Each part starts with the boundary line and its headers, and a blank line ends the
        // headers. The content is followed by CRLF, so the next boundary line is preceded by it.
        iOut.write(("--xyz\r\nContent-Disposition: form-data; " + iHeaders + "\r\n\r\n").getBytes("UTF-8"));
        iOut.write(iContent);
        iOut.write("\r\n".getBytes());
    }

    @Test
    public void partsAreReadOneByOne() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        part(body, "name=\"title\"", "Été".getBytes("UTF-8"));
        part(body, "name=\"doc\"; filename=\"a b.bin\"\r\nContent-Type: application/octet-stream", FILE);
        // A file field sent with an empty file name and no content.
        part(body, "name=\"none\"; filename=\"\"\r\nContent-Type: application/octet-stream", new byte[0]);
        part(body, "name=\"note\"", "x".getBytes());
        // The closing boundary ends the body after the fourth part.
        body.write("--xyz--\r\n".getBytes());
        Probe.call = (items, req, resp) -> {
            // The constructor gets the request, the charset of the text values and 100.
            MultiPartsProcessor parts = new MultiPartsProcessor(req, "UTF-8", 100);
            String out = "";
            while (parts.hasMoreParts()) {
                IPart part = parts.nextPart();
                out += part.getInputName() + ":" + part.isFileUpload() + ":";
                if (part.isFileUpload()) {
                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    // Reads the upload to its end one byte at a time, so the content must stop
                    // exactly before the CRLF and next boundary, with no early stop on the
                    // near-boundary bytes.
                    for (int b; (b = part.getFileInputStream().read()) >= 0;)
                        file.write(b);
                    out += part.getFileName() + ":" + part.getFileContentType() + ":" + Arrays.equals(FILE, file.toByteArray()) + ":"
                            + part.looksLikeAnInvalidFile() + "|";
                } else
                    out += part.getDataInputValue() + "|";
            }
            // Asked after the loop, getParameter returns the text fields' values and null for the
            // file field.
            return out + parts.getParameter("title") + parts.getParameter("note") + parts.getParameter("doc");
        };
        // The empty file field is still reported as an upload, with a null file name and
        // looksLikeAnInvalidFile true. Its content is not equal to FILE.
        assertEquals("title:false:Été|doc:true:a b.bin:application/octet-stream:true:false|"
                + "none:true:null:application/octet-stream:false:true|note:false:x|Étéxnull",
                site.request("POST", "/site/srv/any/run", body.toByteArray(), "Content-Type", "multipart/form-data; boundary=xyz").body);
    }
}
