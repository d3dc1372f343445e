/*
 * Runs one gateway request per call on a new NetworkThread and turns the thread's result messages
 * into OnDataListener callbacks. requestData checks connectivity first, then pairs a
 * ResponseHandler with the thread. The thread posts a Message whose what code selects the callback
 * in handleMessage. The shared instance holds only the most recently started thread.
 */
package com.norletro.echossserviceprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class NetworkManager {

    /**
     * 네트워크 매니저 인스턴스
     */
    private static NetworkManager instance = null;
    /**
     * 네트워크 쓰레드
     */
    private NetworkThread currentThread = null;

    /**
     * 인스턴스 반환
     *
     * @return 네트워크 매니저 인스턴스
     */
    public static NetworkManager getInstance() {
        // Creates the single shared instance on first use; later calls return the same object.
        if (instance == null) {
            synchronized (NetworkManager.class) {
                instance = new NetworkManager();
            }
        }
        return instance;
    }

    /**
     * 네트워크 데이터 요청
     *
     * @param url      요청 URL
     * @param listener API 리스너
     */
    public void requestData(Context context, String url, JSONObject body, final EchossServiceProvider.OnDataListener listener) {
        // This ESP03 error is delivered synchronously on the caller's thread, before any thread
        // starts.
        if (!NetworkCheck.isAvailable(context) || url == null) {
            listener.onError("ESP03", "No network connection found. Try again after connecting to Wi-Fi or your mobile data network.");
        }
        else {
            // Handler's no-argument constructor binds the handler to the calling thread's Looper.
            // So requestData must run on a thread that has one, such as the main thread, and the
            // callbacks arrive on that thread.
            ResponseHandler handler = new ResponseHandler(listener);
            currentThread = new NetworkThread(url, body, handler);
            currentThread.start();
        }
    }

    /**
     * 응답 데이터 수신 핸들러
     */
    private static final class ResponseHandler extends Handler {

        private EchossServiceProvider.OnDataListener listener;
        public ResponseHandler(EchossServiceProvider.OnDataListener listener) {
            this.listener = listener;
        }

        @Override
        public final void handleMessage(Message msg) {
            // The codes come from NetworkThread. -3 means success without a linkUrl. -2 means a
            // non-200 HTTP status and -1 means any exception, and both are shown as a network
            // error. 0 forwards the server's resCd and resMsg, and 1 carries the link string.
            if (msg.what == -3) {
                try {
                    if (listener != null) {
                        listener.onError("ESP04", "API communication failure.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what == -2 || msg.what == -1) {
                try {
                    if (listener != null) {
                        listener.onError("ESP03", "No network connection found. Try again after connecting to Wi-Fi or your mobile data network.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what == 0) {
                try {
                    if (listener != null) {
                        JSONObject response = (JSONObject)msg.obj;
                        listener.onError(response.getString("resCd"), response.getString("resMsg"));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what == 1) {
                try {
                    if (listener != null) {
                        listener.onSuccess(msg.obj.toString());
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
