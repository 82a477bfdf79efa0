// Stand-in for the payment service a recharge would go through (the app is served none), written for this app: it
// keeps each payment asked for and answers it unpaid on the main thread; only a test's own call to answerNextPaid
// makes it answer the next one paid.
package billing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Billing {

	public interface Callback {
		void onResult(boolean paid);
	}

	/** A payment asked for: what for and how much (yuan). */
	public static class Payment {
		public final String subject;
		public final int amount;

		Payment(String subject, int amount) {
			this.subject = subject;
			this.amount = amount;
		}
	}

	private static final List<Payment> payments = new ArrayList<Payment>();
	private static boolean nextPaid;

	public static void pay(String subject, int amount, final Callback callback) {
		payments.add(new Payment(subject, amount));
		final boolean paid = nextPaid;
		nextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(paid);
			}
		});
	}

	/** For tests: the next payment is answered paid. */
	public static void answerNextPaid() {
		nextPaid = true;
	}

	/** The payments asked for so far, oldest first. */
	public static List<Payment> payments() {
		return payments;
	}
}
