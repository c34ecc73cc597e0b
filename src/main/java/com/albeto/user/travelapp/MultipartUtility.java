/*
 * Builds a multipart/form-data HTTP request body part by part and returns the server's reply as
 * lines. The constructor opens the connection's output stream, addFormField and addFilePart each
 * write one boundary-delimited part in call order, and finish writes the closing boundary, sends
 * the request and reads the answer, so finish must come last and only once. Text goes through the
 * shared PrintWriter while file bytes go straight to the underlying stream, which is why each side
 * flushes before the other writes.
 */
package com.albeto.user.travelapp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a multipart/form-data request (form fields and files) and returns the answer's lines.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    /**
     * A boundary built from the current millisecond count; the same value goes into the
     * Content-Type header and before every part, so the server can split the body.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = httpConn.getOutputStream();
        // Autoflush is on, and the given charset encodes field names, values and file names; file
        // contents are copied as raw bytes.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        // A blank line separates a part's headers from its value; a null value is written as
        // "null" by String.valueOf.
        writer.append(LINE_FEED).append(String.valueOf(value)).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"")
                .append(uploadFile.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        // This flush pushes the headers out before the raw file bytes, which bypass the writer;
        // without it the bytes could land ahead of their headers.
        writer.append(LINE_FEED).flush();
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED).flush();
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The final boundary ends with "--" to say no more parts follow; closing the writer also
        // closes the request stream.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        try {
            int status = httpConn.getResponseCode();
            // Any status other than 200 throws, and the finally still disconnects; the reply is
            // decoded with the platform default charset, not the one given to the constructor.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
        } finally {
            httpConn.disconnect();
        }
        return response;
    }
}
