/*
 * Downloads the plain-text server string from a server's /server_string endpoint. It returns the
 * whole body, an empty string for an empty body, or null after logging any failure.
 */
package de.cyrinix.cdjandroid2.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ServerStringDownload {

    public static String Download(String server){
        HttpURLConnection conn = null;
        InputStream input = null;
        Scanner sc = null;

        try {
            //Create converter and connect to server
            URL url = new URL("http://" + server + "/server_string");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);

            //Download string
            input = new BufferedInputStream(conn.getInputStream());
            sc = new Scanner(input);
            // The \A delimiter makes the Scanner return the entire body as one token.
            sc.useDelimiter("\\A");
            String responseStr = sc.hasNext() ? sc.next() : "";

            if(sc != null) sc.close();
            if(input != null) input.close();

            return responseStr;
        }
        catch (Exception ex){
            Log.e("CDJ", ex.toString());
            return null;
        }
        finally {
            // The return inside try still runs this block, so the connection is released on
            // success and on failure.
            if(conn != null) conn.disconnect();
        }
    }
}
