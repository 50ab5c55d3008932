/*
 * Converts values recursively between the JNI NativePDFObject and the public PdfValue. Both
 * directions switch on the ordinal of the value's type, so each case is tied to where its constant
 * sits in the enum, and reordering the enum would change the mapping. Arrays and dictionaries
 * convert element by element through the same method. Null input gives null in both directions.
 * The two directions do not cover the same ordinals: fromNative reads strings from two of them and
 * toNative only writes from one.
 */
package com.pspdfkit.framework;

import com.pspdfkit.document.PdfValue;
import com.pspdfkit.framework.jni.NativePDFObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfValueConverter {

    /*
     * Converts an internal NativePDFObject created by the JNI layer to a PdfValue object.
     */
    public static PdfValue fromNative(NativePDFObject nativeObj) {
        // Null input gives null output rather than an empty value.
        if (nativeObj == null) return null;

        switch (nativeObj.type().ordinal()) {
            case 0:
                return new PdfValue(nativeObj.booleanValue());
            case 1:
                return new PdfValue(nativeObj.integerValue());
            case 2:
                return new PdfValue(nativeObj.doubleValue());
            case 3:
            // Both ordinals read a string; a null string gives an empty PdfValue, not null.
            case 4: {
                String str = nativeObj.stringValue();
                if (str == null) return new PdfValue();
                return new PdfValue(str);
            }
            case 5: {
                List<NativePDFObject> nativeArray = nativeObj.arrayValue();
                // A null array gives null, unlike the null string case; null elements inside it
                // convert to null entries.
                if (nativeArray == null) return null;

                List<PdfValue> array = new ArrayList<>();
                for (NativePDFObject obj : nativeArray) {
                    array.add(PdfValueConverter.fromNative(obj));
                }
                return new PdfValue(array);
            }
            case 6: {
                Map<String, NativePDFObject> nativeDict = nativeObj.dictionaryValue();
                if (nativeDict == null) return null;

                // Uses a HashMap, so the order of the native dictionary is not kept.
                Map<String, PdfValue> dict = new HashMap<>();

                for (Map.Entry<String, NativePDFObject> entry : nativeDict.entrySet()) {
                    dict.put(entry.getKey(), PdfValueConverter.fromNative(entry.getValue()));
                }
                return new PdfValue(dict);
            }
            default:
                // Unlisted ordinals turn into an empty PdfValue instead of failing.
                return new PdfValue();

        }
    }

    public static NativePDFObject toNative(PdfValue object) {
        if (object == null) return null;

        // These are ordinals of PdfValue's type, which is a different enum from the native one
        // switched on in fromNative.
        switch (object.getType().ordinal()) {
            case 0:
                return NativePDFObject.createBool(object.getBoolean());
            case 1:
                // Integers go across as long.
                return NativePDFObject.createInteger(object.getLong());
            case 2:
                return NativePDFObject.createDouble(object.getDouble());
            case 3:
                return NativePDFObject.createString(object.getString());
            case 5: {
                List<PdfValue> array = object.getArray();
                ArrayList<NativePDFObject> nativeArray = new ArrayList<>();
                for (PdfValue obj : array) {
                    nativeArray.add(PdfValueConverter.toNative(obj));
                }
                return NativePDFObject.createArray(nativeArray);
            }
            case 6: {
                Map<String, PdfValue> dict = object.getDictionary();
                HashMap<String, NativePDFObject> nativeDict = new HashMap<>();

                for (Map.Entry<String, PdfValue> entry : dict.entrySet()) {
                    nativeDict.put(entry.getKey(), PdfValueConverter.toNative(entry.getValue()));
                }
                return NativePDFObject.createDictionary(nativeDict);
            }
            case 8:
                // This ordinal gives null, the same as a null input.
                return null;
            default:
                // Ordinals without a case, such as 4 and 7, throw IllegalArgumentException.
                throw new IllegalArgumentException("PdfValue type " + object.getType() + " cannot be serialized to native!");
        }
    }
}
