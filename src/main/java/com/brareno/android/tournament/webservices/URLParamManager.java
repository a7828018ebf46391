/*
 * Fills the %s placeholders of an Operation path with field values read by reflection from a
 * Request object. The fields declared on the request's class and on all its superclasses are
 * collected and picked in the order of the given names. String values are URL-encoded, and
 * String.format is then invoked reflectively on the template.
 */
package com.brareno.android.tournament.webservices;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class URLParamManager {

    public static <T extends Request> String getStringWithParams(String urlString, T request,
                                                                 String[] orderedParamNames) throws Exception {
        // A null name array, or a request class with no fields at all, returns the template
        // unchanged.
        if (orderedParamNames != null) {
            List<Field> fields = new ArrayList<Field>();
            gatherAllFields(request.getClass(), fields);

            if (fields.size() > 0) {
                // get the fields values
                Object[] fieldValues = getOrderedFieldValues(request, fields, orderedParamNames);

                // encode all string values
                for (int i = 0; i < fieldValues.length; i++) {
                    if (fieldValues[i] instanceof String) {
                        // Only String values are encoded, with spaces becoming '+': a tournamentId
                        // of "a b" turns "t/%s/teams" into "t/a+b/teams"; numbers and other
                        // objects reach %s unencoded.
                        fieldValues[i] = URLEncoder.encode((String) fieldValues[i], Operation.PARAM_ENCODING);
                    }
                }

                // format urlString
                urlString = callStringFormat(urlString, fieldValues);
            }
        }

        return urlString;
    }

    private static void gatherAllFields(Class<?> theClass, List<Field> fields) {
        // put together all the fields
        Field[] currentClassFields = theClass.getDeclaredFields();
        for (Field f : currentClassFields){
            fields.add(f);
        }

        // recursive call on the superclass
        if (theClass.getSuperclass() != null){
            // Walks up to Object, so inherited private fields are found too; the subclass's own
            // fields come first in the list.
            gatherAllFields(theClass.getSuperclass() , fields);
        }
    }

    private static Object[] getOrderedFieldValues(Object request, List<Field> fields, String[] orderedParamNames)
            throws Exception {
        Object[] fieldValues = new Object[]{};
        int counter = 0;
        for (String paramName : orderedParamNames) {
            for (Field f : fields) {
                // Every field with a matching name fills the next slot, so a name declared in both
                // a class and its superclass takes two slots; a name with no field leaves a null
                // slot at the end, which %s prints as "null".
                if (f.getName().equals(paramName)) {
                    f.setAccessible(true);
                    if (fieldValues.length == 0) {
                        // Allocated on the first match only; if nothing matches, the empty array
                        // is returned and any %s in the template makes String.format throw.
                        fieldValues = new Object[orderedParamNames.length];
                    }
                    fieldValues[counter++] = f.get(request);
                }
            }
        }
        return fieldValues;
    }

    /**
     * Errors from String.format, such as too few values, arrive wrapped in
     * InvocationTargetException.
     */
    private static String callStringFormat(String formatString, Object[] params) throws Exception {
        // look up String.format(String, Object...)
        Method methodToInvoke = String.class.getMethod("format", String.class, Object[].class);

        // format string
        return (String) methodToInvoke.invoke(null, formatString, params);
    }
}
