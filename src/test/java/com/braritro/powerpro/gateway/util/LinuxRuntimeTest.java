/*
 * Runs LinuxRuntime against real shell commands. One test reads the private int field batch by
 * reflection to check that an unbatched command and a batch start that cannot launch leave the
 * next command free to run. The other checks that 200000 bytes of output end the command and the
 * batch instead of hanging.
 */
package com.braritro.powerpro.gateway.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;

/** The commands and batches that every gateway job runs (as root, so without "sudo"). */
public class LinuxRuntimeTest {

    @Test(timeout = 20000)
    public void aSkippedOrFailedStartLeavesTheSlotFree() throws Exception {
        LinuxRuntime runtime = new LinuxRuntime();
        runtime.executeCommand("true", null, 0, true);
        Field batch = LinuxRuntime.class.getDeclaredField("batch");
        batch.setAccessible(true);
        assertEquals("a command that skips the slot gives none back", 0, batch.getInt(runtime));
        try {
            runtime.startBatch("/nonexistent/cmd -");
            fail();
        } catch (IOException expected) {
        }
        assertEquals("[ok]", runtime.executeCommand("echo ok").toString());
    }

    @Test(timeout = 20000)
    public void outputBeyondAPipeBufferEndsTheCommandAndTheBatch() throws Exception {
        LinuxRuntime runtime = new LinuxRuntime();
        try {
            // The 200000 bytes of "e" lines on stderr exceed a pipe buffer, yet the call must fail
            // with the message "e".
            runtime.executeCommand("sh -s", "yes e | head -c 200000 >&2; echo ok\n", 0, false);
            fail();
        } catch (IOException e) {
            assertEquals("e", e.getMessage());
        }
        runtime.startBatch("sh -s");
        // This returns true despite flooding stdout; the stderr line "bad" surfaces only at
        // closeBatch.
        assertTrue(runtime.runBatchCommand("sh -s", "yes o | head -c 200000; echo bad >&2"));
        try {
            runtime.closeBatch("sh -s");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("bad"));
        }
    }
}
