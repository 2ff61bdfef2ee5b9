package cn.zenbedex.captchalib.bridge;

class MessageTask implements Runnable {

    final MessageBridge.Receiver captcha;
    final String message;

    MessageTask(MessageBridge.Receiver service, String message) {

        this.captcha = service;
        this.message = message;
    }

    @Override
    public void run() {
        captcha.showMessage(message);
    }
}
