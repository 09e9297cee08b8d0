package print;

import printing.PdfConversionCallback;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Layout callback that, once layout ends, asks the adapter to write every page into a new
 * temporary file in the cache directory. Failures are passed to callback as a message.
 */
public final class PdfPrintCallback extends PrintDocumentAdapter.LayoutResultCallback {
    public final Context context;

    public final PdfConversionCallback callback;

    public final PrintDocumentAdapter adapter;

    /**
     * Prepares writing the laid-out document to a temporary PDF file
     *
     * @param context The {@link Context context}
     * @param callback The callback which receives error messages
     * @param adapter The print document adapter
     */
    public PdfPrintCallback(
            Context context,
            PdfConversionCallback callback,
            PrintDocumentAdapter adapter
    ) {
        super();
        this.context = context;
        this.callback = callback;
        this.adapter = adapter;
    }

    /**
     * Writes all pages of the laid-out document to a temporary file in the cache directory.
     */
    @Override
    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        final File directory = context.getCacheDir();
        final File temp;
        try {
            temp = File.createTempFile("printing", "pdf", directory);
        } catch (IOException e) {
            callback.onError(e.getMessage());
            return;
        }
        // From here on the temporary file and its descriptor belong to PdfWriteCallback, which
        // receives the write result.
        try {
            final ParcelFileDescriptor destination = ParcelFileDescriptor.open(
                    temp,
                    ParcelFileDescriptor.MODE_READ_WRITE
            );
            adapter.onWrite(
                    new PageRange[]{PageRange.ALL_PAGES},
                    destination,
                    new CancellationSignal(), /* cancellation signal */
                    new PdfWriteCallback(this, temp, destination)
            );
        } catch (FileNotFoundException e) {
            // If the descriptor cannot be opened, the empty temporary file is removed before the
            // error is reported. A failed delete is only logged, and the error still reaches
            // callback.
            if (!temp.delete()) Log.e("PDF", "Unable to delete temporary file");
            callback.onError(e.getMessage());
        }
    }

}
