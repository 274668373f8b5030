/*
 * Drives the loyalty screens through Robolectric against BackendServer, which setUp starts and
 * resets before each test. Helpers open the navigation drawer's loyalty row, read the latest
 * dialog's message, and reach the logged-in customer screen by setting the login preferences
 * directly. Server requests run asynchronously, so each test waits with TestSupport.idleUntil for
 * a visible result, within 5000 ms, before asserting. The tests cover login and logout, card
 * replacement, gift redemption, profile editing and promotions, and read state back from the
 * screen, the preferences and BackendServer.
 */
package com.elrilin.mgc_gas_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.callback.AjaxCallback;
import com.elrilin.mgc_gas_app.absher.AbsherCustomerActivity;
import com.elrilin.mgc_gas_app.absher.AbsherMainActivity;
import com.elrilin.mgc_gas_app.absher.CustomerBalanceFragment;
import com.elrilin.mgc_gas_app.absher.CustomerProfileFragment;
import com.elrilin.mgc_gas_app.absher.GiftActivity;
import com.elrilin.mgc_gas_app.absher.PromoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

/** Loyalty jobs 14, 15 and 19 to 23, driven from the drawer against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {

    /**
     * The seed customer's number in the form PHONE_NO stores it.
     */
    private static final String PHONE = "962791234567";
    /**
     * Uses the same application preferences the screens read, so a write here changes what a
     * screen built later sees.
     */
    private final AppSharedPreferences prefs = new AppSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // The server is started, then reset, so points, card numbers and request counts start from
        // the seed data in every test.
        TestSupport.startServer();
        BackendServer.reset();
    }

    /** Taps the drawer's loyalty row and returns the screen it starts. */
    private static Intent loyaltyRow() {
        NavigationDrawerActivity nda = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ListView list = nda.findViewById(R.id.drawer);
        DrawerLayout drawer = nda.findViewById(R.id.drawer_layout);
        View panel = nda.findViewById(R.id.LL);
        drawer.openDrawer(panel, false);
        // The loyalty entry is the drawer's last row; its label is checked before the click, so a
        // reordered drawer fails here instead of opening some other screen.
        int row = list.getCount() - 1;
        assertEquals(nda.getString(R.string.loyalty_program),
                ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txv_OptionDesc)).getText().toString());
        // The drawer is opened and closed without animation, so no looper idling is needed around
        // the click.
        list.performItemClick(null, row, row);
        drawer.closeDrawer(panel, false);
        // getNextStartedActivity returns the intent and removes it from the queue, so each call to
        // loyaltyRow sees only its own start.
        return shadowOf(nda).getNextStartedActivity();
    }

    private static String alertMsg() {
        // Reads the message of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The customer screen of the seed customer, logged in, once its balance shows. */
    private AbsherCustomerActivity customerScreen() {
        // Logging in is skipped by setting the two preferences the screens check.
        prefs.SetPref("LOGED_IN", "1");
        prefs.SetPref("PHONE_NO", PHONE);
        AbsherCustomerActivity aca = Robolectric.buildActivity(AbsherCustomerActivity.class).setup().get();
        // The balance arrives asynchronously; the screen counts as ready only once its balance
        // text is non-empty.
        assertTrue(TestSupport.idleUntil(() -> aca.findViewById(R.id.tv_totBalanceFrag) != null
                && text(aca, R.id.tv_totBalanceFrag).length() > 0, 5000));
        return aca;
    }

    /** Opens the customer screen's menu (the bottom sheet) and returns one of its rows. */
    private static View sheetRow(AbsherCustomerActivity aca, int id) {
        // The menu click shows a DialogFragment; idling the main looper lets its transaction run
        // so it can be found by tag.
        shadowOf(aca).clickMenuItem(R.id.absher_menu);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) aca.getSupportFragmentManager().findFragmentByTag("CustomerBottomSheet")).getDialog().findViewById(id);
    }

    @Test
    public void drawerRowOpensLoginOrCustomerScreenAndBottomSheetLogsOut() {
        // Not logged in: the row opens the login screen.
        assertEquals(AbsherMainActivity.class.getName(), loyaltyRow().getComponent().getClassName());

        AbsherCustomerActivity aca = customerScreen();
        // With LOGED_IN "1", the same row opens the customer screen.
        assertEquals(AbsherCustomerActivity.class.getName(), loyaltyRow().getComponent().getClassName());

        sheetRow(aca, R.id.ll_logout).performClick();
        // Logout sets LOGED_IN to "0", starts the drawer screen and finishes the customer screen,
        // so the row leads back to login.
        assertEquals("0", prefs.GetPref("LOGED_IN"));
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(aca).getNextStartedActivity().getComponent().getClassName());
        assertTrue(aca.isFinishing());
        assertEquals(AbsherMainActivity.class.getName(), loyaltyRow().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenShowsTheCustomersCard() {
        AbsherMainActivity ama = Robolectric.buildActivity(AbsherMainActivity.class, loyaltyRow()).setup().get();
        EditText phone = ama.findViewById(R.id.et_phone_no);
        EditText password = ama.findViewById(R.id.et_password);
        View login = ama.findViewById(R.id.btn_login);

        // An empty phone number is reported first; the password is checked only once a phone
        // number is filled in.
        login.performClick();
        assertEquals(ama.getString(R.string.absher_msg_empty_phone_number), String.valueOf(phone.getError()));
        // Typed without its leading 962; the stored PHONE_NO below still equals PHONE, so the
        // login puts 962 in front.
        phone.setText("791234567");
        login.performClick();
        assertEquals(ama.getString(R.string.absher_msg_empty_password), String.valueOf(password.getError()));

        password.setText("wrong");
        login.performClick();
        // A wrong password shows the error dialog and starts no screen.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertEquals(ama.getString(R.string.Absher_Login_Msg_Error), alertMsg());
        assertNull(shadowOf(ama).getNextStartedActivity());

        password.setText("Absher2024");
        login.performClick();
        // Success starts the customer screen and stores LOGED_IN and PHONE_NO.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(ama).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(ama).getNextStartedActivity();
        assertEquals(AbsherCustomerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", prefs.GetPref("LOGED_IN"));
        assertEquals(PHONE, prefs.GetPref("PHONE_NO"));

        // the screen opens while its three requests wait (their worker is kept busy): it must not wait for them
        CountDownLatch held = new CountDownLatch(1);
        // The blocking task occupies AsyncTask's serial executor, so the screen's queued requests
        // cannot run until the latch is released.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
        });
        AbsherCustomerActivity aca = Robolectric.buildActivity(AbsherCustomerActivity.class, next).setup().get();
        // No fragment is shown yet, which shows that setup did not block on the requests.
        assertNull(shown(aca));
        held.countDown();
        assertTrue(TestSupport.idleUntil(() -> aca.findViewById(R.id.tv_customer_name) != null, 5000));
        assertEquals("Omar", text(aca, R.id.tv_customer_name));
        // The values shown come from the seed customer on the server.
        assertEquals("1500", text(aca, R.id.tv_totBalanceFrag));
        assertEquals("5000100001", text(aca, R.id.tv_card_no));
        Bitmap qr = ((BitmapDrawable) ((ImageView) aca.findViewById(R.id.imageCode)).getDrawable()).getBitmap();
        // The card number's QR code is drawn as a 100-pixel-wide bitmap.
        assertEquals(100, qr.getWidth());

        // the number has since moved to another phone: a pull to refresh is refused and its spinner stops
        prefs.SetPref("PHONE_NO", "962790000000");
        SwipeRefreshLayout swipe = aca.findViewById(R.id.SW_Cust_Balance);
        // onRefresh is called directly rather than through a swipe, so the spinner is turned on by
        // hand first, to prove the refusal turns it off.
        swipe.setRefreshing(true);
        ((CustomerBalanceFragment) shown(aca)).onRefresh();
        assertTrue(TestSupport.idleUntil(() -> "This mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void cardReplacementFollowsTheCardRulesAndUpdatesNumberAndQr() {
        AbsherCustomerActivity aca = customerScreen();
        Bitmap oldQr = ((BitmapDrawable) ((ImageView) aca.findViewById(R.id.imageCode)).getDrawable()).getBitmap();
        // Each row pairs a typed card number with the name of the string resource that the result
        // message must equal.
        String[][] rules = {{"123", "incorrect_card_no"}, {"5000100090", "card_used"}, {"5000100099", "card_cancelled"},
                {"5000100002", "success_card_replacement"}};
        for (String[] rule : rules) {
            aca.findViewById(R.id.btn_replace_card).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.et_dialog_new_card_no)).setText(rule[0]);
            click(ask, R.id.btn_dialog_replace_card);
            click(ShadowDialog.getLatestDialog(), R.id.btn_alert_ok);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm, 5000));
            // The resource name is turned into its ID with getIdentifier, so the expected text
            // follows the app's current language.
            assertEquals(aca.getString(aca.getResources().getIdentifier(rule[1], "string", aca.getPackageName())), alertMsg());
            click(ShadowDialog.getLatestDialog(), R.id.btn_alert_ok);
        }
        // Only the last number succeeds, and it now appears on screen, in CARD_NO and in the
        // server's record.
        assertEquals("5000100002", text(aca, R.id.tv_card_no));
        assertEquals("5000100002", prefs.GetPref("CARD_NO"));
        assertEquals("5000100002", BackendServer.customer(PHONE).get("CardNo"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) aca.findViewById(R.id.imageCode)).getDrawable()).getBitmap();
        // A changed card number produces a different QR bitmap.
        assertFalse(qr.sameAs(oldQr));
    }

    @Test
    public void giftRedeemedWhenTheBalanceAllowsRefusedWhenNot() {
        AbsherCustomerActivity aca = customerScreen();
        aca.findViewById(R.id.btn_gift).performClick();
        Intent toGifts = shadowOf(aca).getNextStartedActivity();
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, toGifts).setup().get();
        RecyclerView list = gifts.findViewById(R.id.giftRecyclerView);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 5000));
        // Four gifts are listed; the first row in the default order costs 150 points.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Points: 150", ((TextView) list.getChildAt(0).findViewById(R.id.btn_points)).getText().toString());
        ((Spinner) gifts.findViewById(R.id.spinner_sort)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        View top = list.getChildAt(0);
        assertEquals("Oil change 4 L", ((TextView) top.findViewById(R.id.tv_item_info)).getText().toString());

        top.findViewById(R.id.btn_redeem).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, R.id.btn_alert_ok);
        // The redemption runs asynchronously after confirmation; the result dialog replaces the
        // confirm dialog.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm, 5000));
        assertEquals(gifts.getString(R.string.successfully_redeem), alertMsg());
        click(ShadowDialog.getLatestDialog(), R.id.btn_alert_ok);
        assertEquals("300", text(gifts, R.id.tv_balance));
        // The balance on the gifts screen and the server's points both become 300.
        assertEquals(300, BackendServer.points(PHONE));

        list.getChildAt(0).findViewById(R.id.btn_redeem).performClick();
        // Redeeming the same top gift again is refused with no wait at all, and the server's
        // points stay 300.
        assertEquals(gifts.getString(R.string.redeem_insufficient), alertMsg());
        assertEquals(300, BackendServer.points(PHONE));

        gifts.onBackPressed();
        // The gifts screen's result is handed back to the customer screen by hand, and the
        // customer screen then reloads its balance.
        shadowOf(aca).receiveResult(toGifts, Activity.RESULT_OK, shadowOf(gifts).getResultIntent());
        assertTrue(TestSupport.idleUntil(() -> text(aca, R.id.tv_totBalanceFrag).equals("300"), 5000));
    }

    @Test
    public void profileShowsStoredDataSavesAndReadsBack() {
        AbsherCustomerActivity aca = customerScreen();
        // The bottom sheet's profile row swaps in CustomerProfileFragment;
        // executePendingTransactions makes the swap happen at once.
        sheetRow(aca, R.id.ll_profile).performClick();
        aca.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(aca) instanceof CustomerProfileFragment);
        // Tapped before the profile data arrives, the date field opens a picker at today, which is
        // checked by the year.
        aca.findViewById(R.id.et_fcp_date_of_birth).performClick(); // before the profile's data came: a picker at today
        assertEquals(Calendar.getInstance().get(Calendar.YEAR),
                ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).getYear());
        ShadowDialog.getLatestDialog().dismiss();
        Spinner address = aca.findViewById(R.id.spinner_fcp_address);
        // the customer's city's addresses are asked twice (also on the city spinner's first layout): both answers first
        assertTrue(TestSupport.idleUntil(() -> BackendServer.served("GetLoyalityAddressesData") == 2
                && AjaxCallback.getActiveCount() == 0, 5000));
        // The customer's address is then selected, with item ID 1.
        assertTrue(TestSupport.idleUntil(() -> address.getAdapter() != null && address.getSelectedItemId() == 1, 5000));
        EditText first = aca.findViewById(R.id.et_fcp_first_name);
        assertEquals("Omar", first.getText().toString());
        // The stored birth date is shown as day-month-year without zero padding.
        assertEquals("12-4-1988", ((EditText) aca.findViewById(R.id.et_fcp_date_of_birth)).getText().toString());
        assertEquals(1, ((Spinner) aca.findViewById(R.id.spinner_fcp_gender)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) aca.findViewById(R.id.spinner_fcp_city)).getSelectedItemId());

        // An empty first name is refused on commit with a field error, and nothing is saved.
        first.setText("");
        aca.findViewById(R.id.btn_fcp_commit).performClick();
        assertEquals(aca.getString(R.string.absher_registartion_activity_error_first_name), String.valueOf(first.getError()));

        first.setText("Samir");
        ((Spinner) aca.findViewById(R.id.spinner_fcp_city)).setSelection(2);
        assertTrue(TestSupport.idleUntil(() -> address.getCount() == 3, 5000));
        address.setSelection(2);
        aca.findViewById(R.id.btn_fcp_commit).performClick();
        // A successful save returns to the balance fragment and updates the name on screen, in
        // USER_NAME and on the server, along with the city ID and the address text.
        assertTrue(TestSupport.idleUntil(() -> shown(aca) instanceof CustomerBalanceFragment, 5000));
        assertEquals("Samir", text(aca, R.id.tv_customer_name));
        assertEquals("Samir", prefs.GetPref("USER_NAME"));
        assertEquals("Samir", BackendServer.customer(PHONE).get("FirstName"));
        assertEquals("2", BackendServer.customer(PHONE).get("CityID"));
        assertEquals("Al-Husn", BackendServer.customer(PHONE).get("CustAddress"));

        sheetRow(aca, R.id.ll_profile).performClick();
        // Reopening the profile reads the saved data back: the new address is selected with item
        // ID 5 and the new name is shown.
        assertTrue(TestSupport.idleUntil(() -> ((Spinner) aca.findViewById(R.id.spinner_fcp_address)).getSelectedItemId() == 5, 5000));
        assertEquals("Samir", ((EditText) aca.findViewById(R.id.et_fcp_first_name)).getText().toString());
    }

    @Test
    public void promotionsListedInTheChosenLanguage() {
        // Set before the screens are built, so they choose the Arabic texts.
        prefs.SetPref("LANG", "ar");
        AbsherCustomerActivity aca = customerScreen();
        aca.findViewById(R.id.btn_promo).performClick();
        PromoActivity promos = Robolectric.buildActivity(PromoActivity.class, shadowOf(aca).getNextStartedActivity()).setup().get();
        RecyclerView list = promos.findViewById(R.id.promoRecyclerView);
        // The two promotions load asynchronously; the first row shows the Arabic title and
        // description.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 2, 5000));
        View row = list.getChildAt(0);
        assertEquals("نقاط مضاعفة", ((TextView) row.findViewById(R.id.tv_promo_item_title)).getText().toString());
        assertEquals("نقاط مضاعفة على كل تعبئة يوم الجمعة.", ((TextView) row.findViewById(R.id.btn_promo_decr)).getText().toString());
        // The promotion image loads separately; the test waits until a 48-pixel-wide bitmap is
        // shown.
        ImageView image = row.findViewById(R.id.promo_image);
        assertTrue(TestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48, 5000)); // the stand-in's image, not not_available
    }
}
