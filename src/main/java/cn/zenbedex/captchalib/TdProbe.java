/*
 * Wraps a device-probe library that is reached only through reflection. init, start, stop and
 * getEid each build a class name and a static method name at run time with decodeBase64Xor or
 * decodeHexXor, look the method up with getDeclaredMethod and invoke it with a null receiver.
 * Every Throwable, including a class that cannot be found, is swallowed, so a host without that
 * library gets no effect, or an empty string from start and getEid.
 */
package cn.zenbedex.captchalib;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

public class TdProbe {

    public static void init(Activity act, String pkgName) {
        try {
            Application app = act.getApplication();
            // Passes the Application taken from the activity, not the activity itself, together
            // with the caller's package name.
            Class.forName(decodeBase64Xor("")).getDeclaredMethod(decodeBase64Xor(""), Application.class, String.class).invoke(
                    null, new Object[]{app, pkgName});
        } catch (Throwable ignored) {
        }
    }

    public static String start(Activity act) {
        String blackbox = "";
        try {
            // The method name is decoded with key 39, which gives k0 = 27 ^ 39 = 60 inside
            // decodeHexXor. If the lookup or call throws, blackbox stays empty; if the method
            // returns null, null is returned.
            blackbox = (String) Class.forName(decodeBase64Xor("")).getDeclaredMethod(decodeHexXor("", 39), Activity.class).invoke(null, act);
        } catch (Throwable ignored) {
        }
        return blackbox;
    }

    public static void stop() {
        try {
            Class.forName(decodeHexXor("", 78)).getDeclaredMethod(decodeBase64Xor("")).invoke(null);
        } catch (Throwable ignored) {
        }
    }

    public static String getEid() {
        String eid = "";
        try {
            eid = (String) Class.forName(decodeHexXor("", 44)).getDeclaredMethod(decodeHexXor("", 40)).invoke(null);
        } catch (Throwable ignored) {
        }
        return eid;
    }

    /**
     * Reads e as pairs of characters, each looked up in the Hex alphabet as high then low nibble,
     * so a trailing odd character is dropped. Byte 0 is XORed with Ca. Each later byte is XORed
     * with k0 and with the byte before it, which is the decoded byte for index 1 and the raw byte
     * after that. Any exception, including input under two characters reaching result[0], is
     * printed and gives null.
     */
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
            byte k0 = (byte) (27 ^ k);


            // Ca 解密
            final byte Ca = (byte) 110;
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

    /**
     * Decodes t as standard Base64, then XORs byte i with key byte i % kl so the key repeats over
     * the data; any exception returns null without logging.
     */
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

}
