// STAND-IN for barteksc android-pdf-viewer's PDFView, which cannot be had here (see the class comment).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for barteksc android-pdf-viewer 2.x's PDFView, which cannot be had here (it renders
 * through native pdfium). A plain view that holds the loaded document's bytes and its page count,
 * parsed from the PDF's page objects, and draws the current page number; with only the members
 * the app calls.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean bestQuality;
    private boolean swipeVertical;
    private boolean swipeEnabled;
    private byte[] document;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(40);
    }

    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
        paint.setFilterBitmap(bestQuality);
    }

    public void setSwipeVertical(boolean swipeVertical) {
        this.swipeVertical = swipeVertical;
    }

    public void enableSwipe(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Loads the document: its bytes and its page count (0 when the file is not a readable PDF). */
    private void load(File file, int defaultPage) {
        try {
            document = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            document = null;
        }
        pageCount = 0;
        if (document != null && new String(document, 0, Math.min(5, document.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            Matcher m = PAGE.matcher(new String(document, StandardCharsets.ISO_8859_1));
            while (m.find()) {
                pageCount++;
            }
        }
        currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.DKGRAY);
        String text = pageCount == 0 ? "-" : (currentPage + 1) + " / " + pageCount;
        canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getHeight() / 2f, paint);
    }

    /** Collects the load options for one document, as the library's Configurator does. */
    public class Configurator {

        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public void load() {
            PDFView.this.load(file, defaultPage);
        }
    }
}
