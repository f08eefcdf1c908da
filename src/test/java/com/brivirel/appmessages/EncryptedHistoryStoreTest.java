/*
 * Checks that EncryptedHistoryStore asks a HistoryProvider only once, then reads its values back
 * from an encrypted file and from a second copy when that file is lost. setUp builds a MessageHost
 * with a fixed app code and key. It also works out the file path that the tests expect the store
 * to use. Each test saves through one store and then opens a fresh store with a provider that
 * fails if called. That fresh store can only pass by reading what was saved.
 */
package com.brivirel.appmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivirel.applock.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncryptedHistoryStoreTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY_MS = 24L * 3600L * 1000L;
    /**
     * Fails the test if called, so a store built with it proves its values came from a saved file
     * rather than from the provider.
     */
    private static final HistoryProvider NOT_ASKED = results -> fail("the server was asked although a copy exists");

    private MessageHost host;
    private File file;

    @Before
    public void setUp() {
        Host.prepare();
        host = new MessageHost() {
        };
        host.context = RuntimeEnvironment.getApplication();
        host.config = new RequestConfig.Builder().setAppCode("historytest").setSecretKey("Tq9tR0uU9uNi1HdS").build();
        // The tests expect the store's file under files/.android/.secure, named by hashing package
        // name, app code and key, so another code or key gives another file.
        file = new File(host.context.getFilesDir(), ".android/.secure/"
                + Sha1Hasher.hash(host.context.getPackageName() + "historytest" + "Tq9tR0uU9uNi1HdS"));
    }

    @Test
    public void historyComesFromTheServerOnceThenFromItsEncryptedFile() throws Exception {
        // The provider fills a results array; the asserts below show that index 2 becomes appRuns
        // and index 1 is a number of days back for firstTime.
        EncryptedHistoryStore store = new EncryptedHistoryStore(host, results -> {
            results[0] = 1;
            results[1] = 4;
            results[2] = 7;
        });
        assertEquals("7", store.getString("appRuns", ""));
        long firstTime = Long.parseLong(store.getString("firstTime", "0"));
        // With results[1] = 4, firstTime should be about now − 345,600,000 ms; a 60,000 ms
        // tolerance absorbs the time between the store's clock read and this one.
        assertEquals(System.currentTimeMillis() - 4 * DAY_MS, firstTime, 60000);
        store.putString("appRuns", "8");
        store.save();

        // ISO-8859-1 maps every byte to one char, so any file content reads without error; the
        // missing "appRuns" text then shows the key is not stored in plain form.
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(written.length() > 0);
        assertFalse(written.contains("appRuns"));
        // NOT_ASKED makes the provider unusable, so "8" can only come from the file just saved.
        assertEquals("8", new EncryptedHistoryStore(host, NOT_ASKED).getString("appRuns", ""));
    }

    @Test
    public void lostAppFileIsRestoredFromItsCopy() throws Exception {
        EncryptedHistoryStore store = new EncryptedHistoryStore(host, results -> results[0] = 1);
        store.putString("appRuns", "12");
        store.save();
        // With the app file gone, only the copy written by save() remains.
        assertTrue(file.delete());

        // The new store must read the copy without asking the provider, and then write the app
        // file back, as the next assert checks.
        assertEquals("12", new EncryptedHistoryStore(host, NOT_ASKED).getString("appRuns", ""));
        assertTrue(file.isFile());
    }
}
