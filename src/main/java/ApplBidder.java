/*
 * Runs an SMS client as a MIDlet. The user fills a three-field form or picks an info request, and
 * the text goes to a SendToServer object. SMS that arrive on port 50000 are stored in the RMS
 * store "notifikasi" and announced with an alert. The screens report their commands to
 * commandAction, which first reacts to the command and then, in separate blocks, to the screen, so
 * both parts can act on one event. Records are UTF strings of "|"-separated fields that split
 * parses. Receiving runs on a thread that handles one message, then closes and reopens the
 * connection, which starts the next thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Serves as the command listener of its screens, as the Runnable body of the receive thread and as
 * the message listener of smsconn.
 */
public class ApplBidder extends MIDlet implements CommandListener, Runnable, MessageListener{
    /**
     * Shows the record that baca last opened. textRev builds a new one each time, and the menubaca
     * choices copy its text into textSmsBox.
     */
    TextBox content;
    TextBox textSmsRev;
    /**
     * One Ticker object is set on several screens, so each setString changes the text on all of
     * them.
     */
    Ticker ticker;
    Thread thread;
    
    /**
     * Server-mode connection on smsPort. pauseApp, destroyApp and run close it, and bukaKoneksi
     * opens a new one.
     */
    MessageConnection smsconn;
    Message msg;
    String senderAddress;
    
    Alert errorMessageAlert;
    /**
     * Reused for each arrival; alertSmsIn fills it in again every time.
     */
    Alert newSms = new Alert(null,null,null,AlertType.ALARM);
    Alert sendingMessageAlert;

    /**
     * Screen that the Selesai command of sendingMessageAlert returns to. It is the form at first,
     * then whatever was current when pauseApp last ran.
     */
    Displayable kirimScreen = null;
    Display display;
    
    String smsPort = "50000";
    String isiSms;
    TextBox textSmsBox;
    TextField txtPIN, txtKode, txtBid;
    Form form, forminbox, formoutbox, formAbout;
    List mnuPenawaran, mnuInfo, menuUtama, menubaca, mnuNotifikasi, listlogPenawaran, listSett;
    /**
     * database is shared by the screen methods. Each one opens a store, uses it and, when nothing
     * fails, closes it before returning.
     */
    RecordStore database, dbase, databaseSett;
    SendToServer sender;
    Image image;
	int listIndex;
  
    /**
     * Commands are matched by identity in commandAction, so each Kembali is its own object and
     * leads to a different screen. cmdExit4, on a shown notification, rebuilds the notification
     * list. cmdExit5, on a shown log entry, rebuilds the log list. cmdExit2 and cmdExit3 rebuild
     * the main menu.
     */
    Command cmdExit1 = new Command("Kembali", Command.EXIT, 2);
    Command cmdExit2 = new Command("Kembali", Command.EXIT, 2);
    Command cmdExit3 = new Command("Kembali", Command.EXIT, 2);
    Command cmdExit4 = new Command("Kembali", Command.EXIT, 2);
    Command cmdExit5 = new Command("Kembali", Command.EXIT, 2);
    Command cmdExit6 = new Command("Kembali", Command.EXIT, 2);
    Command cmdExitMain = new Command("Keluar", Command.EXIT, 2);
    Command exitMenuPilCommand = new Command("Kembali", Command.EXIT, 2);
    
    Command pilCommand = new Command("Pilihan", Command.OK, 1);
    Command bacaCommand = new Command("Baca", Command.OK, 3);
    Command balasCommand = new Command("Balas", Command.OK, 3);
    Command hapusCommand = new Command("Hapus", Command.OK, 3);
    Command hapusSemuaCommand = new Command("Hapus Semua", Command.OK, 3);
    Command okInfoCommand;
    Command backInfoCommand;
    Command keluarAlertCommand = new Command("Keluar", Command.EXIT, 1);
    Command bacaAlertCommand = new Command("Baca", Command.OK, 1);
    Command cmdCloseMenuUtama = new Command("Minimize", Command.OK, 0);
    Command exitCommand = new Command("Kembali", Command.EXIT, 2);
    Command okCommand = new Command("Pilihan", Command.OK, 1);
    Command selKirimCommand;

    String pesan;
    // The store and record that baca last showed, for Hapus on the shown message.
    String nmStrDibaca;
    int idDibaca;
    
    /**
     * Maps each position in mnuNotifikasi to the RMS record id shown there; notifikasi rebuilds it
     * together with the list.
     */
    int[] idGIn;
    /**
     * Number of entries in that list; commandAction ignores the list while this is zero.
     */
    int numListUmumIn;
    
