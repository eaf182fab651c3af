/*
 * Drives the bid form: fill PIN, code and bid, open the Pilihan menu and confirm, then check the
 * SMS the server gets, the log record written, and the ways out without sending. Each test starts
 * on the bid form with empty stores.
 */
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;

public class PenawaranTest {
    ApplBidder app;

    @Before
    public void mulai() throws Exception {
        app = Ponsel.mulai();
        Ponsel.pilih(app.menuUtama, 0);
        Ponsel.tampil(app, app.form);
    }

    /** Fills the bid form and goes Pilihan, Kirim Penawaran, to the "Konfirmasi" form. */
    void konfirmasi(String pin, String kode, String bid) throws Exception {
        app.txtPIN.setString(pin);
        app.txtKode.setString(kode);
        app.txtBid.setString(bid);
        // OK opens the Pilihan menu; its entry 0 builds the confirmation form held by sender.
        Ponsel.tekan(app.form, app.okCommand);
        Ponsel.pilih(app.mnuPenawaran, 0);
        Ponsel.tampil(app, app.sender.form);
    }

    @Test(timeout = 20000)
    public void bidIsSentToTheServerAndLoggedWithItsTime() throws Exception {
        // Opened before the bid is sent, since a datagram to an unbound loopback port is dropped.
        MessageConnection server = Ponsel.server();
        konfirmasi("1234", "AB001", "50000");
        assertEquals("Konfirmasi", app.sender.form.getTitle());
        Ponsel.tekan(app.sender.form, app.sender.sendCommand);
        Ponsel.tampil(app, app.sendingMessageAlert);
        // The SMS is PIN, code and bid separated by single spaces.
        assertEquals("1234 AB001 50000", ((TextMessage) server.receive()).getPayloadText());
        server.close();

        java.util.List<String> log = Ponsel.rekaman("logPenawaran");
        assertEquals(1, log.size());
        // The record is a newline, the time as HH:mm:ss dd/MM/yyyy, a bar, then code, -Rp. and
        // bid.
        assertTrue(log.get(0), log.get(0).matches("\n\\d\\d:\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}\\|AB001-Rp\\.50000"));
        assertTrue(log.get(0), log.get(0).contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));

        Ponsel.tekan(app.sendingMessageAlert, app.selKirimCommand);
        Ponsel.tampil(app, app.form);
    }

    @Test
    public void logTextKeepsWholeCodeAndBidWhateverTheirLengths() throws Exception {
        konfirmasi("12", "X", "7");
        // A one-character code and bid still come through whole.
        assertEquals("X-Rp.7", app.sender.strLog);
    }

    @Test
    public void batalAndKembaliLeaveWithoutSending() throws Exception {
        konfirmasi("1234", "AB001", "50000");
        Ponsel.tekan(app.sender.form, app.sender.backCommand);
        Ponsel.tampil(app, app.form);
        assertEquals("AB001", app.txtKode.getString());

        Ponsel.tekan(app.form, app.okCommand);
        // Entry 1 of the Pilihan menu clears all three fields.
        Ponsel.pilih(app.mnuPenawaran, 1);
        Ponsel.tampil(app, app.form);
        assertEquals("", app.txtPIN.getString() + app.txtKode.getString() + app.txtBid.getString());

        Ponsel.tekan(app.form, app.okCommand);
        // MIDP reports the focused entry of an IMPLICIT list as selected.
        app.mnuPenawaran.setSelectedIndex(0, true);
        Form konfirmasi = app.sender.form;
        Ponsel.tekan(app.mnuPenawaran, app.cmdExit2);
        Ponsel.tampil(app, app.menuUtama);
        // Leaving the menu with entry 0 focused must neither build a new confirmation form nor log
        // a bid.
        assertSame(konfirmasi, app.sender.form);
        assertTrue(Ponsel.rekaman("logPenawaran").isEmpty());
    }
}
