/*
 * Tests the withdrawal screens: the chooser, which either opens the cash form or takes points
 * directly, and the cash form, which checks its fields, shows a confirmation popup and sends the
 * withdrawal. Results are read back from the server's stored registerRekening requests for this
 * device.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rewardhub.RewardServer;

public class BankActivityTest extends AppTestBase {

    private List<Map<String, Object>> withdrawals(RewardServer.Device device) {
        // Filters by device number because the server is shared by all tests and may hold other
        // devices' requests.
        return server.stored("registerRekening").stream()
                .filter(p -> device.deviceNo.equals(String.valueOf(p.get("device_no")))).collect(Collectors.toList());
    }

    @Test
    public void chooserOpensCashFormAndClaimsPoints() throws Exception {
        RewardServer.Device device = register();
        Activity chooser = Robolectric.buildActivity(Bank2Activity.class).setup().get();
        chooser.findViewById(R.id.btnDapatCash).performClick();
        assertEquals(BankActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        chooser.findViewById(R.id.btnDapatPoint).performClick();
        // The points request runs in the background, and the chooser finishes once it completes.
        waitFor(() -> chooser.isFinishing());
        assertEquals("Sudah dapat POIN - P 1500.", ShadowToast.getTextOfLatestToast());
        // String.valueOf accepts the flag whether the server stored it as a boolean or as text.
        assertEquals("true", String.valueOf(withdrawals(device).get(0).get("selectPoint")));
        assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formAsksForEveryFieldThenConfirmsAndSendsWithdrawal() throws Exception {
        RewardServer.Device device = register();
        Activity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
        ((EditText) bank.findViewById(R.id.bank_rekening)).setText("0123456789");
        ((EditText) bank.findViewById(R.id.bank_name)).setText("Budi");
        bank.findViewById(R.id.btnBankSubmit).performClick();
        // With the phone field still empty, submit only shows the toast and opens no popup.
        assertEquals("Silahkan masukkan NAMA, NO REKENING dan No Hape degan benar.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Application) app).getLatestPopupWindow());

        ((EditText) bank.findViewById(R.id.bank_hape)).setText("0812345");
        bank.findViewById(R.id.btnBankSubmit).performClick();
        // With all three fields set, submit shows the confirmation popup, which echoes each value.
        PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("No. Rekening : 0123456789", ((TextView) content.findViewById(R.id.popup_no_rekening)).getText().toString());
        assertEquals("Nama : Budi", ((TextView) content.findViewById(R.id.popup_nam_asli)).getText().toString());
        assertEquals("HP : 0812345", ((TextView) content.findViewById(R.id.popup_no_hp)).getText().toString());

        content.findViewById(R.id.btnBankConfirm).performClick();
        // Confirming closes the popup first; the request then runs in the background until the
        // form finishes.
        assertFalse(popup.isShowing());
        waitFor(() -> bank.isFinishing());
        Map<String, Object> sent = withdrawals(device).get(0);
        assertEquals("0123456789", sent.get("bank_rekening"));
        assertEquals("Budi", sent.get("bank_name"));
        assertEquals("0812345", sent.get("bank_contact"));
        // No amount field was filled, yet the request carries 1000.
        assertEquals("1000", String.valueOf(sent.get("bank_amount")));
        assertEquals("Sudah daftar. Silahkan nunggu.", ShadowToast.getTextOfLatestToast());
        // No log line may contain the account or phone number entered above.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("0123456789") || l.msg.contains("0812345")));
        // After finishing, the form returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
    }
}
