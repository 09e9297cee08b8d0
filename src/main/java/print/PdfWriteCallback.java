package print;

import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.util.Log;

import java.io.File;

/**
 * Receives the adapter's write result for the temporary file that PdfPrintCallback created, and
 * owns that file: on success it is handed to the caller's callback, otherwise it is deleted and
 * the callback receives the failure's message.
 */
public final class PdfWriteCallback extends PrintDocumentAdapter.WriteResultCallback {
    public final PdfPrintCallback layout;

    public final File file;

    public PdfWriteCallback(PdfPrintCallback layout, File file) {
        super();
        this.layout = layout;
        this.file = file;
    }

    @Override
    public void onWriteFinished(PageRange[] pages) {
        layout.callback.onWritten(file);
    }

    @Override
    public void onWriteFailed(CharSequence error) {
        discard(String.valueOf(error));
    }

    @Override
    public void onWriteCancelled() {
        discard("Write cancelled");
    }

    private void discard(String message) {
        if (!file.delete()) Log.e("PDF", "Unable to delete temporary file");
        layout.callback.C(message);
    }
}
