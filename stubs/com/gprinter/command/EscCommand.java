// Stand-in for the receipt printer maker's SDK (not served by any registry): builds the ESC/POS
// bytes of each add... call in order; getCommand() returns them all.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class EscCommand {
    private static final Charset GB18030 = Charset.forName("GB18030");

    public enum JUSTIFICATION { LEFT, CENTER, RIGHT }

    public enum ENABLE { OFF, ON }

    public enum HRI_POSITION { NO_PRINT, ABOVE, BELOW }

    public enum WIDTH_ZOOM { MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8 }

    public enum HEIGHT_ZOOM { MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8 }

    private final ByteArrayOutputStream command = new ByteArrayOutputStream();

    private void add(int... bytes) {
        for (int b : bytes) {
            command.write(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1b, 0x40);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1b, 0x61, justification.ordinal());
    }

    /** GS ! n: width factor - 1 in the high nibble, height factor - 1 in the low one. */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(0x1d, 0x21, (width.ordinal() << 4) | height.ordinal());
    }

    /** ESC E n */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(0x1b, 0x45, enable.ordinal());
    }

    /** The text in GB18030, a superset of GBK. */
    public void addText(String text) {
        byte[] bytes = text.getBytes(GB18030);
        command.write(bytes, 0, bytes.length);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0a);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        add(0x1b, 0x64, lines & 0xff);
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1d, 0x48, position.ordinal());
    }

    /** GS h n */
    public void addSetBarcodeHeight(byte height) {
        add(0x1d, 0x68, height & 0xff);
    }

    /** GS w n */
    public void addSetBarcodeWidth(byte width) {
        add(0x1d, 0x77, width & 0xff);
    }

    /** GS k 73 n {B data: CODE128 in code set B. */
    public void addCODE128(String content) {
        byte[] data = content.getBytes(GB18030);
        add(0x1d, 0x6b, 73, data.length + 2, '{', 'B');
        command.write(data, 0, data.length);
    }

    /** GS ( k 3 0 49 69 n: error correction level 48 (L) to 51 (H). */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add(0x1d, 0x28, 0x6b, 3, 0, 49, 69, level & 0xff);
    }

    /** GS ( k 3 0 49 67 n: module size in dots. */
    public void addSelectSizeOfModuleForQRCode(byte size) {
        add(0x1d, 0x28, 0x6b, 3, 0, 49, 67, size & 0xff);
    }

    /** GS ( k pL pH 49 80 48 data: stores the QR code's data. */
    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(GB18030);
        int len = data.length + 3;
        add(0x1d, 0x28, 0x6b, len & 0xff, (len >> 8) & 0xff, 49, 80, 48);
        command.write(data, 0, data.length);
    }

    /** GS ( k 3 0 49 81 48: prints the stored QR code. */
    public void addPrintQRCode() {
        add(0x1d, 0x28, 0x6b, 3, 0, 49, 81, 48);
    }

    /**
     * GS v 0 raster image, scaled to width dots (rounded up to a whole byte) and to the height
     * that keeps its proportions; a pixel darker than half grey prints.
     */
    public void drawJpgImage(Bitmap bitmap, int width) {
        int w = (width + 7) / 8 * 8;
        int h = Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int bytesPerRow = w / 8;
        add(0x1d, 0x76, 0x30, 0, bytesPerRow & 0xff, bytesPerRow >> 8, h & 0xff, h >> 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < bytesPerRow; x++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int c = scaled.getPixel(x * 8 + bit, y);
                    int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                    if (Color.alpha(c) > 127 && grey < 128) {
                        b |= 0x80 >> bit;
                    }
                }
                add(b);
            }
        }
    }

    /** GS V 0: full cut. */
    public void addCutPaper() {
        add(0x1d, 0x56, 0);
    }

    /** ESC p m t1 t2: cash-drawer pulse on pin 2 (m 0), on t1 and off t2 times 2 ms. */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1b, 0x70, foot.ordinal(), t1 & 0xff, t2 & 0xff);
    }

    public byte[] getCommand() {
        return command.toByteArray();
    }
}
