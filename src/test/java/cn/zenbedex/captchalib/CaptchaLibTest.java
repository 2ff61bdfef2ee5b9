/*
 * Runs under Robolectric and checks three things in ReflectUtil: setting a field by name, setting
 * the fields that carry a given FieldId number, and calling static methods by name. It then checks
 * that TdProbe's start and getEid both answer empty strings here.
 */
package cn.zenbedex.captchalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.zenbedex.captchalib.util.ReflectUtil;
import cn.zenbedex.captchalib.util.ReflectUtil.FieldId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptchaLibTest {

    /**
     * The fields are static, so ReflectUtil can set them with no instance, and each value stays
     * set for the rest of the class.
     */
    private static String plain;
    @FieldId(7)
    private static String marked;
    @FieldId(8)
    private static String otherId;

    private static String echo(String text) {
        return "echo " + text;
    }

    @Test
    public void reflectUtilSetsFieldsAndInvokesByName() {
        ReflectUtil.setFieldValue(CaptchaLibTest.class, "plain", "set");
        assertEquals("set", plain);

        ReflectUtil.setAnnotatedFields(CaptchaLibTest.class.getName(), 7, "id7");
        assertEquals("id7", marked);
        // Only fields marked with id 7 are set, so this one, which carries 8, stays null.
        assertNull(otherId);

        // A null target calls the static echo with "hi" as its argument.
        assertEquals("echo hi", ReflectUtil.invokeMethod(CaptchaLibTest.class.getName(), null, "echo", "hi"));
        // Naming a method that does not exist gives null rather than an exception.
        assertNull(ReflectUtil.invokeMethod(CaptchaLibTest.class.getName(), null, "missing"));
    }

    @Test
    public void tdProbeFallsBackWhileItsNamesAreHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TdProbe.init(activity, "com.ralvetra.merchant");
        assertEquals("", TdProbe.start(activity));
        TdProbe.stop();
        assertEquals("", TdProbe.getEid());
    }
}
