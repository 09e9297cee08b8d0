/*
 * Closes out the write step of a PDF conversion. The print adapter reports its result through one
 * of three callbacks, and each path releases the destination descriptor first. Success then passes
 * the file on to layout's callback; failure and cancellation delete the file and report a message
 * instead.
 */
package print;

import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Receives the adapter's write result for the temporary file that PdfPrintCallback created, and
 * owns that file and its descriptor. The descriptor is closed on every result; on success the file
 * is handed to the caller's callback, otherwise it is deleted and the callback receives the
 * failure's message.
 */
public final class PdfWriteCallback extends PrintDocumentAdapter.WriteResultCallback {
    /**
     * Only its callback field is read here, as the receiver of onWritten or onError.
     */
    public final PdfPrintCallback layout;

    public final File file;

    public final ParcelFileDescriptor destination;

    public PdfWriteCallback(PdfPrintCallback layout, File file, ParcelFileDescriptor destination) {
        super();
        this.layout = layout;
        this.file = file;
        this.destination = destination;
    }

    @Override
    public void onWriteFinished(PageRange[] pages) {
        // The descriptor is closed before the handoff, so the caller gets the file after this side
        // has let go of it.
        close();
        layout.callback.onWritten(file);
    }

    @Override
    public void onWriteFailed(CharSequence error) {
        // String.valueOf turns a null error into the text "null" instead of throwing.
        discard(String.valueOf(error));
    }

    @Override
    public void onWriteCancelled() {
        discard("Write cancelled");
    }

    private void discard(String message) {
        close();
        // A false return from delete is only logged, so the error still reaches the callback.
        if (!file.delete()) Log.e("PDF", "Unable to delete temporary file");
        layout.callback.onError(message);
    }

    private void close() {
        try {
            // A close failure is logged and swallowed, so onWritten or onError runs either way.
            destination.close();
        } catch (IOException e) {
            Log.e("PDF", "Unable to close temporary file", e);
        }
    }
}
