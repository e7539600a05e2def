/*
 * Reads all the content behind a Uri into memory and sends it as a single POST to
 * /transfer_upload, with the token and extension as URL-encoded query parameters. Read errors and
 * non-2xx answers both reach the caller as IOException.
 */
package de.cyrinix.cdjandroid2.http;

import android.content.Context;
import android.net.Uri;

import de.cyrinix.cdjandroid2.helper.HttpPublisher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Uploads a file announced by a Transfer message to the server's /transfer_upload.
 */
public class TransferUpload {

    public static void Upload(Context context, Uri uri, String address, String token, String extension) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KiB at a time until read returns -1 at end of stream.
            for (int read; (read = input.read(buffer)) > 0; ) data.write(buffer, 0, read);
        }
        HttpPublisher.Post(address, "/transfer_upload?token=" + URLEncoder.encode(token, "UTF-8")
                + "&extension=" + URLEncoder.encode(extension, "UTF-8"), data.toByteArray());
    }
}
