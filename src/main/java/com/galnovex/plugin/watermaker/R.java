package com.galnovex.plugin.watermaker;

@SuppressWarnings("all")
public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int watermark_horizontal_spacing = 0x7f030359;
        public static final int watermark_rotation = 0x7f03035a;
        public static final int watermark_text = 0x7f03035b;
        public static final int watermark_textColor = 0x7f03035c;
        public static final int watermark_textSize = 0x7f03035d;
        public static final int watermark_vertical_spacing = 0x7f03035e;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] WatermarkView = {
                0x7f030359, 0x7f03035a, 0x7f03035b, 0x7f03035c, 0x7f03035d, 0x7f03035e
        };

        public static final int WatermarkView_watermark_horizontal_spacing = 0;
        public static final int WatermarkView_watermark_rotation = 1;
        public static final int WatermarkView_watermark_text = 2;
        public static final int WatermarkView_watermark_textColor = 3;
        public static final int WatermarkView_watermark_textSize = 4;
        public static final int WatermarkView_watermark_vertical_spacing = 5;
    }

}