    /**
     * Same pair of fields for listlogPenawaran, rebuilt by logPenawaran.
     */
    int[] idGout;
    int numListUmumOut;
    String[] connections;
    boolean done;
  
    public ApplBidder() {
        ticker = new Ticker("Silakan pilih menu sms");
        display = Display.getDisplay(this);
    
        form = new Form("Penawaran Lelang",null);
        // Maximum sizes are 4 digits for the PIN, 5 characters for Kode Barang and 15 digits for
        // Penawaran.
        txtPIN = new TextField("PIN Anda                                                       ","",4,TextField.NUMERIC);
        form.append(txtPIN);
        txtKode = new TextField("Kode Barang                                         ","",5,TextField.ANY);
        form.append(txtKode);
        txtBid = new TextField("Penawaran         ","",15,TextField.NUMERIC);
        form.append(txtBid);
        
        // setString with more than 801 characters throws IllegalArgumentException. The copies made
        // in commandAction fall into its catch, which prints the trace and leaves the screen
        // unchanged.
        textSmsBox = new TextBox("Tulis Pesan",null,801,TextField.ANY);
        textSmsBox.addCommand(exitCommand);
        textSmsBox.addCommand(okCommand);
        textSmsBox.setCommandListener(this);
        
        form.addCommand(exitCommand);
        form.addCommand(okCommand);
        form.setCommandListener(this); 
        
        errorMessageAlert = new Alert("SMS",null,null,AlertType.ERROR);
        // Timeouts are in milliseconds: 5 s here, and 2 s for the sending alert below.
        errorMessageAlert.setTimeout(5000);
        
        selKirimCommand = new Command("Selesai", Command.OK, 1);
        sendingMessageAlert = new Alert("Mengirim Penawaran",null,null,AlertType.INFO);
        sendingMessageAlert.addCommand(selKirimCommand);
        sendingMessageAlert.setTimeout(2000);
        sendingMessageAlert.setString("Penawaran Terkirim...");
        sendingMessageAlert.setCommandListener(this);
        
        // sender gets the display, the form and the alert later, through sender.screen in
        // commandAction, before each send.
        sender = new SendToServer();
        kirimScreen = form;
    }
    
    /**
     * Runs at first start and again on each resume after pauseApp. The connection is reopened and
     * the main menu is rebuilt and shown each time.
     */
    public void startApp() {
        bukaKoneksi();
        menuForm();
    }  
  
    public void tutupKoneksi(){
        try{        
            // Closing ends a receive blocked in run with an InterruptedIOException, an
            // IOException, which run catches, so that thread ends.
            smsconn.close();
        }
        catch(IOException ex){}
    }
    
    public void bukaKoneksi() {
        String url = "sms://:" + smsPort;
        NolKan();
        try {
            smsconn = (MessageConnection)Connector.open(url);
            // Arrivals on this connection call notifyIncomingMessage.
            smsconn.setMessageListener(this);
        } catch(IOException e) {
            e.printStackTrace();
        }
        // With true, only the registered push connections that have input waiting are listed.
        connections = PushRegistry.listConnections(true);
        done = false;
        // Each thread runs run once. It waits for one message, then calls this method again, which
        // starts the next thread.
        thread = new Thread(this);
        thread.start();            
    }
    
    public void pauseApp() {
        NolKan();
        // Frees the port; startApp opens it again on resume.
        if(smsconn != null){
            tutupKoneksi();
        }
        // Saved so that Selesai, after a resume, returns to the screen that was current at the
        // pause, even though startApp shows the main menu.
        kirimScreen = display.getCurrent();
    }
  
    /**
     * Also called directly from commandAction before notifyDestroyed, because notifyDestroyed does
     * not call it.
     */
    public void destroyApp(boolean unconditional) {
        NolKan();
        if(smsconn != null){
            try{
                smsconn.close();
            }
            catch(IOException ex){}
        }          
    }
  
    /**
     * Only sets done and drops the reference. A thread already waiting in receive keeps waiting
     * until a message arrives or the connection closes. With the field null, notifyIncomingMessage
     * will start a new thread.
     */
    public void NolKan(){
        done = true;
        thread = null;
    }
    
