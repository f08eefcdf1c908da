/*
 * Keeps a small key-value record, such as the first-run time and the run count, as JSON encrypted
 * with AES and stored in one primary file in the app's private files directory, plus copies on
 * mounted volumes or on external storage. The constructor derives a SHA-1 file name and gathers
 * the copies. It then loads the record from the primary file, or from the newest copy, or, as a
 * last resort, asks a HistoryProvider up to three times. putString and getString work only on the
 * in-memory JSONObject, while save stamps __update_time and rewrites every file. All instance
 * access is synchronized on the store.
 */
package com.brivirel.appmessages;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

class EncryptedHistoryStore {
    /**
     * Shared by every instance and set once from a Base64 literal. The same key both encrypts and
     * decrypts, so changing it makes existing files unreadable: decrypt yields "" and decodeJson
     * yields an empty object.
     */
    private static String cipherKey;

    static {

        try {
            cipherKey = new String(Base64.decode("dm9ocFBxeFFVRGVTa2E2VQ==\n", Base64.DEFAULT), "utf8");
        } catch (Exception e) {
            // Used only if decoding with the "utf8" charset name throws; it falls back to the
            // platform default charset.
            cipherKey = new String(Base64.decode("dm9ocFBxeFFVRGVTa2E2VQ==\n", Base64.DEFAULT));
        }
    }

    private MessageHost host;
    private String fileName;

    /**
     * Holds the live state, which reaches disk only through save or through the constructor's
     * restore paths.
     */
    private JSONObject data;
    private File primaryFile;
    /**
     * Holds only copies whose file already existed or could be created; failed volumes are
     * dropped.
     */
    private ArrayList<StorageCopy> entries;

