/*
 * Lets AQuery turn a response body into any requested class. The bytes become a String in the
 * platform default charset, ignoring the encoding argument, and Gson parses that String into type.
 */
package com.elrilin.mgc_gas_app;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

public class GsonTransformer implements Transformer {
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
                Gson gson = new Gson();
                T ob=gson.fromJson(new String(data), type);
                return ob;

        }
}
