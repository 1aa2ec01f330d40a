/*
 * Serves picked files to the app under the authority mibs, which MibJobsTest registers. The last
 * path segment of a content URI is both the display name that query reports and the file that
 * openFile opens read-only from folder.
 */
package drasalin.feng.gao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/** The system's part in a test: serves the files of a folder as content://mibs/NAME. */
public class MibFilesProvider extends ContentProvider {
    /**
     * Shared with MibJobsTest.pick, which creates it and writes each picked file there; openFile
     * resolves every URI's name against it.
     */
    static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Only the display name column is reported, in one row, whatever projection or selection
        // is asked.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A name with no file in folder makes ParcelFileDescriptor.open throw
        // FileNotFoundException, which reaches the app's read.
        return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
