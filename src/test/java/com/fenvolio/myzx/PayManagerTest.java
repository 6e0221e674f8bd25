/*
 * Drives PayManager.pay for the payment types order.pt 0, 1 and 2 from a real activity and a
 * main-looper Handler. Types 0 and 1 answer through the Handler with a PAY_RESULT_CODE message,
 * whose text is collected in answers. Type 2 answers through the activity's onActivityResult with
 * request code PAY_REQUEST_CODE_YL. One test expects every type to end cancelled. The other
 * expects an empty amount, an empty or null tn, and a missing package for type 1 to be refused
 * with their own messages.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolio.myzx.json.Order;
import com.fenvolio.myzx.pay.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PayManager.pay by order.pt; the billing stand-ins never pay. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	/** An activity that pays, as a caller of PayManager would be; keeps the UnionPay answer. */
	public static class PayingActivity extends Activity {
		/**
		 * Filled by onActivityResult; result stays null until a type-2 payment answers, which
		 * missingFieldsAreRefused relies on.
		 */
		int requestCode;
		Intent result;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.result = data;
		}
	}

	private final PayingActivity activity = Robolectric.buildActivity(PayingActivity.class).setup().get();
	private final List<String> answers = new ArrayList<>();
	/**
	 * Bound to the main looper, so messages from worker threads are handled only while
	 * ServerRule.waitFor idles that looper; any other message code fails the test.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			assertEquals(PayManager.PAY_RESULT_CODE, msg.what);
			answers.add(String.valueOf(msg.obj));
		}
	};

	/**
	 * Fixed order number, name and notify URL; pt picks the payment path, and amount and tn are
	 * the fields the tests vary.
	 */
	private static Order order(int pt, String amount, String tn) {
		Order order = new Order();
		order.pt = pt;
		order.o = "20261218001";
		order.n = "洗剪吹";
		order.a = amount;
		order.tn = tn;
		order.r = "http://m.u.beauty.example/order/notify";
		return order;
	}

	/**
	 * Registers the package with Robolectric's PackageManager; before this call, a type-1 payment
	 * is refused with the install message, as missingFieldsAreRefused shows.
	 */
	private void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	@Test
	public void eachServiceAnswersUnpaid() {
		PayManager pay = new PayManager();
		installWeChat();
		pay.pay(activity, handler, order(0, "39.00", null));
		// Each wait makes sure the previous answer arrived before the next pay call, so answers
		// keeps the call order.
		ServerRule.waitFor(() -> answers.size() == 1);
		pay.pay(activity, handler, order(1, "39.00", "wx201612181234"));
		ServerRule.waitFor(() -> answers.size() == 2);
		assertEquals(List.of("支付已取消", "支付已取消"), answers);

		pay.pay(activity, handler, order(2, "39.00", "201612181234567"));
		ServerRule.waitFor(() -> activity.result != null);
		assertEquals(PayManager.PAY_REQUEST_CODE_YL, activity.requestCode);
		assertEquals("cancel", activity.result.getStringExtra("pay_result"));
	}

	@Test
	public void missingFieldsAreRefused() {
		PayManager pay = new PayManager();
		// This call and the two after it are refused before the package is installed or after it,
		// in that order, so the first two answers differ by cause.
		pay.pay(activity, handler, order(0, "", "tn"));
		pay.pay(activity, handler, order(1, "39.00", "wx201612181234"));
		installWeChat();
		pay.pay(activity, handler, order(1, "39.00", ""));
		pay.pay(activity, handler, order(2, "39.00", null));
		ServerRule.waitFor(() -> answers.size() == 4);
		assertEquals(List.of("订单金额为空，交易失败", "请安装微信", "交易流水号为空，交易失败", "交易流水号为空，交易失败"), answers);
		assertNull(activity.result);
	}
}
