/*
 * Runnable that turns a captcha which has neither finished nor been cancelled into a 9004 failure.
 * It fails the Captcha first, then, only when a callback is registered, sends a LOADING report and
 * hands the callback a JSON string with the 9004 message, the token when one exists and one fixed
 * extra entry.
 */
package cn.zenbedex.captchalib;

import cn.zenbedex.captchalib.callback.CaptchaCallback;
import cn.zenbedex.captchalib.report.Event;

import org.json.JSONException;
import org.json.JSONObject;

class TimeoutTask implements Runnable {
    final Captcha captcha;

    TimeoutTask(Captcha captcha) {
        this.captcha = captcha;
    }

    @Override
    public void run() {
        // report a timeout unless the captcha already finished or was cancelled
        if (!captcha.finished && !captcha.cancelled) {
            // Runs before the callback check, so the captcha is failed even when nobody is
            // listening.
            captcha.fail(9004);
            if (captcha.callback != null) {

                captcha.reporter.report(Event.LOADING, Captcha.decodeBase64Xor(""), false).send();
                JSONObject result = new JSONObject();
                try {

                    // hasToken alone is not enough; a null token is left out rather than written.
                    if (captcha.hasToken && captcha.token != null) {
                        result.put(Captcha.decodeBase64Xor(""), captcha.token);
                    }
                    result.put(Captcha.decodeBase64Xor(""), CaptchaCallback.message(9004));
                    result.put(Captcha.decodeHexXor("", 102), Captcha.decodeHexXor("", 101));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException only prints its trace, so onFailed still runs with whatever
                // entries were put.
                captcha.callback.onFailed(9004, result.toString());
            }

        }
    }
}
