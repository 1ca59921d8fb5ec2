/*
 * Stand-in for the Alipay and WeChat Pay SDKs, which no registry here serves and which the app's code never
 * imports, so this API is its own. It records each payment asked and answers unpaid, as when the user leaves the
 * payment unfinished. Only a test's own call to answerPaid(true) makes it answer paid. Answers are posted to the
 * main thread.
 */
package standin.pay;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayStandIn {

    public interface Callback {
        void onResult(boolean paid);
    }

    /** One payment asked. amount is as the app gave it: yuan text for "alipay", fen for "wechat". */
    public static class Payment {
        public final String channel;
        public final String orderSn;
        public final String amount;

        Payment(String channel, String orderSn, String amount) {
            this.channel = channel;
            this.orderSn = orderSn;
            this.amount = amount;
        }
    }

    /** Payments asked, in call order (for tests). */
    public static final List<Payment> payments = new CopyOnWriteArrayList<Payment>();

    private static volatile boolean sPaid;

    /** For tests only: whether later payments answer paid. */
    public static void answerPaid(boolean paid) {
        sPaid = paid;
    }

    /** channel: "alipay" or "wechat". */
    public static void pay(String channel, String orderSn, String amount, final Callback callback) {
        payments.add(new Payment(channel, orderSn, amount));
        final boolean paid = sPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid);
            }
        });
    }
}
