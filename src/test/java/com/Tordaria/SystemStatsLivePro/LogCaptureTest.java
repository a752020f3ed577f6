/*
 * Checks the capture end to end and the ring on its own. The capture test writes brief-format
 * lines to the file named by LOGCAT_FILE. It expects them to reach the named buffer with the blank
 * line dropped, and expects a later appended line to follow.
 */
package com.Tordaria.SystemStatsLivePro;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {
    /**
     * Polls every 10 ms for up to about 5 s until writeIndex reaches lines. It returns the buffer
     * either way, so a timeout shows up as a failed assert.
     */
    static LogBuffer await(String name, int lines) throws InterruptedException {
        LogBuffer buffer = (LogBuffer) LogBufferManager.getBuffers().get(name);
        for (int i = 0; i < 500 && buffer.writeIndex() < lines; i++) Thread.sleep(10);
        return buffer;
    }

    @Test
    public void captureFillsTheNamedBufferAndFollowsTheLog() throws Exception {
        Path log = Paths.get(System.getenv("LOGCAT_FILE"));
        Files.write(log, "E/Tag(  1): first\n\nI/Tag(  2): second\n".getBytes());
        LogBufferManager.startCapture("capture");
        LogBuffer buffer = await("capture", 2);
        assertEquals("E/Tag(  1): first", buffer.getLine(0));
        assertEquals("I/Tag(  2): second", buffer.getLine(1));
        Files.write(log, "W/Tag(  3): third\n".getBytes(), StandardOpenOption.APPEND);
        assertEquals("W/Tag(  3): third", await("capture", 3).getLine(2));
        // Exactly 3, because the blank line in the first write took no slot.
        assertEquals(3, buffer.writeIndex());
        assertEquals("", buffer.getLine(3));
    }

    @Test
    public void bufferIsARingThatOverwritesItsOldestLine() {
        LogBuffer buffer = new LogBuffer(4);
        for (String s : new String[]{"a", "b", "c", "d", "e"}) buffer.add(s);
        // Five adds into four slots: e overwrites a in slot 0, and the index wraps to 5 & 3 = 1.
        assertEquals(1, buffer.writeIndex());
        assertEquals("e", buffer.getLine(0));
        // The slot at the write index holds the oldest line still kept.
        assertEquals("b", buffer.getLine(buffer.writeIndex()));
        // Index 4 wraps to slot 0.
        assertEquals("e", buffer.getLine(4));
    }
}
