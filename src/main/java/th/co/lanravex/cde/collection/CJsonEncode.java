/*
 * Serializes Java objects into Jettison JSON by reflection. Encode sends a List to
 * ObjectList2JsonArray and returns null and plain values unchanged. Anything else goes to
 * Object2Json, which walks the object's fields and those of its superclasses: plain values are
 * written directly, List fields become arrays and other fields become nested objects. The
 * recursive calls share the path set. An object is added on entry to Object2Json and removed on
 * exit, so only references back to an object still being encoded are dropped, which stops cycles.
 */
package th.co.lanravex.cde.collection;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class CJsonEncode {
    // the objects being encoded, from the outermost down, so a reference back to one is left out
    private final java.util.Set<Object> path = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public Object Encode(Object  aObject)
    {
        if  (aObject instanceof java.util.List)
        {
            return ObjectList2JsonArray((java.util.List<?>) aObject);
        }else if  (aObject == null || checkObjectType(aObject.getClass())){
            // A top-level Date is returned as a Date here; only Date fields are turned into
            // milliseconds.
            return aObject;
        }else{
            return Object2Json(aObject);
        }
    }

    private JSONArray ObjectList2JsonArray(java.util.List<?> aObjects)
    {
        JSONArray arr = new JSONArray();
        for (Object aObject: aObjects)
        {
            // Plain-typed and null elements go in directly; every other element is encoded field by
            // field, and one that refers back to an object being encoded is left out.
            if  (aObject == null || checkObjectType(aObject.getClass()))
            {
                arr.put(aObject);
            }
            else if (!path.contains(aObject))
            {
                arr.put(Object2Json(aObject));
            }
        }
        return arr;
    }

    /**
     * Serializes the fields of the object and its superclasses; dates become epoch milliseconds.
     */
    private JSONObject Object2Json(Object aObject)
    {
       JSONObject json = new JSONObject();
        // Example: if A.child is B and B.parent is A, encoding A adds A here, so B's parent field
        // is omitted while B is encoded.
        path.add(aObject);
        try{
            Class aType = aObject.getClass();
            while (aType != null )
            {
                java.lang.reflect.Field[] fields=  aType.getDeclaredFields();

                for (java.lang.reflect.Field field : fields)
                {
                    try
                    {
                        // Fields named serialVersionUID or starting with jdo are left out of the
                        // output.
                        if (!field.getName().equals("serialVersionUID") && !field.getName().startsWith("jdo"))
                        {

                            field.setAccessible(true);

                            Object obj = field.get(aObject);

                            if ( field.getType().equals(java.util.Date.class) && obj != null)
                            {
                                obj = ((java.util.Date) obj).getTime() ;
                            }

                            if(checkObjectType(field.getType()))
                            {
                                   // A Date value has already been turned into a long above, and
                                   // checkObjectType accepts Date, so the field is written as a
                                   // number.
                                   json.put(field.getName(), obj);
                            }
                            else if (field.getType().equals(java.util.List.class))
                            {
                                // Only a field declared exactly as List takes this branch; a null
                                // or empty list writes no key at all.
                                if (obj !=null)
                                {
                                    java.util.List<?> ls = (java.util.List<?>)  obj  ;
                                    if (ls.size() >0)
                                    {
                                        json.put(field.getName(),  ObjectList2JsonArray(ls)) ;
                                    }
                                }
                            }else{
                                if (obj !=null && !path.contains(obj))
                                {
                                    // A failure while encoding the nested object drops only this
                                    // key; the rest of the object is still written.
                                    try{
                                       json.put(field.getName(),  Object2Json(obj)) ;
                                    }catch (Exception ec) {
                                        }
                                 }
                            }
                             // Access is reset only when the field was read and written without an
                             // exception.
                             field.setAccessible(false);
                        }

                    }
                    catch (SecurityException | IllegalArgumentException | IllegalAccessException| JSONException theException1)
                    {

                    }

                }
               aType = aType.getSuperclass();
            }

        }catch (Exception ecp){
          }
         // Removing on exit lets the same object appear again under a sibling field or list
         // element and be encoded in full there.
         path.remove(aObject);
         return  json;
    }

    /**
     * Tells whether values of the class are written to JSON as they are.
     */
    private boolean  checkObjectType(Class aClass)
    {
           // Types not listed here, such as char, byte or Character, are treated as nested objects
           // rather than plain values.
           if (aClass.equals(String.class) || aClass.equals(int.class) ||aClass.equals(Integer.class)
                   || aClass.equals(Float.class)|| aClass.equals(float.class) || aClass.equals(Double.class)
                   || aClass.equals(double.class) || aClass.equals(java.math.BigDecimal.class) || aClass.equals(java.util.Date.class)
                   || aClass.equals(short.class) || aClass.equals(Short.class)
                   || aClass.equals(long.class) || aClass.equals(Long.class)
                   || aClass.equals(boolean.class) || aClass.equals(Boolean.class))
           {
               return true;
           }
           else
           {
               return false;
           }
    }
}
