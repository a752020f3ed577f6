/*
 * Draws the tail of a named log buffer inside a rectangle given as fractions of the canvas, with
 * smooth pixel scrolling in both directions. Each wrapped text row is rendered once into its own
 * alpha-only bitmap in a ring holding eight more than the visible row count. When the bitmap is
 * drawn, the row's log-level paint supplies its colour. headIndex numbers rendered rows and can go
 * negative for older lines, readIndex tracks the matching LogBuffer slot, and scrollPosition is a
 * fractional row number locating the bottom edge. draw lays out bounds and calls drawLines, which
 * returns true while another frame is needed.
 */
package com.Tordaria.SystemStatsLivePro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class ScrollingTextView extends Widget {
    /**
     * Static and shared; the paint picked for a row supplies its colour when its ALPHA_8 bitmap is
     * drawn.
     */
    static ColoredPaint defaultPaint;
    static ColoredPaint errorPaint;
    static ColoredPaint warnPaint;
    static ColoredPaint infoPaint;
    static ColoredPaint debugPaint;
    static ColoredPaint verbosePaint;
    private static final Rect tmpSrc = new Rect();
    private static final Rect tmpDst = new Rect();
    /**
     * Scratch buffers shared by every instance: charBuffer holds the current log line and
     * breakPositions the end offsets of its wrapped pieces.
     */
    private static int[] breakPositions = new int[256];
    private static char[] charBuffer = new char[4096];
    private static final Canvas scratchCanvas = new Canvas();
    private static final Paint textPaint = new Paint();
    String logName;
    /**
     * One bitmap per wrapped row, addressed by headIndex modulo the array length; bitmapPaints
     * holds the paint for the same slot.
     */
    private Bitmap[] bitmaps;
    private ColoredPaint[] bitmapPaints;
    private int lineHeight = 12;
    /**
     * Set once a backward walk through the LogBuffer comes round to its write position, so no
     * older lines remain.
     */
    private boolean full = false;
    /**
     * Row number where the next row is rendered: backward rendering writes there and decrements,
     * forward rendering writes there and increments.
     */
    private int headIndex = 0;
    private int readIndex = 0;
    private int lineCount = 0;
    private int drawCount = 0;
    private boolean scrolling = false;
    /**
     * Measured in rows; scrollSpeed is in pixels per frame and loses one unit on each scroll call.
     */
    private float scrollPosition = 0;
    float scrollSpeed = 0;
    /**
     * Keeps the view tracking new log lines; a backward scroll clears it.
     */
    boolean following = true;

    public ScrollingTextView(float width, float height, float left, float top, String logName) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.logName = logName;

        // textPaint is static, so each constructor call reconfigures the paint shared by all
        // instances.
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
    }

    /**
     * Rebuilds the ring and restarts reading from slot 0 with following on; scrollPosition and
     * full keep their values.
     */
    private void allocateBitmaps(int count, int height, int width) {
        bitmaps = new Bitmap[count];
        bitmapPaints = new ColoredPaint[count];
        headIndex = 0;
        following = true;
        readIndex = 0;
        Bitmap[] b = bitmaps;
        ColoredPaint[] cp = bitmapPaints;
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < count; i++) {
            b[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            cp[i] = defaultPaint;
        }
    }

    /**
     * Converts the fractional left, top, width and height into pixel bounds, outlines them, then
     * draws the text and passes on drawLines' result.
     */
    public final boolean draw(Canvas canvas, boolean scrollable) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        bounds.set(
                (int) (left * canvasWidth),
                (int) (top * canvasHeight),
                (int) ((left + width) * canvasWidth),
                (int) ((top + height) * canvasHeight)
        );
        defaultPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bounds, defaultPaint);
        return drawLines(canvas, scrollable);
    }

    private synchronized boolean drawLines(Canvas canvas, boolean manual) {
        // With no buffer registered under logName, nothing is drawn and false is returned.
        LogBuffer l = (LogBuffer) LogBufferManager.getBuffers().get(logName);
        if (l != null) {
            textPaint.setTypeface(TextStyles.typeface);
            textPaint.setTextSize(TextStyles.textSize);
            lineHeight = (int) textPaint.getFontSpacing();
            // Example: a 300-pixel-high area with 20-pixel font spacing gives 15 visible rows and
            // a ring of 23 bitmaps.
            float visibleLines = canvasHeight * height / lineHeight;
            // Any change in row count, row height or pixel width invalidates every cached row, so
            // the ring is rebuilt.
            if (bitmaps == null) {
                allocateBitmaps((int) (8 + visibleLines), lineHeight, Math.round(width * canvasWidth));
            } else if (bitmaps.length != (int) (8 + visibleLines)) {
                allocateBitmaps((int) (8 + visibleLines), lineHeight, Math.round(width * canvasWidth));
            } else {
                Bitmap b = bitmaps[0];
                if (b != null && (b.getHeight() != lineHeight || b.getWidth() != Math.round(width * canvasWidth)))
                    allocateBitmaps((int) (8 + visibleLines), lineHeight, Math.round(width * canvasWidth));
            }
            // Scrolling back renders older lines above the current rows until the view's top row
            // plus a two-row margin is covered or the ring is exhausted.
            if (scrollSpeed < 0) {
                char[] cb = charBuffer;
                int[] bp = breakPositions;
                ColoredPaint cp = defaultPaint;
                int buffer_read_len = 0, buffer_read_pos;
                int writeIndex = l.writeIndex();
                float topPosition = scrollPosition - visibleLines;
                drawCount = 0;
                while (topPosition < headIndex + 2 && !full) {
                    ++drawCount;
                    while (buffer_read_len == 0 && !full) {
                        // Steps to the previous slot and skips empty lines; reaching writeIndex
                        // sets full, and that line is not rendered.
                        readIndex--;
                        readIndex &= l.mask;
                        if (readIndex == writeIndex) {
                            full = true;
                        }
                        String s = l.getLine(readIndex);
                        buffer_read_len = s.length();
                        buffer_read_pos = 0;
                        s.getChars(0, buffer_read_len, cb, buffer_read_pos);
                        if (buffer_read_len > 0) {
                            // The line's first character, read as a log level letter, picks the
                            // paint for all its wrapped rows; any other character gets
                            // defaultPaint.
                            switch (cb[buffer_read_pos]) {
                                case 'D':
                                    cp = debugPaint;
                                    break;
                                case 'E':
                                    cp = errorPaint;
                                    break;
                                case 'I':
                                    cp = infoPaint;
                                    break;
                                case 'V':
                                    cp = verbosePaint;
                                    break;
                                case 'W':
                                    cp = warnPaint;
                                    break;
                                default:
                                    cp = defaultPaint;
                                    break;
                            }
                        }
                    }
                    if (full) continue;
                    buffer_read_pos = 0;
                    int line_count = 0;
                    // bp[0] stays 0; wrapped line i spans bp[i] .. bp[i + 1]
                    while (buffer_read_len != buffer_read_pos) {
                        // breakText returns how many characters fit in the area's pixel width, so
                        // each step advances to the next wrap point.
                        buffer_read_pos += textPaint.breakText(cb, buffer_read_pos, buffer_read_len - buffer_read_pos, canvasWidth * width, null);
                        bp[++line_count] = buffer_read_pos;
                    }
                    // Pieces are drawn last to first with headIndex falling, so the line reads top
                    // to bottom above the rows already rendered.
                    for (int i = line_count - 1; i >= 0; --i) {
                        // The double modulo keeps the slot non-negative; for example, headIndex -3
                        // with 23 bitmaps gives slot 20.
                        final int bmap_index = (((headIndex % bitmaps.length) + bitmaps.length) % bitmaps.length);
                        Bitmap b = bitmaps[bmap_index];
                        b.eraseColor(0);
                        scratchCanvas.setBitmap(b);
                        int a = bp[i], len = bp[i + 1] - bp[i];
                        try {
                            // The baseline sits three quarters of the way down the row bitmap.
                            scratchCanvas.drawText(cb, a, len, 0, lineHeight * 0.75f, textPaint);
                        } catch (IndexOutOfBoundsException ignored) { }
                        bitmapPaints[bmap_index] = cp;
                        --headIndex;
                    }
                    buffer_read_len = 0;
                }
                following = false;
                scrolling = true;
                // With no older lines left, scrollPosition is pinned so the top of the view lands
                // two rows above headIndex, on the oldest rendered row.
                if (full) {
                    scrollPosition = headIndex + 2 + visibleLines;
                }
            } else if (scrollSpeed > 0) {
                if (scrolling) {
                    scrolling = false;
                }
                char[] cb = charBuffer;
                int[] bp = breakPositions;
                ColoredPaint cp = defaultPaint;
                int buffer_read_len;
                int buffer_read_pos;
                int writeIndex = l.writeIndex();
                if (full) {
                    // After a completed backward walk, forward reading restarts ten slots past
                    // writeIndex.
                    readIndex = writeIndex + 10;
                }
                full = false;
                lineCount = 0;
                while (scrollPosition > headIndex
                        && readIndex != writeIndex) {
                    ++lineCount;
                    buffer_read_len = 0;
                    // Empty lines are skipped, and readIndex moves past every line read, wrapped
                    // by the mask.
                    while (buffer_read_len == 0) {
                        String s = l.getLine(readIndex);
                        buffer_read_len = s.length();
                        buffer_read_pos = 0;
                        s.getChars(0, buffer_read_len, cb, buffer_read_pos);
                        if (buffer_read_len > 0) {
                            switch (cb[buffer_read_pos]) {
                                case 'D':
                                    cp = debugPaint;
                                    break;
                                case 'E':
                                    cp = errorPaint;
                                    break;
                                case 'I':
                                    cp = infoPaint;
                                    break;
                                case 'V':
                                    cp = verbosePaint;
                                    break;
                                case 'W':
                                    cp = warnPaint;
                                    break;
                                default:
                                    cp = defaultPaint;
                                    break;
                            }
                        }
                        ++readIndex;
                        readIndex &= l.mask;
                    }
                    buffer_read_pos = 0;
                    int line_count = 0;
                    while (buffer_read_len != buffer_read_pos) {
                        buffer_read_pos += textPaint.breakText(cb, buffer_read_pos, buffer_read_len - buffer_read_pos, canvasWidth * width, null);
                        bp[++line_count] = buffer_read_pos;
                    }
                    // Pieces go top to bottom at rising headIndex; the slot index is wrapped by
                    // hand as it advances.
                    int bmap_index = (((headIndex % bitmaps.length) + bitmaps.length) % bitmaps.length);
                    for (int i = 0; i < line_count; ++i) {
                        if (bmap_index >= bitmaps.length) {
                            bmap_index = 0;
                        }
                        Bitmap b = bitmaps[bmap_index];
                        b.eraseColor(0);
                        scratchCanvas.setBitmap(b);
                        int a = bp[i], len = bp[i + 1] - bp[i];
                        try {
                            scratchCanvas.drawText(cb, a, len, 0, lineHeight * 0.75f, textPaint);
                        } catch (IndexOutOfBoundsException ignored) { }
                        bitmapPaints[bmap_index] = cp;
                        ++headIndex;
                        ++bmap_index;
                    }
                }
                // Past the newest rendered row, the position is clamped and scrolling stops.
                if (scrollPosition > headIndex + 1) {
                    scrollPosition = headIndex + 1;
                    scrollSpeed = 0;
                }
            }
            // Row floor(scrollPosition) - 1 is drawn at the bottom; r is the visible fraction of
            // it, taken as a positive modulo so negative positions work too.
            final int index = (int) (bitmaps.length + scrollPosition);
            float r = (((scrollPosition % 1) + 1) % 1);
            tmpDst.set(bounds);
            // Offsets the strip one pixel right, inside the outline.
            ++tmpDst.left;
            ++tmpDst.right;
            // The bottom strip is r rows high and shows the top part of its row's bitmap.
            tmpDst.top = (int) (tmpDst.bottom - (lineHeight * r));
            tmpSrc.set(0, 0, bitmaps[0].getWidth(), (int) (r * lineHeight));
            int next_bmap = (((index - 1) % bitmaps.length) + bitmaps.length) % bitmaps.length;
            // r becomes the remaining height in rows. Example: scrollPosition 10.25, 20-pixel rows
            // and 15 visible rows give a 5-pixel strip of row 9, then 14 full rows, then the
            // bottom 15 pixels of one more row, 300 pixels in all.
            r = visibleLines - r + 1;
            try {
                while (r > 1) {
                    Bitmap b = bitmaps[next_bmap];
                    ColoredPaint cp = bitmapPaints[next_bmap];
                    canvas.drawBitmap(b, tmpSrc, tmpDst, cp);
                    tmpSrc.bottom = lineHeight;
                    tmpDst.top -= lineHeight;
                    tmpDst.bottom = tmpDst.top + lineHeight;
                    --r;
                    --next_bmap;
                    if (next_bmap < 0) {
                        next_bmap = bitmaps.length - 1;
                    }
                }
                Bitmap b = bitmaps[next_bmap];
                ColoredPaint cp = bitmapPaints[next_bmap];
                // Only the bottom r of this last bitmap is shown, clipped at bounds.top.
                tmpSrc.top = (int) (lineHeight - (r * lineHeight));
                tmpDst.top = bounds.top;
                canvas.drawBitmap(b, tmpSrc, tmpDst, cp);
            } catch (IndexOutOfBoundsException ignored) { }
            // Without manual scrolling, a large forward speed is queued so the next frame renders
            // up to the newest lines.
            if (!manual) {
                scroll(10000);
            }
            // While following, the view creeps forward until the newest row shows and no unread
            // lines remain; otherwise any remaining speed keeps coasting. Returning true asks for
            // another frame.
            if (following) {
                if (scrollPosition < headIndex + 1
                        || l.writeIndex() != readIndex) {
                    scroll(1.5f + scrollSpeed);
                    return true;
                }
            } else if (scrollSpeed != 0) {
                scroll(scrollSpeed);
                return true;
            }
        }
        return false;
    }

    /**
     * Dropping the ring makes the next drawLines rebuild it; both methods are synchronized, so
     * this cannot run mid-draw.
     */
    public final synchronized void reset() {
        bitmaps = null;
        bitmapPaints = null;
    }

    /**
     * Rounds the speed and moves it one unit toward zero as friction, then advances speed /
     * lineHeight rows unless full. Example: 1.5 rounds to 2 and leaves 1; -1.5 rounds to -1 and
     * leaves 0.
     */
    public final void scroll(float speed) {
        scrollSpeed = Math.round(speed);
        if (scrollSpeed >= 1) {
            scrollSpeed -= 1;
        } else if (scrollSpeed <= -1) {
            scrollSpeed += 1;
        } else {
            scrollSpeed = 0;
        }
        if (!full) {
            scrollPosition += scrollSpeed / lineHeight;  // line scrolling
        }
    }
}
