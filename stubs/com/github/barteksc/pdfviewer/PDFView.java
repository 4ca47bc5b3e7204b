// Stand-in for the barteksc PDF viewer (not served): renders no page, holds the document (file or stream) it is given to load.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.InputStream;

public class PDFView extends View {

    /** The File or InputStream of the last load(), null before. */
    public Object document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final Object source;

        Configurator(Object source) {
            this.source = source;
        }

        /**
         * Each option setter ignores its argument here, while the library's Configurator keeps it
         * for load() to apply.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator pageSnap(boolean snap) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFling(boolean fling) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotations) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            document = source;
            invalidate();
        }
    }
}
