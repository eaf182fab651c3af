import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

/** Starts ApplBidder in MicroEmulator's headless runner and drives it as a user would. */
class Ponsel {
    private static ApplBidder app;

    /**
     * Starts the MIDlet once a test JVM; each call empties its stores and shows the main menu. The
     * stores are files, as in the emulator's window: its memory stores hand out one shared store
     * that any closeRecordStore closes, where MIDP keeps a store open until each open is closed.
     */
    static ApplBidder mulai() throws Exception {
        if (app == null) {
            Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "ApplBidder"});
            app = (ApplBidder) MIDletBridge.getCurrentMIDlet();
            tunggu(() -> layar(app) != null);
        }
        for (String nama : new String[] {"notifikasi", "logPenawaran"}) {
            try {
                RecordStore.deleteRecordStore(nama);
            } catch (RecordStoreNotFoundException e) {
                // already empty
            }
        }
        app.menuForm();
        tampil(app, app.menuUtama);
        return app;
    }

    static Displayable layar(ApplBidder app) {
        return Display.getDisplay(app).getCurrent();
    }

    /** Waits until d is the current screen; the display changes it on its own thread. */
    static void tampil(ApplBidder app, Displayable d) throws InterruptedException {
        tunggu(() -> layar(app) == d);
    }

    /** Presses command c on screen d: the listener that the program set on d gets it. */
    static void tekan(Displayable d, Command c) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(d)).commandAction(c, d);
    }

    /** Selects entry i of an IMPLICIT list, as the select key does. */
    static void pilih(List list, int i) throws Exception {
        list.setSelectedIndex(i, true);
        tekan(list, List.SELECT_COMMAND);
    }

    /** Sends an SMS from the server's number to the phone's port. */
    static void kirimKePonsel(String teks) throws Exception {
        System.setProperty("sms.number", "080000000000");
        MessageConnection conn = (MessageConnection) Connector.open("sms://080000000000:" + app.smsPort);
        TextMessage sms = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
        sms.setPayloadText(teks);
        conn.send(sms);
        conn.close();
    }

    /** Opens the server's inbox, where the phone's SMS to 080000000000 arrive. */
    static MessageConnection server() throws Exception {
        return (MessageConnection) Connector.open("sms://:" + Connection.PORT_INBOX);
    }

    /** The records of a store in id order, each as written with writeUTF. */
    static java.util.List<String> rekaman(String nama) throws Exception {
        TreeMap<Integer, String> isi = new TreeMap<Integer, String>();
        try {
            RecordStore rs = RecordStore.openRecordStore(nama, false);
            for (RecordEnumeration re = rs.enumerateRecords(null, null, false); re.hasNextElement(); ) {
                int id = re.nextRecordId();
                isi.put(id, new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF());
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            // no store: no records
        }
        return new ArrayList<String>(isi.values());
    }

    static void tunggu(BooleanSupplier kondisi) throws InterruptedException {
        for (int i = 0; i < 100 && !kondisi.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(kondisi.getAsBoolean());
    }
}
