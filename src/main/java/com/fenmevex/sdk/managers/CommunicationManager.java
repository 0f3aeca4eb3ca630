/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and wraps the replies. One shared
 * instance holds a header map that setHeaders installs and every later request applies, plus the
 * connection of the most recent finished request, which getUrlConnection returns. The POST, PUT,
 * GET and DELETE methods follow the same path: open a connection, copy the headers, set the method
 * and timeouts, write any body, read the reply or the error stream, join it into text with
 * readResponseContents, and pack the text, the status and the first value of each header into a
 * Response. sendImageRequest returns the reply stream unread, and sendIImageUploadRequest posts a
 * file's bytes and returns the reply text.
 */
package com.fenmevex.sdk.managers;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class CommunicationManager {

    /**
     * Created on the first getInstance and reused afterwards, so every caller shares the same
     * header map and last connection.
     */
    private static CommunicationManager instance;
    /**
     * Null means no extra request headers; the reference is stored as given, so later changes to
     * the caller's map show up in later requests.
     */
    private Map<String, String> headers;
    /**
     * Null until a request method gets through reading its reply; a method that throws earlier
     * leaves the previous connection here.
     */
    private HttpURLConnection urlConnection = null;

    private CommunicationManager() {
    }

    public static CommunicationManager getInstance(){
        if(instance == null){
            instance = new CommunicationManager();
        }
        return instance;
    }

    /**
     * SetHeaders for sending HTTPS request
     * @param headers
     */
    public void setHeaders(Map<String, String> headers) {
        // Applies to every later request from any caller until it is replaced; passing null stops
        // adding headers.
        this.headers = headers;
    }

    /**
     * Get HttpUrlConnection.
     * @return
     */
    public HttpURLConnection getUrlConnection() {
        // Returns the connection of the last finished request, whose status and header fields can
        // still be read, for example by getResponseHeaders.
        return urlConnection;
    }

    /**
     * Post request data on a HTTPS and get response
     * @param httpsURL
     * @param data
     * @return
     * @throws Exception
     */
    public Response sendPostRequest(String httpsURL, String data) throws Exception {
        //make connection
        URL myUrl = new URL(httpsURL);
        HttpURLConnection connection = null;
        if (URLUtil.isHttpUrl(httpsURL))
            connection = (HttpURLConnection) myUrl.openConnection();
        else
            connection = (HttpsURLConnection) myUrl.openConnection();

        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // setRequestProperty replaces any earlier value for the same name, so one map
                // entry gives one header.
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        connection.setRequestMethod("POST");
        // setDoOutput must be true before getOutputStream can be called; the read timeout is
        // 120000 ms (2 minutes) and the connect timeout 30000 ms (30 seconds).
        connection.setDoOutput(true);
        connection.setReadTimeout(120000);
        connection.setConnectTimeout(30000);

        //send the POST out
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        // The body is encoded with the platform's default charset; flush pushes the writer's
        // buffered characters into the connection before the response is requested.
        out.write(data);
        out.flush();

        BufferedInputStream in = null;
        // getResponseCode finishes sending the request and reads the status line, so it must come
        // after the body is written; later calls return the same stored code.
        Logger.getInstance().logInfo("Post request Status Code : " + connection.getResponseCode());
        // getInputStream throws for an error status such as 404, and the error stream is read
        // instead, so the server's error body still reaches the Response.
        try {
            in = new BufferedInputStream(connection.getInputStream());
        }catch(Exception e){
            in = new BufferedInputStream(connection.getErrorStream());
        }

        Logger.getInstance().logInfo(httpsURL);
        Logger.getInstance().logInfo("Request body: " + data);
        //read the result from the server
        String response = readResponseContents(in);
        Logger.getInstance().logInfo("Response: " + response);
        Response gosignResponse = new Response();
        gosignResponse.setResponse(response);
        // The status code and message come from the same reply read above; asking again sends
        // nothing new.
        gosignResponse.setStatusCode(connection.getResponseCode());
        gosignResponse.setStatusMessage(connection.getResponseMessage());

        // Headers
        HashMap hashMap = new HashMap<String, String>();
        // getHeaderFields maps each header name to its values, and the status line comes under a
        // null key, which HashMap accepts.
        Set<Map.Entry<String, List<String>>> set = connection.getHeaderFields().entrySet();
        Iterator<Map.Entry<String, List<String>>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            String key = entry.getKey();
            if (key != null) key = key.toLowerCase();   // Keys become lowercase to make it case insensitive.
            // Only the first value of each header is kept, so a header the server sent twice
            // appears once.
            hashMap.put(key, entry.getValue().get(0));
        }
        gosignResponse.setResponseHeaders(hashMap);

        // Stored only after the reply has been read, so getUrlConnection never returns a
        // connection whose request is still running.
        urlConnection = connection;
        return gosignResponse;
    }

    /**
     * Put request data on a HTTPS and get response
     * @param httpsURL
     * @param data
     * @return
     * @throws Exception
     */
    public Response sendPutRequest(String httpsURL, String data) throws Exception {
        //make connection
        URL myUrl = new URL(httpsURL);
        HttpURLConnection connection = null;
        if (URLUtil.isHttpUrl(httpsURL))
            connection = (HttpURLConnection) myUrl.openConnection();
        else
            connection = (HttpsURLConnection) myUrl.openConnection();
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // PUT allows a longer read timeout, 180000 ms (3 minutes), and keeps the 30-second
            // connect timeout.
            connection.setReadTimeout(180000);
            connection.setConnectTimeout(30000);

            //send the PUT body out
            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            out.write(data);
            out.flush();
        BufferedInputStream in = null;
        // An error status makes getInputStream throw, and the error stream is read in its place.
        try {
            in = new BufferedInputStream(connection.getInputStream());
        }catch(Exception e){
            in = new BufferedInputStream(connection.getErrorStream());
        }

        Logger.getInstance().logInfo("Put request Status Code : " + connection.getResponseCode());

            Logger.getInstance().logInfo(httpsURL);
            Logger.getInstance().logInfo("Request body: " + data);
            //read the result from the server
            String response = readResponseContents(in);
            Logger.getInstance().logInfo("Response: " + response);
        Response gosignResponse = new Response();
        gosignResponse.setResponse(response);
        gosignResponse.setStatusCode(connection.getResponseCode());
        gosignResponse.setStatusMessage(connection.getResponseMessage());
        // Headers
        HashMap hashMap = new HashMap<String, String>();
        Set<Map.Entry<String,List<String>>> set =  connection.getHeaderFields().entrySet();
        Iterator<Map.Entry<String,List<String>>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            // Unlike the POST path, header names keep the server's case and the status line stays
            // under the null key, so lookups must match that exact case.
            hashMap.put(entry.getKey(),entry.getValue().get(0));
        }

        gosignResponse.setResponseHeaders(hashMap);

        urlConnection = connection;
            return gosignResponse;

    }

    /**
     * Get request on a HTTPS and get response
     * @param httpsURL
     * @return
     * @throws Exception
     */
    public Response sendGetRequest(String httpsURL) throws Exception {
        //make connection
        URL myUrl = new URL(httpsURL);
        HttpURLConnection connection = null;
        if (URLUtil.isHttpUrl(httpsURL))
            connection = (HttpURLConnection) myUrl.openConnection();
        else
            connection = (HttpsURLConnection) myUrl.openConnection();

        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // With no setRequestMethod call, HttpURLConnection sends its default GET, and no body is
        // written.
        connection.setReadTimeout(120000);
        connection.setConnectTimeout(30000);

        BufferedInputStream in = null;
        // Error replies are read from the error stream, as in the other request methods.
        try {
            in = new BufferedInputStream(connection.getInputStream());
        }catch(Exception e){
            in = new BufferedInputStream(connection.getErrorStream());
        }

        Logger.getInstance().logInfo("Get request Status Code : " + connection.getResponseCode());
            Logger.getInstance().logInfo("Status Code : " + connection.getResponseCode());
            Logger.getInstance().logInfo(httpsURL);
            //read the result from the server
            String response = readResponseContents(in);
            Logger.getInstance().logInfo("Response: " + response);
            Response gosignResponse = new Response();
            gosignResponse.setResponse(response);
            gosignResponse.setStatusCode(connection.getResponseCode());
            gosignResponse.setStatusMessage(connection.getResponseMessage());
            // Headers
            HashMap hashMap = new HashMap<String, String>();
            Set<Map.Entry<String,List<String>>> set =  connection.getHeaderFields().entrySet();
            Iterator<Map.Entry<String,List<String>>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = iterator.next();
                // Header names keep the server's case here, as in the PUT path.
                hashMap.put(entry.getKey(),entry.getValue().get(0));
            }

            gosignResponse.setResponseHeaders(hashMap);

        urlConnection = connection;
            return gosignResponse;

    }

    /**
     * Delete request on a HTTPS and get response
     * @param httpsURL
     * @param data
     * @return
     * @throws Exception
     */
    public Response sendDeleteRequest(String httpsURL, String data) throws Exception {

            //make connection
            URL myUrl = new URL(httpsURL);
        HttpURLConnection connection = null;
        if (URLUtil.isHttpUrl(httpsURL))
            connection = (HttpURLConnection) myUrl.openConnection();
        else
            connection = (HttpsURLConnection) myUrl.openConnection();

        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // DELETE uses the same 2-minute read and 30-second connect timeouts as POST and GET.
        connection.setRequestMethod("DELETE");
        connection.setReadTimeout(120000);
        connection.setConnectTimeout(30000);

        // A body is written only when data is not null; otherwise setDoOutput stays false and the
        // request goes out without one.
        if (data != null) {
            //send the DELETE body out
            connection.setDoOutput(true);
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(data);
            out.flush();
        }

        BufferedInputStream in = null;
        // The error stream is used when the status makes getInputStream throw.
        try {
            in = new BufferedInputStream(connection.getInputStream());
        }catch(Exception e){
            in = new BufferedInputStream(connection.getErrorStream());
        }

        Logger.getInstance().logInfo("Delete request Status Code : " + connection.getResponseCode());

            Logger.getInstance().logInfo(httpsURL);
            //read the result from the server
        String response = readResponseContents(in);
        Logger.getInstance().logInfo("Request body: " + data);
        Logger.getInstance().logInfo("Response: " + response);
        Response gosignResponse = new Response();
        gosignResponse.setResponse(response);
        gosignResponse.setStatusCode(connection.getResponseCode());
        gosignResponse.setStatusMessage(connection.getResponseMessage());
        // Headers
        HashMap hashMap = new HashMap<String, String>();
        Set<Map.Entry<String,List<String>>> set =  connection.getHeaderFields().entrySet();
        Iterator<Map.Entry<String,List<String>>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            // Only the first value of each header is kept, with names in the server's case.
            hashMap.put(entry.getKey(),entry.getValue().get(0));
        }

        gosignResponse.setResponseHeaders(hashMap);
        urlConnection = connection;
            return gosignResponse;
    }

    /**
     * Returns the reply stream without reading it, so the caller must read and close it; for an
     * error status it is the error body instead of the image.
     */
    public InputStream sendImageRequest(String httpsURL) throws Exception {
        //make connection
        URL myUrl = new URL(httpsURL);
        HttpURLConnection connection = null;
        if (URLUtil.isHttpUrl(httpsURL))
            connection = (HttpURLConnection) myUrl.openConnection();
        else
            connection = (HttpsURLConnection) myUrl.openConnection();

        if(headers != null){
            Iterator<Map.Entry<String,String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String,String> entry = iterator.next();
                connection.setRequestProperty(entry.getKey(),entry.getValue());
            }
        }

        connection.setReadTimeout(120000);
        connection.setConnectTimeout(30000);

        BufferedInputStream in = null;
        // On an error status the error stream is returned in place of the content stream.
        try {
            in = new BufferedInputStream(connection.getInputStream());
        }catch(Exception e){
            in = new BufferedInputStream(connection.getErrorStream());
        }

        Logger.getInstance().logInfo("Get request Status Code : " + connection.getResponseCode());

            Logger.getInstance().logInfo("Status Code : " + connection.getResponseCode());
            Logger.getInstance().logInfo(httpsURL);
            Logger.getInstance().logInfo("Response: " + in.toString());
            // Stored before returning, so the status and headers of this reply stay reachable
            // while the caller reads the stream.
            urlConnection = connection;
            return in;
    }

    public String sendIImageUploadRequest(String httpsURL, String data, Uri uri, Context context) throws Exception {
        //make connection
        URL myUrl = new URL(httpsURL);

        HttpURLConnection connection = null;
        if (URLUtil.isHttpUrl(httpsURL))
            connection = (HttpURLConnection) myUrl.openConnection();
        else
            connection = (HttpsURLConnection) myUrl.openConnection();
        if(headers != null){
            Iterator<Map.Entry<String,String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String,String> entry = iterator.next();
                connection.setRequestProperty(entry.getKey(),entry.getValue());
            }
        }

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Uploads use a 3-minute read timeout and a 30-second connect timeout.
        connection.setReadTimeout(180000);
        connection.setConnectTimeout(30000);



        String path = uri.getPath();
        File file = new File(path);
        OutputStream out = connection.getOutputStream();
        // try-with-resources closes the file stream even when writing to the connection throws.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            int bufferSize = 32*1024;
            // The file goes out in pieces of up to 32 KB; an empty file ends the loop at once.
            byte[] buffer = new byte[bufferSize];

            int bytesRead = -1;
            // read returns the count actually filled, so a 70,000-byte file goes out as 32,768,
            // 32,768 and 4,464 bytes, and the write of the last piece stops at bytesRead.
            while ((bytesRead = fileInputStream.read(buffer)) != -1)
            {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        }


        BufferedInputStream in = null;
        // Asking for the status here sends the file and waits for the server's reply.
        Logger.getInstance().logInfo("Post request Status Code : " + connection.getResponseCode());
        try {
            in = new BufferedInputStream(connection.getInputStream());
        }catch(Exception e){
            in = new BufferedInputStream(connection.getErrorStream());
        }

        Logger.getInstance().logInfo(httpsURL);
        Logger.getInstance().logInfo("Request body: " + data);
        //read the result from the server
        String response = readResponseContents(in);
        Logger.getInstance().logInfo("Response: " + response);
        urlConnection = connection;
        // Only the reply text is returned; the status and headers stay available through
        // getUrlConnection.
        return response;
    }

    /**
     * readLine strips line endings and the lines are joined with nothing between them, so a reply
     * of {, "a":1 and } on three lines comes back as {"a":1}. It reads with the platform's default
     * charset and blocks until the stream ends or the read timeout expires.
     */
    private String readResponseContents(InputStream in) throws Exception {
        StringBuilder result = new StringBuilder();
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(in));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }

    /**
     * Builds one Name: value line per header, taking the first value of each. The status line's
     * null key prints as null, giving for example null: HTTP/1.1 200 OK on its own line. Lines
     * follow the map's iteration order, and a connection with no header fields gives an empty
     * string.
     */
    public String getResponseHeaders(HttpURLConnection connection) {
        String headers = "";

        Iterator<Map.Entry<String,List<String>>> iterator = connection.getHeaderFields().entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String,List<String>> entry = iterator.next();
            headers += entry.getKey()+": ";
            headers += entry.getValue().get(0);
            headers += "\n";
        }

        return headers;
    }
}
