/*
 * Checks that a tc batch whose run fails is dropped rather than carried into the next batch. A
 * stubbed runtime records each batch text it is given and fails the first send, and a second lock,
 * queue and unlock cycle must then send only its own command.
 */
package com.braritro.powerpro.gateway.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.braritro.powerpro.gateway.util.LinuxRuntime;

/** The tc batches that the gateway's tc jobs queue and run at the outermost unlock. */
public class TCUtilTest {

    @Test
    public void aFailedBatchIsNotSentAgainWithTheNext() throws Exception {
        List<String> sent = new ArrayList<>();
        TCUtil tc = new TCUtil() { };
        tc.runtime = new LinuxRuntime() {
            @Override
            public void startBatch(String commandLine) {
            }

            @Override
            public void closeBatch(String commandLine) {
            }

            @Override
            public boolean runBatchCommand(String commandLine, String text) throws IOException {
                sent.add(text);
                // Only the first send fails, so the batch holding "a" raises, while the batch
                // holding "b" goes through and is recorded as sent.get(1), which must equal "b"
                // alone.
                if (sent.size() == 1)
                    throw new IOException("Broken pipe");
                return true;
            }
        };
        tc.lockBatchExecution();
        tc.runTcBatchCommand("a");
        try {
            tc.unlockBatchExecution();
            fail();
        } catch (IOException expected) {
        }
        tc.lockBatchExecution();
        tc.runTcBatchCommand("b");
        tc.unlockBatchExecution();
        assertEquals("b", sent.get(1));
    }
}
