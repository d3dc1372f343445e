/*
 * Sends a CAE notification off the calling thread. The constructor builds an ApiClient from the
 * given client info, and doInBackground passes the first string argument to notifyCae. It prints
 * the stack trace of any ENinshoAgentApException instead of rethrowing it, and produces no result.
 */
package jp.co.pelvaza.en.ap.common;

import android.os.AsyncTask;

import jp.co.pelvaza.en.ap.error.ENinshoAgentApException;
import jp.co.pelvaza.en.ap.model.ClientInfo;

/**
 * CAE通知
 */
public class ApiRequestTask extends AsyncTask<String, Void, Void> {

    private final ApiClient client;

    public ApiRequestTask(ClientInfo clientInfo) {
        client = new ApiClient(clientInfo);
    }

    @Override
    protected Void doInBackground(String... cae) {
        try {
            // At least one argument is required; execute() with none makes cae[0] throw
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            client.notifyCae(cae[0]);
        } catch (ENinshoAgentApException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
