/*
 * Keeps one UTF-8 string per file in app-private storage: writing replaces the whole content, and
 * reading returns all of it. Errors are logged, and a failed or missing read gives "", the same as
 * an empty file.
 */
package com.androidlibproject;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Settings kept as plain text in the app's private files.
 */
public class SettingsOnFile {

    public void WriteToFile(String text, String fileName, Context context) {
        // MODE_PRIVATE without MODE_APPEND truncates, so the file holds only the latest text. The
        // stream closes even if write throws.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("SettingsOnFile", "Can't write " + fileName, e);
        }
    }

    /**
     * Returns the text exactly as written, or "" when there is no such file.
     */
    public String ReadFromFile(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                text.write(buffer, 0, n);
            }
            // Decoding only after all bytes are collected keeps intact a multi-byte character that
            // was split across two 1024-byte reads.
            return text.toString(StandardCharsets.UTF_8.name());
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            Log.e("SettingsOnFile", "Can't read " + fileName, e);
            return "";
        }
    }
}
