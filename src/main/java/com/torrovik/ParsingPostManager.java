package com.torrovik;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a form to the server and hands back its reply as text.
 */
public class ParsingPostManager {

    /**
     * Posts the name/value pairs whose name is not empty as a UTF-8 form, and returns the reply,
     * which the server writes in euc-kr, or "" when the request fails.
     */
    public String sendMediaItem(String url, String... namesAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                if (namesAndValues[i].equals("")) continue;
                if (form.length() > 0) form.append("&");
                form.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append("=").append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("euc-kr");
        } catch (Exception e) {
            Log.d("ParsingPostManager", "exception " + e.getMessage());
            return "";
        }
    }
}
