/*
 * Drives the loyalty screens and dialogs against BackendServer, reset before each test so that
 * customers and sent codes start over. Each step clicks a view, and waitForDialog polls until the
 * latest dialog shows a given view; this is how the tests follow the chain of choice, send-code,
 * verify and alert dialogs, closing each alert with btn_alert_ok. sendAndVerify reads the code the
 * server issued for a phone through BackendServer.lastCode. Outcomes are checked both on screen
 * and in the customer record the server keeps.
 */
package com.elrilin.mgc_gas_app.absher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.callback.AjaxCallback;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.SplashActivity;
import com.elrilin.mgc_gas_app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.BackendServer;

/** Jobs 16, 17, 18: loyalty registration, forgotten password and change of mobile number, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyRegistrationJobsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Without a reset, numbers moved or cards used by one test would change the next.
        BackendServer.reset();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Dialog dialog() {
        // The latest dialog stays latest even after it is dismissed, so callers check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until a new dialog with this view shows, and returns it. */
    private static Dialog waitForDialog(int viewId) {
        // Requiring both a showing dialog and the view tells a new dialog apart from the previous
        // one, which remains latest until replaced.
        assertTrue(TestSupport.idleUntil(() -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(viewId) != null, 5000));
        return dialog();
    }

    /** Waits for the alert and returns its message. */
    private static String alert() {
        return ((TextView) waitForDialog(R.id.tv_alert_msg).findViewById(R.id.tv_alert_msg)).getText().toString();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Sends the code and types what the stand-in sent (or a wrong one), then verifies. */
    private static void sendAndVerify(String phone, boolean wrongFirst) {
        // The send button is on the dialog that commit or save opened.
        waitForDialog(R.id.btn_dialog_send).findViewById(R.id.btn_dialog_send).performClick();
        Dialog otp = waitForDialog(R.id.btn_dialog_verify);
        String code = BackendServer.lastCode(phone);
        if (wrongFirst) {
            // Any code other than the issued one will do; 1111 is used when the issued code is
            // 0000, so the two can never match.
            type(otp, R.id.et_verification_code, code.equals("0000") ? "1111" : "0000");
            otp.findViewById(R.id.btn_dialog_verify).performClick();
            assertEquals(text(R.string.verify_code_incorrect), alert());
            dialog().findViewById(R.id.btn_alert_ok).performClick();
            // A wrong code keeps the verify dialog open for another try.
            assertTrue(otp.isShowing());
        }
        type(otp, R.id.et_verification_code, code);
        otp.findViewById(R.id.btn_dialog_verify).performClick();
    }

    /** Opens the registration screen and fills its form for this local number (terms not yet accepted). */
    private static AbsherRegistrationActivity registrationForm(Intent started, String phone) {
        AbsherRegistrationActivity reg = Robolectric.buildActivity(AbsherRegistrationActivity.class, started).setup().get();
        Spinner city = reg.findViewById(R.id.spinner_city);
        Spinner address = reg.findViewById(R.id.spinner_address);
        // The city spinner is ready once it holds 5 entries.
        assertTrue(TestSupport.idleUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() == 5, 5000));
        // the placeholder's addresses are asked twice (also on the city spinner's first layout): both answers first
        assertTrue(TestSupport.idleUntil(() -> BackendServer.served("GetLoyalityAddressesData") == 2
                && AjaxCallback.getActiveCount() == 0, 5000));
        type(reg, R.id.et_first_name, "Lina");
        type(reg, R.id.et_last_name, "Saleh");
        // DatePicker months start at 0, so (1990, 2, 5) is 5 March 1990, which the server later
        // stores as 1990-03-05.
        reg.findViewById(R.id.et_date_of_birth).performClick();
        Dialog picker = waitForDialog(R.id.datePicker);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, 2, 5);
        picker.findViewById(R.id.btn_Save).performClick();
        ((Spinner) reg.findViewById(R.id.spinner_gender)).setSelection(2);
        type(reg, R.id.et_email, "lina@example.com");
        type(reg, R.id.et_pass, "Secret123");
        type(reg, R.id.et_confirmPass, "Secret123");
        type(reg, R.id.et_phone_no, phone);
        // Choosing city 2 reloads the addresses; the test waits until entry 1 belongs to city 2
        // before picking it.
        city.setSelection(2);
        assertTrue(TestSupport.idleUntil(() -> address.getAdapter().getCount() > 1
                && ((AbsherAddress) address.getAdapter().getItem(1)).getCityID() == 2, 5000));
        address.setSelection(1);
        return reg;
    }

    @Test
    public void digitalRegistrationEndToEndThenLogin() {
        AbsherMainActivity main = Robolectric.buildActivity(AbsherMainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_register).performClick();
        waitForDialog(R.id.btn_choose_reg_digital).findViewById(R.id.btn_choose_reg_digital).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The digital choice starts registration with the literal card value DIGITAL.
        assertEquals("DIGITAL", started.getStringExtra("CARD_NO"));

        AbsherRegistrationActivity reg = registrationForm(started, "795550001");
        reg.findViewById(R.id.aar_tv_terms).performClick();
        Intent terms = shadowOf(reg).getNextStartedActivity();
        // Arabic is set before the terms screen is built, so it shows the Arabic text.
        new AppSharedPreferences(reg).SetPref("LANG", "ar");
        ActivityAbsherTerms termsScreen = Robolectric.buildActivity(ActivityAbsherTerms.class, terms).setup().get();
        assertTrue(((TextView) termsScreen.findViewById(R.id.tv_terms)).getText().toString().startsWith("الشروط والأحكام"));
        reg.findViewById(R.id.chk_terms).performClick();
        // Ticking the terms box enables commit.
        assertTrue(reg.findViewById(R.id.btn_commit).isEnabled());
        reg.findViewById(R.id.btn_commit).performClick();

        // The code is sent to the number with the 962 prefix before the local part.
        sendAndVerify("962795550001", false);
        assertTrue(TestSupport.idleUntil(reg::isFinishing, 5000));
        Map<String, String> c = BackendServer.customer("962795550001");
        assertEquals("Lina|Saleh|1990-03-05|Female|2|Secret123", c.get("FirstName") + "|" + c.get("LastName") + "|"
                + c.get("ContactDateOfBirth") + "|" + c.get("ContactGender") + "|" + c.get("CityID") + "|" + c.get("Password"));

        // Login takes the local number; the saved PHONE_NO has the 962 prefix.
        type(main, R.id.et_phone_no, "795550001");
        type(main, R.id.et_password, "Secret123");
        main.findViewById(R.id.btn_login).performClick();
        assertTrue(TestSupport.idleUntil(main::isFinishing, 5000));
        assertEquals("962795550001", new AppSharedPreferences(main).GetPref("PHONE_NO"));
    }

    @Test
    public void cardRegistrationChecksTheCard() {
        AbsherMainActivity main = Robolectric.buildActivity(AbsherMainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_register).performClick();
        waitForDialog(R.id.btn_choose_reg_card).findViewById(R.id.btn_choose_reg_card).performClick();
        Dialog card = waitForDialog(R.id.btn_dialog_register);
        card.findViewById(R.id.btn_dialog_register).performClick();
        // An empty card number sets an error on the field instead of sending anything.
        assertEquals(text(R.string.absher_msg_card_no), ((EditText) card.findViewById(R.id.et_dialog_card_no)).getError());

        type(card, R.id.et_dialog_card_no, "5000100090");
        card.findViewById(R.id.btn_dialog_register).performClick();
        // The server reports this card as used, so an alert appears and no registration screen
        // starts.
        assertEquals(text(R.string.card_used), alert());
        assertNull(shadowOf(main).getNextStartedActivity());

        dialog().findViewById(R.id.btn_alert_ok).performClick();
        type(card, R.id.et_dialog_card_no, "5000100002");
        card.findViewById(R.id.btn_dialog_register).performClick();
        assertTrue(TestSupport.idleUntil(() -> !card.isShowing(), 5000));
        // A free card closes the dialog and passes the number on as CARD_NO.
        assertEquals("5000100002", shadowOf(main).getNextStartedActivity().getStringExtra("CARD_NO"));

        // a card checked free but used by the time the code is verified: the refused registration is told
        AbsherRegistrationActivity reg = registrationForm(new Intent().putExtra("CARD_NO", "5000100090"), "795550002");
        // The used card is passed straight in, skipping the card check, so the refusal arrives
        // only after the code is verified.
        reg.findViewById(R.id.chk_terms).performClick();
        reg.findViewById(R.id.btn_commit).performClick();
        sendAndVerify("962795550002", false);
        // The server's refusal text is shown as it is, and no customer is created.
        assertEquals("This card is already used", alert());
        assertNull(BackendServer.customer("962795550002"));
    }

    @Test
    public void passwordResetRefusedThenAccepted() {
        AbsherMainActivity main = Robolectric.buildActivity(AbsherMainActivity.class).setup().get();
        main.findViewById(R.id.tv_forgetPass).performClick();
        Dialog forget = waitForDialog(R.id.dg_btn_save);
        type(forget, R.id.dg_et_mobile_no, "791234567");
        forget.findViewById(R.id.dg_et_date_of_birth).performClick();
        Dialog picker = waitForDialog(R.id.datePicker);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1988, 3, 13);
        picker.findViewById(R.id.btn_Save).performClick();
        forget.findViewById(R.id.dg_btn_save).performClick();
        assertEquals(text(R.string.forget_password_incorrect), alert());
        assertFalse(SplashActivity.IS_BUSY); // an answered request frees the busy flag the splash waits on
        dialog().findViewById(R.id.btn_alert_ok).performClick();

        // The date typed as 12-4-1988, without a leading zero, is accepted.
        type(forget, R.id.dg_et_date_of_birth, "12-4-1988");
        forget.findViewById(R.id.dg_btn_save).performClick();
        assertEquals(text(R.string.password_forget_alert_content), alert());
        assertTrue(!forget.isShowing());
        // The reset changes the customer's password on the server.
        assertTrue(!"Absher2024".equals(BackendServer.customer("962791234567").get("Password")));

        AbsherForgetPasswordActivity screen = Robolectric.buildActivity(AbsherForgetPasswordActivity.class).setup().get();
        // The send control has no id, so it is found as the fourth child of the mobile field's
        // parent; reordering that layout changes which view this picks.
        View send = ((ViewGroup) screen.findViewById(R.id.et_fp_mobile_no).getParent()).getChildAt(3); // no id
        // A leading 0 on the local number is accepted, and the wrong year 1989 only raises a toast
        // while the screen stays open.
        type(screen, R.id.et_fp_mobile_no, "0791234567");
        type(screen, R.id.et_fp_date_of_birth, "12-04-1989");
        send.performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(!screen.isFinishing());
        type(screen, R.id.et_fp_date_of_birth, "12-04-1988");
        send.performClick();
        assertTrue(TestSupport.idleUntil(screen::isFinishing, 5000));
        assertFalse(SplashActivity.IS_BUSY);
    }

    @Test
    public void wrongCodeThenRightOneMovesTheProfileToTheNewNumber() {
        AppSharedPreferences prefs = new AppSharedPreferences(RuntimeEnvironment.getApplication());
        // The profile shows the stored number without its 962 prefix, as 791234567.
        prefs.SetPref("PHONE_NO", "962791234567");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String before = "791234567";
        // the second round starts from a local number that holds 962 after its first digits
        for (String local : new String[] {"789621234", "797770002"}) {
            // A new fragment each round makes the profile load again from the server.
            CustomerProfileFragment profile = new CustomerProfileFragment();
            profile.setArguments(new Bundle());
            // commitNow attaches the fragment at once, so its view exists on the next line.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, profile).commitNow();
            EditText shown = profile.getView().findViewById(R.id.et_fcp_phone_no);
            assertTrue(TestSupport.idleUntil(() -> shown.getText().length() > 0, 5000));
            assertEquals(before, shown.getText().toString());

            profile.getView().findViewById(R.id.iv_fcp_update_mobile_no).performClick();
            Dialog change = waitForDialog(R.id.btn_dialog_save);
            type(change, R.id.et_new_phone_no, local);
            type(change, R.id.et_password, "Absher2024");
            change.findViewById(R.id.btn_dialog_save).performClick();
            // A wrong code is tried only in the first round, while before still holds the starting
            // number.
            sendAndVerify("962" + local, before.equals("791234567"));
            assertEquals(text(R.string.absher_change_mobile_number_success_msg), alert());
            dialog().findViewById(R.id.btn_alert_ok).performClick();
            assertEquals("962" + local, prefs.GetPref("PHONE_NO"));
            // In the second round 962789621234 must show as 789621234: only the leading 962 is
            // removed.
            assertEquals(local, shown.getText().toString());
            assertNotNull(BackendServer.customer("962" + local));
            before = local;
        }
    }

    @Test
    public void mobileChangeLocksOutTheOldNumber() {
        AbsherMainActivity main = Robolectric.buildActivity(AbsherMainActivity.class).setup().get();
        type(main, R.id.et_phone_no, "791234567");
        // The password differs only in case, and the login is refused.
        type(main, R.id.et_password, "absher2024");
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(text(R.string.Absher_Login_Msg_Error), alert());
        dialog().findViewById(R.id.btn_alert_ok).performClick();

        main.findViewById(R.id.tv_change_phone_no).performClick();
        Dialog change = waitForDialog(R.id.btn_dialog_save);
        type(change, R.id.et_old_phone_no, "791234567");
        type(change, R.id.et_new_phone_no, "791234568");
        type(change, R.id.et_password, "Absher2024");
        change.findViewById(R.id.btn_dialog_save).performClick();
        sendAndVerify("962791234568", false);
        assertEquals(text(R.string.absher_change_mobile_number_success_msg), alert());
        dialog().findViewById(R.id.btn_alert_ok).performClick();

        // After the move the old number no longer logs in, and the server keeps no customer under
        // it.
        type(main, R.id.et_phone_no, "791234567");
        type(main, R.id.et_password, "Absher2024");
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(text(R.string.Absher_Login_Msg_Error), alert());
        assertNull(BackendServer.customer("962791234567"));

        AbsherUpdateMobileActivity screen = Robolectric.buildActivity(AbsherUpdateMobileActivity.class).setup().get();
        // This screen takes numbers with a leading 0, which become 962791234568 and 962791234569.
        type(screen, R.id.et_aum_old_phone_no, "0791234568");
        type(screen, R.id.et_aum_new_phone_no, "0791234569");
        type(screen, R.id.et_aum_password, "Absher2024");
        screen.findViewById(R.id.btn_aum_save).performClick();
        sendAndVerify("962791234569", false);
        assertTrue(TestSupport.idleUntil(screen::isFinishing, 5000));
        assertNotNull(BackendServer.customer("962791234569"));
    }
}
