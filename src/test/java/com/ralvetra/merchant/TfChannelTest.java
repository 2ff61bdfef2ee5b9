/*
 * Calls the payment and device methods of tfchannel and checks their effects through Robolectric.
 * It checks answers that follow the package manager, payment requests read back from logs under
 * the UnifyPayPlugin tag, the activities the app starts and the notification channels it creates.
 */
package com.ralvetra.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class TfChannelTest extends AppRun {

    /**
     * Takes the intent off the application's queue, so each test reads started activities in
     * order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<ShadowLog.LogItem> payRequests() {
        return ShadowLog.getLogsForTag("UnifyPayPlugin");
    }

    @Test
    public void installedAppChecksFollowThePackageManager() {
        // Nothing is installed yet, so both checks answer false.
        assertEquals(false, call(TF, "isAliPayInstalled"));
        assertEquals(false, call(TF, "hasInstallSZRMB"));

        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Alipay is registered as an activity that takes VIEW intents with the alipays scheme, and
        // the other app as a bare installed package. Each is enough for its check to answer true.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        packages.addActivityIfNotPresent(alipay);
        packages.addIntentFilterForActivity(alipay, filter);
        PackageInfo dcep = new PackageInfo();
        dcep.packageName = "cn.gov.pbc.dcep";
        dcep.applicationInfo = new ApplicationInfo();
        dcep.applicationInfo.packageName = dcep.packageName;
        packages.installPackage(dcep);

        assertEquals(true, call(TF, "isAliPayInstalled"));
        assertEquals(true, call(TF, "hasInstallSZRMB"));
    }

    @Test
    public void aliPayGoesByChannel() {
        // The channel picks the pay channel code: uppay_alipay_minipro sends 03 and
        // uppay_alipay_b2b sends 06, and each is logged with its request data.
        assertNull(call(TF, "toPayWithAliPay", "channel", "uppay_alipay_minipro", "appPayRequest", "{\"order\":1}"));
        assertEquals("payChannel=03 payData={\"order\":1}", payRequests().get(0).msg);
        call(TF, "toPayWithAliPay", "channel", "uppay_alipay_b2b", "appPayRequest", "{\"order\":2}");
        assertEquals("payChannel=06 payData={\"order\":2}", payRequests().get(1).msg);
        // An empty appPayRequest still answers null but starts no request, so the log count stays
        // at two.
        assertNull(call(TF, "toPayWithAliPay", "channel", "uppay_alipay_b2b", "appPayRequest", ""));
        assertEquals(2, payRequests().size());

        // The common_alipay_minipro channel opens payInfo itself as a VIEW intent.
        call(TF, "toPayWithAliPay", "channel", "common_alipay_minipro", "payInfo", "alipays://platformapi/startapp?appId=1");
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), opened.getData());
    }

    @Test
    public void instJPushCreatesTheGroupAndItsFourChannels() {
        call(TF, "instJPush");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The group is found by its id TFYXOPPOPUSH, and every channel created belongs to it.
        assertEquals("同福云商", manager.getNotificationChannelGroup("TFYXOPPOPUSH").getName());
        List<NotificationChannel> channels = manager.getNotificationChannels();
        assertEquals(4, channels.size());
        for (NotificationChannel channel : channels) {
            assertEquals("TFYXOPPOPUSH", channel.getGroup());
        }
    }

    @Test
    public void getUMIDSaysWhenUMengHasNoId() {
        // When UMeng has no id, the map carries a fixed message in place of one.
        assertEquals(map("umid", "未获取到"), call(TF, "getUMID"));
    }

    @Test
    public void szrmbPageAndApkInstallOpen() throws Exception {
        call(TF, "toPayWithSZRMB", "h5PayUrl", "https://pay.example.com/h5?order=5");
        // The H5 pay URL becomes the data of the started intent.
        assertEquals(Uri.parse("https://pay.example.com/h5?order=5"), nextStarted().getData());

        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
        // One byte is written so that a real file exists to install.
        Files.write(apk.toPath(), new byte[] {1});
        call(TF, "installApk", "filePath", apk.getPath());
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI of the utilcode file provider under the app's
        // package, not as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.ralvetra.merchant.utilcode.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("update.apk"));
    }
}
