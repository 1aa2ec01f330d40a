/*
 * Stand-in for the file chooser dialog library (ar.com.daidalos.afiledialog), which no registry
 * serves. MainActivity only implements its listener interface, so that is all this holds.
 */
package ar.com.daidalos.afiledialog;

import android.app.Dialog;

import java.io.File;

public class FileChooserDialog {
    public interface OnFileSelectedListener {
        void onFileSelected(Dialog source, File file);

        void onFileSelected(Dialog source, File folder, String name);
    }
}
