/*
 * Draws a text watermark repeated in a staggered grid across the whole view at an angle. setText
 * rebuilds the paint from the stored size, color, alpha and spacing, lays the text out as a
 * centered StaticLayout of at most three lines, and invalidates. onDraw then tiles that layout
 * over a rotated area big enough to cover the view's diagonal. The XML constructor calls setText
 * itself, but the programmatic one builds no paint or layout, so setText must run before anything
 * is drawn.
 */
package com.galnovex.plugin.watermaker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.deepe.sdk.WebShare;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class RotateTextView extends View {
    private Context mContext;
    private final String TAG = "RotateTextView";
    private String mWatermarkText = "";
    /**
     * Holds pixels: the programmatic constructor and setTextSize subtract 4 from a dip size before
     * converting it, while the XML path reads a dimension.
     */
    private int mTextSize = 14;
    private int mTextColor = Color.parseColor("#000000");
    private float mRotation = DEFAULT_ROTATION;
    private float alpha = 30;
    // -1 keeps the spacings that the XML attributes give; the other constructor sets a space.
    private int mSpace = -1;
    private static final float DEFAULT_ROTATION = -30f;
    private static final int DEFAULT_MIN_HORIZONTAL_SPACING = 180;

    private static final int DEFAULT_MAX_HORIZONTAL_SPACING = 300;
    private static final int DEFAULT_MIN_VERTICAL_SPACING = 100;
    private static final int DEFAULT_MAX_VERTICAL_SPACING = 180;
    /**
     * Caps the layout width at MAX_CHARS / 2 text-size widths, so 12 widths for 24.
     */
    private static final int MAX_CHARS = 24;
    private static final int MAX_LINES = 3;

    private int mHorizontalSpacing = DEFAULT_MIN_HORIZONTAL_SPACING;
    private int mVerticalSpacing = DEFAULT_MIN_VERTICAL_SPACING;
    private int mHcount = 8;
    private int mVcount = 8;

    private TextPaint mTextPaint;
    private StaticLayout mStaticLayout;
    private int mStaticLayoutWidth = 0;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(attrs);
    }

    public RotateTextView(Context context, String textcolor, int textSize, int rotation, int alpha, int space) {
        super(context, null);
        this.mContext = context;
        mRotation = rotation;
        WebShare.deliverLog(0, "RotateTextView color===" + textcolor);
        mTextColor = UZCoreUtil.parseColor(textcolor);
        mTextSize = UZCoreUtil.dipToPix(textSize - 4);

        this.alpha = alpha;
        mSpace = space;
    }

    /**
     * Reads the styleable attributes, falling back to the current fields or the default constants,
     * recycles the TypedArray, then calls setText so an inflated view has a paint and layout
     * ready.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WatermarkView);
            mWatermarkText = a.getString(R.styleable.WatermarkView_watermark_text) != null ? a.getString(R.styleable.WatermarkView_watermark_text) : "";
            mTextSize = (int) a.getDimension(R.styleable.WatermarkView_watermark_textSize, mTextSize);
            mTextColor = a.getColor(R.styleable.WatermarkView_watermark_textColor, mTextColor);
            mRotation = a.getFloat(R.styleable.WatermarkView_watermark_rotation, DEFAULT_ROTATION);
            mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.WatermarkView_watermark_horizontal_spacing, DEFAULT_MIN_HORIZONTAL_SPACING);
            mVerticalSpacing = a.getDimensionPixelSize(R.styleable.WatermarkView_watermark_vertical_spacing, DEFAULT_MIN_HORIZONTAL_SPACING);
            a.recycle();
            setText(mWatermarkText);
        }
    }

    /**
     * A new paint is built on every setText. resetAlpha must follow setColor, because setColor
     * also replaces the paint's alpha with the color's own alpha channel.
     */
    private void initPaint() {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        resetAlpha();
        resetSpace();
    }


    /**
     * Width is the smaller of 12 text-size widths and one text-size width per UTF-16 char. At size
     * 36, five chars give min(432, 180) = 180, and thirty chars give 432 and wrap onto up to three
     * lines, ellipsized at the end. Empty text leaves the layout null, so onDraw draws nothing.
     */
    private void createStaticLayout() {
        if (TextUtils.isEmpty(mWatermarkText)) {
            mStaticLayout = null;
            return;
        }
        mStaticLayoutWidth = Math.min(mTextSize * MAX_CHARS / 2, mWatermarkText.length() * mTextSize);
        Log.d(TAG, "createStaticLayout,mWatermarkText.length() ===" + mWatermarkText.length());
        // StaticLayout.Builder needs API 23; older devices get the constructor with the same
        // alignment, spacing, padding and ellipsizing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStaticLayout = StaticLayout.Builder.obtain(mWatermarkText, 0, mWatermarkText.length(), mTextPaint, mStaticLayoutWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0f, 1f)
                    .setIncludePad(true)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setEllipsizedWidth(mStaticLayoutWidth)
                    .setMaxLines(MAX_LINES)
                    .build();
        } else {
            mStaticLayout = new StaticLayout(mWatermarkText, 0, mWatermarkText.length(), mTextPaint, mStaticLayoutWidth,
                     Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, mStaticLayoutWidth);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStaticLayout == null || mStaticLayout.getLineCount() == 0) {
            return;
        }

        int h = mStaticLayout.getHeight();
        int w = mStaticLayout.getWidth();
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        // Extend the drawing area so the rotated pattern still covers the whole view
        int diagonalLength = (int) Math.sqrt(canvasWidth * canvasWidth + canvasHeight * canvasHeight);
        // For a 1080x1920 view the diagonal is 2202. With a 300-wide layout and spacing 180, (2202
        // - 1080) / 480 rounds up to 3 and is made even as 4 extra columns. An even count lets the
        // shift below split the extra cells equally on both sides.
        mHcount = evenCeilDivide(diagonalLength - canvasWidth, mHorizontalSpacing + w);
        mVcount = evenCeilDivide(diagonalLength - canvasHeight, mVerticalSpacing + h);

        int drawAreaWidth = canvasWidth + (mHorizontalSpacing + w) * mHcount;
        int drawAreaHeight = canvasHeight + (mVerticalSpacing + h) * mVcount;

        canvas.save();
        // Moving the origin back by half the extra size centers the enlarged area on the view.
        // Rotating about that area's center then turns the pattern by -mRotation degrees, so 45
        // tilts it counterclockwise.
        canvas.translate(-(mHorizontalSpacing + w) * mHcount / 2, -(mVerticalSpacing + h) * mVcount / 2);
        canvas.rotate(-mRotation, drawAreaWidth / 2f, drawAreaHeight / 2f);

        int row = 0;
        for (float y = 0; y < drawAreaHeight; y += (h + mVerticalSpacing), row++) {
            // Odd rows start one horizontal spacing in, which staggers the grid.
            float startX = (row % 2 == 0) ? 0f : mHorizontalSpacing;
            for (float x = startX; x < drawAreaWidth; x += (w + mHorizontalSpacing)) {
                drawWatermarkUnit(canvas, x, y);
            }
        }

        canvas.restore();
    }

    /**
     * StaticLayout draws from the origin, so each unit moves the origin to its cell's top-left
     * corner and restores it for the next cell.
     */
    private void drawWatermarkUnit(Canvas canvas, float x, float y) {
        if (mStaticLayout == null) {
            return;
        }
        canvas.save();
        canvas.translate(x, y);
        mStaticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Copies up to maxChars code points rather than chars, so a surrogate pair is never split.
     * With maxChars 2, an emoji followed by a letter yields all three chars. Null text, empty text
     * or a non-positive limit give an empty string.
     */
    private CharSequence takeCodePoints(CharSequence text, int maxChars) {
        if (text == null || maxChars <= 0 || text.length() == 0) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int charCount = 0;
        int index = 0;
        int textLength = text.length();
        while (index < textLength && charCount < maxChars) {
            int codePoint = Character.codePointAt(text, index);
            int codePointLength = Character.charCount(codePoint);
            builder.append(text.subSequence(index, index + codePointLength));
            index += codePointLength;
            charCount++;
        }
        return builder;
    }


    /**
     * setForceDarkAllowed exists from API 29; on earlier versions, or with a null view, nothing
     * happens.
     */
    private void setNotForceDarkAllowed(View view) {
        if (view == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(false);
        }
    }

    /**
     * Divides rounding up, then adds 1 to an odd result through result & 1. So 7 / 3 gives 3 and
     * then 4, and a dividend of 0 gives 0. A zero divisor throws ArithmeticException.
     */
    public static int evenCeilDivide(int dividend, int divisor) {
        int result = (dividend + divisor - 1) / divisor;
        return result + (result & 1);
    }

    /**
     * Maps a 0..100 space linearly onto 180..300 horizontal and 100..180 vertical pixels, so 50
     * gives 240 and 140. Values outside that range keep the current spacings.
     */
    private void resetSpace() {
        if (mSpace >= 0 && mSpace <= 100) {
            mHorizontalSpacing = (int) (mSpace / 100f * (DEFAULT_MAX_HORIZONTAL_SPACING - DEFAULT_MIN_HORIZONTAL_SPACING)) + DEFAULT_MIN_HORIZONTAL_SPACING;
            mVerticalSpacing = (int) (mSpace / 100f * (DEFAULT_MAX_VERTICAL_SPACING - DEFAULT_MIN_VERTICAL_SPACING)) + DEFAULT_MIN_VERTICAL_SPACING;
        }
    }

    private boolean isDarkMode() {
        return (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Maps the stored 0..100 percentage to 0..255 for the paint, so 30 becomes 76.5 and then 76; the
     * stored value stays a percentage. A value of -1 leaves the paint's alpha untouched unless dark
     * mode is on, which forces 25.5, drawn as 25.
     */
    private void resetAlpha() {
        float paintAlpha = alpha;
        if (paintAlpha != -1) {
            if (paintAlpha <= 0) {
                paintAlpha = 0;
            } else if (paintAlpha >= 100) {
                paintAlpha = 255;
            } else {
                paintAlpha = (255 * paintAlpha) / 100;
            }
        }
        if (isDarkMode()) {
            paintAlpha = 25.5f;
        }
        if (paintAlpha != -1) {
            mTextPaint.setAlpha((int) paintAlpha);
        }
        Log.d(TAG, "setText alpha ==" + paintAlpha);
        WebShare.deliverLog(0, TAG + " alpha ==" + paintAlpha);
    }

    /**
     * initPaint must run before createStaticLayout, which measures with the paint. Null or empty
     * text leaves no layout.
     */
    public void setText(String watermark) {
        mWatermarkText = watermark;
        initPaint();
        createStaticLayout();
        invalidate();
        WebShare.deliverLog(0, "[RotateTextView] setText:" + mWatermarkText);
    }


    /**
     * Only stores the size: 20 becomes dipToPix(16), which reaches the paint at the next setText.
     */
    public void setTextSize(int fontSize) {
        mTextSize = UZCoreUtil.dipToPix(fontSize - 4);
    }

    public void setSpace(int space) {
        mSpace = space;
        resetSpace();
    }

    public void setTextColor(String color) {
        WebShare.deliverLog(0, "RotateTextView color===" + color);
        mTextColor = UZCoreUtil.parseColor(color);
    }

    /**
     * Overrides View.setRotation without calling super, so the view itself never turns. The angle
     * only tilts the tiled pattern at the next onDraw.
     */
    @Override
    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    /**
     * Stores a 0..100 percentage, which resetAlpha converts at the next setText.
     */
    public void setTextAlpha(int alpha) {
        this.alpha = alpha;
    }
}
