/*
 * Builds and sends the request that asks a regional gateway for a service link. The four setters
 * check display options and store them in instance fields. getEchossServiceURL later copies those
 * fields into the JSON body, so the setters only take effect if called before it.
 * getEchossServiceURL checks the region and license ID, picks a base URL and hands the request to
 * NetworkManager. It returns nothing: every outcome reaches the caller through OnDataListener,
 * either at once for bad arguments or later from the network thread's handler.
 */
package com.norletro.echossserviceprovider;

import android.content.Context;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EchossServiceProvider {

    /**
     * These defaults are sent when the matching setter is never called or rejects its input;
     * rejected input leaves the previous value in place.
     */
    private String backgroundColor = "#000000";
    private String backgroundOpacity = "0.4";
    private String description = "";
    private String loadingYn = "Y";

    public void setBackgroundColor(String backgroundColor){
        if(backgroundColor == null || backgroundColor.equals("")){
            System.out.println("ERROR: Invalid Background Color 'ex) #000000'");
            return;
        }
        // find() with only a start anchor accepts any text that begins with # and six hex digits,
        // so both "#00FF00" and "#00FF00AA" pass and are stored unchanged.
        Pattern pattern = Pattern.compile("^#[0-9A-Fa-f]{6}");
        Matcher matcher = pattern.matcher(backgroundColor);
        if(matcher.find()){
            this.backgroundColor = backgroundColor;
        }
        else {
            System.out.println("ERROR: Invalid Background Color 'ex) #000000'");
        }
    }

    public void setBackgroundOpacity(String backgroundOpacity){
        if(backgroundOpacity == null || backgroundOpacity.equals("")){
            System.out.println("ERROR: Invalid Background Opacity 'ex) 0 ~ 1'");
            return;
        }
        // Non-numeric text makes parseFloat throw NumberFormatException to the caller; a numeric
        // value such as "0.75" passes the range check and is stored as the original string.
        float opacity = Float.parseFloat(backgroundOpacity);
        if(!(opacity >= 0 && opacity <= 1)){
            System.out.println("ERROR: Invalid Background Opacity 'ex) 0 ~ 1'");
        }
        else {
            this.backgroundOpacity = backgroundOpacity;
        }
    }

    public void setDescription(String description){
        if(description == null || description.equals("")){
            System.out.println("ERROR: Invalid Description");
            return;
        }
        try {
            // The description is stored URL-encoded in UTF-8, so "a b" becomes "a+b" in the
            // request body.
            this.description = URLEncoder.encode(description, "utf-8");
        } catch (Exception e) {
            System.out.println("ERROR: Invalid Description");
        }
    }

    public void setLoadingYn(String loadingYn){
        // Lower-case "y" and "n" are accepted and stored as given, not normalized.
        if(loadingYn != null && (loadingYn.equals("Y") || loadingYn.equals("N") || loadingYn.equals("y") || loadingYn.equals("n"))){
            this.loadingYn = loadingYn;
        }
        else {
            System.out.println("ERROR: Invalid LoadingYn 'ex) Y / N'");
        }
    }

    public void getEchossServiceURL(final Context context, final String region, final String returnUrl,
                                    final String merchant, final String user, final String licenseId, final String authKey,
                                    final OnDataListener listener) {

        // Region must be checked before the switch below, because switching on a null String
        // throws NullPointerException.
        if (region == null) {
            listener.onError("ESP01", "Invailid 'Region Code'");
            return;
        }

        if (licenseId == null) {
            listener.onError("ESP02", "Invailid 'License ID'");
            return;
        }

        // ESP01 and ESP02 double as sentinels. A license ID that starts with neither "p" nor "d"
        // keeps ESP02, and a known prefix with a region outside the eight listed codes gets ESP01.
        // Matching is case-sensitive, so region "kr" fails. Example: licenseId "d42" with region
        // "JP" selects the JP dev base, and the request goes to that base plus
        // /fcm/gateway/initialize.
        String baseUrl = "ESP02";
        if (licenseId.startsWith("p")) {
            switch (region) {
                case "KR":
                    baseUrl = "https://kr.gateway.example";
                    break;
                case "JP":
                    baseUrl = "https://jp.gateway.example";
                    break;
                case "TW":
                    baseUrl = "https://tw.gateway.example";
                    break;
                case "CN":
                    baseUrl = "https://cn.gateway.example";
                    break;
                case "MY":
                    baseUrl = "https://my.gateway.example";
                    break;
                case "ID":
                    baseUrl = "https://id.gateway.example";
                    break;
                case "VN":
                    baseUrl = "https://vn.gateway.example";
                    break;
                case "EU":
                    baseUrl = "https://eu.gateway.example";
                    break;
                default:
                    baseUrl = "ESP01";
                    break;
            }
        }
        else if(licenseId.startsWith("d")){
            switch (region) {
                case "KR":
                    baseUrl = "https://kr-dev.gateway.example";
                    break;
                case "JP":
                    baseUrl = "https://jp-dev.gateway.example";
                    break;
                case "TW":
                    baseUrl = "https://tw-dev.gateway.example";
                    break;
                case "CN":
                    baseUrl = "https://cn-dev.gateway.example";
                    break;
                case "MY":
                    baseUrl = "https://my-dev.gateway.example";
                    break;
                case "ID":
                    baseUrl = "https://id-dev.gateway.example";
                    break;
                case "VN":
                    baseUrl = "https://vn-dev.gateway.example";
                    break;
                case "EU":
                    baseUrl = "https://eu-dev.gateway.example";
                    break;
                default:
                    baseUrl = "ESP01";
                    break;
            }
        }

        if(baseUrl.equals("ESP01")){
            listener.onError("ESP01", "Invailid 'Region Code'");
            return;
        }
        else if(baseUrl.equals("ESP02")){
            listener.onError("ESP02", "Invailid 'License ID'");
            return;
        }

        String url = baseUrl.concat("/fcm/gateway/initialize");
        JSONObject body = new JSONObject();
        try {
            body.put("application", context.getPackageName());
            body.put("return", returnUrl);
            body.put("merchant", merchant);
            body.put("user", user);
            // The license ID travels under the key "page".
            body.put("page", licenseId);
            body.put("authKey", authKey);
            body.put("bgColor", backgroundColor);
            body.put("bgOpacity", backgroundOpacity);
            body.put("description", description);
            body.put("loadingYn", loadingYn);
        } catch (JSONException e) {
            // A put failure is only printed; the request is still sent with whatever keys were
            // added.
            e.printStackTrace();
        }
        NetworkManager.getInstance().requestData(context, url, body, listener);
    }

    /**
     * onError receives an ESP code or the server's own code, and onSuccess receives the link URL;
     * NetworkManager.ResponseHandler catches anything onSuccess throws.
     */
    public interface OnDataListener {
        void onError(String resCd, String msg);
        void onSuccess(String response) throws Exception;
    }
}
