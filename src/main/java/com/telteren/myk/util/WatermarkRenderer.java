/*
 * Rasterises the first page of a PDF asset into a new bitmap. openPdf copies the asset to a file
 * and opens it read-only for PdfRenderer. The two public methods differ only in the destination
 * file name and in how the bitmap is sized. Each one closes the page and then the renderer before
 * returning.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public final class WatermarkRenderer {

  public static Bitmap renderWatermark(Context context, String file, int height) throws IOException {
    PdfRenderer renderer = openPdf(context, file, "watermark.pdf");

    PdfRenderer.Page page = renderer.openPage(0);
    int contentWidth = page.getWidth();
    int contentHeight = page.getHeight();

    // Keeps the page's aspect ratio at the requested height. For example, a 200x100 page at height
    // 50 gives width 200 * 50 / 100 = 100. The multiplication happens first, so integer division
    // does not lose the ratio.
    int width = contentWidth * height / contentHeight;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // With no clip rectangle and no transform, the page is scaled to fill the whole bitmap.
    page.render(bitmap, null, null,
        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
    page.close();
    renderer.close();
    return bitmap;
  }

  public static Bitmap renderFullScreenWatermark(Context context, String file, int width,
                                                 int height) throws IOException {
    PdfRenderer renderer = openPdf(context, file, "watermark_full_screen.pdf");

    PdfRenderer.Page page = renderer.openPage(0);

    // The bitmap takes exactly the requested size, so the page is stretched to it and its aspect
    // ratio is not preserved.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    page.render(bitmap, null, null,
        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
    page.close();
    renderer.close();
    return bitmap;
  }

  private static PdfRenderer openPdf(Context context, String file, String dest) throws
      IOException {
    File fileDst = AssetCopier.copyAssetToFile(context, file, dest);
    ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(
        fileDst, ParcelFileDescriptor.MODE_READ_ONLY);
    return new PdfRenderer(fileDescriptor);
  }
}
