/*
 * Stand-in for the SMS network, as the "sms:" scheme of MicroEmulator's Connector, which loads
 * this class for Connector.open("sms://..."). Messages travel between processes on this machine
 * only, one UDP datagram on 127.0.0.1 a message, holding the sender's address, the send time and
 * the text.
 *   sms://:PORT        a server connection that receives what is sent to PORT
 *   sms://NUMBER:PORT  sends to PORT
 *   sms://NUMBER       sends to the auction server's inbox port (property sms.inboxPort)
 * A sent message carries "sms://" and the sender's own number (property sms.number).
 */
package org.microemu.cldc.sms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public static final String NOMOR_HP = "081234567890";
    public static final int PORT_INBOX = 50001;

    private String url;
    private DatagramSocket socket;
    private Thread penerima;
    private final ArrayDeque<Message> antrian = new ArrayDeque<Message>();
    private MessageListener listener;

    public javax.microedition.io.Connection open(String name) throws IOException {
        url = name;
        if (name.startsWith("sms://:")) {
            socket = new DatagramSocket(port(name), InetAddress.getLoopbackAddress());
            penerima = new Thread(this::terima);
            penerima.setDaemon(true);
            penerima.start();
        }
        return this;
    }

    /** The port of an address; one without a port goes to the server's inbox. */
    public static int port(String address) {
        int i = address.indexOf(':', "sms://".length());
        return i < 0 ? Integer.getInteger("sms.inboxPort", PORT_INBOX) : Integer.parseInt(address.substring(i + 1));
    }

    private void terima() {
        byte[] buf = new byte[65507];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
                Pesan m = new Pesan(in.readUTF(), new Date(in.readLong()));
                m.setPayloadText(in.readUTF());
                MessageListener l;
                synchronized (antrian) {
                    antrian.add(m);
                    antrian.notifyAll();
                    l = listener;
                }
                if (l != null) {
                    l.notifyIncomingMessage(this);
                }
            }
        } catch (IOException e) {
            // the socket was closed
        }
    }

    public Message newMessage(String type) {
        return new Pesan(socket == null ? url : null, null);
    }

    public void send(Message msg) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        out.writeUTF("sms://" + System.getProperty("sms.number", NOMOR_HP));
        out.writeLong(System.currentTimeMillis());
        out.writeUTF(((TextMessage) msg).getPayloadText());
        byte[] b = bout.toByteArray();
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port(msg.getAddress())));
        }
    }

    /** Waits for the next message; throws once the connection is closed. */
    public Message receive() throws IOException {
        synchronized (antrian) {
            while (antrian.isEmpty()) {
                if (socket.isClosed()) {
                    throw new IOException("koneksi " + url + " ditutup");
                }
                try {
                    antrian.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            return antrian.poll();
        }
    }

    public void setMessageListener(MessageListener l) {
        synchronized (antrian) {
            listener = l;
        }
    }

    /** Returns once the port is free again, so that it can be opened anew at once. */
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            try {
                penerima.join();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            synchronized (antrian) {
                antrian.notifyAll();
            }
        }
    }

    private static class Pesan implements TextMessage {
        private String address, text;
        private final Date timestamp;

        Pesan(String address, Date timestamp) {
            this.address = address;
            this.timestamp = timestamp;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String addr) {
            address = addr;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