    public void listMenuTul(){
        try{
            image = Image.createImage("/img/kirim.png");
            // Positions matter: commandAction treats entry 0 as sending the form and entry 1 as
            // clearing it. Kembali here is cmdExit2, which rebuilds the main menu.
            mnuPenawaran = new List("Pilihan",List.IMPLICIT);
            mnuPenawaran.append("Kirim Penawaran", image);    
            image = Image.createImage("/img/batal.png");
            mnuPenawaran.append("Batal", image);
    	    mnuPenawaran.addCommand(cmdExit2);
            mnuPenawaran.setCommandListener(this);
            display = Display.getDisplay(this);
            display.setCurrent(mnuPenawaran);  
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }
    
    public void menuForm(){
        try{
            image = Image.createImage("/img/penawaran.png");
            // A new list on each call, so menuUtama always names the newest one, which
            // commandAction compares against. Entry order gives indices 0 to 4. A missing image
            // throws IOException before setCurrent, so the screen shown before stays.
            menuUtama = new List("Layanan Lelang",List.IMPLICIT);
            menuUtama.append("Penawaran", image);
            image = Image.createImage("/img/notifikasi.png");
            menuUtama.append("Notifikasi", image);
            image = Image.createImage("/img/log.png");
            menuUtama.append("Log Penawaran", image);
            image = Image.createImage("/img/info.png");
            menuUtama.append("Info Lelang", image);
            image = Image.createImage("/img/about.png");
            menuUtama.append("About",image);
            image = null;
            menuUtama.addCommand(cmdCloseMenuUtama);
            menuUtama.addCommand(cmdExitMain);
            menuUtama.setCommandListener(this);
            display = Display.getDisplay(this);
            menuUtama.setTicker(ticker);
            ticker.setString("Silahkan Menggunakan Layanan Lelang");
            display.setCurrent(menuUtama);
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }
    
    
    /**
     * The first chain acts on the command alone. The screen blocks after it run for the same
     * event, each checking which screen sent it. Any exception, including record store and format
     * errors from the methods called, is printed here.
     */
    public void commandAction(Command c, Displayable screen) {
        try{
          if (c == okCommand){
              listMenuTul();
          }
          else if (c == exitCommand){
              display.setCurrent(menuUtama);
          }
          else if (c == pilCommand){
              menuBacaSMS();
          }
          else if (c == selKirimCommand) {
              display.setCurrent(kirimScreen);
          }
          else if (c == cmdExit1){
              display.setCurrent(menuUtama);
          }
          else if (c == cmdExit2 || c == cmdExit3){
              menuForm();
          }
          else if (c == cmdExit4){
              notifikasi();
          }
          else if (c == cmdExit5){
              logPenawaran();
          }
          else if (c == cmdExit6){
              menuForm();
          }
          if((screen == mnuPenawaran)){
              // Hands sender the display, the form and the sending alert before any send from this
              // screen.
              sender.screen(display, form, sendingMessageAlert);
              // Only the select key chooses an entry; Kembali also reaches this block, and the
              // focused entry always reports as selected.
              if (c == List.SELECT_COMMAND && mnuPenawaran.isSelected(0)){
                  // For example, PIN 1234, Kode Barang AB12 and Penawaran 50000 give "1234 AB12
                  // 50000".
                  String sms = txtPIN.getString()+" "+txtKode.getString()+" "+txtBid.getString();
                  textSmsBox.setString(sms);
                  sender.setData(txtPIN.getString(),txtKode.getString(),txtBid.getString());
                  promptAndSend();
              }
              else if (c == List.SELECT_COMMAND && mnuPenawaran.isSelected(1)){
                    txtPIN.setString("");
                    txtKode.setString("");
                    txtBid.setString("");
            display.setCurrent(form);
          }
                  
              if (c == exitMenuPilCommand){
                display.setCurrent(kirimScreen);
              }
          }
          
          if((screen == mnuInfo)){
              sender.screen(display, form, sendingMessageAlert);
			  String infoAktif = "LELANG AKTIF";
			  String infoAkhir = "LELANG AKHIR";
			  String infoMenang = "LELANG MENANG";
			  String infoNext = "LELANG NEXT";
              // Positions 0 to 3 pick one of the four request strings. Each is put into
              // textSmsBox, sent through requestInfo to sender.sendRequest, then passed again to
              // sender.send. Position 4, Batal, returns to the main menu. mnuInfo has no other
              // commands, so only selection reaches here.
              if (mnuInfo.getSelectedIndex() == 0){
                  textSmsBox.setString(infoAktif);
                 requestInfo();
                 sender.send(infoAktif);
              }
              else if (mnuInfo.getSelectedIndex() == 1){
                  textSmsBox.setString(infoAkhir);
                  requestInfo();
                  sender.send(infoAkhir);
              }
              else if (mnuInfo.getSelectedIndex() == 2) {
                  textSmsBox.setString(infoMenang);
                  requestInfo();
                  sender.send(infoMenang);
              }
              else if (mnuInfo.getSelectedIndex() == 3){
                  textSmsBox.setString(infoNext);
                  requestInfo();
                  sender.send(infoNext);
              }
	      else if(mnuInfo.getSelectedIndex() == 4){
      		   display.setCurrent(menuUtama);
              }
	   }
       if((screen == menuUtama)){
          // An IMPLICIT list always has a selected index, so these two commands must be tested
          // before it. Otherwise Keluar and Minimize would act as a menu choice.
          if(c == cmdExitMain){
              destroyApp(true);
              this.notifyDestroyed();  
          }
          else if (c == cmdCloseMenuUtama){
                // setCurrent(null) asks the device to move the MIDlet to the background; this call
                // neither pauses nor destroys it.
                display = Display.getDisplay(this);
                display.setCurrent(null);
          }
          else if (menuUtama.getSelectedIndex() == 0){
                    // Penawaran always opens the form with its three fields emptied.
                    txtPIN.setString("");
                    txtKode.setString("");
                    txtBid.setString("");
			display.setCurrent(form);
          }
          else if (menuUtama.getSelectedIndex() == 1){
			notifikasi();
          }
          else if(menuUtama.getSelectedIndex() == 2){
			logPenawaran();
          }
          else if(menuUtama.getSelectedIndex() == 3){
			info();
          }
          else if(menuUtama.getSelectedIndex() == 4) {
			about();                     
          }
       }
       
       if((screen == menubaca)){
			// Kirim/Balas and Ubah both copy the shown message into the compose box. Hapus deletes
			// it and shows its list again. Kembali returns to the message.
			if (menubaca.isSelected(0)){
                textSmsBox.setString(content.getString());
			    display.setCurrent(textSmsBox);
			}
			else if (menubaca.isSelected(1)){
			    // hapus uses the store and id that baca saved, so it deletes the message being
			    // shown; the matching list is then rebuilt without it.
			    hapus(nmStrDibaca, idDibaca);
			    if (nmStrDibaca.equals("notifikasi")){
			        notifikasi();
			    }
			    else{
			        logPenawaran();
			    }
			}
			else if (menubaca.isSelected(2)){
                textSmsBox.setString(content.getString());
			    display.setCurrent(textSmsBox);
			}
                    else if (menubaca.isSelected(3)){
			    display.setCurrent(content);
			}              
       }
       if((screen == mnuNotifikasi)){
           // An empty list has no selected index, so this guard keeps idGIn from being read at -1.
           if(numListUmumIn!=0){
               int noInbox = mnuNotifikasi.getSelectedIndex();
               // List positions stop matching RMS ids once records are deleted; idGIn, built
               // together with this list, translates one to the other.
               int id_in = idGIn[noInbox];
               if (mnuNotifikasi.isSelected(noInbox)) {
                   baca("notifikasi",id_in,false);
               }
               if(c == hapusCommand){
                    hapus("notifikasi",id_in);
                    notifikasi();
               }
               else if(c == hapusSemuaCommand){
                   // deleteRecordStore throws RecordStoreException while the store is open.
                   // notifikasi closed it before returning. The next notifikasi call creates the
                   // store empty and shows the Empty alert.
                   RecordStore.deleteRecordStore("notifikasi");
                   menuForm();
               }
               else if(c == cmdExit3){
                   menuForm();
               }
           }
       }
       if((screen == listlogPenawaran)){
           if(numListUmumOut!=0){
            int noDisimpan = listlogPenawaran.getSelectedIndex();
            int id_out = idGout[noDisimpan];
            // Here only the select key opens the entry, through baca.
            if (c == List.SELECT_COMMAND){
                 baca("logPenawaran",id_out,false);
            }
            else if (c == hapusCommand){
                 hapus("logPenawaran",id_out);
                 logPenawaran();
            }
            else if (c == hapusSemuaCommand){
                RecordStore.deleteRecordStore("logPenawaran");
                menuForm();
            }
            else if (c == cmdExit3){
                 menuForm();
            }
           }
       }
      // The arrival alert leads either to the notification list (Baca) or to the main menu
      // (Keluar).
      if((screen == newSms)){
            if(c == bacaAlertCommand){
              notifikasi();
            }
            else if (c == keluarAlertCommand){
              menuForm();
            }
          }
        }
        catch(Exception e){
           e.printStackTrace();
        }
    }

    
    // A trailing separator does not produce an empty last part.
    public static String[] split(String original, String separator) {
        // Example: "a||b" gives "a", "", "b"; "|a" gives "", "a"; "" gives one empty part. Each
        // pass copies result into an array one longer.
        String[] result = new String[0];
        String rest = original;
        int index;
        do {
            index = rest.indexOf(separator);
            String part = rest;
            if (index >= 0) {
                part = rest.substring(0, index);
            }
            String[] grown = new String[result.length + 1];
            for( int loop = 0; loop < result.length; loop++ ){
                grown[loop] = result[loop];
            }
            grown[grown.length - 1] = part;
            result = grown;
            // When no separator is left, index is -1 and the start is separator.length() - 1. That
            // is 0 for the one-character separators used here, so rest is left whole and the loop
            // condition ends the loop.
            rest = rest.substring(index + separator.length(), rest.length());
        } while (rest.length() > 0 && index >= 0);
        return result;
    }
    
    /**
     * Reads one record and either shows it in content or only puts its text on the ticker. The
     * store is opened without creating it, so a missing store or record raises a
     * RecordStoreException, which is printed, and the screen stays as it was.
     */
    public void baca(String nmStr, int id, boolean tickerOnly){
      System.out.println(nmStr+" "+id+" "+tickerOnly);
      try{  
            database = RecordStore.openRecordStore(nmStr,false);
            byte[] ba = database.getRecord(id);
            database.closeRecordStore();
            ByteArrayInputStream bin=new ByteArrayInputStream(ba);
            DataInputStream din=new DataInputStream(bin);
            String rec = din.readUTF();
            String[] tmpRec = split(rec,"|");
            // A notification's text is all that follows its fourth "|", so it may hold "|" or be
            // empty; split gives only its first part, and nothing for an empty text.
            String teks = nmStr.equals("notifikasi") ? rec.substring(tmpRec[0].length()+tmpRec[1].length()+tmpRec[2].length()+tmpRec[3].length()+4) : null;
            String title = null;
            bin.reset();
            bin.close();
            din.close();
            if (!tickerOnly){
			    // Saved for the Hapus choice of menubaca.
			    nmStrDibaca = nmStr;
			    idDibaca = id;
			    String nomer,isi;
			    nomer = null;
			    isi = null;

				if(nmStr.equals("notifikasi")){
                    // A non-numeric first field throws NumberFormatException, which reaches the
                    // catch in commandAction.
                    int idPesan = Integer.parseInt(tmpRec[0]);
                    // The title is the sender address and the timestamp, joined by a space.
                    title = tmpRec[2]+" "+tmpRec[3];
                    isi = teks;
				    nomer = "1";
				    // Marking a message read rewrites the record with the whole text.
				    if(tmpRec[1].equals("false")){
                        // setRecord keeps the RMS id, so idGIn still matches. The next notifikasi
                        // shows this entry with the open-mail icon.
                        tandaiPesanDibaca(id,tmpRec[0]+"|true|"+tmpRec[2]+"|"+tmpRec[3]+"|"+teks);
				    }
			    }
			    else if(nmStr.equals("logPenawaran")){
					// Log records: field 0 is the title and field 1 the body; any further fields
					// are not shown.
					isi = tmpRec[1];
					title = tmpRec[0];
					nomer = "0";
			    }
				// nomer picks the Kembali command in textRev: "1" for a notification, "0" for a
				// log entry.
				textRev(title,isi,true,nomer);
			    display.setCurrent(content);         
            }
            else{
                if(nmStr.equals("notifikasi")){
                    ticker.setString(teks);
                }
                else if(nmStr.equals("logPenawaran")){
                    ticker.setString(tmpRec[1]);
                }
            }
        }
        catch(IOException ex){
            ex.printStackTrace();
        }
        catch(RecordStoreException exc){
            exc.printStackTrace();
        }
    }
	  
    /**
     * Overwrites record no of "notifikasi" with pesan as one UTF string, the same form that baca
     * and notifikasi parse.
     */
    public void tandaiPesanDibaca(int no,String pesan){
      try{
        database = RecordStore.openRecordStore("notifikasi", false);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        dout.writeUTF(pesan);
        dout.flush();
        byte[] ba = bout.toByteArray();
        database.setRecord(no,ba,0,ba.length);
        database.closeRecordStore();
        bout.reset();
        bout.close();
        dout.close();
      }
      catch(IOException ex){
        ex.printStackTrace();
      }
      catch(RecordStoreNotOpenException exc){
        exc.printStackTrace();
      }
      catch(RecordStoreException e){
        e.printStackTrace();
      }
    }
    
    /**
     * RMS does not reuse record ids, so the other records keep their ids after this delete.
     */
    public void hapus(String nmStr, int id){
        try{
            database = RecordStore.openRecordStore(nmStr,false);
            database.deleteRecord(id);
            database.closeRecordStore();
        }
        catch(RecordStoreException e){
            e.printStackTrace();
        }
    }
    
    public void info(){
		try{
			image = Image.createImage("/img/item.png");
			// Positions 0 to 4 match the request strings and Batal in the mnuInfo block of
			// commandAction.
			mnuInfo = new List("Informasi Lelang",List.IMPLICIT);
			mnuInfo.append("Info Barang", image);
			image = Image.createImage("/img/send.png");
			mnuInfo.append("Info Penawaran Terakhir", image);
			image = Image.createImage("/img/pemenang.png");
			mnuInfo.append("Info Pemenang Lelang", image);
			image = Image.createImage("/img/next.png");
			mnuInfo.append("Info Pelelangan Berikutnya", image);
			image = Image.createImage("/img/batal.png");
			mnuInfo.append("Batal", image);
			mnuInfo.setCommandListener(this);
			display = Display.getDisplay(this);
			display.setCurrent(mnuInfo);
		} 
        catch(IOException e){
			e.printStackTrace();
		}
    }
    
    public void about(){
        // Rebuilt on each call. Kembali here is cmdExit2, which returns to a rebuilt main menu.
        formAbout = new Form("About",null);
        formAbout.append(" Aplikasi MIDlet Bidder\n");
        formAbout.append(" Sistem Pelelangan Barang \n Berbasis\n");
        formAbout.append(" Short Message Service (SMS)\n");
        formAbout.append(" Andi Pratama\n");
        formAbout.append(" 012345678\n");
        formAbout.append(" Program Studi S1 Ilmu Komputer\n");
        formAbout.append(" Departemen Ilmu Komputer\n");
        formAbout.append(" Fakultas MIPA\n");
        formAbout.append(" USU");
        formAbout.addCommand(cmdExit2);
        formAbout.setCommandListener(this);
        display.setCurrent(formAbout);
    }

    public void notifikasi(){
      try{ 
        // A new list on each call, so entries and commands from earlier calls do not pile up.
        mnuNotifikasi = new List(null,List.IMPLICIT);
        mnuNotifikasi.deleteAll();
        mnuNotifikasi.setTitle("Notifikasi Lelang");
        // With create set to true, the first call makes an empty store, which leads to the Empty
        // alert below.
        database = RecordStore.openRecordStore("notifikasi",true);
        // Holds RMS record ids in list order, one for each record in the store.
        idGIn = new int[database.getNumRecords()];
        numListUmumIn = 0;
        // With no filter and no comparator, RMS sets no order, so list order is the enumeration
        // order and idGIn records it.
        RecordEnumeration re = database.enumerateRecords(null, null, false);
        if(database.getNumRecords() != 0){
		    while(re.hasNextElement()){
	        	int id = re.nextRecordId();
                idGIn[numListUmumIn] = id;
				byte[] b = database.getRecord(id);
				ByteArrayInputStream bin=new ByteArrayInputStream(b);
				DataInputStream din=new DataInputStream(bin);
	        	String rec = din.readUTF();
				String[] tmpRec = split(rec,"|");
	        	String tmpString = tmpRec[2];
		   		image = null;
				// A flag of "false" gets the closed-mail icon; any other value gets the open one.
				if (tmpRec[1].equals("false")){
                    image = Image.createImage("/img/mail-close.png");
				}
		   		else{
                    image = Image.createImage("/img/mail-open.png");
		   		}
                String fixNo[] = split(tmpString,":");
		   		if(fixNo[0]!=null){
               		mnuNotifikasi.append(fixNo[0],image);
                }
		   		else {
              		mnuNotifikasi.append(tmpString,image);
                }
		   		bin.reset();
				bin.close();
				din.close();
                numListUmumIn +=1;
	    	}
            if(numListUmumIn!=0){
              mnuNotifikasi.addCommand(bacaCommand);
              mnuNotifikasi.addCommand(hapusCommand);
              mnuNotifikasi.addCommand(hapusSemuaCommand);
            }
            else{
                RecordStore.deleteRecordStore("notifikasi");
            }
            mnuNotifikasi.addCommand(cmdExit3);
			mnuNotifikasi.setTicker(ticker);
			// The count comes from the still-open store, so it matches the entries appended above.
			ticker.setString("ada "+database.getNumRecords()+" sms di notifikasi");
        	mnuNotifikasi.setCommandListener(this);
        	display = Display.getDisplay(this);
        	display.setCurrent(mnuNotifikasi);
		}
	    else{
		    // setCurrent with an Alert shows it, and when it times out the screen that was current
		    // before comes back.
		    Alert noNotifikasi = new Alert("Empty","Notifikasi Empty",null,AlertType.INFO);
		    display.setCurrent(noNotifikasi);
	    }
        database.closeRecordStore();
        }
	    catch(IOException e){
		    e.printStackTrace();
	    }
	    catch(RecordStoreException s){
		    s.printStackTrace();
	    }
    }

    public void logPenawaran(){
      try{  
        // Entries are labelled with field 1. The list has no Baca command, so opening an entry
        // relies on the select key, which commandAction receives as SELECT_COMMAND.
        listlogPenawaran = new List(null,List.IMPLICIT);
        listlogPenawaran.deleteAll();
        listlogPenawaran.setTitle("Daftar logPenawaran");
        database = RecordStore.openRecordStore("logPenawaran",true);
        // Same mapping as idGIn, for the log list.
        idGout = new int[database.getNumRecords()];
        numListUmumOut = 0;
        RecordEnumeration re = database.enumerateRecords(null, null, false);
        if(database.getNumRecords()!=0){
            while(re.hasNextElement()){
                int id = re.nextRecordId();
                idGout[numListUmumOut] = id;
                byte[] b = database.getRecord(id);
                ByteArrayInputStream bin=new ByteArrayInputStream(b);
                DataInputStream din=new DataInputStream(bin);
                String rec = din.readUTF();
                bin.reset();
                bin.close();
                din.close();
	            String[] tmpRec = split(rec,"|");
                String tmpString = tmpRec[1];
	            numListUmumOut+=1;
	            if(tmpString.equals("")){
                    listlogPenawaran.append(tmpString,null);
					continue;
	            }
	            listlogPenawaran.append(tmpString,null);
            }
            if(numListUmumOut!=0){
                listlogPenawaran.addCommand(hapusCommand);
	            listlogPenawaran.addCommand(hapusSemuaCommand);
            }
            else{
                RecordStore.deleteRecordStore("logPenawaran");
            }
            listlogPenawaran.setTicker(ticker);
            ticker.setString("ada "+database.getNumRecords()+" logPenawaran");
            listlogPenawaran.addCommand(cmdExit3);
            listlogPenawaran.setCommandListener(this);
            display = Display.getDisplay(this);
            display.setCurrent(listlogPenawaran);
        }
        else{
            Alert noLogPenawaran = new Alert("Empty","Log Penawaran Empty",null,AlertType.INFO);
            display.setCurrent(noLogPenawaran);
        }
        database.closeRecordStore();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        catch(RecordStoreException s){
            s.printStackTrace();
        }
    }
    
    public void simpanSmsin(String noTo,boolean state,String isiSms){
      try{
        // A local store: this runs on the receive thread, while the screens use the field database.
        RecordStore database = RecordStore.openRecordStore("notifikasi", true);
        RecordEnumeration re = database.enumerateRecords(null, null, false);
        // An empty store starts at 1. Otherwise the new text id is one past the id field of the
        // first record enumerated; if that record starts with "4|", the new one starts with "5|".
        int idsms=0;
        String rec = null;
        if(re.hasNextElement()){
            int nextIdSms = re.nextRecordId();
            if(nextIdSms == 0){
                idsms=1;
            }
            else{
            	idsms=cekId(nextIdSms);
            }
        }
        else if(!re.hasNextElement()){
	        idsms=1;
        }
        // noTo already holds "address|timestamp" from run, so a stored arrival has five fields,
        // such as "1|false|A|T|text".
        rec = idsms+"|"+state+"|"+noTo+"|"+isiSms;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        dout.writeUTF(rec);
        dout.flush();
        byte[] ba = bout.toByteArray();
        // addRecord assigns its own RMS record id, which is separate from the id field written in
        // the text.
        database.addRecord(ba, 0, ba.length);
        database.closeRecordStore();
        bout.reset();
        bout.close();
        dout.close();
      }
      catch(IOException ex){
        ex.printStackTrace();
      }
      catch(RecordStoreException exc){
        exc.printStackTrace();
      }
      catch(Exception e){
          System.out.println(e.toString());
      }
    }

    /**
     * Returns the id field of record nextIdSms plus one. If the store or the record cannot be
     * read, the value stays 0 and 1 is returned.
     */
    public int cekId(int nextIdSms){
		int idsms2=0;
    	try{
	        RecordStore dbase = RecordStore.openRecordStore("notifikasi",true);
	        byte[] bBase = dbase.getRecord(nextIdSms);
	        dbase.closeRecordStore();
	        ByteArrayInputStream bin=new ByteArrayInputStream(bBase);
	        DataInputStream din=new DataInputStream(bin);
	        String rec2 = din.readUTF();
	        String[] tmpidsms = split(rec2,"|");
	        idsms2 = Integer.parseInt(tmpidsms[0]);
	        bin.reset();
	        bin.close();
	        din.close();
	    }
	    catch(IOException ex){
            ex.printStackTrace();
        }
        catch(RecordStoreException exc){
            exc.printStackTrace();
        }
	    idsms2+=1;
	    return idsms2;
    }
    
    public void menuBacaSMS(){
        try{
            image = Image.createImage("/img/write-mail-L.png");
            // Positions 0 to 3 match the menubaca block in commandAction.
            menubaca = new List("Pilihan",List.IMPLICIT);
            menubaca.append("Kirim/Balas", image);
            image = Image.createImage("/img/hapus.png");
            menubaca.append("Hapus", image);
            image = Image.createImage("/img/ubah.png");
            menubaca.append("Ubah", image);
            image = Image.createImage("/img/kembali.png");
            menubaca.append("Kembali", image);
            menubaca.setCommandListener(this);
            display = Display.getDisplay(this);
            display.setCurrent(menubaca);  
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }
    
    // Strips the "sms://" prefix from a message address.
    private static String fixNo(String no) {
        // An address shorter than six characters throws StringIndexOutOfBoundsException, which run
        // does not catch.
        return no.substring(6, no.length());
    }
    
    private void promptAndSend(){
        String s = textSmsBox.getString();
        sendingMessageAlert.setString("Mengirim Penawaran... ");
        // sender holds this same alert object, given through sender.screen, so the text set just
        // above is on the alert sender has.
        sender.promptAndSend(s);
    }
    
    private void requestInfo(){
        String s = textSmsBox.getString();
        sendingMessageAlert.setString("Request Informasi... ");
        sender.sendRequest(s);
    }
    
    public void run(){
       try{
            // Blocks until a message arrives or the connection closes. Closing ends it with an
            // IOException, which the empty catch turns into a plain end of the thread.
            msg = smsconn.receive();
            boolean state = false;
            if (msg != null) {senderAddress = fixNo(msg.getAddress());
	            Date timeTer = msg.getTimestamp();
	        if (msg instanceof TextMessage) {
                // The string form of the Date becomes the timestamp field, so noTo is
                // "address|timestamp". A state of false stores the message as unread.
                simpanSmsin((senderAddress+"|")+timeTer,state,((TextMessage) msg).getPayloadText());
                alertSmsIn();
	        }
            // Non-text messages are not stored, but the connection is still reopened. A new thread
            // then waits for the next message, and this thread ends.
            tutupKoneksi();
            bukaKoneksi();
        }
      }
      catch (IOException ioe) {    
      }
    }
    
    /**
     * Called from the receive thread. Adding a command an alert already holds changes nothing, so
     * repeated calls still leave two commands. With two commands MIDP makes the alert modal, so it
     * stays until Baca or Keluar is chosen. The vibration lasts 1000 ms.
     */
    public void alertSmsIn(){
        try{
            image = Image.createImage("/img/two-mail-close-L.png");
            newSms.setTitle("Notifikasi")  ;
            newSms.setString("Ada notifikasi baru.");
            newSms.setImage(image);
            newSms.addCommand(bacaAlertCommand);
            newSms.addCommand(keluarAlertCommand);
            newSms.setCommandListener(this);
            display = Display.getDisplay(this);
            display.vibrate(1000);
            display.setCurrent(newSms);
        }
        catch(IOException e){
        }
    }
    
    /**
     * Builds content for one message but does not show it; baca calls setCurrent right after.
     */
    public void textRev(String no, String message, boolean Ada, String nomer){
    if (!Ada){
      // With Ada false, the message is first stored as an unread notification, with no as its
      // address field.
      simpanSmsin(no,false,message);
    }
    int len = Math.max(message.length(), 1);
    // The TextBox capacity equals the message length, so the text cannot be made longer. MIDP
    // rejects a maximum size of zero, so an empty message gets a capacity of one.
    content = new TextBox(null,message,len,TextField.ANY);
    if (Ada) {
        // "1" marks a notification, which gets cmdExit4 and a "dari" title; "0" marks a log entry,
        // which gets cmdExit5 and an "Untuk" title.
        if(nomer.equals("1")){
            content.addCommand(cmdExit4);
            content.setTitle("dari :"+ no);
            content.setTicker(ticker);
            ticker.setString("Sms dari :"+no);
        }
        else if(nomer.equals("0"))
        {
            content.addCommand(cmdExit5);
            content.setTitle("Untuk :"+ no);
            content.setTicker(ticker);
            ticker.setString("Sms Untuk :"+no);
        }
    }
    else{
        content.setTitle("dari :"+ no);
        content.addCommand(cmdExit2);
    }
    // Pilihan on every variant opens menuBacaSMS.
    content.addCommand(pilCommand);
    content.setCommandListener(this);
    display = Display.getDisplay(this);
  }

  /**
   * Called by the messaging system when a message arrives. It starts a thread only when NolKan has
   * cleared the field; otherwise a thread already waiting in receive takes the message.
   */
  public void notifyIncomingMessage(MessageConnection conn) {
    if(thread == null){
        done = false;
        thread = new Thread(this);
        thread.start();        
    }
  } 
}
