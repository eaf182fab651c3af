/*
 * Shows a confirmation form for a bid made of PIN, item code and bid amount, and on confirmation
 * stores a timestamped log entry in the record store and sends the text as an SMS on a background
 * thread. The fields are shared state across calls. screen must be called first to set the
 * display. setData then builds the form, and promptAndSend records the text and shows the form.
 * The run method sends whatever isiSms holds when it executes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendToServer implements CommandListener, Runnable{
	final String noServer = "080000000000";
	Display display;
	String isiSms, destinationAddress, noReply;
	Form form;
	String pin = "", kode = "", bid = "";
	Command sendCommand, backCommand;
	Displayable screen, screenKirim;
	RecordStore datasms;
	String strLog, waktu = "", tgl = "";
	Date date;
	DateField dateField;
	Alert alert;
	
	public SendToServer() {
		sendCommand = new Command("Kirim", Command.OK, 1);
		backCommand = new Command("Batal", Command.BACK, 2);
		dateField = new DateField("Tanggal :", DateField.DATE_TIME);
		dateField.setDate(new Date());
	}
	
	/**
	 * Must be called before promptAndSend, send or any command, since those use display; it also
	 * clears any pending message text.
	 */
	public void screen(Display display, Displayable screen, Displayable screenKirim){
		this.display = display;
		isiSms = null;
		this.screen = screen;
		this.screenKirim = screenKirim;
	}
	
	/**
	 * The form is rebuilt here, so setData must come before promptAndSend for the form to show the
	 * current values.
	 */
	public void setData(String pin, String kode, String bid){
		this.pin = pin;
		this.kode = kode;
		this.bid = bid;
		
		setForm();
	}

	public void setForm() {
		form = new Form("Konfirmasi", null);
		form.append("Konfirmasi Penawaran Anda\n");
		form.append("PIN: " + pin + "\n");
		form.append("Kode Barang: " + kode + "\n");
		form.append("Bid: " + bid);
		form.addCommand(backCommand);
		form.addCommand(sendCommand);
		form.setCommandListener(this);
	}	
	
	/**
	 * Keeps text as the SMS body read later by run; if the text has no space or is null, the
	 * substring throws and strLog keeps its previous value.
	 */
	public void promptAndSend(String text) {
		try {			
			isiSms = text;	
			// The text is "PIN KODE BID": the item code lies between the first and the last space,
			// so "1234 AB001 50000" gives "AB001-Rp.50000".
			strLog = text.substring(text.indexOf(' ') + 1, text.lastIndexOf(' ')) + "-" + "Rp." + text.substring(text.lastIndexOf(' ') + 1);			
		} catch (Exception e) {
		}
		display.setCurrent(form);
	}
	
	/**
	 * Only sets the body; nothing is sent until run executes through send or the Kirim command.
	 */
	public void sendRequest(String text) {
		try {						
			isiSms = text;				
		} catch (Exception e) {
			
		}
	}

	public void commandAction(Command c, Displayable d) {		
		try {
			if(c==backCommand){
				display.setCurrent(screen);
			}
			
			
			if(c==sendCommand){				
				// The entry carries the time of sending, e.g. "\n10:09:01 10/05/2010".
				Calendar kal = Calendar.getInstance();
				waktu = "\n" + dua(kal.get(Calendar.HOUR_OF_DAY)) + ":" + dua(kal.get(Calendar.MINUTE)) + ":" + dua(kal.get(Calendar.SECOND))
						+ " " + dua(kal.get(Calendar.DAY_OF_MONTH)) + "/" + dua(kal.get(Calendar.MONTH) + 1) + "/" + kal.get(Calendar.YEAR);
				// The log is written before the thread starts, so an entry is stored even if the
				// SMS later fails.
				storeLogPenawaran(waktu, strLog);
				new Thread(this).start();
				display.setCurrent(screenKirim);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	 
	
	
	
	// Two digits, with a leading zero.
	static String dua(int n) {
		// For example, 7 gives "07" and 12 gives "12".
		return n < 10 ? "0" + n : "" + n;
	}
	
	/**
	 * An empty log is skipped. Each call opens the store, creating it if absent, appends one
	 * writeUTF-encoded record and closes it again.
	 */
	public void storeLogPenawaran(String waktu, String log) {
		if (log.length() != 0) {
			String entry = waktu + "|" + log;
			try {
				datasms = RecordStore.openRecordStore("logPenawaran", true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(entry);
				dos.flush();
				byte[] buffer = baos.toByteArray();
				// add the record to the database
				datasms.addRecord(buffer, 0, buffer.length);
				// close the record and stream
				datasms.closeRecordStore();
				baos.reset();
				baos.close();
				dos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}
	}
		
	/**
	 * The text parameter is not used; the body is whatever isiSms was last set to.
	 */
	public void send(String text) {
		new Thread(this).start();
		alertInfo();
	}
	
	//announcements which use Alerts
	public void alertInfo() {
		alert = new Alert("Proses",
				"request dikirim...", null, AlertType.ALARM);
		alert.setTimeout(2000);
		display.setCurrent(alert);
	}

	/**
	 * Runs on its own thread so a blocking send does not freeze the interface; because every
	 * Throwable is caught first, the connection is still closed after a failed send.
	 */
	public void run() {
			String destinationAddress = "sms://" + noServer;
			MessageConnection conn = null;
			TextMessage txtmsg = null;
			try {
				conn = (MessageConnection) Connector
						.open(destinationAddress);
				txtmsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				txtmsg.setAddress(destinationAddress);
				txtmsg.setPayloadText(isiSms);
				conn.send(txtmsg);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			if (conn != null) {			
				try {
					conn.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}			
	}

}
