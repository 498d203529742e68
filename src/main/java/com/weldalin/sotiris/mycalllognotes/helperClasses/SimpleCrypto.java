/*
 * Encrypts strings to Base64 text and back, using a key built from the key field through
 * DESKeySpec and a SecretKeyFactory for the configured algorithm. Both encrypt and decrypt rebuild
 * the key and cipher on every call and turn any failure into null. The original text comes back
 * only when the charset, algorithm and Base64 settings are the same on both sides.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SimpleCrypto {

    private String charsetName = "UTF8";
    private String algorithm = "DES";
    private int base64Mode = Base64.DEFAULT;
    private String key = "PLACEHOLDER_KEY0";

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public int getBase64Mode() {
        return base64Mode;
    }

    public void setBase64Mode(int base64Mode) {
        this.base64Mode = base64Mode;
    }

    /**
     * Encrypts
     */
    public String encrypt(String plainText) {
        if (key == null || plainText == null)
            return null;

        try {
            // DESKeySpec reads the first 8 bytes of the encoded key and throws if there are fewer,
            // which ends as null; an algorithm whose factory rejects a DESKeySpec also gives null.
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(this.charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(this.algorithm);
            SecretKey key = keyFactory.generateSecret(desKeySpec);

            byte[] cleartext = plainText.getBytes(this.charsetName);

            Cipher cipher = Cipher.getInstance(this.algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // The ciphertext goes out as Base64 in base64Mode, so decrypt must use the same mode.
            return Base64.encodeToString(cipher.doFinal(cleartext),
                    this.base64Mode);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypts
     */
    public String decrypt(String encryptedText) {
        if (key == null || encryptedText == null)
            return null;

        try {
            byte[] encrypedPwdBytes = Base64.decode(encryptedText,
                    this.base64Mode);

            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(this.charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(this.algorithm);
            SecretKey key = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(this.algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encryptedBytes = cipher.doFinal(encrypedPwdBytes);
            // The plaintext bytes are decoded with the platform default charset, not with
            // charsetName.
            return new String(encryptedBytes);
        } catch (Exception e) {
            return null;
        }
    }
}
