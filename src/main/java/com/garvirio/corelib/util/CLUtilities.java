/*
 * A single shared helper object, reached through getInstance, groups small conversions: a network
 * check, an epoch-second timestamp, an MD5 hex digest, JSON through one Gson, AES-GCM sealing of
 * strings, reading a stream to text and formatting a duration. encrypt and decrypt work as a pair
 * because both build their cipher through cipher(), so the key, mode and tag length live in one
 * place. Failures in encryption, decryption and stream reading are printed and turned into "",
 * while stringToMD5 rethrows them as IllegalStateException.
 */
package com.garvirio.corelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CLUtilities {

    /**
     * Key of the encryption of what the library keeps in its preferences (the additional
     * parameters).
     */
    private static final String PREFS_CIPHER_KEY = "CLDataSharedPreferences";
    /** Length of the GCM IV that goes before each sealed message. */
    private static final int IV_LENGTH = 12;
    /**
     * getInstance creates this lazily on its first call and then reuses it. Because the field is
     * public, outside code can also set or clear it, and a cleared field is refilled with a new
     * object on the next getInstance.
     */
    public static CLUtilities mInstance;
    private final Gson gson = new Gson();

    public static CLUtilities getInstance() {
        if (mInstance == null) {
            mInstance = new CLUtilities();
        }
        return mInstance;
    }

    public boolean getStatusConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the method returns false. A network that exists
        // but is not yet connected also gives false.
        return info != null && info.isConnected();
    }

    /**
     * Seconds since the epoch.
     */
    public String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public String stringToMD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // For a byte, %02x prints the unsigned value in two digits, so -1 becomes "ff" and
                // 10 becomes "0a". The 16-byte digest therefore always yields 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JSON with the field names as keys, e.g. {"push_compaign_identifier":"42",...}.
     */
    public String objectToString(Object object) {
        return gson.toJson(object);
    }

    public Object stringToObject(String value, Class<?> type) {
        return gson.fromJson(value, type);
    }

    /**
     * "" stays "". A new random IV goes before each message.
     */
    public String encrypt(String value) {
        // A null value throws NullPointerException here, before the try.
        if (value.isEmpty()) return "";
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every call keeps GCM from reusing a key and IV pair. It also makes two
            // encryptions of the same text differ.
            new SecureRandom().nextBytes(iv);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv);
            // doFinal appends the 16-byte tag, so the raw layout is IV + ciphertext + tag. For
            // example, "abc" gives 12 + 3 + 16 = 31 bytes, which NO_WRAP Base64 turns into 44
            // characters on one line.
            out.write(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes("UTF-8")));
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * "" and anything that does not decrypt give "".
     */
    public String decrypt(String value) {
        if (value.isEmpty()) return "";
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            // The first 12 bytes are the IV and the rest is ciphertext plus tag, as encrypt lays
            // them out. Bad Base64, altered bytes or a different key make decoding or the tag
            // check throw, which gives "". Input shorter than 12 bytes gives a negative length,
            // which doFinal rejects, so it also gives "".
            return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws Exception {
        // The key is the 16-byte MD5 of the constant, so the cipher is AES-128 and every call
        // derives the same key.
        byte[] key = MessageDigest.getInstance("MD5").digest(PREFS_CIPHER_KEY.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /**
     * Reads the stream to its end as UTF-8; null gives "".
     */
    public String streamToString(InputStream in) {
        if (in == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are collected raw and decoded once at the end, so a UTF-8 character split
            // across two 4096-byte reads still decodes correctly. The stream is not closed here.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 3725 gives "01 : 02 : 05".
     */
    public String durationInSecondsToString(int totalSeconds) {
        // Hours are not wrapped at 24: 90000 gives "25 : 00 : 00", because 90000 / 3600 = 25 with
        // no remainder.
        return String.format("%02d : %02d : %02d", totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
    }

    public void setWebServicesUrl(String url) {
        CLConfiguration.URLWS = url;
    }
}
