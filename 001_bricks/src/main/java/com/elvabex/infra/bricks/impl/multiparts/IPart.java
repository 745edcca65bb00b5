package com.elvabex.infra.bricks.impl.multiparts;

import java.io.InputStream;

/**
 * Contains the few methods used by a MultiPartsProcessor or an equivalent class (usually extending
 * InputStream) to give information about the current part.
 */
public interface IPart
{

   /**
    * <p>
    * If the Part is an uploaded file, the filename ; null otherwise.
    * 
    * @return name of the uploaded file.
    */
   String getFileName();

   /**
    * @return type of the uploaded file.
    */
   String getFileContentType();

   /**
    * @return InputStream opened to the uploaded file.
    */
   InputStream getFileInputStream();

   /**
    * @return true if a file is uploaded and its input stream is empty.
    */
   boolean looksLikeAnInvalidFile();

   /**
    * @return true if the current part is an uploaded file
    */
   boolean isFileUpload();

   /**
    * @return Name of the input part corresponding to this subpart.
    */
   String getInputName();

   /**
    * @return Value of the input part corresponding to this subpart.
    */
   String getDataInputValue();

}
