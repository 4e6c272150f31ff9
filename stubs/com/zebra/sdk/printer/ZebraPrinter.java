// Stand-in for the label printer maker's SDK (not served by any registry): sends images to a ZPL
// printer as graphic fields.
package com.zebra.sdk.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

import java.nio.charset.StandardCharsets;

public class ZebraPrinter {
    private final Connection connection;

    ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    /**
     * Prints the image at (x, y) as one ^GFA field (one bit a dot, 1 printing black; a pixel darker
     * than half grey prints). width or height -1 keeps the image's own. Outside a format
     * (insideFormat false) the field is wrapped in ^XA ... ^XZ.
     */
    public void printImage(ZebraImageAndroid image, int x, int y, int width, int height,
                           boolean insideFormat) throws ConnectionException, ZebraIllegalArgumentException {
        Bitmap bitmap = image == null ? null : image.getBitmap();
        if (bitmap == null || width == 0 || height == 0 || width < -1 || height < -1) {
            throw new ZebraIllegalArgumentException("Invalid image or size");
        }
        int w = width == -1 ? bitmap.getWidth() : width;
        int h = height == -1 ? bitmap.getHeight() : height;
        if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        int bytesPerRow = (w + 7) / 8;
        int total = bytesPerRow * h;
        StringBuilder zpl = new StringBuilder();
        if (!insideFormat) {
            zpl.append("^XA");
        }
        zpl.append("^FO").append(x).append(',').append(y)
                .append("^GFA,").append(total).append(',').append(total).append(',')
                .append(bytesPerRow).append(',');
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < bytesPerRow; col++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int px = col * 8 + bit;
                    if (px < w && isDark(bitmap.getPixel(px, row))) {
                        b |= 0x80 >> bit;
                    }
                }
                zpl.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        zpl.append("^FS");
        if (!insideFormat) {
            zpl.append("^XZ");
        }
        connection.write(zpl.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static boolean isDark(int c) {
        int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
        return Color.alpha(c) > 127 && grey < 128;
    }
}
