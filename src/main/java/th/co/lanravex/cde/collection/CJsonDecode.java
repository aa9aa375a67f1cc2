/*
 * Turns Jettison JSON values into Java objects by reflection, the reverse of CJsonEncode. Decode
 * dispatches on the value's kind. An object goes to Json2Object, which creates an instance of the
 * target class and fills fields whose names match the keys, ignoring case and searching up the
 * class hierarchy. An array goes to JsonArray2ObjectList, which decodes each element the same way.
 * Nested objects and generic list fields recurse through these two methods, taking a list's
 * element class from the field's type argument.
 */
package th.co.lanravex.cde.collection;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class CJsonDecode  {
    /**
     * Any value that is neither a JSONObject nor a JSONArray, such as a string or a number, is
     * returned unchanged and c is ignored.
     */
    public Object Decode(Class c,Object JsonObject ){
        if (JsonObject instanceof JSONObject){
            return Json2Object((JSONObject)JsonObject, c);
        } else if (JsonObject instanceof JSONArray){
            return JsonArray2ObjectList((JSONArray)JsonObject, c);
        }else{
            return JsonObject;
        }
    }

    /**
     * Decodes each element of the array into an instance of c; returns null on any failure.
     */
    private Collection<?> JsonArray2ObjectList (org.codehaus.jettison.json.JSONArray jsarr ,Class c){
        try {
            List<Object> list = new ArrayList<Object>();
            for (int i=0;i<jsarr.length();i++)
            {
                // getJSONObject throws for an element that is not an object, so an array like
                // [{...}, 5] makes the whole result null rather than a partial list.
                JSONObject jobj = jsarr.getJSONObject(i);
                list.add(Json2Object(jobj, c));
            }
            return list;
        } catch (Exception theException){
            return null;
        }
    }

    /**
     * Finds a declared field by name ignoring case, searching superclasses as well.
     */
    private  java.lang.reflect.Field getDeclaredFieldIgnoreCase (Class<?> clazz, String fieldName){
        while (clazz != null) {
            for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(fieldName)) {
                    return field;
                }
            }
            // The class itself is checked before its superclasses, so a subclass field wins over a
            // superclass field with the same name.
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Creates an instance of c and fills the fields matching the JSON keys;
     * keys that fail to map are skipped.
     */
    private Object Json2Object(org.codehaus.jettison.json.JSONObject jsobj,Class c) {

        try
        {
            // Needs a no-argument constructor that can be called; if instantiation fails, the
            // method returns null from the outer catch.
            Object aObject = c.newInstance();

            Iterator it = jsobj.keys();

            while (it.hasNext())
            {
                String key = (String) it.next();
                try
                {

                    // Because case is ignored, a key "USERNAME" fills a field named userName; keys
                    // with no matching field are passed over.
                    java.lang.reflect.Field field = getDeclaredFieldIgnoreCase(aObject.getClass(), key);
                    if (field!= null)
                    {
                           field.setAccessible(true);
                           Object value = jsobj.get(key);
                        if (value.getClass() == JSONObject.class){
                            org.codehaus.jettison.json.JSONObject jo = (org.codehaus.jettison.json.JSONObject) value;
                            Object obj = Json2Object(jo,field.getType());
                            field.set(aObject, obj) ;
                        }else  if (value.getClass() == org.codehaus.jettison.json.JSONArray.class){
                            org.codehaus.jettison.json.JSONArray arr  = (org.codehaus.jettison.json.JSONArray) value;
                            // A list field must declare a generic element type such as List<Item>;
                            // otherwise the cast throws ClassCastException and only this key is
                            // skipped.
                            ParameterizedType genericType = (ParameterizedType) field.getGenericType();
                            Class<?> fieldArgClass = (Class<?>) genericType.getActualTypeArguments()[0];
                            Collection<?> list = JsonArray2ObjectList(arr,fieldArgClass);
                            field.set(aObject, list);

                        }else  if (value !=null){


                         // Dates arrive as epoch milliseconds, as CJsonEncode writes them, so a
                         // JSON number 1000 becomes new Date(1000).
                         if (field.getType().equals(java.util.Date.class)){
                                value = new Date(((Number)value).longValue());
                            }
                           // Other plain values go through CCastObjectType.CType with the field's
                           // declared type before they are assigned.
                           field.set(aObject, th.co.lanravex.cde.util.CCastObjectType.CType(value,field.getType())) ;

                        }
                    }

                }catch(SecurityException |  org.codehaus.jettison.json.JSONException | IllegalArgumentException| IllegalAccessException | ClassCastException ex) {

                }
            }
             return aObject;
            }catch(InstantiationException | IllegalAccessException  theException){
                return null;
        }
    }
}
