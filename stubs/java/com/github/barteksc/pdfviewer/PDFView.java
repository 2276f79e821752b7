/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (a PDF renderer): a plain view; load() reads the file it was
 * given and keeps it (getLoadedFile, getLoadedBytes) instead of rendering it.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PDFView extends View {
    private File loadedFile;
    private byte[] loadedBytes;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public File getLoadedFile() {
        return loadedFile;
    }

    public byte[] getLoadedBytes() {
        return loadedBytes;
    }

    /** The rendering options are accepted and not used. */
    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) { return this; }
        public Configurator swipeHorizontal(boolean horizontal) { return this; }
        public Configurator enableDoubletap(boolean enable) { return this; }
        public Configurator defaultPage(int page) { return this; }
        public Configurator enableAnnotationRendering(boolean enable) { return this; }
        public Configurator password(String password) { return this; }
        public Configurator scrollHandle(Object scrollHandle) { return this; }
        public Configurator enableAntialiasing(boolean enable) { return this; }
        public Configurator spacing(int spacing) { return this; }

        /**
         * Reads the whole file into memory and draws nothing, whereas the library renders the
         * document into the view; a failed read is only logged and keeps the previous file and
         * bytes.
         */
        public void load() {
            try {
                loadedBytes = Files.readAllBytes(file.toPath());
                loadedFile = file;
            } catch (IOException e) {
                Log.e("PDFView", "load failed: " + file, e);
            }
        }
    }
}
