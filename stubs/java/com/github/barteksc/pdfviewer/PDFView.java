// Stand-in for the barteksc android-pdf-viewer PDFView (a PDF renderer library): a list of the
// file's pages drawn by android.graphics.pdf.PdfRenderer (API 21+), or just the file name where
// that renderer is missing or cannot read the file.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Unlike the library's PDFView, a RelativeLayout that draws pages with its own Pdfium-based
 * renderer, this stub is a ListView with one PdfRenderer bitmap per row.
 */
public class PDFView extends ListView {
    private PdfRenderer mRenderer;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public void load() {
            closeRenderer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    mRenderer = new PdfRenderer(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY));
                } catch (IOException | RuntimeException e) {
                    // A file that cannot be opened is swallowed here and shown as its name, where
                    // the library reports load errors to the onError listener when one is set on
                    // the Configurator.
                    mRenderer = null;
                }
            }
            setAdapter(new PageAdapter(mFile.getName()));
            setSelection(mDefaultPage);
        }
    }

    private void closeRenderer() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeRenderer();
    }

    private class PageAdapter extends BaseAdapter {
        private final String mFileName;

        PageAdapter(String fileName) {
            mFileName = fileName;
        }

        @Override
        public int getCount() {
            return mRenderer != null ? mRenderer.getPageCount() : 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mRenderer == null) {
                TextView text = new TextView(getContext());
                text.setPadding(32, 32, 32, 32);
                text.setText(mFileName);
                return text;
            }
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            image.setAdjustViewBounds(true);
            PdfRenderer.Page page = mRenderer.openPage(position);
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            image.setImageBitmap(bitmap);
            return image;
        }
    }
}
