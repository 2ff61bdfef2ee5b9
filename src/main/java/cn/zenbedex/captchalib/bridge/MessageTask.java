/*
 * Runnable carrying one message to a MessageBridge.Receiver, so showMessage runs on whichever
 * thread executes the task.
 */
package cn.zenbedex.captchalib.bridge;

class MessageTask implements Runnable {

    final MessageBridge.Receiver receiver;
    final String message;

    MessageTask(MessageBridge.Receiver receiver, String message) {

        this.receiver = receiver;
        this.message = message;
    }

    @Override
    public void run() {
        receiver.showMessage(message);
    }
}
