/*
 * Checks the main menu's entries, that an SMS from the server is stored unread and a second one is
 * stored too, and that the menu follows the entry chosen on each visit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
    ApplBidder app;

    @Before
    public void mulai() throws Exception {
        app = Ponsel.mulai();
    }

    @Test
    public void startShowsMainMenu() {
        List menu = (List) Ponsel.layar(app);
        assertEquals("Layanan Lelang", menu.getTitle());
        String[] isi = {"Penawaran", "Notifikasi", "Log Penawaran", "Info Lelang", "About"};
        assertEquals(isi.length, menu.size());
        for (int i = 0; i < isi.length; i++) {
            assertEquals(isi[i], menu.getString(i));
        }
    }

    @Test
    public void receivedSmsIsStoredUnreadAndTheNextOneArrivesToo() throws Exception {
        Object koneksi = app.smsconn;
        Ponsel.kirimKePonsel("Lelang AB001 dibuka");
        Ponsel.tampil(app, app.newSms);
        assertEquals("Notifikasi", ((Alert) app.newSms).getTitle());
        java.util.List<String> rek = Ponsel.rekaman("notifikasi");
        assertEquals(1, rek.size());
        // First record: id 1, unread, the sender number, a time, then the text.
        assertTrue(rek.get(0), rek.get(0).matches("1\\|false\\|080000000000\\|[^|]+\\|Lelang AB001 dibuka"));

        // The second SMS waits until the app holds a new connection, since a datagram sent while
        // no socket is bound is dropped.
        Ponsel.tunggu(() -> app.smsconn != koneksi);
        Ponsel.kirimKePonsel("Lelang AB001 ditutup");
        // A failed read counts as not yet, so tunggu keeps polling.
        Ponsel.tunggu(() -> {
            try {
                return Ponsel.rekaman("notifikasi").size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(Ponsel.rekaman("notifikasi").get(1).startsWith("2|false|080000000000|"));
    }

    @Test
    public void menuOpensTheEntryChosenNowAfterReturningToIt() throws Exception {
        Ponsel.pilih(app.menuUtama, 0);
        Ponsel.tampil(app, app.form);
        Ponsel.tekan(app.form, app.exitCommand);
        Ponsel.tampil(app, app.menuUtama);
        // After leaving Penawaran, entry 4 must open About, not the entry chosen before.
        Ponsel.pilih(app.menuUtama, 4);
        Ponsel.tampil(app, app.formAbout);
    }
}
