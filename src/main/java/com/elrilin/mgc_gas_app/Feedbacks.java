/*
 * Holds one feedback entry and sends it to the server. UploadToServer wraps the six fields as a
 * one-element array under "Feedback" and posts the JSON text to the json_url resource with "op=4"
 * appended. It reports success when the response contains "success" in any letter case.
 * executePost performs the blocking HTTP exchange and returns the response body, or null on any
 * exception.
 */
package com.elrilin.mgc_gas_app;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedbacks {

    String FB_Type;
    String FB_PersonName;
    String FB_Email;
    String FB_Mobile;
    String FB_Subject;
    String FB_Description;

    boolean UploadToServer(Context context){

        // The result has the shape {"Feedback":[{"FB_Type":"0",...}]}. With org.json, putting a
        // null field value leaves that key out.
        JSONObject jsonFeedbacks = new JSONObject();
        try {
            JSONArray jsonArrFeedbacks = new JSONArray();
            JSONObject json_data = new JSONObject();

            json_data.put("FB_Type", FB_Type);
            json_data.put("FB_PersonName", FB_PersonName);
            json_data.put("FB_Email", FB_Email);
            json_data.put("FB_Mobile", FB_Mobile);
            json_data.put("FB_Subject", FB_Subject);
            json_data.put("FB_Description", FB_Description);

            jsonArrFeedbacks.put(json_data);

            jsonFeedbacks.put("Feedback", jsonArrFeedbacks);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "op=4" is appended directly to the end of the json_url string.
        String strURLFeedback = context.getResources().getString(R.string.json_url) + "op=4";
        String result =  executePost(strURLFeedback, jsonFeedbacks.toString());

        // The check ignores letter case. A null result from a failed post gives false.
        if (result != null &&  result.toLowerCase().contains("success"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Blocks on network I/O, so it must not be called on the main thread. Each response line is
     * followed by '\r', so the lines "a" and "b" come back as "a\rb\r".
     */
    public String executePost(String targetURL, String urlParameters) {
        HttpURLConnection connection = null;

        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Content-Length is taken from the UTF-8 byte count, not the character count, so
            // multi-byte text such as Arabic is measured correctly.
            byte[] postData = urlParameters.getBytes("UTF-8");

            connection.setRequestProperty("Content-Length", "" + Integer.toString(postData.length));
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
            wr.write(postData);
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();

            return response.toString();

        } catch (final Exception e) {
            e.printStackTrace();

            return null;

        } finally {
            // The connection is released whether the request succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
