/*
 * Encrypts and decrypts strings with one AES key per install, which is generated on first use and
 * stored as Base64 in private preferences. The constructor loads or creates that key. encrypt and
 * decrypt return null instead of throwing, and when no key could be had every call returns null.
 * Each output is Base64 of a 12-byte random IV followed by the GCM cipher text with its 128-bit
 * tag.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the SDK stores on the device (AES-GCM, Base64 text of IV plus cipher text) with
 * a key made once per app install and kept in the app's private preferences.
 */
public class CryptoHelper {
    private static final String PREFS = "overlay_sdk_crypto";
    private static final String KEY = "key";
    private final SecretKey key;

    /**
     * A null context falls back to the application context, and if that is also null the helper
     * has no key.
     */
    public CryptoHelper(Context context) {
        if (context == null) {
            context = AppContext.getApplicationInstance();
        }
        key = context == null ? null : loadKey(context);
    }

    /**
     * Static and synchronized, so two helpers created at once cannot both find no key and store
     * different ones.
     */
    private static synchronized SecretKey loadKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        try {
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                SecretKey key = generator.generateKey();
                // The key is saved before it is returned, so helpers created later decrypt what
                // this one encrypts.
                prefs.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
                return key;
            }
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        } catch (Exception e) {
            Logger.error("no storage key: " + e.getMessage());
            return null;
        }
    }

    /** Null when the text is null or there is no key. */
    public String encrypt(String text) {
        if (text == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            // A fresh random IV is drawn for every call, because GCM must not reuse an IV with the
            // same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error("encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /** Null when the text is null, not this key's or damaged. */
    public String decrypt(String text) {
        if (text == null || key == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are read as the IV. A wrong key or a changed byte fails the tag
            // check in doFinal, which lands in the catch and gives null.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("decrypt failed: " + e.getMessage());
            return null;
        }
    }
}
