/*
 * Runs one HTTP call off the main thread and hands the response text to the calling screen. The
 * constructor takes that screen as both Context and ResultListener, along with the method name and
 * the form fields. execute is given the URL as its first argument. onPreExecute shows a blocking
 * progress dialog. doInBackground then chooses postRequest or getRequest by the method name, and
 * both send params through encodeParams as a UTF-8 form body. Afterwards onPostExecute or
 * onCancelled dismisses the dialog and passes the string, or null on failure, to onResult.
 */
package com.ralvavo.yescustomer.itcfood.Background;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestTask extends AsyncTask {
    HashMap<String, String> params = null;
    Context context;
    ProgressDialog progressDialog = null;


    ResultListener listener;
    String httpMethod = "GET";

    //Interface to be implemented by calling activity
    public interface ResultListener {
        public void onResult(String result);
    }

    /**
     * The context must implement ResultListener. Otherwise this cast throws ClassCastException
     * here, before the task is ever run.
     */
    public HttpRequestTask(Context context, String httpMethod, HashMap<String, String> params) {
        this.listener = (ResultListener) context;
        this.context = context;
        this.httpMethod = httpMethod;
        this.params = params;

    }

    // Sent as POST as well, but with a 15 second connect timeout
    private String getRequest(String url) {

        HttpURLConnection client = null;
        InputStream is = null;

        try {
            client = (HttpURLConnection) new URL(url).openConnection();
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setConnectTimeout(15000);
            client.connect();

            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();
            StringBuffer sb = new StringBuffer();
            // Reading the response code sends the body written above and waits for the reply. Any
            // status other than 200 leaves sb empty, so the caller gets an empty string rather
            // than null.
            int response = client.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {

                is = client.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                    // readLine strips line endings and each line gets CRLF appended here. A body
                    // "ok" therefore comes back as "ok\r\n" even if the server sent no line
                    // ending.
                    sb.append("\r\n");
                }
                is.close();
            }
            client.disconnect();
            return sb.toString();

        } catch (Throwable e) {
            // Any failure, such as a connect timeout or an unknown host, is only logged. The
            // method then falls through to return null.
            e.printStackTrace();
        } finally {
            // On the success path the stream and connection are already closed. Repeating close
            // and disconnect covers the exception path, and errors from either call are swallowed.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignored) {

                }

            }
            if (client != null) {
                try {
                    client.disconnect();
                } catch (Throwable ignored) {

                }
            }
        }

        return null;
    }

    /**
     * Does the same exchange as getRequest, with output enabled and no connect timeout set. It
     * writes the form body and returns the whole body on 200, an empty string on any other code,
     * and null on any exception.
     */
    private String postRequest(String url) {
        HttpURLConnection client = null;
        InputStream is = null;

        try {
            client = (HttpURLConnection) new URL(url).openConnection();
            OutputStream os = null;
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setDoOutput(true);

            BufferedWriter writer = null;
            client.connect();
            os = client.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();
            StringBuffer sb = new StringBuffer();
            int response = client.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {

                is = client.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                    sb.append("\r\n");
                }
                is.close();
            }
            client.disconnect();
            return sb.toString();

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignored) {

                }

            }
            if (client != null) {
                try {
                    client.disconnect();
                } catch (Throwable ignored) {

                }
            }
        }

        return null;
    }

    /**
     * Builds key=value pairs joined by "&", with both sides URL-encoded as UTF-8, in the HashMap's
     * iteration order. For {a="1 2", b="x"} it yields a=1+2&b=x or b=x&a=1+2. An empty map gives
     * an empty string, while a null map, key or value throws NullPointerException.
     */
    public String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        boolean first = true;

        Iterator it = params.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry pair = (Map.Entry) it.next();

            if (first) {

                first = false;

            } else {

                result.append("&");

            }

            result.append(URLEncoder.encode(pair.getKey().toString(), "UTF-8"));

            result.append("=");

            result.append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));

        }


        return result.toString();

    }

    @Override
    public Object doInBackground(Object[] params) {
        // The URL is the first argument given to execute. Any httpMethod other than "POST" or
        // "GET" sends nothing and returns null.
        String url = params[0].toString();
        String result = null;

        if ("POST".equals(httpMethod)) {
            result = postRequest(url);

        } else if ("GET".equals(httpMethod)) {
            result = getRequest(url);
        }


        return result;
    }

    @Override
    protected void onCancelled(Object result) {
        // result is whatever doInBackground returned and may be null. The listener is still
        // called, so the screen hears about the cancel.
        handleCancel((String) result);
    }

    @Override
    public void onPostExecute(Object result) {
        showResult((String) result);
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        // show() creates and displays an indeterminate dialog tied to context. The dialog is
        // dismissed again in showResult or handleCancel.
        progressDialog = ProgressDialog.show(context, "PLEASE WAIT", "Loading data...", true);
    }

    public void showResult(String result) {
        try {
            // Errors from dismiss are swallowed, so a dialog whose window is gone cannot stop the
            // result from reaching the listener.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        try {
            listener.onResult(result);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void handleCancel(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        listener.onResult(result);
    }

}
