/* Stand-in for the printing plugin's callback that receives the result of a PDF conversion. */
package printing;

import java.io.File;

public interface PdfConversionCallback {
    /** The conversion failed with this message. */
    void onError(String message);

    /** The conversion wrote this file. */
    void onWritten(File file);
}
