/* Stand-in for the printing plugin's callback that receives the result of a PDF conversion. */
package C;

import java.io.File;

public interface i_2 {
    /** The conversion failed with this message. */
    void C(String message);

    /** The conversion wrote this file. */
    void onWritten(File file);
}
