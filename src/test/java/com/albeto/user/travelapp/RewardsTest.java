/*
 * Drives the rewards payment flow screen by screen: each test signs in with a usable back camera,
 * then goes from the home drawer through the payment pager, the QR scanner, the outlet's payment
 * page and the confirm page. The helpers build on one another: openFromDrawer gives the pager,
 * loaded waits for its payment tab, scanAndPay pays an outlet and confirmPage reaches the password
 * step. follow polls for the next screen the app starts, since screens open after asynchronous
 * backend replies. Credit is read from the payment tab before and after an action to check how
 * much was debited. The pending-transfer test reads its SMS code from the backend stub's outbox.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay with rewards: credit, scan to pay an outlet, confirm with the payment password, history, pending transfers. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Before
    public void signIn() {
        // The stored sign-in each test starts from; a test needing another account clears it
        // first.
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        // a phone with a back camera, which the guest lets the scanner use
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Without the camera feature flag and a registered camera info the shadow reports no
        // camera. Id 0 is registered as back-facing, so a lookup of the back camera finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Opens the screen of that type the app starts next (waiting for it; the sign-in's own start of home is passed over). */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand back the Intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> {
            // getNextStartedActivity removes the Intent it returns, so each Intent for another
            // screen is dropped on this poll; that is how earlier starts are skipped.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && type.getName().equals(next[0].getComponent().getClassName());
        });
        // setup takes the new activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Waits until the fragment manager holds a fragment of the type, then returns the first
        // one found.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The drawer's "Pay with rewards" screen, its payment tab loaded (credit and phone number). */
    static Pay_With_Rewards_Viewpager openFromDrawer() {
        HomePage_Travel_Update home = HomePageTest.start();
        HomePageTest.tap((RecyclerView) home.findViewById(R.id.rv_drawer), "Pay with rewards");
        return follow(home, Pay_With_Rewards_Viewpager.class);
    }

    static Pay_With_Rewards_Main_Fragment loaded(Pay_With_Rewards_Viewpager pager) {
        Pay_With_Rewards_Main_Fragment main = fragment(pager, Pay_With_Rewards_Main_Fragment.class);
        // Both the user's mobile number and the credit text fill in asynchronously; credit()
        // parses that text, so it must be non-empty first.
        AppTestSupport.waitFor(() -> !main.user_mobileno.isEmpty() && main.txtavail_token.getText().length() > 0);
        return main;
    }

    static double credit(Pay_With_Rewards_Main_Fragment main) {
        // Thousands separators are removed before parsing: "1,234.50" becomes 1234.5. Empty text
        // would throw NumberFormatException, which is why callers go through loaded first.
        return Double.parseDouble(main.txtavail_token.getText().toString().replace(",", ""));
    }

    /** Enters the amount paid with credit, taps pay, scans outlet M301's code and taps pay on its payment screen. */
    static Pay_With_Rewards_Main_Fragment scanAndPay(Pay_With_Rewards_Viewpager pager, String amount) {
        Pay_With_Rewards_Main_Fragment main = loaded(pager);
        main.etPurchaseAmount.setText(amount);
        // The same amount goes into the purchase and credit fields, so the whole purchase is paid
        // with credit.
        main.ettoken.setText(amount);
        main.btnPay.performClick();
        QR_Scanner_Activity_Pay scanner = follow(pager, QR_Scanner_Activity_Pay.class);
        // The scanner's read callback is called directly with a query-string payload naming the
        // outlet id and name; no camera frames are involved.
        scanner.onQRCodeRead("merchantID=M301&name=Kopi Corner", null);
        // The scan opens a new pager for the outlet. Its full name, longer than the scanned one,
        // appears only once the outlet lookup has finished, which is why pay is tapped only after
        // it shows.
        Pay_With_Rewards_Viewpager outlet = follow(scanner, Pay_With_Rewards_Viewpager.class);
        Pay_With_Rewards_Main_Fragment pay = loaded(outlet);
        AppTestSupport.waitFor(() -> "Kopi Corner Bukit Bintang".equals(pay.txtname.getText().toString()));
        pay.btnPay.performClick();
        return pay;
    }

    static Pay_With_Rewards_Confirm_Page confirmPage(String amount) {
        Pay_With_Rewards_Main_Fragment pay = scanAndPay(openFromDrawer(), amount);
        // The outlet fragment's activity is the outlet pager, which starts the confirm page.
        Pay_With_Rewards_Confirm_Page confirm = follow(pay.getActivity(), Pay_With_Rewards_Confirm_Page.class);
        AppTestSupport.waitFor(() -> "Kopi Corner Bukit Bintang".equals(confirm.txtname.getText().toString()));
        return confirm;
    }

    @Test
    public void payTenCreditsToScannedOutlet() {
        // The balance is read on a separate pager before paying, so the later check has a base:
        // 250.0 before gives 240.0 after a payment of 10.
        double before = credit(loaded(openFromDrawer()));
        Pay_With_Rewards_Confirm_Page confirm = confirmPage("10");
        confirm.etKey.setText("246810");
        confirm.btnPay.performClick();
        Pay_With_Rewards_Viewpager history = follow(confirm, Pay_With_Rewards_Viewpager.class);
        assertEquals(before - 10, credit(loaded(history)), 0.001);
        // After paying, the new pager opens on tab 2, the history, whose first entry is the
        // payment just made.
        assertEquals(2, history.viewPager.getCurrentItem());
        Pay_With_Rewards_History_Fragment list = fragment(history, Pay_With_Rewards_History_Fragment.class);
        AppTestSupport.waitFor(() -> !list.history_payments.isEmpty());
        assertEquals("Kopi Corner Bukit Bintang", list.history_payments.get(0).getOutlet_name());
        assertEquals(10.0, list.history_payments.get(0).getToken(), 0.001);
    }

    @Test
    public void withoutAPaymentPasswordTheSignInPasswordPaysUntilOneIsSet() {
        // Clearing the preferences file drops the sign-in made in signIn, so the second account
        // starts fresh.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPreferences", 0).edit().clear().commit();
        AppTestSupport.signIn("daniel.tan@mail.example", "Daniel2024"); // Daniel never set a payment password
        Pay_With_Rewards_Confirm_Page confirm = confirmPage("10");
        // With no payment password set, the account's sign-in password is what confirms the first
        // payment.
        confirm.etKey.setText("Daniel2024");
        confirm.btnPay.performClick();
        follow(confirm, Pay_With_Rewards_Viewpager.class);

        Pay_With_Rewards_Confirm_Page next = confirmPage("5");
        // Reset opens a dialog whose two password fields must match. Once the success toast shows,
        // the confirm page's key field already holds the new password, so pay is tapped without
        // typing it.
        next.btnReset.performClick();
        View setup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) setup.findViewById(R.id.etPassword)).setText("Tanpay88");
        ((EditText) setup.findViewById(R.id.etRePassword)).setText("Tanpay88");
        setup.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.waitFor(() -> "Payment password successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Tanpay88", next.etKey.getText().toString());
        next.btnPay.performClick();
        follow(next, Pay_With_Rewards_Viewpager.class);
    }

    @Test
    public void wrongPasswordIsRefused() {
        double before = credit(loaded(openFromDrawer()));
        Pay_With_Rewards_Confirm_Page confirm = confirmPage("10");
        confirm.etKey.setText("999999");
        confirm.btnPay.performClick();
        // A wrong key only shows a toast and keeps the page open; cancel then finishes it.
        AppTestSupport.waitFor(() -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));

        confirm.btnCancel.performClick();
        AppTestSupport.waitFor(confirm::isFinishing);
        // A fresh pager rereads the balance from the backend, which must be unchanged.
        assertEquals(before, credit(loaded(openFromDrawer())), 0.001);
    }

    @Test
    public void anAmountOfOnlyAPointIsNoAmount() {
        Pay_With_Rewards_Main_Fragment main = loaded(openFromDrawer());
        // A lone point is no number; the screen refuses it with a toast before the scanner starts.
        main.etPurchaseAmount.setText(".");
        main.btnPay.performClick();
        assertEquals("Please enter purchase amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountOverCreditIsRefused() {
        // 500 is more than the account's credit, so the outlet page's pay is refused with a toast.
        Pay_With_Rewards_Main_Fragment pay = scanAndPay(openFromDrawer(), "500");
        AppTestSupport.waitFor(() -> "Insufficient credit".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pendingTransferConfirmedWithSmsCodeLeavesTheList() throws Exception {
        Pay_With_Rewards_Viewpager pager = openFromDrawer();
        double before = credit(loaded(pager));
        Pay_With_Rewards_Pending_Fragment pending = fragment(pager, Pay_With_Rewards_Pending_Fragment.class);
        AppTestSupport.waitFor(() -> pending.rv_pending.getAdapter() != null);
        // The stub backend holds one pending transfer for this account, id 8002.
        assertEquals(1, pending.model_pendings.size());
        assertEquals("8002", pending.model_pendings.get(0).getId());

        // Measure and layout give the RecyclerView a size so it creates view holders; without them
        // findViewHolderForAdapterPosition returns null.
        pending.rv_pending.measure(0, 0);
        pending.rv_pending.layout(0, 0, 1000, 2000);
        pending.rv_pending.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnApprove).performClick();
        android.view.View dialog = pager.getWindow().getDecorView();
        dialog.findViewById(R.id.btnTAC).performClick();
        // The outbox is read before resend so the wait can spot the new message by a change in its
        // content.
        String old = outbox("+60123456701");
        dialog.findViewById(R.id.btnresend).performClick();
        AppTestSupport.waitFor(() -> !outbox("+60123456701").equals(old));
        String json = outbox("+60123456701");
        // When the outbox text is on one line, this keeps just the digits of its last "code"
        // field, as the leading .* is greedy: {"code": "482913"} gives 482913.
        String code = json.replaceAll(".*\"code\": *\"(\\d+)\".*", "$1");
        ((EditText) dialog.findViewById(R.id.etverify)).setText(code);
        dialog.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.waitFor(() -> pending.model_pendings.isEmpty());
        // Approving the transfer removes it from the list and debits 15 from the credit.
        assertEquals(before - 15, credit(loaded(openFromDrawer())), 0.001);
    }

    static String outbox(String to) throws Exception {
        // URL encoding turns the "+" of the number into %2B so it is not read as a space.
        URL url = new URL("https://travel-rewards.example/stub/outbox?to=" + java.net.URLEncoder.encode(to, "UTF-8"));
        // The \A delimiter makes next() return the whole body as one token.
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        } catch (java.io.IOException e) {
            // An empty body or a failed request gives an empty string, so a caller's wait keeps
            // polling instead of throwing.
            return "";
        }
    }
}
