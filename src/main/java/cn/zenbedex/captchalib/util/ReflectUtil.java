/*
 * Reflection helpers that write static fields by name or by FieldId tag and call a declared method
 * by name, plus two string decoders used for log tags and messages. setFieldValue logs the field
 * before and after writing. Every helper catches its checked reflection errors and prints them
 * instead of throwing.
 */
package cn.zenbedex.captchalib.util;

import android.util.Base64;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * The Class object is passed as the target of get and set, which Java ignores only for a
     * static field, so fieldName must name a static field declared directly on clazz; an instance
     * field raises an IllegalArgumentException that is not caught.
     */
    public static void setFieldValue(Class clazz, String fieldName, Object targetValue) {

        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(clazz);
            Log.i(decodeBase64Xor(""), fieldName + decodeBase64Xor("") + String.valueOf(fieldValue));
            field.set(clazz, targetValue);
            fieldValue = field.get(clazz);
            Log.i(decodeHexXor("", 76), fieldName + decodeBase64Xor("") + String.valueOf(fieldValue));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setAnnotatedFields(String clsName, int fieldId, String targetValue) {
        try {
            Class<?> cls = Class.forName(clsName);
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                // Every declared field whose FieldId value matches is written, so two fields
                // sharing an id both get targetValue; inherited fields are not seen.
                if (field.isAnnotationPresent(FieldId.class) && field.getAnnotation(FieldId.class).value() == fieldId) {
                    field.setAccessible(true);
                    try {
                        // The class name string is passed as the target object, which works only
                        // for static fields, and the field's type must accept a String.
                        field.set(clsName, targetValue);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Object invokeMethod(String clsName, Object instance, String methodName, Object... params) {
        try {
            Class<?> cls = Class.forName(clsName);
            Method[] methods = cls.getDeclaredMethods();
            // getDeclaredMethods has no guaranteed order, so with overloads the first name match
            // wins whatever params holds; no match, a void method or any failure all return null.
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    method.setAccessible(true);
                    return method.invoke(instance, params);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decodeHexXor(String e, int k) {
        try {
            int len = e.length() / 2; //数组个数

            //16进制字符转为数组输出
            final String Hex = "";
            char[] hexChar = e.toCharArray();
            byte[] result = new byte[len];
            for (int i = 0; i < len; i++) {
                int pos = i * 2;
                result[i] = (byte) (Hex.indexOf(hexChar[pos]) << 4 | Hex.indexOf(hexChar[pos + 1]));
            }

            // Key 解密
            byte k0 = (byte) (110 ^ k);


            // Ca 解密
            final byte Ca = (byte) 72;
            result[0] = (byte) (result[0] ^ Ca);
            // each byte is chained with the still-encoded byte before it
            byte prev = result[0];
            for (int i = 1; i < len; i++) {
                byte k2 = result[i];
                result[i] = (byte) (prev ^ k2 ^ k0);
                prev = k2;
            }
            //数组转为字符串
            return new String(result, "");
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public static String decodeBase64Xor(String t) {
        try {
            byte[] byte64 = Base64.decode(t, Base64.DEFAULT);

            int bl = byte64.length;
            byte[] key = "".getBytes();
            int kl = key.length;

            for (int i = 0; i < bl; i++) {
                byte64[i] = (byte) (byte64[i] ^ key[i % kl]);
            }
            return new String(byte64, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RUNTIME retention is what lets isAnnotationPresent in setAnnotatedFields see the tag;
     * methods may carry it, but only fields are scanned.
     */
    @Target({ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FieldId {
        int value();
    }
}
