/*
 * Stand-in for the auction's SMS server, number 080000000000. It receives on the inbox port
 * (property sms.inboxPort) and prints each SMS with its sender, and sends each line typed on its
 * standard input as an SMS to the phone's port 50000. It makes up no answers of its own.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.sms.Connection;

public class ServerLelang {
    public static void main(String[] args) throws IOException {
        System.setProperty("sms.number", "080000000000");
        String inbox = "sms://:" + Connection.port("sms://080000000000");
        final MessageConnection masuk = (MessageConnection) new Connection().open(inbox);
        Thread penerima = new Thread(() -> {
            try {
                while (true) {
                    TextMessage sms = (TextMessage) masuk.receive();
                    System.out.println(sms.getAddress() + " " + sms.getTimestamp() + ": " + sms.getPayloadText());
                }
            } catch (IOException e) {
                // the connection was closed
            }
        });
        penerima.setDaemon(true);
        penerima.start();
        MessageConnection keHp = (MessageConnection) new Connection().open("sms://" + Connection.NOMOR_HP + ":50000");
        System.out.println("Server lelang 080000000000 menerima SMS di " + inbox + "; ketik pesan untuk dikirim ke ponsel:");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String baris; (baris = in.readLine()) != null; ) {
            TextMessage sms = (TextMessage) keHp.newMessage(MessageConnection.TEXT_MESSAGE);
            sms.setPayloadText(baris);
            keHp.send(sms);
        }
        masuk.close();
    }
}
