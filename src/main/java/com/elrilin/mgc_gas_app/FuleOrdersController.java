/*
 * Sends one fuel order to a server as a JSON POST and reports whether the reply signals success.
 * The caller sets the four string fields before calling UploadToServer, which wraps them in a
 * one-element array under the key "GasOrder" and builds the target URL from the json_url resource.
 * executePost writes the body, reads the whole reply as text, and returns null on any exception.
 * UploadToServer treats that null as a failed upload.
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

public class FuleOrdersController {

    String FOC_CityFuleOrders;
    String FOC_PersonNameFuleOrders;
    String FOC_MobileFuleOrders;
    String FOC_QtyFuleOrders;

    boolean UploadToServer(Context Mycontext)
    {
        // A JSONException is only printed. Because "GasOrder" is put last, a failure before that
        // point sends an empty object.
        JSONObject obj=new JSONObject();
        try {
            JSONArray arr=new JSONArray();
            JSONObject item=new JSONObject();
            // org.json drops a key whose value is null, so an unset field is left out of the item
            // instead of being sent as null.
            item.put("RegionName", FOC_CityFuleOrders);
            item.put("PersonName", FOC_PersonNameFuleOrders);
            item.put("Mobile", FOC_MobileFuleOrders);
            item.put("Qty", FOC_QtyFuleOrders);

            arr.put(item);
            obj.put("GasOrder",arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "op=5" is appended to the resource string as it is, with no separator added here.
        String RequestURL_GasOrder=Mycontext.getResources().getString(R.string.json_url)+"op=5";
        String result= executePost(RequestURL_GasOrder, obj.toString());
        // The match ignores case and only needs the word somewhere in the reply, so "Success\r"
        // and "{\"status\":\"SUCCESS\"}" both return true. A null reply returns false, and so does
        // any reply without the word.
        if (result!=null)
            if (result.toLowerCase().contains("success"))
                return true;
            else
                return false;
        else
            return false;
    }
    public String executePost(String targetURL, String urlParameters) {
        URL url;
        HttpURLConnection connection = null;
        try {
            //Create connection
            url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // Content-Length is taken from the UTF-8 byte count, not the character count, because
            // non-ASCII text such as Arabic names takes more than one byte per character.
            byte[] targetBytes=urlParameters.getBytes("UTF-8");
            connection.setRequestProperty("Content-Length",
                    "" + Integer.toString(targetBytes.length));
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            wr.write(targetBytes);
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // A '\r' follows each line, so a reply of "ok\nsuccess" comes back as "ok\rsuccess\r".
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            return response.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is disconnected on the success path and the failure path alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