    /**
     * The constructor compares this timestamp across copies to find the newest one, so save stamps
     * it before serializing. Failures are ignored.
     */
    protected synchronized void stampUpdateTime() {
        try {
            data.put("__update_time", System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    /**
     * Changes stay in memory until save runs. Returns false only when JSONObject.put throws.
     */
    public synchronized boolean putString(String key, String value) {
        try {
            this.data.put(key, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Non-string values come back through toString, so a stored long 1700 returns "1700". A
     * missing key returns defValue.
     */
    public synchronized String getString(String key, String defValue) {
        if (this.data.has(key)) {
            try {
                return this.data.get(key).toString();
            } catch (Exception e) {
            }
        }

        return defValue;
    }

    public synchronized void save() {
        this.stampUpdateTime();

        try {
            String json = this.data.toString();
            // Every file gets the same ciphertext. writeFile signals failure by returning false,
            // which is ignored here, so a file that cannot be written simply stays stale.
            this.writeFile(this.primaryFile, this.encryptString(json, cipherKey));
            Iterator<StorageCopy> iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                StorageCopy cp = iterator.next();
                this.writeFile(cp.file, this.encryptString(json, cipherKey));
            }
        } catch (Exception e) {
            ;
        }

    }

    protected EncryptedHistoryStore(
        final MessageHost host,
        final HistoryProvider historyProvider) throws RemoteHistoryException {
        this.host = host;
        this.entries = new ArrayList<>();
        this.data = new JSONObject();

        final RequestConfig config = this.host.getRequestConfig();
        final StringBuilder builder = new StringBuilder();
        // Concatenates package name, appCode and secretKey with no separator. The SHA-1 hex of
        // this string is the file name on every volume, so changing any of the three points the
        // store at a different file.
        final String fileParam =
            builder.append(this.host.context.getPackageName())
                    .append(config.appCode)
                    .append(config.secretKey)
                .toString();
        this.fileName = Sha1Hasher.hash(fileParam);
        final File dir = new File(this.host.context.getFilesDir().getAbsolutePath(), "/.android/.secure/");

        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        primaryFile = new File(dir.getAbsolutePath(), this.fileName);
        // vold.fstab is preferred; vold.conf is read only when vold.fstab is absent.
        final File f1 = new File("/etc/", "vold.fstab");
        final File f2 = new File("/etc/", "vold.conf");
        File configFile;

        if (!f1.exists()) {
            configFile = f2.exists() ? f2 : null;
        } else {
            configFile = f1;
        }

        // copies of the history are also kept on every mounted volume listed in the vold config
        if (configFile != null) {
            String mountConfig = "";

            try (final BufferedInputStream in = new BufferedInputStream(new FileInputStream(configFile))) {
                int ch;

                while ((ch = in.read()) != -1) {
                    // Each byte becomes one char, so the text is decoded byte by byte, not as
                    // UTF-8.
                    mountConfig = mountConfig + (char)ch;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            final String[] lines = mountConfig.split("\\n");

            for (int i = 0; i < lines.length; ++i) {
                final String line = lines[i];
                final String normLine = line.replaceAll("\\s+", " ");
                // Whitespace runs are collapsed before splitting. For example, "dev_mount sdcard
                // /mnt/sdcard auto /devices/x" gives parts[2] = "/mnt/sdcard", and at least five
                // fields are required.
                final String[] parts = normLine.split(" ");

                if (parts[0].startsWith("#")) {
                    continue;
                }

                if (parts[0].equals("dev_mount")) {
                    if (parts.length < 5) {
                        continue;
                    }

                    final StorageCopy cp = new EncryptedHistoryStore.StorageCopy();
                    cp.path = parts[2];
                    cp.dir = new File(cp.path, "/.android/.secure/");

                    if (!cp.dir.isDirectory()) {
                        cp.dir.mkdirs();
                    }

                    cp.file = new File(cp.dir, this.fileName);

                    // An existing copy is read and decrypted. If __update_time is missing, the
                    // time becomes -1, so this copy can never win the newest-copy choice below.
                    if (cp.file.isFile()) {
                        cp.exists = true;
                        cp.raw = this.readFile(cp.file);
                        cp.json = this.decodeJson(cp.raw);

                        try {
                            cp.updateTime = ((Long)cp.json.get("__update_time")).longValue();
                        } catch (JSONException e) {
                            cp.updateTime = -1L;
                        }
                    } else {
                        cp.exists = false;

                        try {
                            // An empty placeholder is created so that save can fill it later. If
                            // creation fails, the volume is skipped.
                            cp.file.createNewFile();
                        } catch (IOException e) {
                            continue;
                        }
                    }

                    this.entries.add(cp);
                }
            }
        }

        // External storage is used only when the vold config gave no copies. Unlike the vold path,
        // an existing file here that fails to decode or has no timestamp is left out entirely.
        if (this.entries.size() == 0) {
            final File externalDir = Environment.getExternalStorageDirectory();
            final StorageCopy externalCopy = new StorageCopy();

            externalCopy.path = externalDir.getPath();
            externalCopy.dir = new File(externalCopy.path, "/.android/.secure/");

            if (!externalCopy.dir.isDirectory()) {
                externalCopy.dir.mkdirs();
            }

            externalCopy.file = new File(externalCopy.dir, this.fileName);

            if (externalCopy.file.isFile()) {
                externalCopy.exists = true;
                externalCopy.raw = this.readFile(externalCopy.file);

                try {
                    externalCopy.json = this.decodeJson(externalCopy.raw);
                    externalCopy.updateTime = ((Long)externalCopy.json.get("__update_time")).longValue();
                    this.entries.add(externalCopy);
                } catch (Exception e) {
                    ;
                }
            } else {
                externalCopy.exists = false;

                try {
                    externalCopy.file.createNewFile();
                    this.entries.add(externalCopy);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The primary file wins regardless of timestamps. Its raw bytes overwrite every copy, even
        // a copy with a newer time.
        if (this.primaryFile.isFile()) {
            final byte[] bytes1 = this.readFile(this.primaryFile);

            this.data = this.decodeJson(bytes1);

            for (final StorageCopy entry : this.entries) {
                this.writeFile(entry.file, bytes1);
            }
        } else {
            // restore from the most recently updated copy
            Long newestTime = Long.valueOf(0L);
            StorageCopy actual = null;
            Iterator<StorageCopy> iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                StorageCopy copy = iterator.next();

                // The comparison is strict and starts from 0, so copies stamped -1 or 0 are never
                // chosen. When two copies have the same time, the first in list order wins.
                if (copy.exists && copy.updateTime.longValue() > newestTime.longValue()) {
                    newestTime = copy.updateTime;
                    actual = copy;
                }
            }

            if (actual == null) {
                host.log("Local history empty");
                int attemptCount = 0;
                // loadHistory fills this array: [0] == 1 marks success, [1] holds days and [2]
                // holds runs. When remote history is disabled, the array stays zero, so all three
                // attempts fail after three 3-second sleeps, about 9 s in total, and the
                // constructor throws.
                int[] remoteHistory = new int[3];

                do {
                    ++attemptCount;

                    if (this.host.getSettings().isRemoteHistoryEnabled()) {
                        historyProvider.loadHistory(remoteHistory);
                    }

                    if (remoteHistory[0] == 1) {
                        this.host.log("remote history, days - " + String.valueOf(remoteHistory[1]) + "; runs - " + String.valueOf(remoteHistory[2]));
                        // Backdates firstTime by days × 86,400,000 ms, with the multiplication
                        // done in long arithmetic. For example, 2 days gives now − 172,800,000.
                        this.putString("firstTime", String.valueOf(System.currentTimeMillis() - remoteHistory[1] * 3600L * 24L * 1000L));
                        this.putString("appRuns", String.valueOf(remoteHistory[2]));
                        this.stampUpdateTime();
                        // Returns without writing any file, so the remote values live only in
                        // memory until save is called.
                        return;
                    }

                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e) {
                        ;
                    }

                    this.host.log("Failed too get remote hystory");
                } while (attemptCount != 3);

                throw new RemoteHistoryException();
            } else {
                this.data = actual.json;
                // Restores the primary file from the chosen copy's stored ciphertext without
                // re-encrypting it. Only older copies that already existed are overwritten;
                // freshly created empty ones wait for the next save.
                this.writeFile(this.primaryFile, actual.raw);
                iterator = this.entries.iterator();

                while (iterator.hasNext()) {
                    StorageCopy entry = iterator.next();

                    if (entry.exists && entry.updateTime.longValue() < newestTime.longValue()) {
                        this.writeFile(entry.file, actual.raw);
                    }
                }
            }
        }
    }

    /**
     * When decryption fails, the empty string is rejected by JSONObject, so the result is an empty
     * object rather than null.
     */
    protected JSONObject decodeJson(byte[] bytes) {
        String str = this.decrypt(bytes, cipherKey);
        JSONObject result = new JSONObject();

        try {
            result = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sizes the buffer from file.length() before reading. Returns an empty array when the file
     * cannot be opened or read.
     */
    protected byte[] readFile(File file) {
        try (BufferedInputStream f = new BufferedInputStream(new FileInputStream(file))) {
            int num = 0;
            byte[] tmp = new byte[256];
            byte[] bytes = new byte[(int)file.length()];

            for (int pos = 0; (num = f.read(tmp, 0, tmp.length)) != -1; pos += num) {
                System.arraycopy(tmp, 0, bytes, pos, num);
            }

            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    /**
     * Truncates and replaces the file. Returns true only if both the write and the flush
     * succeeded.
     */
    protected boolean writeFile(File file, byte[] bytes) {
        try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
            stream.write(bytes);
            stream.flush();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * AES/ECB/PKCS7Padding with key bytes taken from keyStr in the default charset. A key that is
     * not 16, 24 or 32 bytes long throws InvalidKeyException, which is caught, giving an empty
     * array. Output is padded to a multiple of 16, so 20 input bytes become 32.
     */
    protected byte[] encrypt(byte[] data, String keyStr) {
        byte[] result = new byte[0];
        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
            c.init(Cipher.ENCRYPT_MODE, keySpec);
            result = c.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected byte[] encryptString(String str, String keyStr) {
        // Uses the platform default charset, while decrypt always reads the result back as UTF-8.
        return this.encrypt(str.getBytes(), keyStr);
    }

    /**
     * Returns "" on any failure, including wrong-key padding errors, so callers cannot tell an
     * empty record from an unreadable one.
     */
    protected String decrypt(byte[] data, String keyStr) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, keySpec);
            data = c.doFinal(data);
            return new String(data, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Thrown by the constructor once all three remote attempts have failed.
     */
    private class RemoteHistoryException extends Exception {
        private RemoteHistoryException() {
        }
    }

    /**
     * One record per volume. raw keeps the encrypted bytes so that a restore can copy them
     * unchanged, and updateTime is -1 when the copy has no timestamp.
     */
    private class StorageCopy {
        String path;
        boolean exists;
        Long updateTime;
        JSONObject json;
        File file;
        File dir;
        byte[] raw = new byte[0];

        private StorageCopy() {
        }
    }
}
