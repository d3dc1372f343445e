/*
 * Performs one JSON POST to the gateway on a background thread and reports the outcome to a
 * Handler as a Message. The what code encodes the result: 1 with the link URL, 0 with the server's
 * error JSON, -2 with the HTTP status in arg1, -3 when the success reply lacks a link, and -1 with
 * the exception for any failure thrown along the way.
 */
package com.norletro.echossserviceprovider;

import android.os.Handler;
import android.os.Message;

import com.norletro.echossserviceprovider.util.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetworkThread extends Thread {

    private final Handler handler;
    private final String url;
    private final JSONObject body;

    public NetworkThread(String url, JSONObject body, Handler handler) {
        this.handler = handler;
        this.url = url;
        this.body = body;
    }

    @Override
    public void run() {
        final String endPoint = url;

        try {
            URL url = new URL(endPoint);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            if(conn != null){
                // Both the connect and read timeouts are set, so a server that stops responding
                // cannot block the read indefinitely.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Content-Length and the written payload both use getBytes() with the platform
                // default charset, so the declared length matches the bytes sent.
                conn.setRequestProperty("Content-Length", "" + body.toString().getBytes().length);
                // Adds HTTP Basic authorization from a fixed client credential pair encoded by
                // Base64Coder.
                conn.setRequestProperty("Authorization", "Basic " + Base64Coder.encodeString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"));
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body.toString().getBytes());
                os.flush();
                int resCode = conn.getResponseCode();

                if (resCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Reads the whole body in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    while((len = is.read(buffer, 0, buffer.length)) != -1){
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    byte[] byteData = byteArrayOutputStream.toByteArray();
                    String response = new String(byteData);
                    JSONObject responseData = new JSONObject(response);
                    // Example: {"resCd":"0000","result":{"linkUrl":L}} sends what 1 with L as obj.
                    // A success reply with no "result" object throws JSONException and ends up as
                    // -1.
                    if(responseData.getString("resCd").equals("0000")){
                        Message success = Message.obtain(handler, 1);
                        // isNull is true both when linkUrl is absent and when it is JSON null;
                        // either case is reported as -3.
                        if(!responseData.getJSONObject("result").isNull("linkUrl")){
                            success.obj = responseData.getJSONObject("result").getString("linkUrl");
                        }
                        else {
                            success = Message.obtain(handler, -3);
                        }
                        success.sendToTarget();
                    }
                    else {
                        Message failure = Message.obtain(handler, 0);
                        failure.obj = responseData;
                        failure.sendToTarget();
                    }
                }
                else {
                    // Any status other than 200, including other 2xx codes, is reported with the
                    // code in arg1.
                    Message failure = Message.obtain(handler, -2);
                    failure.arg1 = resCode;
                    failure.sendToTarget();
                }
            }
        } catch (Exception e) {
            // Timeouts, I/O errors, malformed JSON and a missing resCd all land here, with the
            // exception passed in obj.
            Message m = Message.obtain(handler, -1);
            m.obj = e;
            m.sendToTarget();
        }
    }

}
