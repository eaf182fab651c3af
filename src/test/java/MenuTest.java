/*
 * Drives the notification list, the bid log, the info menu and About from the main menu, and
 * checks split and notification numbering. Each test starts from Ponsel.mulai, which empties both
 * stores, and notifications are stored through terima instead of arriving by SMS. Ponsel.rekaman
 * reads the stores back to show what each action wrote or deleted.
 */
import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    ApplBidder app;

    @Before
    public void mulai() throws Exception {
        app = Ponsel.mulai();
    }

    /** Stores a notification as run does for a received SMS. */
    void terima(String teks) {
        // The sender argument joins the number and the time with a bar, so the record holds them
        // as two fields, as the pattern in the first test reads them.
        app.simpanSmsin("080000000000|" + new Date(), false, teks);
    }

    /** Opens entry i of the notification list, or of the bid log with menu entry 2. */
    void buka(int menu, int i) throws Exception {
        Ponsel.pilih(app.menuUtama, menu);
        // Menu entry 1 shows mnuNotifikasi and entry 2 listlogPenawaran; the cast below takes
        // whichever one is up.
        Ponsel.tunggu(() -> Ponsel.layar(app) == app.mnuNotifikasi || Ponsel.layar(app) == app.listlogPenawaran);
        Ponsel.pilih((List) Ponsel.layar(app), i);
        Ponsel.tampil(app, app.content);
    }

    void tampilAlert(String teks) throws Exception {
        // Passes only when the current screen is an Alert with exactly this text; tunggu gives up
        // after 100 polls of 50 ms.
        Ponsel.tunggu(() -> Ponsel.layar(app) instanceof Alert && teks.equals(((Alert) Ponsel.layar(app)).getString()));
    }

    @Test
    public void notificationListOpensMarksReadAndDeletes() throws Exception {
        terima("Lelang AB001 dibuka");
        terima("Lelang AB001 ditutup");
        buka(1, 0);
        assertEquals(2, app.mnuNotifikasi.size());
        assertEquals("080000000000", app.mnuNotifikasi.getString(1));
        String teks = app.content.getString();
        java.util.List<String> rek = Ponsel.rekaman("notifikasi");
        // Opening the entry marks its record read: exactly one record is true, and its text is
        // what the content screen shows.
        assertEquals(1, rek.stream().filter(r -> r.matches("\\d\\|true\\|080000000000\\|.*\\|" + teks)).count());
        assertEquals(1, rek.stream().filter(r -> r.contains("|false|")).count());

        Ponsel.tekan(app.content, app.cmdExit4);
        Ponsel.tampil(app, app.mnuNotifikasi);
        // The ticker counts every stored notification, read or not.
        assertEquals("ada 2 sms di notifikasi", app.ticker.getString());
        Ponsel.tekan(app.mnuNotifikasi, app.hapusCommand);
        Ponsel.tampil(app, app.mnuNotifikasi);
        assertEquals(1, app.mnuNotifikasi.size());
        assertEquals(1, Ponsel.rekaman("notifikasi").size());
        // Deleting all returns to the main menu, and the list then answers with an alert instead
        // of opening empty.
        Ponsel.tekan(app.mnuNotifikasi, app.hapusSemuaCommand);
        Ponsel.tampil(app, app.menuUtama);
        Ponsel.pilih(app.menuUtama, 1);
        tampilAlert("Notifikasi Empty");
    }

    @Test
    public void notificationListShowsMoreThanAHundred() throws Exception {
        // Indexes 0 to 100 store 101 notifications, one more than a hundred.
        for (int i = 0; i <= 100; i++) {
            terima("n" + i);
        }
        Ponsel.pilih(app.menuUtama, 1);
        Ponsel.tampil(app, app.mnuNotifikasi);
        assertEquals(101, app.mnuNotifikasi.size());
    }

    @Test
    public void shownMessageGoesToComposeBoxAndIsDeletedFromItsMenu() throws Exception {
        terima("Pemenang AB001");
        buka(1, 0);
        Ponsel.tekan(app.content, app.pilCommand);
        // Entry 3 of the read menu returns to the message, entry 2 opens the compose box, and its
        // OK leads to the bid menu.
        Ponsel.pilih(app.menubaca, 3);
        Ponsel.tampil(app, app.content);
        Ponsel.tekan(app.content, app.pilCommand);
        Ponsel.pilih(app.menubaca, 2);
        Ponsel.tampil(app, app.textSmsBox);
        Ponsel.tekan(app.textSmsBox, app.okCommand);
        Ponsel.tampil(app, app.mnuPenawaran);
        // Entry 0 of the read menu, selected while the bid menu shows, copies the message text
        // into the compose box.
        Ponsel.pilih(app.menubaca, 0);
        Ponsel.tampil(app, app.textSmsBox);
        assertEquals("Pemenang AB001", app.textSmsBox.getString());
        Ponsel.tekan(app.textSmsBox, app.exitCommand);
        Ponsel.tampil(app, app.menuUtama);

        buka(1, 0);
        Ponsel.tekan(app.content, app.pilCommand);
        // Entry 1 deletes the message; it was the only one, so the store ends empty.
        Ponsel.pilih(app.menubaca, 1);
        tampilAlert("Notifikasi Empty");
        assertTrue(Ponsel.rekaman("notifikasi").isEmpty());
    }

    @Test
    public void bidLogOpensAndDeletesEntries() throws Exception {
        app.sender.storeLogPenawaran("\n10:09:01 17/12/2026", "AB001-Rp.50000");
        app.sender.storeLogPenawaran("\n10:10:01 17/12/2026", "AB002-Rp.60000");
        buka(2, 0);
        assertEquals(2, app.listlogPenawaran.size());
        // The content equals the list label; the pattern accepts either log text, so which one
        // comes first is not checked.
        assertEquals(app.listlogPenawaran.getString(0), app.content.getString());
        assertTrue(app.content.getString().matches("AB00\\d-Rp\\.\\d0000"));
        Ponsel.tekan(app.content, app.cmdExit5);
        Ponsel.tampil(app, app.listlogPenawaran);
        assertEquals("ada 2 logPenawaran", app.ticker.getString());
        Ponsel.tekan(app.listlogPenawaran, app.hapusCommand);
        Ponsel.tampil(app, app.listlogPenawaran);
        assertEquals(1, Ponsel.rekaman("logPenawaran").size());
        Ponsel.tekan(app.listlogPenawaran, app.hapusSemuaCommand);
        Ponsel.tampil(app, app.menuUtama);
        Ponsel.pilih(app.menuUtama, 2);
        tampilAlert("Log Penawaran Empty");
    }

    @Test(timeout = 20000)
    public void infoRequestsSendTheirKeywordsAndAboutShowsItsForm() throws Exception {
        // Opened before any request, since a datagram to a loopback port with no bound socket is
        // dropped; receive blocks, hence the timeout.
        MessageConnection server = Ponsel.server();
        Ponsel.pilih(app.menuUtama, 3);
        Ponsel.tampil(app, app.mnuInfo);
        String[] kata = {"LELANG AKTIF", "LELANG AKHIR", "LELANG MENANG", "LELANG NEXT"};
        for (int i = 0; i < kata.length; i++) {
            Ponsel.pilih(app.mnuInfo, i);
            // Each of the first four entries sends its keyword as an SMS, then shows the alert.
            assertEquals(kata[i], ((TextMessage) server.receive()).getPayloadText());
            tampilAlert("request dikirim...");
        }
        server.close();
        Ponsel.pilih(app.mnuInfo, 4);
        Ponsel.tampil(app, app.menuUtama);

        Ponsel.pilih(app.menuUtama, 4);
        Ponsel.tampil(app, app.formAbout);
        assertEquals("About", app.formAbout.getTitle());
        Ponsel.tekan(app.formAbout, app.cmdExit2);
        Ponsel.tampil(app, app.menuUtama);
    }

    @Test
    public void splitKeepsEmptyInnerPartsButNoTrailingOne() {
        // The trailing empty part is dropped while leading and inner ones stay; empty input still
        // gives one empty part.
        assertArrayEquals(new String[] {"a", "", "b"}, ApplBidder.split("a||b|", "|"));
        assertArrayEquals(new String[] {"", "a"}, ApplBidder.split("|a", "|"));
        assertArrayEquals(new String[] {"abc"}, ApplBidder.split("abc", "|"));
        assertArrayEquals(new String[] {""}, ApplBidder.split("", "|"));
    }

    @Test
    public void newNotificationIdFollowsTheLastOneStored() throws Exception {
        terima("a");
        terima("b");
        terima("c");
        assertTrue(Ponsel.rekaman("notifikasi").get(2).startsWith("3|false|"));
        RecordStore.deleteRecordStore("notifikasi");
        terima("d");
        // After the store is deleted the next id is 1 again, so ids follow the store, not a count
        // held by the app.
        assertTrue(Ponsel.rekaman("notifikasi").get(0).startsWith("1|false|"));
    }
}
