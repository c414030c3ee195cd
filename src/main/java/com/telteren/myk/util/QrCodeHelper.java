/*
 * Turns text into a QR code bitmap, and reads a number back out of a QR image, both through ZXing.
 * Encoding renders the writer's bit matrix into pixels. Decoding builds a luminance source from
 * the bitmap's ARGB pixels, binarises it and accepts the text only if it starts with the given
 * prefix. Both public methods catch every exception and return null on failure.
 */
package com.telteren.myk.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrCodeHelper {
    private QRCodeWriter writer = new QRCodeWriter();
    private QRCodeReader reader = new QRCodeReader();

    /**
     * Returns null when encoding throws, for example on empty text or a negative size.
     */
    public Bitmap encodeQrCode(String text, int width, int height) {
        Bitmap result = null;
        try {
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height);
            result = toBitmap(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when no code is found, the text lacks the prefix, or the remainder is not a
     * valid long.
     */
    public Long decodeQrCode(Bitmap bitmap, String wifiNetworkPrefix) {
        Long result = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // One int per pixel: a 1920 by 1080 bitmap needs 2,073,600 ints, about 8 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            com.google.zxing.Result decodeResult = reader.decode(binaryBitmap);
            String res = decodeResult.getText();
            if (res.startsWith(wifiNetworkPrefix)) {
                // Example: with prefix AB, text AB1234 leaves 1234 and yields 1234L, while ABx
                // throws NumberFormatException, which is caught below and leaves null.
                // replaceFirst reads the prefix as a regular expression, so regex metacharacters
                // in it may not match as they do in startsWith.
                res = res.replaceFirst(wifiNetworkPrefix, "");
                result = Long.valueOf(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Set modules become opaque black and unset ones white, stored row by row at index y * width +
     * x. RGB_565 has no alpha channel, but both colours are opaque, so nothing is lost.
     */
    private static Bitmap toBitmap(BitMatrix matrix) {
        final int BLACK = 0xFF000000;
        final int WHITE = 0xFFFFFFFF;

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] colors = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                colors[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
