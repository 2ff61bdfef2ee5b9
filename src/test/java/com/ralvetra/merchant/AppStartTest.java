/*
 * Checks that Robolectric creates TFApp and that both method channels answer once MainActivity is
 * up. It also checks that toasts from ToastUtils take the app's style, comparing the background
 * color of the toast's view.
 */
package com.ralvetra.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;

import com.blankj.utilcode.util.ToastUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppRun {

    @Test
    public void appStartsWithBothPluginsAndItsToastStyle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TFApp);
        // methodTest answers null, while isLogin only needs some answer to show that the IM plugin
        // is registered.
        assertNull(call(TF, "methodTest"));
        assertNotNull(call(IM, "isLogin"));

        ToastUtils.showShort("hello");
        idle();
        assertEquals("hello", lastToast());
        GradientDrawable background = (GradientDrawable) ShadowToast.getLatestToast().getView().getBackground();
        assertEquals(0x50000000, background.getColor().getDefaultColor());
    }
}
