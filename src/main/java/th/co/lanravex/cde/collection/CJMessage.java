/*
 * Wraps a Jettison JSONObject as a message of named values. addData puts values in through
 * CJsonEncode, and getValue reads them out through CJsonDecode and can follow dotted paths. Bad
 * JSON does not throw: the string constructor falls back to an empty object, and parse reports
 * false. toJSON unwraps a single entry that holds an object or an array.
 */
package th.co.lanravex.cde.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class CJMessage {

    private JSONObject Data;

    public CJMessage() {
        Data = new JSONObject();
    }

    /**
     * On invalid JSON the message starts empty.
     */
    public CJMessage(String json) {
        try {
            this.Data = new JSONObject(json);
        } catch (JSONException ex) {
            this.Data = new JSONObject();
        }
    }

    public CJMessage(JSONObject Data) {
        this.Data = Data;
    }

    /**
     * If parsing fails, Data keeps its previous content; only a successful parse replaces it.
     */
    public boolean parse(String json) {
        try {
            Data = new JSONObject(json);
            return true;
        } catch (JSONException ex) {

            return false;
        }
    }

    /**
     * For Name "a.b.c" it steps into object a, then into b, then decodes key c as class c; an
     * empty Name decodes the whole object. A missing key, a step that is not an object, or a
     * decode error all give null.
     */
    public Object getValue(Class c, String Name) {
        try {
            if (!"".equals(Name)) {
                // dotted names walk down nested objects
                String Names[] = Name.split("\\.");
                JSONObject tk = Data;
                for (int i = 0; i < Names.length - 1; i++) {
                    tk = tk.getJSONObject(Names[i]);
                }

                if (Names.length > 0) {
                    Name = Names[Names.length - 1];
                }

                Object v = tk.get(Name);
                CJsonDecode jsonde = new CJsonDecode();

                return jsonde.Decode(c, v);
            } else {
                CJsonDecode jsonde = new CJsonDecode();
                return jsonde.Decode(c, Data);
            }

        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Builds a new list on each call, so changing the list does not change the message.
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();

        Iterator<String> key = Data.keys();

        while (key.hasNext()) {
            String cfg = key.next();
            keys.add(cfg);
        }

        return keys;
    }

    /**
     * Putting an existing name replaces its value. A JSONException is ignored and leaves the
     * message unchanged.
     */
    public void addData(String Name, Object Value) {
        try {
            if (Data == null) {
                Data = new JSONObject();
            }

            CJsonEncode jsonen = new CJsonEncode();

            Data.put(Name, jsonen.Encode(Value));
        } catch (JSONException ex) {

        }
    }

    public int getDataSize() {
        return Data.length();
    }

    /**
     * With two or more entries, the whole object is returned. With one entry under name whose
     * value is an object or array, only that value is returned: {"rows":[1,2]} with name rows
     * gives [1,2]. A scalar value, a different key or an empty message gives the whole object.
     */
    public String toJSON(String name) {
        if (Data.length() > 1) {
            return Data.toString();
        } else {
            if (Data.has(name)) {
                try {
                    Object obj = Data.get(name);
                    if (obj instanceof JSONObject) {
                        return obj.toString();
                    } else if (obj instanceof JSONArray) {
                        return obj.toString();
                    } else {
                        return Data.toString();
                    }
                } catch (Exception ex) {
                    return "{}";
                }
            } else {
                return Data.toString();
            }
        }
    }

}
