/*
 * Checks that a pause and resume shows the main menu, that the sending alert's command still
 * returns to the bid form, and that exiting frees the SMS port and ends the MIDlet.
 */
import static org.junit.Assert.*;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveTest {
    @Test
    public void resumeKeepsScreenForSelesaiAndKeluarClosesTheConnection() throws Exception {
        ApplBidder app = Ponsel.mulai();
        Ponsel.pilih(app.menuUtama, 0);
        Ponsel.tampil(app, app.form);
        app.pauseApp();
        app.startApp();
        Ponsel.tampil(app, app.menuUtama);
        Ponsel.tekan(app.sendingMessageAlert, app.selKirimCommand);
        Ponsel.tampil(app, app.form);

        Ponsel.tekan(app.menuUtama, app.cmdExitMain);
        // Binding this loopback port throws if the app still holds it.
        new DatagramSocket(Integer.parseInt(app.smsPort), InetAddress.getLoopbackAddress()).close();
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
