/*
 * Serializes maps, collections, arrays and plain values into JSON text with a JSONStringer.
 * mapToJsonStringer opens an outer object with one key and hands the map to toJSON. toJSON and
 * toJSONValue then call each other recursively, so nested maps become objects and collections and
 * arrays become arrays at any depth. Every method writes into the one stringer passed down, so
 * each open call must stay paired with its close or the stringer throws.
 */
package com.jalvetor.nwaar.module.parser.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class NWJsonParser {


    /**
     * Wraps the map under a single key. Example: mapName "user" and a map {id=7} give
     * {"user":{"id":7}}. A JSONException is printed and rethrown, so callers never receive partial
     * text.
     */
    public String mapToJsonStringer(String mapName, Map<?, ?> map) throws Exception {
        JSONStringer jsonstring = new JSONStringer();
        try
        {
            jsonstring.object();
            jsonstring.key(mapName);
            toJSON(map,jsonstring);
            jsonstring.endObject();
            // Prints the full JSON to standard output on every call.
            System.out.println(jsonstring.toString());
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            throw e;
        }

        return jsonstring.toString();
    }

    public void toJSON(Map<?, ?> map, JSONStringer jsonstring) throws JSONException
    {
        jsonstring.object();
        for(Iterator<?> iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry<?,?> e = (Map.Entry<?,?>)iterator.next();
            // String.valueOf turns keys into text, so a null key becomes "null" and other keys use
            // their toString. Entry order follows the map's iterator, so a HashMap gives no fixed
            // order.
            jsonstring.key( String.valueOf(e.getKey() ));
            toJSONValue(e.getValue(), jsonstring);
        }
        jsonstring.endObject();
    }

    public void toJSONValue(Object obj, JSONStringer js) throws JSONException
    {
        // The order of the checks matters. Collection and Map are tested before the array test,
        // and anything unmatched falls through to js.value, which leaves its handling to
        // JSONStringer. A null becomes JSON null.
        if(obj == null)
            js.value(null);
        else if(obj instanceof Collection<?>)
            toJSON((Collection<?>)obj, js);
        else if(obj instanceof Map<?,?>)
            toJSON((Map<?,?>)obj, js);
        else if(obj.getClass().isArray())
        {
            // A primitive array can't be cast to Object[], so each primitive type gets its own
            // loop, and all eight types have a branch.
            if(obj.getClass().getComponentType().isPrimitive())
            {
                js.array();
                // byte, short, int and long use the long overload of value, so they are written as
                // plain numbers.
                if(obj instanceof byte[])
                {
                    byte bytes[] = (byte[])obj;
                    int length = bytes.length;
                    for(int i = 0; i < length; i++)
                    {
                        byte value = bytes[i];
                        js.value(value);
                    }

                } else
                if(obj instanceof short[])
                {
                    short shorts[] = (short[])obj;
                    int length = shorts.length;
                    for(int i = 0; i < length; i++)
                    {
                        short value = shorts[i];
                        js.value(value);
                    }

                } else
                if(obj instanceof int[])
                {
                    int ints[] = (int[])obj;
                    int length = ints.length;
                    for(int i = 0; i < length; i++)
                    {
                        int value = ints[i];
                        js.value(value);
                    }

                } else
                if(obj instanceof long[])
                {
                    long longs[] = (long[])obj;
                    int length = longs.length;
                    for(int i = 0; i < length; i++)
                    {
                        long value = longs[i];
                        js.value(value);
                    }

                } else
                if(obj instanceof float[])
                {
                    float floats[] = (float[])obj;
                    int length = floats.length;
                    for(int i = 0; i < length; i++)
                    {
                        float value = floats[i];
                        // A float widens to the double overload of value.
                        js.value(value);
                    }

                } else
                if(obj instanceof double[])
                {
                    double doubles[] = (double[])obj;
                    int length = doubles.length;
                    for(int i = 0; i < length; i++)
                    {
                        double value = doubles[i];
                        js.value(value);
                    }

                } else
                if(obj instanceof char[])
                {
                    char chars[] = (char[])obj;
                    int length = chars.length;
                    for(int i = 0; i < length; i++)
                    {
                        char value = chars[i];
                        // A char widens to the long overload, so it is written as its numeric
                        // code, not as a string: 'A' becomes 65.
                        js.value(value);
                    }

                } else
                if(obj instanceof boolean[])
                {
                    boolean booleans[] = (boolean[])obj;
                    int length = booleans.length;
                    for(int i = 0; i < length; i++)
                    {
                        boolean value = booleans[i];
                        js.value(value);
                    }

                }
                js.endArray();
            } else
            {
                // Any array of a reference type, including nested arrays such as int[][], passes
                // this cast. Each element goes back through toJSONValue, so an int[][] becomes an
                // array of arrays.
                toJSON((Object[])obj, js);
            }
        } else
        {
            js.value(obj);
        }
    }

    /**
     * Object-array overload. Null elements become JSON null.
     */
    public void toJSON(Object array[], JSONStringer jsonstring) throws JSONException
    {
        jsonstring.array();
        for(Object obj : array)
        {
            toJSONValue(obj, jsonstring);
        }

        jsonstring.endArray();
    }

    /**
     * Works like the array overload, with element order following the collection's iterator.
     */
    public void toJSON(Collection<?> collection, JSONStringer jsonstring) throws JSONException
    {
        jsonstring.array();
        for(Object obj : collection)
            toJSONValue(obj, jsonstring);

        jsonstring.endArray();
    }
}
