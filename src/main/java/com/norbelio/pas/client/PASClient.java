/*
 * Runs product activation for a host MIDlet. It loads a line-based config resource and a locale
 * label resource, keeps activation state in thirteen records of the PARECORD record store, and
 * sends an encrypted, base64-encoded request by SMS or HTTP GET depending on Mode. Replies arrive
 * through push message connections (notifyIncomingMessage) or the HTTP response, and
 * productSetStatus turns them into a paid fee and an encrypted activated marker. initPASClient
 * must run first, because it fills PASConfig, the label arrays and the Commands that every screen
 * uses. commandAction routes screens by currentMenu, and a Timer running TTask prompts retries.
 */
package com.norbelio.pas.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.UDPDatagramConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class PASClient implements  MessageListener , Runnable , CommandListener
{
	protected String testsmsAddress;

	protected static final boolean DEBUG = false;
	protected static final boolean DEBUG2 = false;
	private Display parentDisplay = null;
	private MIDlet parentMIDlet = null;
	/**
	 * Lines of the config resource split on newline, read by the indexes PID through
	 * PAFIRSTRESTART; indexes 9 to 18 hold the ten activation keys chosen by getActivationKey.
	 * Lines keep any trailing carriage return, which is why the price text is stripped of CR and
	 * LF before parsing.
	 */
	protected String[] PASConfig;
	/**
	 * Label resource split into paragraphs on a blank line, then into lines. In a menu paragraph,
	 * line MENUNO is the identifier kept in currentMenu, MENUTITLE is the title, and MENUCONTENT
	 * onward is the body or the list entries. Paragraph 0 holds the nine button labels.
	 */
	protected String [][] PASLabel;
	protected boolean validJAD;
	protected String sImei = "";
	protected String sPid = "";
	protected String sPrice = "";
	protected String sPinfo = "";


	protected String smsAddress = "";

	protected String sEncryptedMessage = "";



	protected String sMessageInfo = "";
	protected String sMessageType = "";

	/**
	 * Parsed from sPrice in initPASClient after CR and LF are removed; if the text does not parse
	 * it keeps its previous value, 0 at first.
	 */
	protected int productPrice = 0;


	/**
	 * Counts retry timer firings. TTask increments it and resets it to 0 once MAXATTEMPT is
	 * reached or the fee is covered, and setResend stops scheduling at MAXATTEMPT.
	 */
	protected int resendAttempt = 0;
	protected int totalNoOfMessage = 0;
	protected int noOfSentSMS = 0;



	protected int outstandingFee=0;
	/**
	 * In-memory copy of record RID5, refreshed by paidFee() and written back by paidFee(int).
	 * TTask reads it directly to decide whether to stop retrying.
	 */
	protected int paidFee=0;
	protected String hotline="";

	protected String transactionID = "";


	protected boolean regToPush = false;

	/********************************************************
	 * JAD Settings
	 ********************************************************/

	protected static final int MAXMTPRICE							=20;	//maximum MT Message price
	/**
	 * Retry limit. With 3, TTask shows the retry prompt after the first two firings and the
	 * activation-problem screen on the third, because each accepted retry runs productActivate,
	 * which calls setResend again.
	 */
	protected static final int MAXATTEMPT							= 3;
	protected static final int PID									= 0;


	protected static final int PPRICE 								= 1;


	protected static final int PINFO 								= 2;



	protected static final int PASNUMBER 							= 3;


	protected static final int PASPORT 								= 4;



	protected static final int PASLABELFILE                           = 5;


	protected static final int PASTYPE 								= 6;




	protected static final int PASDIRECTURL							= 7;//for on-deemend activation



	protected static final int PASPRODUCTNAME							= 8;


	protected static final int PASHOTLINE = 19;



	/**
	 * Config line that holds the key sequence as semicolon-separated integers; readMagicKey parses
	 * it into magicCode.
	 */
	protected static final int PASMAGICKEY = 20;




	/**
	 * Config line compared with VERSION20 and VERSION21. It chooses the request layout in
	 * compileMessage, whether the terms screen has an answer checkbox, and whether the
	 * activation-method list is shown.
	 */
	protected static final int SMSVERSION 							= 21;




	protected static final int BRAND 								= 22;//SONYERICSSON

	/**
	 * Config line with the retry delay in milliseconds; validateJADParameter falls back to 300000
	 * when it does not parse. showTnC and productActivate use the same span to age out the stored
	 * timestamp.
	 */
	protected static final int REFRESHTIMEINDEX=23;

	protected static boolean enableFirstRestart=true;
	/**
	 * initPASClient reads PASConfig[24] by literal index. Only the text true, in any letter case,
	 * enables the first-run restart screen, so the config needs at least 25 lines.
	 */
	protected static final int PAFIRSTRESTART = 24;


	protected static final String MESSAGETYPE 						="BPIPA2";	//Message Type fixed value :for product activation
	protected static final String CONFIGFILE 						= "/config";	//Config filename
	protected static final String DELIMITER 							= "\n";		//Symbol for seperation
	protected static final String DELIMITER2							= ",";
	protected static final String DELIMITER3							= ":";
	protected final String SEIMEI								    = "com.sonyericsson.imei";	// Sony Ericsson IMEI
	protected final String NOKIAS60IMEI								= "com.nokia.mid.imei";		//Nokia S60 IMEI
	protected final String NOKIAS40IMEI								= "phone.imei";          	//Nokia S40 IMEI
	protected final String NOKIAIMEI									= "com.nokia.IMEI";          	//Nokia IMEI
	protected final String MOTOROLAIMEI1							    = "IMEI";					//Motorola IMEI
	protected final String MOTOROLAIMEI2                              = "com.motorola.IMEI";          //Motorola IMEI
	protected final String SAMSUNGIMEI								= "com.samsung.imei";		//Samsung IMEI
	protected final String SIEMENSIMEI								= "com.siemens.imei";		//Siemens IMEI
	protected final String LOCALE											="microedition.locale";
	protected static final String PLATFORM							    = "microedition.platform";		//Platform


	protected static final String SOCKET							    = "socket://";
	protected static final String DATAGRAM							= "datagram://";
	protected static final String SMS							    = "sms://";
	protected static final String PORT							    = ":5000";

	/**
	 * Transport selector held in Mode; amsConnection, compileMessage and productActivate each
	 * switch on it.
	 */
	public static final int HTTPMODE = 100;
	public static final int SMSMODE =101;

	public static final String VERSION20 = "2.0";
	public static final String VERSION21 = "2.1";

	protected static final String SONYERICSSON     				    =       "SE";	//for Sony Ericsson, in config.txt change "SonyEricsson" to "SE" in Brand; but not necessary for middlet
	protected static final String NOKIAS40	     				    =  			"NOKIAS40";	//Nokia S40 Brand
	protected static final String NOKIAS60            				=       "NOKIAS60";	//Nokia S60 Brand
	protected static final String SAMSUNG         					    =   	 	"SAMSUNG";	//Samsung Brand
	protected static final String MOTOROLA                			 	=	      "MOTOROLA";	//Motorola Brand
	protected static final String SIEMENS                			 	=		  "SIEMENS";	//Siemens Brand
	protected static final String SHARP                			 	=		  "SHARP";	//Sharpe Brand
	protected static final String TOSHIBA                			 	=		  "TOSHIBA";	//ToshibaBrand



	protected static final int PARECORDNO       						= 13;	// No. of PA Records

	/**
	 * Record ids in creation order. initPASrs adds thirteen records to a freshly created store,
	 * which numbers its first record 1, so position i here matches the i-th record added.
	 */
	protected static final int[] PARECORDID = {1,2,3,4,5,6,7,8,9,10,11,12,13};

	/**
	 * RIDn values are 0-based positions into PARECORDID. Records in use: RID1 holds the encrypted
	 * activated marker, RID3 the sent SMS count, RID4 the message total, RID5 the paid fee, RID6
	 * the received count, RID7 the timestamp, RID9 the status code, RID10 the first-run flag,
	 * RID11 the push flag, RID12 the first-time seal and RID13 the received message log.
	 */
	protected static final int RID1 = 0;
	protected static final int RID2 = 1;
	protected static final int RID3 = 2;
	protected static final int RID4 = 3;
	protected static final int RID5 = 4;
	protected static final int RID6 = 5;
	protected static final int RID7 = 6;
	protected static final int RID8 = 7;
	protected static final int RID9 = 8;
	protected static final int RID10 = 9;

	protected static final int RID11 = 10;
	protected static final int RID12 = 11;
	protected static final int RID13 = 12;


	protected static int tmpTotalNoOfMessage = 0;
	protected static int tmpNoOfReceivedSMS = 0;

	protected long timeStamp = 0;
	protected long currentTime = 0;


	/**
	 * @uml.property  name="aTimer"
	 * @uml.associationEnd
	 */
	private Timer aTimer;

	private TTask tTask;


	protected static final String SMSFAIL = "smsfail";
	protected static final String SMSOK = "smsok";

	protected boolean push = false;


	/**
	 * MESSAGETYPELENGTH is the padded width of the product type in compileMessage.
	 */
	protected static final int MESSAGETYPELENGTH = 6;
	protected static final int IMEILENGTH = 20;
	protected static final int PPRICELENGTH = 4;
	protected static final int PIDLENGTH = 8;

	/**
	 * Target lengths passed to padToLength. ENCRYPTED64 is used for the version 2.0 reference and
	 * the warranty transaction reference; ENCRYPTED44 is used for other versions and for the
	 * policy number.
	 */
	protected static final int ENCRYPTED44 = 31;
	protected static final int ENCRYPTED64 = 47;

	protected static final int ENCRYPTED96 = 71;

	/**
	 * compileMessage pads the platform info to this value plus 9, that is 32 characters.
	 */
	protected static final int MESSAGEINFOLENGTH = 23;

	protected static final int ACTIVATIONSMSLENGTH = 96;

	/**
	 * Status codes stored as decimal text in record RID9. initPASrs seeds 8001, and
	 * pasClientStatus() maps unparsable text to NOTSTARTED.
	 */
	protected static final int NOTSTARTED = 8001;
	protected static final int INPROGRESS = 8002;
	protected static final int FAIL = 8003;
	protected static final int COMPLETED = 8004;
	/**
	 * Marks an activation run in memory; showTnC uses it to choose the in-progress screen over the
	 * activated one. It is not stored, so it is false after a restart.
	 */
	private  boolean inProgress = false;



	protected static final String NOPUSH ="NOPUSH";
	protected static final String PUSH ="PUSH";


	/**
	 * Written to record RID12 when the one-time terms are accepted or an activation starts.
	 * showTnC shows the one-time terms until it reads this value.
	 */
	protected static final int NOTFIRSTTIME = 8101;


	protected String[] connections;

	/**
	 * Message connections opened by checkPushConnection. closePASClientMessageListener detaches
	 * this listener from each one and closes it.
	 */
	private Vector listeners = new Vector();

	/**
	 * @uml.property  name="bMessage"
	 * @uml.associationEnd
	 */
	private BinaryMessage bMessage;
	/**
	 * @uml.property  name="tMessage"
	 * @uml.associationEnd
	 */
	private TextMessage tMessage;

	protected String messageText = "this is a test";
	private int pasStatus;
	private int noOfReceivedSMS;
	/**
	 * HTTPMODE or SMSMODE, set by the constructor.
	 */
	protected int Mode;


	/**
	 * @uml.property  name="pasListener"
	 * @uml.associationEnd
	 */
	PASListener pasListener = null;

	private Vector messageBeingSent = new Vector();
	private Vector messageSend = new Vector();


	protected static final String EXCEPTION									= "J001";	//General exception
	protected static final String IOEXCEPTION								= "J002";	//IOException
	protected static final String SECURITYEXCEPTION							= "J003";	//SecurityException
	protected static final String CLASSNOTFOUNDEXCEPTION						= "J004";	//ClassNotFoundException
	protected static final String RECORDSTOREEXCEPTION						= "R001";	//RecordStoreException
	protected static final String RECORDSTOREFULLEXCEPTION					= "R002";	//RecordStoreFullException
	protected static final String RECORDSTORENOTFOUNDEXCEPTION				= "R003";	//RecordStoreNotFoundException
	protected static final String RECORDSTORENOTOPENEXCEPTION					= "R004";	//RecordStoreNotOpenException
	protected static final String CRYPTOEXCEPTION								= "C001";	//CryptoException
	protected static final String ARRAYINDEXOUTOFBOUNDSEXCEPTION				= "J001";	//ArrayIndexOutOfBoundsExceptionn

	protected static final String ACTIVATIONPROBLEMMCODE						= "M001";	//Show activation problem mcode;
	protected static final String AUTOSTARTPROBLEMMCODE						= "M002";	//Show auto start problem mcode;
	protected static final String HELPMCODE					 					= "M003";	//Show help mcode
	protected static final String NOTABLETORECEIVESMSPROBLEMMCODE				= "M004";	//Show not able to receive sms problem mcode;
	protected static final String PLATFORMREQUESTMCODE							= "M005";	//Show platformRequest mcode
	protected static final String TNCMCODE										= "M006";	//Show TnCMCode
	protected static final String WARRENTYMCODE								= "M007";	//Show warrenty mcode;


	/**
	 * @uml.property  name="parentMenu"
	 * @uml.associationEnd
	 */
	private Displayable parentMenu = null;

	private static boolean isRunThru = false;
	/**
	 * Set in initPASClient from record RID10 before that record is overwritten, so it is true only
	 * on the first launch after the record store was created. showActivationMainMenu then shows
	 * the restart screen.
	 */
	private static boolean isFirstTimeRunning = false;  //restart to active q
	/**
	 * Input widgets of the form shown most recently. getTextFieldString and getEnteredAnswerFlag
	 * read whichever form created them last.
	 */
	private static TextField field = null;              //textfield for collect pointcard number
	private static ChoiceGroup checkBox = null;         //check box to specify answer flag
	private static String fieldText ="";                //to keep pointcard no if validation fail
	/**
	 * Rows of [text, function] split from the ActivationMainMenu entries; commandAction uses the
	 * selected list index to pick the function.
	 */
	private static String[][] listItems = null;         //finding selected item selected in side(ITEM FUNCTION)
	private static final int LISTITEMINDEX = 2  ;      //index to start analyse to   convert to point card/active by code
	private static final int ITEMTEXT  = 0 ;            //item text to display on rms environment
	private static final int ITEMFUNCTION = 1 ;         // item function show function to active to point card/ sms

	protected static final String BYSMS = "BYSMS";
	protected static final String BYCODE = "BYCODE";
	protected static final String BYPOINTCARD = "BYPOINTCARD";

	protected static final int POINTCARDNOLENGTH = 15; //fix length of point card 15 chars
	protected static boolean showWarrenty=false;
	/**
	 * Point card number kept between the point-card form and compileMessage. Any value that is not
	 * exactly 15 characters is sent as fifteen zeros.
	 */
	private static String pointCardNo = "";             //point card number entered by user
	private static String answerFlag ="";               //answer flag entered by user
	protected static final String NOANSWERFLAG = "X";  //flag of no answer

	/**
	 * Number of trailing characters of the received-message log that warrentyMessage uses as its
	 * reference.
	 */
	private int transactionIdLength = 10;                //fix the length of txid
	/**
	 * Plaintext that productSetActivated encrypts into record RID1; productIsActivated decrypts
	 * the record and compares the result with this value.
	 */
	private static String activatedMessage = "ACTIVATED"; //keep key for activated status

	protected static final String PARECORD = "PARECORD"; //the record name of product activation

	boolean isFirstStart = false;               //for first time running

	protected static final int HTTPMESSAGE= 101;
	protected static final int SMSMESSAGE = 102;

	protected static final String PNUM				= "PNUM";
	protected static final String AID					="AID";
	protected static final String FEE					="FEE";
	protected static final String TIME				="TIME";
	protected static final String AREQ				="AREQ";
	protected static final String MI					="MI";




	private String okButton;
	private String cancelButton;
	private String aboutButton;
	private String resetButton;
	private String continueButton;
	private String backButton;
	private String acceptButton;
	private String closeButton;
	private String restartButton;
	private String[] tncMenu;
	private String[] activatedMenu;
	private String[] warrentyMenu;
	private String[] helpMenu;
	private String[] activateProblemMenu;
	private String[] notAbleToReceiveMenu;
	private String[] autoStartProblemMenu;
	private String[] sendSMSProblemMenu;
	private String[] showProductStatusMenu;
	private String[] showMainMenu;
	private String[] inprogressMenu;
	private String[] activationFailMenu;
	private String[] showOnceTnCMenu;
	private String[] showRetryMenu;
	private String[] showRestartAppMenu;
	private String[] showDoNotCloseMenu;
	private String[] showHoldReturnKeyMenu;
	private String[] showHoldHangUpKeyMenu;
	private String[] showInputActivationCodeMenu;
	private String[] ActivationMainMenu;
	private String[] ActivationFailPage;
	private String[] ActivatedSuccessfully;
	private String[] showInputPointCardNumberMenu;
	private String[] invalidPointCardNumber;

	/**
	 * Line positions within one label paragraph. FIELDTITLE, FIELDCONTENT and CHECKBOX apply only
	 * to input screens.
	 */
	private static final int MENUNO =0;//menu no of same menu (type)
	private static final int MENUTITLE =1;//menu title
	private static final int MENUCONTENT =2;//menu content
	private static final int FIELDTITLE = 3;//title of textfield
	private static final int FIELDCONTENT = 4;//content of text field
	private static final int CHECKBOX = 5;//checkbox description

	private byte[] config;
	/**
	 * Shared buffer for readFile. It is reset on each call, and the caller receives a copy from
	 * toByteArray.
	 */
	static ByteArrayOutputStream BIS = new ByteArrayOutputStream();
	/**
	 * Alphabet for base64Encode, indexed by 6-bit groups. initBase64Char builds the reverse table
	 * from it, so the two must stay in step.
	 */
	private static final byte[] BASE64ENCODECHAR =
			{
			(byte) 65, (byte) 66, (byte) 67, (byte) 68, (byte) 69,
			(byte) 70, (byte) 71, (byte) 72, (byte) 73, (byte) 74,
			(byte) 75, (byte) 76, (byte) 77, (byte) 78, (byte) 79,
			(byte) 80, (byte) 81, (byte) 82, (byte) 83, (byte) 84,
			(byte) 85, (byte) 86, (byte) 87, (byte) 88, (byte) 89,
			(byte) 90, (byte) 97, (byte) 98, (byte) 99, (byte) 100,
			(byte) 101, (byte) 102, (byte) 103, (byte) 104, (byte) 105,
			(byte) 106, (byte) 107, (byte) 108, (byte) 109, (byte) 110,
			(byte) 111, (byte) 112, (byte) 113, (byte) 114, (byte) 115,
			(byte) 116, (byte) 117, (byte) 118, (byte) 119, (byte) 120,
			(byte) 121, (byte) 122, (byte) 48, (byte) 49, (byte) 50,
			(byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55,
			(byte) 56, (byte) 57, (byte) 46, (byte) 47
			};

	/**
	 * Reverse table, built lazily by initBase64Char on the first decode.
	 */
	private static byte BASE64DECODECHAR[] = null;

	//Variable declaration for encryption and decryption.

	/**
	 * @uml.property  name="cipher"
	 * @uml.associationEnd
	 */
	private BufferedBlockCipher cipher = null;

	private String midletClassName;

	private String pushInfo = "";

	private final String SOCKETPROTOCOL = "socket://";
	String filter = "*";
	Object senderLock = new Object();
	/**
	 * When true, the restart command on the activated page calls notifyDestroyed on the host
	 * MIDlet.
	 */
	boolean isAutoClose = true;

	private HttpConnection httpConn;
	private OutputStream os;

	private final String HOST = "activation.example";
	private final String HTTPPROTOCOL = "http://";
	private final String [][] httpHeader= {{"User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0"},{"Content-Language","en-US"},
	                                       {"Accept","text/xml"},{"Connection","close"},{"Content-Type","appllication/x-www-form-urlencoded"},{"Content-Length",""},{"Get Method","GET"}};
	private final String HTTPURL = HTTPPROTOCOL+HOST+"/mo/productActivate.jsp?";

	protected int connectionType = 1;
	/**
	 * Connection opened by httpPublishInboundConnection, then read and closed by
	 * httpReceiveConnection, which must be called after it.
	 */
	private static HttpConnection hc = null;
	private int REFRESH_TIME = 10000;
	protected int timerCounter = 0;


	protected static String testMessage = "init test";


	protected String decryptedMessage;


	/**Command**/
	/**
	 * @uml.property  name="cancelCommand"
	 * @uml.associationEnd
	 */
	private Command cancelCommand;
	/**
	 * @uml.property  name="aboutCommand"
	 * @uml.associationEnd
	 */
	private Command aboutCommand;
	/**
	 * @uml.property  name="okCommand"
	 * @uml.associationEnd
	 */
	private Command okCommand;
	/**
	 * @uml.property  name="resetCommand"
	 * @uml.associationEnd
	 */
	private Command resetCommand;
	/**
	 * @uml.property  name="continueCommand"
	 * @uml.associationEnd
	 */
	private Command continueCommand;
	/**
	 * @uml.property  name="backCommand"
	 * @uml.associationEnd
	 */
	private Command backCommand;
	/**
	 * @uml.property  name="acceptCommand"
	 * @uml.associationEnd
	 */
	private Command acceptCommand;
	/**
	 * @uml.property  name="closeCommand"
	 * @uml.associationEnd
	 */
	private Command closeCommand;
	/**
	 * @uml.property  name="restartCommand"
	 * @uml.associationEnd
	 */
	private Command restartCommand;

	/**
	 * Identifier of the screen shown last (line MENUNO of its label paragraph). commandAction
	 * dispatches on it and throws a NullPointerException if no screen has set it yet.
	 */
	private String currentMenu;

	/**
	 * Lock taken while the activation thread is started from commandAction.
	 */
	Object obj = new Object();
	private static boolean[] selected = null;                      //selected flag pass in getSelectedFlag

	/**
	 * @uml.property  name="tbPAS"
	 * @uml.associationEnd
	 */
	private TextBox tbPAS;


	/**
	 * Ten substitution rows used by stupidEncrypt. A seed digit chooses the row, and each decimal
	 * digit d of the input becomes the character at column d.
	 */
	private static final char[][] cipherChar={
			{'A','B','C','D','E','F','G','H','I','K'},
			{'V','s','e','Q','E','F','G','z','b','K'},
			{'g','B','P','D','p','F','G','H','l','K'},
			{'A','Q','C','P','l','c','G','p','I','z'},
			{'A','l','C','D','F','E','G','h','q','z'},
			{'A','a','C','G','E','F','D','g','q','K'},
			{'A','B','C','D','L','F','G','q','I','w'},
			{'Q','s','o','D','e','F','G','C','q','K'},
			{'B','A','G','D','E','f','C','P','n','m'},
			{'k','K','C','D','Q','F','G','a','j','x'}

	};

	/**
	 * Raised while smsSendMessage is sending. closePASClientMessageListener spins until it drops,
	 * so connections are not closed in the middle of a send.
	 */
	private static boolean  bAtomicitySendSaveProtection= false;


	/**
	 * Logical key indexes 0 to 15, used as positions in mappedKeyCode; mapKey binds each one to a
	 * device key code.
	 */
	public final static int _0 = 0;
	public final static int _1 = 1;
	public final static int _2 = 2;
	public final static int _3 = 3;
	public final static int _4 = 4;
	public final static int _5 = 5;
	public final static int _6 = 6;
	public final static int _7 = 7;
	public final static int _8 = 8;
	public final static int _9 = 9;
	public final static int _UP = 10;
	public final static int _DOWN = 11;
	public final static int _LEFT = 12;
	public final static int _RIGHT = 13;
	public final static int _ASTERISK = 14;
	public final static int _SHARP = 15;

	/**
	 * pressedKeys is a 20-slot buffer of the logical keys typed so far, compared against
	 * magicCode. keyPointer is the next free slot, and keyLength is the configured sequence
	 * length.
	 */
	private int[] mappedKeyCode = new int[16];
	private int[] pressedKeys = new int[20];
	private int[] magicCode = new int[20];
	private int keyPointer = 0;
	private boolean magicKeyEnabled = false;
	private boolean keyInitiated = false;
	private int keyLength;

	/**
	 * Defaults to SMS transport.
	 */
	public PASClient() {
		this(SMSMODE);
	}

	public PASClient(int mode) {
		Mode = mode;

	}

	/**
	 * Reads the status from record RID9. Empty or non-numeric text, such as the empty array
	 * returned when the store cannot be read, counts as NOTSTARTED. The result is also cached in
	 * pasStatus.
	 */
	private int pasClientStatus() {
		String tmpPa = convertUTF8ByteToString(paRecordRead(RID9));
		int status = 0;
		try{
			status = Integer.parseInt(tmpPa);

		}catch(NumberFormatException numberFormatException){
			status = NOTSTARTED;
		}


		pasStatus = status;
		return status;
	}

	/**
	 * Writes the code, then reads it back, so the return value is what the record store actually
	 * holds. If the write fails, the previous status is returned.
	 */
	private int pasClientStatus(int status) {
		paRecordSave(status, RID9);
		return pasClientStatus();
	}

	/**
	 * Unlike the other readers, this one parses without a fallback, so non-numeric text in RID3
	 * throws NumberFormatException to the caller.
	 */
	private int numberOfSentSMS() {
		int tmpNoOfSent = 0;
		tmpNoOfSent = Integer.parseInt((convertUTF8ByteToString(paRecordRead(RID3))));
		noOfSentSMS = tmpNoOfSent;
		return tmpNoOfSent;
	}

	private int numberOfSentSMS(int i) {
		paRecordSave(i, RID3);
		return numberOfSentSMS();
	}

	/**
	 * Reads record RID4 into totalNoOfMessage; unparsable text gives 0.
	 */
	private int totalNoOfMessage() {
		String tmpPa = convertUTF8ByteToString(paRecordRead(RID4));


		int tmpTotalNoOfMessage  = 0;
		try{
			tmpTotalNoOfMessage = Integer.parseInt(tmpPa);
		}catch(NumberFormatException numberFormatException){
			tmpTotalNoOfMessage = 0 ;
		}


		totalNoOfMessage = tmpTotalNoOfMessage;
		return totalNoOfMessage;
	}

	private int totalNoOfMessage(int i) {
		paRecordSave(i, RID4);
		return totalNoOfMessage();
	}

	/**
	 * Refreshes the paidFee field from record RID5, with 0 when unparsable. productSetStatus and
	 * productActivate call it before adding to the fee or comparing it.
	 */
	private int paidFee() {
		String tmpPa = convertUTF8ByteToString(paRecordRead(RID5));
		int tmpPaidFee  = 0;

		try{

			tmpPaidFee = Integer.parseInt(tmpPa);
		}catch(NumberFormatException numberFormatException){
			tmpPaidFee = 0 ;
		}


		paidFee = tmpPaidFee;
		return tmpPaidFee;
	}

	private int paidFee(int i) {
		paRecordSave(i, RID5);
		return paidFee();
	}

	/**
	 * Reads the received-message count from RID6 into noOfReceivedSMS. notifyIncomingMessage reads
	 * it, increments it and writes it back for each message.
	 */
	private int numberOfReceivedMessage() {
		String tmpPa = convertUTF8ByteToString(paRecordRead(RID6));

		int tmpTotalNoOfReceivedMessage = 0;

		try{
			tmpTotalNoOfReceivedMessage= Integer.parseInt(tmpPa);
		}catch(NumberFormatException numberFormatException){
			tmpTotalNoOfReceivedMessage = 0;
		}






		noOfReceivedSMS = tmpTotalNoOfReceivedMessage;
		return tmpTotalNoOfReceivedMessage;
	}

	private int numberOfReceivedMessage(int i) {
		paRecordSave(i, RID6);
		return numberOfReceivedMessage();
	}


	/**
	 * Reads the millisecond timestamp from RID7 into timeStamp. A fresh store holds 0, so the
	 * first comparison against REFRESH_TIME always finds it expired.
	 */
	private long paTimeStamp(){
		String tmpPa = convertUTF8ByteToString(paRecordRead(RID7));

		long tmpTotalNoOfReceivedMessage = 0;

		try{
			tmpTotalNoOfReceivedMessage= Long.parseLong(tmpPa);
		}catch(NumberFormatException numberFormatException){
			tmpTotalNoOfReceivedMessage = 0;
		}
		timeStamp = tmpTotalNoOfReceivedMessage;
		return tmpTotalNoOfReceivedMessage;


	}

	private long paTimeStamp(long i){
		paRecordSave(Long.toString(i), RID7);
		return paTimeStamp();
	}

	/**
	 * Reads the first-time seal from RID12; 0 means the one-time terms have not been accepted yet.
	 */
	private int firstTimeSeal(){
		String tmpPa = convertUTF8ByteToString(paRecordRead(RID12));


		int tmpTotalNoOfReceivedMessage = 0;;

		try{
			tmpTotalNoOfReceivedMessage = Integer.parseInt(tmpPa);
		}catch(NumberFormatException numberFormatException){
			tmpTotalNoOfReceivedMessage =0;
		}

		timeStamp = tmpTotalNoOfReceivedMessage;

		return tmpTotalNoOfReceivedMessage;
	}

	private int firstTimeSeal(int i){
		paRecordSave(Long.toString(i), RID12);
		return firstTimeSeal();
	}

	/**
	 * Stores 1001 for true and 1000 for false in RID10, then returns the value read back.
	 */
	private boolean isFirstTimeRunning(boolean b) {

		if (b) {
			paRecordSave(Integer.toString(1001), RID10);
		} else {
			paRecordSave(Integer.toString(1000), RID10);
		}

		return isFirstTimeRunning();
	}

	/**
	 * Only the stored value 1000 means not first run; both the initial 0 and 1001 read as first
	 * run.
	 */
	private boolean isFirstTimeRunning() {
		String readFromRs = convertUTF8ByteToString(paRecordRead(RID10));

		int configValue = 0;
		try{
			configValue = Integer.parseInt(readFromRs);

		}catch(NumberFormatException numberFormatException){
			configValue =0;
		}




		boolean firstTimeRunning = true;

		if (configValue == 1000) {
			firstTimeRunning = false;
		} else {
			firstTimeRunning = true;
		}


		return firstTimeRunning;
	}

	private String receivedMessage() {
		String tmpRecMessage = convertUTF8ByteToString(paRecordRead(RID13));
		return tmpRecMessage;
	}
	private String receivedMessage(String  recvMessage) {
		paRecordSave(recvMessage, RID13);
		return receivedMessage();
	}

	/**
	 * The log starts as 0 in a fresh store, and that value is treated as empty; later entries are
	 * joined with commas. Example: 0 plus a;b;c;d gives a;b;c;d, and then adding e;f;g;h gives
	 * a;b;c;d,e;f;g;h.
	 */
	private void addReceivedMessage(String s){
		String currentMessage = receivedMessage();

		if(currentMessage.equals("0")){
			receivedMessage(s);

		}else{
			receivedMessage(currentMessage + DELIMITER2 + s);
		}

	}

	public void setDisplayableMenu(Displayable dbP){
		parentMenu = dbP;


	}

	/**
	 * Records the host screen that every dialog returns to, then runs the main initialisation.
	 */
	public boolean initPASClient(MIDlet midlet , Displayable dbP , PASListener pasListener)
	{
		parentMenu = dbP;
		return initPASClient(midlet,pasListener);
	}

	/**
	 * Must run before any screen or activation call. The order matters: validateJADParameter loads
	 * the config, labels and IMEI, and the first-restart flag, price parsing and record-store
	 * setup below all read them. The store is created or checked only when validation passed, but
	 * push connections and the magic key are set up either way. Returns the validation result.
	 */
	public boolean initPASClient(MIDlet midlet , PASListener pasListener){
		boolean validate = false;
		this.parentMIDlet = midlet;



		parentDisplay = Display.getDisplay(parentMIDlet);
		validJAD = validateJADParameter();

		midletClassName = parentMIDlet.getClass().getName();

		// PASConfig[24] is read without a length check, so a config with fewer than 25 lines
		// throws here.
		if (PASConfig[24].toLowerCase().equals("true")) {
			enableFirstRestart = true;
		}else{
			enableFirstRestart = false;
		}




		// The price text may carry CR or LF from the config file, so both are removed before
		// parsing.
		try{
			String tmpString =  replaceAll(sPrice,"\r","");
			tmpString = replaceAll(tmpString,"\n","");
			productPrice = Integer.parseInt(tmpString);
		}catch(Exception exception){}


		if(validJAD != false){
			initPASrs();

				numberOfReceivedMessage();
				pasClientStatus();


					if (enableFirstRestart) {

						// Reads the first-run flag and immediately stores false, so only the
						// launch right after the store was created sees true.
						isFirstTimeRunning =isFirstTimeRunning();


						isFirstTimeRunning(false);
					}



				validate = true;



		}else{

				testMessage = PASConfig[0];
				validate = false;

		}

		if(push){

		}


		// Listeners are attached whatever the validation result.
		checkPushConnection();

		readMagicKey();

		return validate;

	}





		/**
		 * True only when the store exists and all thirteen records read back non-empty. A failed
		 * read returns an empty array, so it also counts as not ready.
		 */
		private boolean isPASrsReady(){

		boolean rsIsReady = true;

		if(!rsIsExist(PARECORD)){
			return false;
		}

		for(int i =0 ; i < PARECORDID.length ; i++){

			byte[] tmpRecord = paRecordRead(i);

			if(tmpRecord==null){
				rsIsReady =false;
				break;
			}

			 if(tmpRecord.length <=0){
				rsIsReady = false;
				break;
			}

		}

		return rsIsReady;
	}

	/**
	 * When any record is missing or empty, the whole store is deleted and recreated, so record ids
	 * restart at 1 and line up with PARECORDID. Seed values: RID1 holds the encryption of 0, RID9
	 * holds NOTSTARTED (8001), and every other record holds 0.
	 */
	private void initPASrs() {

		byte[][] byteArray;
		int[] dataID;
		int[] dataLength;
		boolean toCreate = false;

		if(isPASrsReady()== false){
			toCreate = true;
		}

		if(toCreate == true){

			if(rsIsExist(PARECORD)){
				rsDelete(PARECORD);
				rsCreate(PARECORD);

			}else{
				rsCreate(PARECORD);
			}

			toCreate = true;
		}

		if(toCreate == true) {

		byteArray = new byte[PARECORDNO][];
		dataID = new int[byteArray.length];
		dataLength = new int[byteArray.length];

		for(int i = 0 ; i < byteArray.length ; i++){
			if(i == RID1){
				byteArray[i] = performEncrypt(genKey(),"0");
			}else{
				if(i == RID9){
					byteArray[i] = convertStringtoUTF8Byte(Integer.toString(8001).toCharArray());

				}else{
					byteArray[i] = convertStringtoUTF8Byte("0".toCharArray());
				}

			}


			dataID[i] = 0;
			dataLength[i] =  byteArray[i].length;
		}

		// dataID is 0 for each record because rsAdd passes it to addRecord as the offset into the
		// data, not as a record id.
		rsAdd(PARECORD , byteArray, dataID, dataLength);


		}




	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private String convertToEncryptedRequestString(String smsContent) {

		String encryptedRequestString;
		byte[] encryptedRequest;

		// Encrypts with the device key from genKey, then base64-encodes with this class's
		// alphabet, so the result is plain ASCII that fits an SMS body or a URL.
		encryptedRequest = performEncrypt(genKey(),smsContent);
		byte[] encodedRequest = base64Encode(encryptedRequest);
		encryptedRequestString = getAsciiString(encodedRequest);

		return encryptedRequestString;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private String convertResponseStringToDecryptedString(String str){
		// Inverse of convertToEncryptedRequestString. The text must use the same alphabet and key,
		// and performDecrypt trims the result.
		byte[] decrypted = base64Decode(getAsciiByte(str));
		String  byteString = performDecrypt(genKey(),decrypted);
		return byteString;
	}

	/**
	 * Resets to the unactivated state. RID1 is overwritten first, then the store is rebuilt with
	 * seed values, the paid fee reloads as 0, and the status is set to NOTSTARTED.
	 */
	public void productDeactivate(){

		paRecordSave(performEncrypt(genKey(),"0"), RID1);

		rsDelete(PARECORD);
		initPASrs();
		paidFee();
		pasClientStatus(NOTSTARTED);
		inProgress = false;

	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private String padToLength(String src,int desLength){

		// Pads with underscores up to desLength; for example, ab with 5 gives ab___.
		// unPaddingSpace strips them again on the receiving side.
		String padding = "";
		if(src.length()> desLength){
			src.substring(0,desLength);

		}else{
			for(int i = 0 ; i < desLength - src.length() ; i ++){
				padding += "_";
			}

		}

		return src + padding;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private String unPaddingSpace(String s){
		String withOutSpace = "";
		// Removes every underscore, including any inside the payload, so payload fields must not
		// contain underscores.
		withOutSpace = replaceAll(s,"_","");

		return withOutSpace;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private String setWholeMessage(){

		String location = System.getProperty(LOCALE);
		String tmpPlatform = System.getProperty(PLATFORM);
		String imei = sImei;
		tmpPlatform = replaceAll(tmpPlatform, "SonyEricsson", "SE");

		String encryptedMessageInfo;
		String encryptedMessageType;
		String platformString;

		encryptedMessageInfo = convertToEncryptedRequestString(PASConfig[PPRICE]);
		encryptedMessageType = convertToEncryptedRequestString(PASConfig[PINFO]);

		platformString = location + tmpPlatform +  imei;

		return base64Encode(encryptedMessageInfo + encryptedMessageType +platformString);

	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private String amsConnection(){

		// Return address embedded in the request. In SMS mode it is the SMS port address from
		// smsRegisterToAMS; otherwise it is the PUSH marker. productActivate abandons the run when
		// this comes back as NOPUSH.
		String tmpPush = "";

		switch(Mode){
		case HTTPMODE:

			tmpPush = PUSH;

			break;

		case SMSMODE:

			tmpPush = smsRegisterToAMS();


			break;

		default:
			tmpPush = PUSH;
			break;
		}


		return tmpPush;




	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean activateWithCode(String s){
		boolean isSuccess = true;

		// A code that matches today's computed value is turned into the same four-field reply a
		// server would send: this device's IMEI, an empty status and fee 0000. productSetStatus
		// then marks the product activated.
		if(computeActivationCode().equals(s)){

			messageText = "" + genLongIMEIString(sImei) + ";" + ";" + ";" + "0000";
			productSetStatus();
		}else{
			isSuccess = false;


		}

		return isSuccess;

	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private String computeActivationCode(){
		String activationCode = "";

		// Derives a code that changes daily. The first n bytes of the 17-digit IMEI, where n is
		// the PID length (8 after validation), are XORed with the PID bytes. The result is XORed
		// with the first n bytes of the text of year plus 0-based month plus day of month,
		// followed by six zeros, and then base64-encoded. A PID longer than 17 bytes would overrun
		// the IMEI copy.
		byte[]  imei = convertStringtoUTF8Byte(genLongIMEIString(sImei).toCharArray());

		byte[]  tmpPrice = convertStringtoUTF8Byte(PASConfig[0].toCharArray());
		byte[]  tmpPriceShorter = new byte[tmpPrice.length];	//for xor purpose

		System.arraycopy(imei, 0, tmpPriceShorter, 0, tmpPrice.length);

		long tmpLong = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(tmpLong));

		int yearCompute = calendar.get(Calendar.YEAR);
		int monthCompute = calendar.get(Calendar.MONTH);
		int daycompute = calendar.get(Calendar.DATE);

		// Example: with n = 8 and a four-digit sum, the second operand is the sum's four digits
		// followed by four zeros.
		int resultCompute = yearCompute + monthCompute + daycompute;
		String tmpResultCompute = "" + resultCompute + "000000";

		byte[] tmpValueA = XorByteArray(tmpPrice,tmpPriceShorter);


		byte[] tmpValueB = tmpResultCompute.getBytes();
		byte[] tmpValueBShort = new byte[tmpValueA.length];
		System.arraycopy(tmpValueB, 0, tmpValueBShort, 0, tmpValueBShort.length);

		byte[] tmpValueC = XorByteArray(tmpValueA,tmpValueBShort);



		activationCode = convertUTF8ByteToString(base64Encode(tmpValueC));

		return activationCode;
	}


	/**
	 * Parses messageText of the form imei;status;policy number;fee amount.
	 */

	private boolean productSetStatus()
	{
		// Every reply is logged in RID13 before parsing, even one that is then rejected. Only a
		// reply of exactly four semicolon fields whose first field equals this device's 17-digit
		// IMEI changes state. Status react sets the paid fee to the full price, any other status
		// adds field 3 to it, and an empty status writes the activated marker. A non-numeric fee
		// throws before the status check, so that reply neither adds to the fee nor activates.
		boolean isActivated = false;
		if(messageText.length() > 0)
		{

		}
		String tmpMessage = messageText;
		addReceivedMessage(tmpMessage);

		String [] tmpStrings = split(tmpMessage,";");
		if(tmpStrings.length == 4){
			if(genLongIMEIString(sImei).trim().equals(tmpStrings[0].trim())){
				try{

					if(tmpStrings[1].equals("react")){
						paidFee(productPrice);
					}else{
						paidFee();
						paidFee += Integer.parseInt(tmpStrings[3].trim());
						paidFee(paidFee);
					}

					if(tmpStrings[1].equals("")){

						productSetActivated();
						isActivated = true;

					}

					String tmpStringTmpPaidFee = "" + paidFee;
					tmpNoOfReceivedSMS++;

					if(sPrice.trim().equals(tmpStringTmpPaidFee.trim())){

					}
				}catch(NumberFormatException nfe){
					nfe.printStackTrace();

				}catch (java.lang.NullPointerException nullPointerException){
					nullPointerException.printStackTrace();

				}
			}
		}


		// COMPLETED is written here only when showWarrenty is set; otherwise the status is left as
		// it was.
		if(paidFee < productPrice){

		}else {
			if(showWarrenty){
				pasClientStatus(COMPLETED);

				if(showWarrenty){
				showWarrenty();
				}

			}
		}

		return isActivated;

	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	protected boolean checkPaidFee()
	{
		boolean paidCheck = true;
		return paidCheck;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void productActivate()
	{

		// Runs on the thread started from commandAction. NOTSTARTED begins a run: the status goes
		// to INPROGRESS, the seal is set, and the message count is the fee divided by MAXMTPRICE,
		// rounded up. Example: price 50 and paid 0 give 50 / 20 = 2, and 50 minus 40 leaves 10, so
		// 3. INPROGRESS ends with COMPLETED when the paid fee covers the price and otherwise
		// recounts. It has no break and falls through to default, so both cases reach the send
		// step.
		switch(pasClientStatus()){
		case NOTSTARTED:

				pasClientStatus(INPROGRESS);
				inProgress = true;
				firstTimeSeal(NOTFIRSTTIME);

				paidFee();
				totalNoOfMessage = (productPrice - paidFee) / MAXMTPRICE ;

				if((productPrice - (totalNoOfMessage * MAXMTPRICE)) > 0 ){
					totalNoOfMessage ++;
				}

				totalNoOfMessage(totalNoOfMessage);
				outstandingFee = productPrice;

			break;

		case INPROGRESS:

			if ((paidFee >= productPrice) && (paidFee > 0)) {

				pasClientStatus(COMPLETED);

				aTimer.cancel();


				return;
			} else {

				paidFee();
				outstandingFee = productPrice - paidFee;
				totalNoOfMessage = outstandingFee / MAXMTPRICE;


				totalNoOfMessage(totalNoOfMessage);

				if((paidFee - (totalNoOfMessage * MAXMTPRICE)) >0 ){
				totalNoOfMessage ++;

				}

				totalNoOfMessage(totalNoOfMessage);

			}


		default:
			break;
		}
		// Returns the user to the host screen while the request is sent on this thread.
		parentDisplay.setCurrent(parentMenu);
		String amsConnection = amsConnection();

		if((amsConnection.equals(NOPUSH))){
				pasClientStatus(NOTSTARTED);
				inProgress = false;

			return;
		}


		// compileMessage returns a one-element array; an unknown Mode leaves that element null.
		String[] messageToSent = compileMessage(amsConnection);

		switch(Mode){
		case HTTPMODE:
			httpPublishInboundConnection(messageToSent);
			String readResponse = getAsciiString(httpReceiveConnection());
			String[] readResponses = split(readResponse,DELIMITER);

			// Scans the response line by line for an AKEY element. Its body is decrypted and
			// unpadded, and a line that fails to decrypt is skipped rather than ending the scan.
			for(int i = 0 ; i < readResponses.length; i++){
				if(readResponses[i].indexOf("<AKEY>") != -1){
					readResponse = replaceAll(readResponses[i],"<AKEY>","");
					readResponse = replaceAll(readResponse,"</AKEY>","");

					try{
						messageText = convertResponseStringToDecryptedString(readResponse);
						messageText = unPaddingSpace(messageText);
					}catch(Exception exception){
						continue;

					}

					if(productSetStatus()){
						showActivatedRestartPage();
					}



				}

			}

			break;
		case SMSMODE:
			String sendMessageTo = "";
			// On a failed send, the run is rolled back to NOTSTARTED, the problem screen is shown,
			// and no retry is scheduled.
			if(smsSendMessage(messageToSent, smsAddress).equals(SMSOK)){
				sendMessageTo = smsAddress;

			}else{
				pasClientStatus(NOTSTARTED);
				inProgress = false;

				showSendSMSProblem();
				return;


			}
			pasClientStatus(INPROGRESS);


			timeStamp = paTimeStamp();

			// The sent-SMS counter restarts from 0 when more than REFRESH_TIME has passed since
			// the stored timestamp, and the timestamp moves to now. Example: with 300000 ms and a
			// stamp six minutes old, the counter is reset.
			if(System.currentTimeMillis() > (timeStamp + REFRESH_TIME)){

				noOfSentSMS = 0;
				noOfSentSMS = numberOfSentSMS(noOfSentSMS);

				timeStamp = paTimeStamp(System.currentTimeMillis());

			}


			break;

		default:
			break;
		}

		// Both transports end here and schedule the retry timer; the early returns above skip this
		// step.
		isRunThru = true;


		if(isRunThru){

			setResend();
		}

	}

	/**
	 * Sends the warranty request built by warrentyMessage to the activation SMS address.
	 */
	private void productWarrenty(){
		String[] sendMessageNo = new String[1];

		String messageInfo = warrentyMessage();
		sendMessageNo[0] = messageInfo;
		smsSendMessage(sendMessageNo, smsAddress);


	}

	private String  warrentyMessage(){

		// Builds BPIPA30000 followed by an encrypted reference and the policy number. The
		// reference is the last ten characters of the whole received log, padded to ENCRYPTED64.
		// The policy number is field 2 of the last logged reply, padded to ENCRYPTED44. A
		// StringIndexOutOfBoundsException, such as when the log is shorter than ten characters, is
		// caught and yields an empty string.
		String toSendMessage = "";
		String WARRENTYVALUTINFO = "";
		String receivedMessage = receivedMessage();

		try{ ;

			String[] tmpStrings = split(receivedMessage,DELIMITER2);

			String tmpPolicyNo = split(tmpStrings[tmpStrings.length -1],";")[2];
			String EncryptedReference = convertToEncryptedRequestString(padToLength(receivedMessage.substring(receivedMessage.length() - transactionIdLength, receivedMessage.length()),ENCRYPTED64));

			WARRENTYVALUTINFO = padToLength(tmpPolicyNo, ENCRYPTED44);

			toSendMessage = "BPIPA30000" + EncryptedReference + ";" + WARRENTYVALUTINFO ;



		}catch(StringIndexOutOfBoundsException exception){

			exception.printStackTrace();
		}


		return toSendMessage;

	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean productIsActivated() {


		boolean activate = true;

		// Returns false when the store is missing, when the marker record is empty so nothing is
		// decrypted, or when decryption throws. The key comes from genKey, so the marker matches
		// only while the IMEI, PID and config keys stay the same.
		if(rsIsExist(PARECORD)== false){
			return false;
		}

		byte[] tmpArray = paRecordRead(RID1);
		int tmpArrayLength = tmpArray.length;

		String decryptedString = null;

		if (tmpArrayLength > 0) {

			try {

				decryptedString = performDecrypt(genKey(),
						tmpArray);

			} catch (Exception exception) {

				exception.printStackTrace();

				return false;
			}
		}

		if (activatedMessage.equals(decryptedString)) {

			activate = true;

		}else{
			activate  = false;

		}

			return activate;
		}

	/**
	 * Writes the encrypted activated marker to RID1; the status record is not changed.
	 */
	private void productSetActivated()
	{
		String activatedString = activatedMessage;

		paRecordSave(performEncrypt(genKey(),activatedString), RID1);



	}

	/**
	 * Both overloads encode the value as UTF-8 bytes and store it in the record at 0-based
	 * position recordNo.
	 */
	private void paRecordSave(String s, int recordNo){
		paRecordSave(convertStringtoUTF8Byte(s.toCharArray()),recordNo);
	}

	private void paRecordSave(int i, int recordNo){
		paRecordSave(i + "",recordNo);
	}


	/**
	 * Overwrites an existing record, so initPASrs must have built the store first. Errors are
	 * printed and swallowed, which leaves the old value in place. The method is synchronized with
	 * rsRead, so the UI, timer and message threads do not interleave store access.
	 */
	private synchronized void paRecordSave(byte[] byteFormat, int recordNo){

		RecordStore paRecordStore = null;

		try {
			paRecordStore = RecordStore.openRecordStore(PARECORD, false);

			paRecordStore.setRecord(PARECORDID[recordNo], byteFormat, 0, byteFormat.length);

		} catch (RecordStoreFullException exception) {

			exception.printStackTrace();

		} catch (RecordStoreNotFoundException exception) {

			exception.printStackTrace();

		} catch (RecordStoreException exception) {

			exception.printStackTrace();

		} finally {

			try {
				paRecordStore.closeRecordStore();

			} catch (RecordStoreNotOpenException exception) {

				printDebug("paRecordSave():Exception");

			} catch (RecordStoreException exception) {

				printDebug("paRecordSave():Exception");


			}


		}

	}


	/**
	 * Returns an empty array when the read fails; the numeric readers above turn that into their
	 * defaults.
	 */
	private byte[] paRecordRead(int recordNo){
		byte[][] recordStore;
		recordStore =rsRead(PARECORD, new int[] {PARECORDID[recordNo]} );

		if(recordStore.length == 0){
			return new byte[0];
		}else{
			return recordStore[0];
		}
	}



	/**
	 * Opens the store without creating it and reads each id. Any failure returns an empty outer
	 * array, so callers get either all records or none.
	 */
	private synchronized byte[][] rsRead(String rsIndex, int[] dataID){

		byte[][] exportArray = new byte[dataID.length][];
		if(exportArray.length == 0){
					return new byte[0][0];
		}else {

		RecordStore rsFile = null;
		try {
			rsFile = RecordStore.openRecordStore(rsIndex, false);

		} catch (RecordStoreFullException exception) {
			exception.printStackTrace();

		} catch (RecordStoreNotFoundException exception) {
			exception.printStackTrace();

		} catch (RecordStoreException exception) {
			exception.printStackTrace();

		}

		try {
			for (int i = 0; i < dataID.length; i++) {
				exportArray[i] = rsFile.getRecord(dataID[i]);

			}
			rsFile.closeRecordStore();
		}catch(Exception exception){
			return new byte[0][0];

		}
		}
		return exportArray;
	}

	/**
	 * Tests existence by opening without create; any exception means the store is absent.
	 */
	private synchronized boolean rsIsExist(String rsIndex){
		boolean exist = true;
		RecordStore rsFile = null;
		try{
			rsFile = RecordStore.openRecordStore(rsIndex, false);
			rsFile.closeRecordStore();

		}
		catch (Exception exception){
			exist = false;
			if (rsFile != null){
				try{
					rsFile.closeRecordStore();
				}
				catch (Exception exception2){
				}
			}
		}
		return exist;
	}

	private void rsCreate(String rsIndex){
		RecordStore rsFile = null;
		try{
			rsFile = RecordStore.openRecordStore(rsIndex, true);
			rsFile.closeRecordStore();

		}
		catch (Exception exception){
		}
	}

	private void rsDelete(String rsIndex){
		try {
			RecordStore.deleteRecordStore(rsIndex);

		} catch (Exception exception){



		}
	}

	/**
	 * dataID is passed as the offset into each byte array, and dataLength as the byte count.
	 */
	private void rsAdd(String rsIndex, byte[][] byteArray, int[] dataID, int[] dataLength){
		RecordStore rsFile = null;
		try{
			rsFile = RecordStore.openRecordStore(rsIndex, false);

			for(int i = 0; i < byteArray.length ; i++){
				rsFile.addRecord(byteArray[i], dataID[i], dataLength[i]);

			}
			rsFile.closeRecordStore();
		}
		catch (Exception exception){
			if (rsFile != null){
				try{
					rsFile.closeRecordStore();
				}
				catch (Exception exception2){
				}
			}
		}
	}

	private void setRecs(String rsIndex, byte[][] byteArray, int[] dataID){
		RecordStore rsFile = null;
		try{
			rsFile = RecordStore.openRecordStore(rsIndex, false);

			for(int i = 0; i < byteArray.length ; i++){
				rsFile.setRecord(dataID[i], byteArray[i], 0, byteArray[i].length);
			}
			rsFile.closeRecordStore();
		}
		catch (Exception exception){
			if (rsFile != null){
				try{
					rsFile.closeRecordStore();
				}
				catch (Exception exception2){
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private boolean validateJADParameter(){

		boolean valid = true;

		try {


		// Loads the config, labels and IMEI, then checks them; the first failing rule returns
		// false. Rules: the PID is exactly 8 characters; the price is at most 4 characters and,
		// unless it is 0000, still a non-negative number after CR, LF and every 0 digit are
		// removed; PINFO must base64-decode; and the IMEI without dashes must have at least 17
		// characters with a numeric tail.
		getConfig();
		sPid = PASConfig[PID];
		sPrice = PASConfig[PPRICE];
		sPinfo = PASConfig[PINFO];
		sImei = getIMEI();
		smsAddress = SMS + PASConfig[PASNUMBER];
		hotline = PASConfig[PASHOTLINE];


		}	catch (Exception exception)
			{
				valid = false;
				return valid;

			}

		try{
			REFRESH_TIME = Integer.parseInt(PASConfig[REFRESHTIMEINDEX]);



		}catch(Exception exception){

			REFRESH_TIME = 300000;

		}




		if(sPid.length() != 8){
			valid = false;
			return valid;

		}

		if(sPrice.length() > 4){
			valid = false;
			return valid;

		}else{
			// Example: 0150 becomes 15 and passes; 00 becomes empty, fails to parse and is
			// rejected; -5 parses as negative and is rejected.
			if(!sPrice.equals("0000")){

				try {
					if(Integer.parseInt(replaceAll(replaceAll(replaceAll(sPrice,"\r",""),"\n",""),"0","")) < 0){
					valid = false;
					return valid;
				}
				}catch(Exception exception){
					valid = false;
					return valid;

				}
			}
		}

		try{

		// Only whether decoding and bit reversal succeed matters here. An empty PINFO decodes to
		// null and fails.
		byte[]  make = reverseBit(base64Decode(convertStringtoUTF8Byte(sPinfo.toCharArray())));
		String tmpString = new String(make);
		}catch(Exception e){
			e.printStackTrace();

			valid =false;
			return valid;
		}


   try{

	   // genLongIMEIString throws when there are fewer than 17 characters, and parseLong throws on
	   // non-digits; either one rejects the config. An IMEI that getIMEI left empty fails here.
	   Long.parseLong(genLongIMEIString(sImei));
		}catch(Exception e){

			valid = false;
			return valid;
		}



		return valid;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private String[] compileMessage(String returnAddress)
	{
		if(returnAddress == ""){
			returnAddress = SMS + ":" + PASConfig[PASPORT];
		}


		// Builds the single request string. The fields are the fee as four zero-padded digits, a
		// 20-character AID, the encrypted reference refId, a point card number and answer flag
		// with defaults, and platform info padded to 32 characters. HTTP mode joins them as a
		// query string. SMS mode concatenates them without separators, so their widths define the
		// SMS layout.
		String[] messageString = new String[1];

		//produce field for http mode
		String pnum = "";
		String aid = "";

		String fee = "";

		String time = "";
		String areq = "";
		String mi = "";

		// Example: price 50 gives 0050.
		String sFee = productPrice + "";

		for(int i = sFee.length() ; i < 4 ; ++i){
			sFee = "0" + sFee;
		}

 	String mesgPriceInfo;
 	String productId;

 	// Version 2.1 adds a space after the six-character padded product type.
 	if(PASConfig[SMSVERSION].equals(VERSION21)){
 		productId = padToLength(PASConfig[PASTYPE],MESSAGETYPELENGTH) + " ";
 	}else{

 		productId = padToLength(PASConfig[PASTYPE],MESSAGETYPELENGTH);

 	}
 	String mesgPriceType = sPinfo;

 	String aplReference = sPinfo;

	String imeiInString = replaceAll(sImei,"IMEI ","");

	imeiInString = genLongIMEIString(imeiInString);
 	// The 17-digit IMEI is widened to 20 characters. The last three digits of the current time
 	// become the suffix and also the seed for stupidEncrypt, which substitutes the IMEI digits.
 	// Example: a time ending in 347 gives seed 347, which selects row 7, and the AID is 17
 	// substituted characters followed by 347.
 	if(imeiInString.length() < 20){
 		int noOfPad = 20 - imeiInString.length();

 		String prefix = System.currentTimeMillis() + "";
 		String suffix = prefix.substring(prefix.length()-noOfPad, prefix.length());
 		prefix = stupidEncrypt(imeiInString,Integer.parseInt(suffix));
 		imeiInString = prefix+suffix;

 	}


 	String countryCode = System.getProperty(LOCALE);
 	String locale = replaceAll(System.getProperty(PLATFORM), "SonyEricsson", "SE");
 	// The reference carries the hashCode of the product name, so it is the same for every request
 	// of one product.
 	String transactionId = "" + PASConfig[PASPRODUCTNAME].hashCode();

 	String myTransactionId;

 	if(PASConfig[SMSVERSION].equals(VERSION20)){
 		myTransactionId = padToLength(aplReference + ";" + returnAddress + ";" + transactionId,ENCRYPTED64);
 	}else if(PASConfig[SMSVERSION].equals(VERSION21)){
 		myTransactionId = padToLength(aplReference + ";" + returnAddress + ";" + transactionId,ENCRYPTED44);
 	}else{
 		myTransactionId = padToLength(aplReference + ";" + returnAddress + ";" + transactionId,ENCRYPTED44);
 	}

 	String refId = convertToEncryptedRequestString(myTransactionId);

 	// A card number that is blank or not exactly POINTCARDNOLENGTH characters is sent as fifteen
 	// zeros, and an answer flag that is not one character is sent as NOANSWERFLAG.
 	String tmpPointCardNo = pointCardNo;
 	if(tmpPointCardNo.trim().equals("") || (tmpPointCardNo.length() != POINTCARDNOLENGTH)){
 		tmpPointCardNo = "000000000000000";
 	}

 	String tmpAnswerFlag;
 	if(!answerFlag.trim().equals("") && answerFlag.length() == 1){
 		tmpAnswerFlag = answerFlag;
 	}else{
 		tmpAnswerFlag = NOANSWERFLAG;
 	}

	// Includes totalNoOfMessage as computed by productActivate before this call.
	String pasPlatformInfo = padToLength(mesgPriceType + ";" + countryCode + ";" + locale + ";" + this.totalNoOfMessage, MESSAGEINFOLENGTH + 9);

 	switch(Mode){
 	case HTTPMODE:

 		/*
PASConfig[21]	2.1    2.0

smsversion		PNUM		Y		Y
PASConfig[21]	AID			Y		Y
				FEE			Y		Y
				TIME		Y		Y
				AREQ		Y		Y
				MI			Y		Y
				PTCNO		Y		N
				FLAG		Y		N
 */

 		if(PASConfig[21].equals(VERSION20)){
	 		// Version 2.0 omits the PTCNO and FLAG parameters; every other version value sends
	 		// them.
	 		mesgPriceInfo = "" + PNUM + "=" + "98765432" + "&" +
			AID+ "=" + imeiInString + "&" +
			FEE + "=" +	 sFee + "&" +
			TIME +"=" + System.currentTimeMillis() + "&" +
			AREQ + "=" + refId + "&" +
			MI + "=" +  pasPlatformInfo;
 		}else if(PASConfig[21].equals(VERSION21)){
 	 		mesgPriceInfo = "" + PNUM + "=" + "98765432" + "&" +
			AID+ "=" + imeiInString + "&" +
			FEE+ "=" + sFee + "&" +
			TIME+"=" + System.currentTimeMillis() + "&" +
			AREQ+"=" + refId + "&" +
			MI + "=" +  pasPlatformInfo + "&" +

			"PTCNO" + "=" + tmpPointCardNo + "&" +
			"FLAG" + "=" + tmpAnswerFlag;


		}else{

			mesgPriceInfo =
			PNUM + "=" + "98765432" + "&" +
			AID+ "=" + imeiInString + "&" +
			FEE + "=" +	 sFee + "&" +
			TIME +"=" + System.currentTimeMillis() + "&" +
			AREQ + "=" + refId + "&" +
			MI + "=" +  pasPlatformInfo + "&" +

		 	"PTCNO" + "=" + tmpPointCardNo + "&" +
	 		"FLAG" + "=" + tmpAnswerFlag;

		}

			messageString[0] = mesgPriceInfo;

			break;
 	case SMSMODE:

	 	// SMS layout: productId, AID, fee, PID, refId and platform info, followed by the card
	 	// number and flag for every version other than 2.0.
	 	if(PASConfig[21].equals(VERSION20)){
	 	mesgPriceInfo =
			productId +
			imeiInString +
			sFee +
			sPid +
			refId + pasPlatformInfo ;

	 	}else if(PASConfig[21].equals(VERSION21)){
			String temp2= tmpPointCardNo+tmpAnswerFlag;

		mesgPriceInfo =
			productId +
			imeiInString +
			sFee +
			sPid +
			refId + pasPlatformInfo + temp2;
	 	}
	 	else{

			String temp2= tmpPointCardNo+tmpAnswerFlag;

		mesgPriceInfo =
		productId +
		imeiInString +
		sFee +
		sPid +
		refId  + pasPlatformInfo + temp2;
	 	}
			messageString[0] = mesgPriceInfo;

			break;

	default:
		break;

 	}

		return messageString;

	}





	/**
	 * Picks one of the ten config keys by the last IMEI digit; for example, an IMEI ending in 7
	 * selects PASConfig[16]. The fallback branch covers a negative remainder.
	 */
	private String getActivationKey(){
		int cellSelect = (int) (Long.parseLong(genLongIMEIString(sImei)) % 10);
		String tmpCellNo = "";

		if((cellSelect>= 0) && (cellSelect < 10)){
			tmpCellNo = PASConfig[9 + cellSelect];
		}else{
			tmpCellNo = PASConfig[9];
		}

		return tmpCellNo;
	}

	/**
	 * Splits the config resource on newline into PASConfig, then loads the labels, which read
	 * PASConfig[PASLABELFILE].
	 */
	private void getConfig() throws IOException 	{
		String readFile = convertUTF8ByteToString(readFile(CONFIGFILE));
		String[] delimitString = split(readFile,DELIMITER);

		PASConfig = split(readFile,DELIMITER);
		readLabel();


	}
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void readLabel() throws IOException 	{
		byte [] file= null;
		// Tries a resource named after the lower-cased platform locale, and on failure every
		// branch loads PASConfig[PASLABELFILE]. The file must hold at least 25 paragraphs
		// separated by blank lines, with the nine button labels in paragraph 0.
		String userLanguage = System.getProperty("microedition.locale").toLowerCase();

		try{
			file = readFile("/" + userLanguage);
		}catch(Exception exception){

			if(userLanguage.indexOf("zh") >=0 ){
				try{
					file = readFile("/" + PASConfig[PASLABELFILE]);
				}catch(Exception e2){

					file = readFile("/" + PASConfig[PASLABELFILE]);
				}
			}else{
				if(userLanguage.indexOf("en") >=0 ){
					try{
						file = readFile("/" + PASConfig[PASLABELFILE]);
					}catch(Exception e2){

						file = readFile("/" + PASConfig[PASLABELFILE]);
					}
				}else{
					try{
						file = readFile("/" + PASConfig[PASLABELFILE]);
					}catch(Exception e2){

					}

				}

			}
		}

		String str = convertUTF8ByteToString(file);
		String delimiter1 = "\n\n";
		String delimiter2 = "\n";
		String[] resultOfParagraph= split(str,delimiter1);
		String[][] resultOfSentence = new String[resultOfParagraph.length][];

		for (int i=0; i<resultOfParagraph.length;i++){
			resultOfSentence[i]= split(resultOfParagraph[i],delimiter2);

		}

		PASLabel = resultOfSentence;

		// Initialize Main Menu Label

		okButton = PASLabel[0][0];
		cancelButton = PASLabel[0][1];
		resetButton = PASLabel[0][2];
		continueButton = PASLabel[0][3];
		backButton = PASLabel[0][4];
		aboutButton = PASLabel[0][5];
		acceptButton = PASLabel[0][6];
		closeButton = PASLabel[0][7];
		restartButton = PASLabel[0][8];

		showMainMenu = PASLabel[1];
		tncMenu = PASLabel[2];
		activatedMenu = PASLabel[3];
		warrentyMenu = PASLabel[4];
		helpMenu = PASLabel[5];
		activateProblemMenu = PASLabel[6];
		notAbleToReceiveMenu = PASLabel[7];
		autoStartProblemMenu = PASLabel[8];
		sendSMSProblemMenu = PASLabel[9];
		showProductStatusMenu = PASLabel[10];
		inprogressMenu = PASLabel[11];
		activationFailMenu = PASLabel[12];
		showOnceTnCMenu = PASLabel[13];
		showRetryMenu = PASLabel[14];
		showRestartAppMenu = PASLabel[15];
		showDoNotCloseMenu = PASLabel[16];
		showHoldReturnKeyMenu = PASLabel[17];
		showHoldHangUpKeyMenu = PASLabel[18];
		showInputActivationCodeMenu = PASLabel[19];
		ActivationMainMenu = PASLabel[20];
		ActivationFailPage = PASLabel[21];
		ActivatedSuccessfully = PASLabel[22];
		showInputPointCardNumberMenu = PASLabel[23];
		invalidPointCardNumber = PASLabel[24];




		//Initialize Commands
		cancelCommand = new Command(cancelButton,Command.ITEM,2);
		// commandAction later tells commands apart by label text, so each button label in the file
		// must be distinct.
		aboutCommand = new Command(aboutButton,Command.ITEM,6);
		okCommand = new Command(okButton,Command.OK,1);
		resetCommand = new Command(resetButton,Command.ITEM,5);
		continueCommand = new Command(continueButton,Command.OK,4);
		backCommand = new Command(backButton,Command.ITEM,3);
		acceptCommand = new Command(acceptButton,Command.OK,7);
		closeCommand = new Command(closeButton,Command.ITEM,5);
		restartCommand = new Command(restartButton,Command.OK,1);








	}
	////////////////////////////////////////////////////////////////
	private String getIMEI()
	{

			String tmpIMEI = "";

			// Chooses device properties by the brand code in PASConfig[BRAND], trying a second
			// property when the first is missing or empty. A brand without a branch keeps an empty
			// string, which validation then rejects. A lookup that ends as null is replaced by a
			// fixed 17-digit test value.
			if(PASConfig[BRAND].trim().equals(SONYERICSSON)){
				tmpIMEI= System.getProperty("com.sonyericsson.imei");

			}else if(PASConfig[BRAND].trim().equals(NOKIAS40)){
				tmpIMEI= System.getProperty("phone.imei");
				if(tmpIMEI == null){

					tmpIMEI = "";

				}
					if(tmpIMEI.equals("")){
					   tmpIMEI = System.getProperty("com.nokia.IMEI");
					}

			}else
			if(PASConfig[BRAND].trim().equals(NOKIAS60)){
			    tmpIMEI = System.getProperty("com.nokia.mid.imei");
				if(tmpIMEI == null){
					tmpIMEI = "";
				}
			   if(tmpIMEI.equals("")){
				   tmpIMEI = System.getProperty("com.nokia.IMEI");
				}	}else
				if(PASConfig[BRAND].trim().equals(SAMSUNG)){
				tmpIMEI = System.getProperty("com.samsung.imei");
			}else if(PASConfig[BRAND].trim().equals(MOTOROLA)){
				tmpIMEI= System.getProperty("IMEI");
				if(tmpIMEI == null){
					tmpIMEI = "";
				}
				if(tmpIMEI.equals("")){
				tmpIMEI = System.getProperty("com.motorola.IMEI");
			}	}else
			 if(PASConfig[BRAND].trim().equals(SIEMENS)){
				tmpIMEI = System.getProperty("com.siemens.imei");
			 }else if (PASConfig[BRAND].trim().equals(SHARP) || (PASConfig[BRAND].trim().equals(TOSHIBA))){

			}

			if(tmpIMEI == null){
				tmpIMEI = "98765432109876543";    //testing IMEI
			}


		return tmpIMEI;

	}

/***************************************************************************************
	 Read a resource file into a byte array
***************************************************************************************/

	private byte [] readFile(String types) throws IOException {

		String tmpString = "";
		// Reads a classpath resource byte by byte into the shared BIS buffer. A missing resource
		// gives a null stream, so the read throws, and callers catch that.
		InputStream inputStream = new Object().getClass().getResourceAsStream(types);
		BIS.reset();
		byte []byArray=null;

		int encodeChar;

		encodeChar= 0;
		while((encodeChar = inputStream.read())!= -1){
			BIS.write(encodeChar);
		}
		inputStream.close();

		byArray = BIS.toByteArray();

		return byArray;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private String convertUTF8ByteToString(byte[] utf8){
		String decoded= "";
		int k=0;

		if (utf8 == null){
			return "";
		}

		// Decodes UTF-8 by hand. The lead byte's high bits give the sequence length, k skips the
		// continuation bytes, and a bad or truncated sequence becomes a question mark. Example: C3
		// A9 gives (0x03 << 6) | 0x29 = 0xE9. Null input gives an empty string.
		StringBuffer result = new StringBuffer(utf8.length);
		for (int i= 0; i< utf8.length; i++){
			k=0;
			if ((utf8[i] & 0x80) == 0x00){
				char c= (char)utf8[i];
				Character newCharacter = new Character(c);
				result.append(newCharacter);
			}else if((utf8[i] & 0xE0) == 0xC0){
				if (utf8.length > (i+1) && ((utf8[i+1] & 0xC0) == 0x80)){
					char temp = (char)(((char)(utf8[i] & 0x1F) << 6)| (char)(utf8[i+1] & 0x3F));
					Character newCharacter = new Character(temp);
					result.append(newCharacter);
					k=1;
				}else{
					result.append("?");
				}
			} else if ((utf8[i] & 0xF0) == 0xE0){
				if (utf8.length > (i+2) &&
						(utf8[i+1] & 0xC0) == 0x80 &&(utf8[i+2] & 0xC0) == 0x80){
					char temp = (char)(((char)(utf8[i] & 0x0F) << 12)|
							((char)(utf8[i+1] & 0x3F) << 6)|
							((char)(utf8[i+2] & 0x3F)));
					Character newCharacter = new Character(temp);
					result.append(newCharacter);
					k=2;
				}
				else
				{
					result.append("?");
				}
			} else if ((utf8[i] & 0xF8) == 0xF0){
				if
				(utf8.length > (i+3) &&
				(utf8[i+1] & 0xC0) == 0x80 &&
				(utf8[i+2] & 0xC0) == 0x80 &&
				(utf8[i+3] & 0xC0) == 0x80){
					char temp = (char)(((char)(utf8[i] & 0x07) << 18)|
							((char)(utf8[i+1] & 0x3F) << 12)|
							((char)(utf8[i+2] & 0x3F) << 6)|
							((char)(utf8[i+3] & 0x3F)));
					Character newCharacter = new Character(temp);
					result.append(newCharacter);
					k=3;
				}else{
					result.append("?");
				}
			}
			else if ((utf8[i] & 0xFC) == 0xF8)
			{
				if
				(utf8.length > (i+4) &&
				(utf8[i+1] & 0xC0) == 0x80 &&
				(utf8[i+2] & 0xC0) == 0x80 &&
				(utf8[i+3] & 0xC0) == 0x80 &&
				(utf8[i+4] & 0xC0) == 0x80)
				{
					char temp = (char)(((char)(utf8[i] & 0x03) << 24)|
							((char)(utf8[i+1] & 0x3F) << 18)|
							((char)(utf8[i+2] & 0x3F) << 12)|
							((char)(utf8[i+3] & 0x3F) << 6)|
							((char)(utf8[i+4] & 0x3F)));
					Character newCharacter = new Character(temp);
					result.append(newCharacter);
					k=4;
				}
				else
				{
					result.append("?");
				}
			}
			else if ((utf8[i] & 0xFE) == 0xFC)
			{
				if
				(utf8.length > (i+5) &&
				(utf8[i+1] & 0xC0) == 0x80 &&
				(utf8[i+2] & 0xC0) == 0x80 &&
				(utf8[i+3] & 0xC0) == 0x80 &&
				(utf8[i+4] & 0xC0) == 0x80 &&
				(utf8[i+5] & 0xC0) == 0x80)
				{
					char temp = (char)(((char)(utf8[i] & 0x03) << 30)|
							((char)(utf8[i+1] & 0x3F) << 24)|
							((char)(utf8[i+2] & 0x3F) << 18)|
							((char)(utf8[i+3] & 0x3F) << 12)|
							((char)(utf8[i+4] & 0x3F) << 6)|
							((char)(utf8[i+5] & 0x3F)));
					Character newCharacter = new Character(temp);
					result.append(newCharacter);

					k=5;
				}
				else
				{
					result.append("?");
				}
			}
			else
			{
				result.append("?");
			}
			i=i+k;
		}
		if (result == null)
		{
			return null;
		}
		else
		{
			decoded= result.toString();
		}
		return decoded;
	}



	/**
	 * Encodes each char as UTF-8 into a buffer six times the input length, then copies out the
	 * part that was used. Java chars are 16-bit, so only the one-, two- and three-byte branches
	 * can run. Example: 0xE9 gives C3 A9. Null input returns null.
	 */
	private byte[] convertStringtoUTF8Byte(char utf16[])

	{
	    char code;

	    byte encoded[]=null;

	    if (utf16 == null)
	    {
	    return null;
	    }

	    byte utf8[]= new byte [utf16.length*6];



	    int
		total= 0;

	for (int i= 0; i<utf16.length; i++)

	{
	    code= utf16[i];
	    if  ((code >> 7) == 0)

	{
	    utf8[total]= (byte) (code & 0x7F); total++; }
	    else if ((code >> 11)== 0)
	{
	    utf8[total]= (byte)(0xC0 |((code >> 6)&

	0x1F));
	    utf8[total+1]= (byte) (0x80 |(code  & 0x3F));

	total+=2;
	    }

	    else if((code >> 16) == 0)
	    {

	    utf8[total]= (byte)(0xE0 | ((code>>12)& 0xF));
	    utf8[total+1]= (byte)( 0x80 |((code>> 6) &

	0x3F));
	    utf8[total+2]= (byte)( 0x80

	    | (code & 0x3F));
	total+=3;
	    }
	    else if((code >> 21)== 0)
	    {
	    utf8[total]= (byte)(0xF0 |((code >> 18) &

	7));
	    utf8[total+1]= (byte)(0x80 | ((code >> 12) &

	0x3F));
	    utf8[total+2]= (byte)(0x80 | ((code >> 6) &

	0x3F));
	    utf8[total+3]= (byte)(0x80 | (code & 0x3F));

	total+=4;
	    }
	    else if((code >> 26)== 0)
	    {
	    utf8[total]= (byte)(0xF8 |((code >> 24) &

	3));
	    utf8[total+1]= (byte)(0x80 |((code >> 18) &

	0x3F));
	    utf8[total+2]= (byte)(0x80 |((code >> 12) &

	0x3F));
	    utf8[total+3]= (byte)(0x80 |((code >> 6) &

	0x3F));
	    utf8[total+4]= (byte)(0x80 | (code & 0x3F));

	total+=5;
	    }
	    else if((code >> 31)== 0)
	    {
	    utf8[total]= (byte)(0xFC |((code >> 30) &

	1));
	    utf8[total+1]= (byte)(0x80 |((code >> 24) &

	0x3F));
	    utf8[total+2]= (byte)(0x80 |((code >> 18) &

	0x3F));
	    utf8[total+3]= (byte)(0x80 |((code >> 12) &

	0x3F));
	    utf8[total+4]= (byte)(0x80 |((code >> 6) &

	0x3F));
	    utf8[total+5]= (byte)(0x80 | (code & 0x3F));

	total+=6;
	    }
	}
	encoded= new byte[total];
	System.arraycopy(utf8,0, encoded, 0, total); utf8

	=null;


	return encoded;
	}

	/**********************
	Splits a string by the given delimiter
	**********************/

	private String[] split(String original,String delimiter){

		// declare var
		Vector list = new Vector();
		// Splits on every occurrence of the delimiter and keeps empty fields, so it always returns
		// one more part than there are delimiters. Example: a;;b gives a, an empty part and b, and
		// an empty string gives one empty part. productSetStatus relies on this to count four
		// fields in imei;;;0000.
		int startPosition = 0;
		int delimiterIndex = 0;

		// split string into parts
		while( delimiterIndex > -1){
			delimiterIndex = original.indexOf(delimiter, startPosition);

			if(delimiterIndex<startPosition){}
			else{
				// add part to vector
				list.addElement(original.substring(startPosition, delimiterIndex));

				startPosition = delimiterIndex + delimiter.length();
			}
		}
		list.addElement(original.substring(startPosition, original.length()));

		// create array of string parts
		String[] result = new String[list.size()];
		for(int i = 0; i < result.length; i++) {
			result[i] = (String)list.elementAt(i);

		}

		return result;
	}

	/***********************************************************************************************************************
		Base64 Encoder & Decoder
	************************************************************************************************************************/
	private String base64Encode(String input)
	{
		// Declare variables
		String encoded = null;

		// Returns null for empty input, because the byte encoder returns null and the String
		// constructor then throws inside this try.
		try
		{
			// Encode input and decode it as String
			encoded = new String(base64Encode(getAsciiByte(input)));
		}
		catch (Exception e)
		{
			// Just ignore exception
		}
		return encoded;
	}

	private String base64Decode(String input)
	{
		// Declare variables
		String decoded = null;

		try
		{
			// Decode input and decode it as String
			decoded = new String(base64Decode(getAsciiByte(input)));
		}
		catch (Exception e)
		{
			// Just ignore exception
		}

		return decoded;
	}

	/**
	 * Each 3 input bytes become 4 alphabet bytes, and a final block of 1 or 2 bytes is completed
	 * with padding byte 42, which initBase64Char treats as padding like 61. Example: 4 input bytes
	 * give 8 output bytes, the last two being padding. Null or empty input returns null.
	 */
	private static byte[] base64Encode(byte[] input)
	{
		// Validate input value
		if (input == null || input.length == 0)
		{
			return null;
		}

		// Declare variables
		int arrayLength;
		byte[] encoded = null;
		ByteArrayInputStream bis = new ByteArrayInputStream(input);
		ByteArrayOutputStream bos = null;
		int inputRead = 0;
		int[] inputBlock = new int[3];
		boolean continueLoop = false;
		int modulas;

		// Declare variables
		try
		{

			// Get the array length
			arrayLength = input.length;

			// calculate Base64 array length required as output
			if ((modulas = arrayLength % 3) != 0)
			{
				arrayLength += 3 - modulas;
			}

			// Create byteArrayOutputStream with appropriate size
			arrayLength = (arrayLength * 4) / 3;
			bos = new ByteArrayOutputStream(arrayLength);

			// Start reading the byte array
			while (!continueLoop)
			{
				// Assume that the loop will stop
				continueLoop = true;

				// Read 3 bytes
				if ((inputBlock[0] = bis.read()) != -1)
				{
					inputBlock[1] = bis.read();
					inputBlock[2] = bis.read();

					// Write the encoded value
					bos.write(BASE64ENCODECHAR[inputBlock[0] >> 2]);
					if (inputBlock[1] != -1)
					{
						bos.write(BASE64ENCODECHAR[((inputBlock[0] << 4) & 0x30) | (inputBlock[1] >> 4)]);
						if (inputBlock[2] != -1)
						{
							bos.write(BASE64ENCODECHAR[((inputBlock[1] << 2) & 0x3c) | (inputBlock[2] >> 6)]);
							bos.write(BASE64ENCODECHAR[(inputBlock[2] & 0x3f)]);
							// A full block was read, keep reading
							continueLoop = false;
						}
						else
						{
							bos.write(BASE64ENCODECHAR[((inputBlock[1] << 2) & 0x3c)]);
							bos.write(42);
							continueLoop = true;
						}
					}
					else
					{
						bos.write(BASE64ENCODECHAR[((inputBlock[0] << 4) & 0x30)]);
						bos.write(42);
						bos.write(42);
						continueLoop = true;
					}
				}
				else

				{
					// Make the loop stop
					continueLoop = true;
				}
			}

			// Clear it out
			bos.flush();

			// Encode data
			encoded = bos.toByteArray();

			// Close the input stream
			bis.close();

			// Clear the stream
			bos.close();
		}
		catch (Exception e)
		{
			// Just ignore exception
		}

		return encoded;
	}

	/**
	 * Reads 6-bit values through readBase64, which skips whitespace and padding, and writes 1 to 3
	 * bytes per group, stopping after the first incomplete group. Null or empty input returns
	 * null.
	 */
	private static byte[] base64Decode(byte[] input)
	{
		// Declare variables
		int arrayLength;
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;
		int modulas;
		byte[] decoded = null;
		int[] inputBlock = new int[4];

		// Validate fist
		if (BASE64DECODECHAR == null)
		{
			initBase64Char();
		}

		// Validate input value
		if (input != null && input.length != 0)
		{
			bis = new ByteArrayInputStream(input);
			try
			{
				// Get the array length
				arrayLength = input.length;

				// calculate Base64 array length required as output
				if ((modulas = arrayLength % 4) != 0)
				{
					arrayLength += 4 - modulas;
				}

				// Create byteArrayOutputStream with appropriate size
				arrayLength = (arrayLength * 3) / 4;
				bos = new ByteArrayOutputStream(arrayLength);

				// Start reading the bytes
				boolean continueLoop = false;
				while (!continueLoop)
				{
					// Assume that the loop will stop
					continueLoop = true;

					// Read 4 bytes
					if ((inputBlock[0] = readBase64(bis)) != -1 && (inputBlock[1] = readBase64(bis)) != -1)
					{
						inputBlock[2] = readBase64(bis);
						inputBlock[3] = readBase64(bis);

						// Write the encoded value
						bos.write((inputBlock[0] << 2) | (inputBlock[1] >> 4));
						if (inputBlock[2] != -1)
						{
							bos.write((inputBlock[1] << 4) | (inputBlock[2] >> 2));
							if (inputBlock[3] != -1)
							{
								bos.write((inputBlock[2] << 6) | inputBlock[3]);
								// A full block was read, keep reading
								continueLoop = false;
							}
							else
							{
								continueLoop = true;
							}
						}
						else
						{
							continueLoop = true;
						}
					}
					else
					{
						// Make the loop stop
						continueLoop = true;
					}
				}

				// Clear it out
				bos.flush();
			}
			catch (Exception e)
			{
				// Just ignore exception
			}
		}
		else
		{
			// No parameter is valid
			return null;
		}

		return bos.toByteArray();
	}

	/**
	 * Builds a table of 127 entries: -1 marks an invalid byte, -2 marks whitespace (space, LF, CR,
	 * tab, form feed) and -3 marks padding (both 61 and 42).
	 */
	private static void initBase64Char()
	{
		// Init base64 decode character
		BASE64DECODECHAR = new byte[127];

		// Initialize base64 decode arrry
		for (int i = 0; i < BASE64DECODECHAR.length; i++)
		{
			// Set as invalid Base64 value
			BASE64DECODECHAR[i] = (byte) -1;
		}

		// Initialize valid decoded value
		for (int i = 0; i < BASE64ENCODECHAR.length; i++)
		{
			// Find the decoded character
			BASE64DECODECHAR[BASE64ENCODECHAR[i]] = (byte) i;
		}

		// New line character
		BASE64DECODECHAR[32] = (byte) -2;
		BASE64DECODECHAR[10] = (byte) -2;
		BASE64DECODECHAR[13] = (byte) -2;
		BASE64DECODECHAR[9] = (byte) -2;
		BASE64DECODECHAR[12] = (byte) -2;

		// Equal sign
		BASE64DECODECHAR[61] = (byte) -3;
		BASE64DECODECHAR[42] = (byte) -3;
	}

	/**
	 * Returns the next valid 6-bit value, looping past every negative table entry, or -1 at the
	 * end of the stream.
	 */
	private static int readBase64(InputStream is)
	{
		// Declare variable
		int input;
		int equalSign = 0;
		byte value;

		// Read until EOF
		do
		{
			try
			{
				input = is.read();
			}
			catch (Exception e)
			{
				// Just ignore exception
				input = -1;
			}

			// Validate the result
			if (input == -1)
			{
				// End of stream nono equal sign detected
				return -1;
			}

			// Validate the input character
			value = BASE64DECODECHAR[(byte) input];
			if (value == -3)
			{
				// Increase equal sign
				equalSign++;
			}
		}
		while (value <= -1);

		return value;
	}
	/*********************************************************************************************************************************************/

	/**********************************************************************************************************************
	Helper function start
	**********************************************************************************************************************/
	private byte[] reverseBit(byte[] b)
	{
		// Reverses the bit order inside each byte and also reverses the order of the bytes.
		// Example: 01 02 becomes 40 80, since 01 reverses to 80 and 02 to 40, and then the two
		// swap places.
		byte [] value = new byte[b.length];
		boolean [] bArray = new boolean [8];
		byte boolByte;

		for(int j = 0 ; j< b.length ; j++)
		{
			boolByte = 1;
			byte temp = b[j];
			for(int i =0 ; i<8; i++)
			{

				if((b[j] & boolByte) == boolByte)
				{
					bArray[i] = true;

				}
				else
				{
					bArray[i] = false;
				}
				boolByte = (byte)(boolByte << 1);

			}
			byte bb = 0;
			for(int k = 0 ; k < 8 ; k++)
			{
				if(bArray[k] == true)
				{
					bb = (byte)( bb | (byte)(1 << (7 - k)));
				}

			}
			value[b.length - 1 - j] = bb;

		}

		return value;
	}

	// Removes '-' from the IMEI and returns its last 17 characters
	private String genLongIMEIString(String imei){
		String result = "";
		int from =0;
		boolean bool= true;
		int delimiterIndex = 0;

	// split string into parts

	      while(bool)
	      {
	        delimiterIndex = imei.indexOf("-", from);
		      if (delimiterIndex == -1)
		      {
			      result = result + imei.substring (from,imei.length());
			bool = false;

		      }
		      else
		      {
			result= result + imei.substring(from, delimiterIndex);
			from = delimiterIndex + 1;
		      }
	       }
		// Example: 12-34 leaves only four digits, so substring gets a negative start and throws;
		// validateJADParameter treats that as invalid.
		return result.substring(result.length()-17);
	}

	/**
	 * Uses Blowfish in CBC mode with block padding, keyed again on each call; the cipher object is
	 * created once and reused. A padding error is swallowed. The output buffer is larger than the
	 * plaintext, so trim removes the trailing zero bytes along with any spaces at the ends.
	 */
	private final synchronized String performDecrypt(byte[] keyValue,byte[]cipherBuffer)

	{
	    if (cipher == null)
	    {

	    cipher= new PaddedBufferedBlockCipher(new

	CBCBlockCipher(getEngineInstance()));
	    }


	    cipher.init(false,new KeyParameter(keyValue));


	    byte array[]= new
	byte[cipher.getOutputSize(cipherBuffer.length)];


	    int
	actualLength=cipher.processBytes(cipherBuffer,0,cipherBuffer.length,array,0);
	    try

	    {

	    cipher.doFinal(array,actualLength);
	    }
	    catch(CryptoException crypto)
	    { }

	    String str = convertUTF8ByteToString( array);

	    return str.trim();


	}

	/**
	 * Always builds a new padded CBC Blowfish cipher. No IV is supplied, so equal plaintext under
	 * the same key always encrypts to the same bytes. Example: the nine bytes of ACTIVATED pad to
	 * two 8-byte blocks, giving 16 bytes out.
	 */
	private final synchronized byte[] performEncrypt(byte[] keyValue, String msg)

	{
	    byte pText[] = convertStringtoUTF8Byte(msg.toCharArray());


	    int
	int_keyLength=keyValue.length;

	    cipher= new
	PaddedBufferedBlockCipher(new CBCBlockCipher(getEngineInstance()));

	cipher.getUnderlyingCipher().getAlgorithmName();

	cipher.init(true, new KeyParameter(keyValue));
	    byte encryText[]= new
	byte[cipher.getOutputSize(pText.length)];
	    int
	actualLength=cipher.processBytes(pText,0,pText.length,encryText,0);
	    try

	    {

	cipher.doFinal(encryText,actualLength);
	    }
	    catch(CryptoException exp)
	    {  }

	    return encryText;
	}


	private final BlockCipher getEngineInstance()
	{
	    BlockCipher engine = null;


	    engine=new
	BlowfishEngine();
	    return engine;
	}

	/**
	 * Builds the 16-byte key from device and config data only, so every call returns the same key.
	 * The first 16 IMEI digits are bit-reversed. The PID without underscores gives its first 7
	 * bytes plus its first byte again, and that is followed by its bit-reversed form. These two
	 * 16-byte values are XORed, and the result is XORed with the first 16 bytes of the key chosen
	 * by getActivationKey. The PID needs at least 7 characters and that key at least 16, or
	 * arraycopy throws.
	 */
	private byte[] genKey(){
			byte [] extendIMEI;
			byte [] extendIMEIKEY;
			byte [] extendPID;
			byte [] extendPIDKey;

			byte [] unreverseBitPIDKey;
			byte [] unreverseBitIMEIKEY;



			byte [] xorImeiKey;
			byte [] xorImeiPIDNumberKey;




		extendIMEI = getAsciiByte(genLongIMEIString(sImei).trim());

		extendIMEIKEY = new byte[16];

		System.arraycopy(extendIMEI, 0, extendIMEIKEY, 0, 16);

		extendIMEIKEY = reverseBit(extendIMEIKEY);


		extendPID = getAsciiByte(replaceAll(sPid.trim(),"_",""));

		extendPIDKey = new byte[8];

		System.arraycopy(extendPID, 0, extendPIDKey, 0, 7);

		extendPIDKey[7] = extendPIDKey[0];

		unreverseBitPIDKey = new byte[8];

		unreverseBitPIDKey = reverseBit(extendPIDKey);

		unreverseBitIMEIKEY = new byte[16];

		System.arraycopy(extendPIDKey, 0,unreverseBitIMEIKEY , 0, 8);
		System.arraycopy(unreverseBitPIDKey ,0, unreverseBitIMEIKEY, 8, 8);


		xorImeiKey = XorByteArray(extendIMEIKEY, unreverseBitIMEIKEY);

		xorImeiPIDNumberKey = getAsciiByte(getActivationKey());


		extendIMEIKEY = new byte[16];

		System.arraycopy(xorImeiPIDNumberKey, 0, extendIMEIKEY, 0, 16);

		return XorByteArray(extendIMEIKEY, xorImeiKey);

	}


	/**
	 * Returns null when the lengths differ.
	 */
	private byte[] XorByteArray(byte[] b1,byte[] b2)

	{
		//XOR one

		byte normalKey[]=new byte[b1.length];

		if(b1.length != b2.length)

		{

		return null;
		}

		for(int indx=0;indx<b1.length;indx++)
		{

		normalKey[indx]= (byte) (b1[indx]^b2[indx]);

		}
		return normalKey;
	}



	
	protected static void printDebug(String str)
	{
		System.out.println(str);

	}

	protected void printDebug(byte[] b)
	{
		for(int i = 0;i<b.length;i++)
		{
			System.out.println(b[i]);

		}

	}

	/**
	 * Return address placed inside the request so that replies come to the SMS port named in the
	 * config.
	 */
	private String smsRegisterToAMS()
	{
		String addr = SMS + ":" + PASConfig[PASPORT] ;

		return addr;

	}

	

	private void smsReceiveConnection()
	{

	}

	/**
	 * Opens a fresh connection for each element and sends it as a text message; after each send,
	 * the sent counter is stored in RID3. The result is that of the last element. A
	 * SecurityException or IOException shows the send-problem screen before returning smsfail.
	 */
	private String smsSendMessage(String[] message, String addr)
	{
		String r = "smsfail";

		MessageConnection mconn = null;
		for(int i = 0 ; i < message.length ; i++){
		bAtomicitySendSaveProtection = true;

		try
		{
			mconn = (MessageConnection)Connector.open(addr);
			TextMessage tmsg = (TextMessage) mconn.newMessage(MessageConnection.TEXT_MESSAGE);
			byte [][] payload = new byte[message.length][];



			tmsg.setAddress(addr);
			tmsg.setPayloadText(message[i]);
			mconn.send(tmsg);

			++noOfSentSMS;
			paRecordSave(noOfSentSMS,RID3);

			if(mconn != null)
			{
				try
				{
					mconn.close();
				}
				catch (IOException ioexp)
				{  }

			}


			r = SMSOK;
			bAtomicitySendSaveProtection = false;


		}catch(ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException){
			printDebug("ArrayIndexOutOfBoundsException - smsSendMessage");
			r = SMSFAIL;
			bAtomicitySendSaveProtection = false;

		}

		catch (SecurityException se)
		{
			r = SMSFAIL;
			bAtomicitySendSaveProtection = false;

			showSendSMSProblem();


			se.printStackTrace();



		}

		catch (IOException ioex)
		{
			r = SMSFAIL;
			bAtomicitySendSaveProtection = false;

			showSendSMSProblem();

			ioex.printStackTrace();

		}
		finally
		{
			if(mconn != null)
			{
				try
				{
					mconn.close();

				}
				catch (IOException ioexp)
				{
					ioexp.printStackTrace();
				}

			}

			bAtomicitySendSaveProtection = false;

		}

		


	}

	bAtomicitySendSaveProtection = false;

	return r;
	}

	/**
	 * Called by the messaging system when a push connection has a message. The count in RID6 is
	 * raised before the payload is parsed. A binary payload is decrypted from its characters 4 to
	 * 99, and a decryption failure cancels the retry timer. A text payload is decrypted whole. The
	 * restart page appears only when this reply activated the product and is the first one
	 * received.
	 */
	public void notifyIncomingMessage(MessageConnection conn)
	{
		try
		{
			Message msg = conn.receive();

			numberOfReceivedMessage();


			++noOfReceivedSMS;

			numberOfReceivedMessage(noOfReceivedSMS);

			if(msg instanceof BinaryMessage){
				bMessage = (BinaryMessage)msg;

				base64Decode(bMessage.getPayloadData());
				try{

				messageText = convertResponseStringToDecryptedString(getAsciiString(bMessage.getPayloadData()).substring(4, 100));
				}catch(Exception e){

				aTimer.cancel();

				}
			}else if (msg instanceof TextMessage)
			{
				tMessage = (TextMessage)msg;
				messageText = convertResponseStringToDecryptedString(tMessage.getPayloadText());
			}

			messageText = unPaddingSpace(messageText);



			if(productSetStatus()){

				if(numberOfReceivedMessage() == 1)

				showActivatedRestartPage();


			}

		} catch (SecurityException se)
		{
			printDebug("SecurityException in notifyIncomingMessage");

		}catch(Exception e){
			printDebug("notifyIncomingMessage - Exception" + e.getClass().getName() + ":" + e.getMessage());
		}

	}

	private void destroyParentMIDlet()	{

		// Ends the host MIDlet only when isAutoClose is set.
		if(isAutoClose){
			parentMIDlet.notifyDestroyed();
		}else{


		}

	}

	private boolean validateIncomingSMS(byte[] utf8){

		byte[] b = utf8;
		boolean isValidate = false;

		String check = performDecrypt(genKey(),b);

		if(check.length() > 0){
			isValidate = true;
		}

		return isValidate;
	}

	private boolean validateIncomingSMS(String s){

		return validateIncomingSMS(convertStringtoUTF8Byte(s.toCharArray()));

	}


	/**
	 * Opens every push connection that already has input waiting, or, when there is none, every
	 * connection registered to this suite, and attaches this object as their listener. An
	 * IOException whose message says already in use counts as attached. The result reflects the
	 * last connection tried.
	 */
	private boolean checkPushConnection()
	{
		// do loop to register push according to the MessageListener Object

		connections = PushRegistry.listConnections(true);

		boolean r = false;

		if(connections.length != 0)
		{
			for(int i = connections.length-1; i >= 0; --i)
			{
				try
				{
					MessageConnection conn = (MessageConnection)Connector.open(connections[i]);
					conn.setMessageListener(this);
					listeners.addElement(conn);
					r = true;
				}
				catch (SecurityException se)
				{
					r = false;
				}
				catch (IOException ioex)
				{
					r = true;
				}
			}
		}
		else
		{
			connections = PushRegistry.listConnections(false);

			for(int i = connections.length-1; i >= 0; --i)
			{
				try
				{
					MessageConnection conn = (MessageConnection)Connector.open(connections[i]);
					conn.setMessageListener(this);
					listeners.addElement(conn);
					r = true;
				}
				catch (SecurityException se)
				{
					r = false;
					printDebug("SecurityException - checkPushConnection");

				}
				catch (IOException ex)
				{
					if(ex.getMessage().trim().toLowerCase().indexOf("already in use")>-1){
						r = true;
						ex.printStackTrace();

					}else{
						r = false;
						ex.printStackTrace();

					}

				}


			}
		}

		return r;
	}

	/**
	 * Reads the whole body of the connection left in hc and closes it. Returns an empty array when
	 * there is no connection or the read fails.
	 */
	private byte[] httpReceiveConnection(){
	 printDebug("httpReceiveConnection() - start");

		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int rCode = -1;

		if(hc!=null){
			printDebug("read http response");

			try{

				is = hc.openInputStream();

				if(is.available()!= -1){
					int ch;
					while((ch = is.read())!=-1){
						baos.write(ch);
					}
				}


			}catch(IOException ioException){
				printDebug("read http response fail");

				ioException.printStackTrace();
			}finally{
				if(is!=null){
					try{
						is.close();
					}catch(IOException ioException){
						ioException.printStackTrace();
						printDebug("close inputstream fail");
					}
				}
				if(hc!=null){
					try{
						hc.close();
					}catch(IOException ioException){
						ioException.printStackTrace();
					}
				}
			}
		}


		return baos.toByteArray();

	}

	/**
	 * Opens a GET connection with message[0] as the query string and leaves it in hc for
	 * httpReceiveConnection. Connection errors are printed, and hc then keeps its earlier value.
	 */
	private void httpPublishInboundConnection(String[] message){
		printDebug("httpPublishInboundConnection() - start");

	     String url = "http://activation.example/smspa2/pa_request2.jsp?" + message[0];

		OutputStream os = null;

		try{
			if(!url.startsWith("http://")){
				url = "http://" + url;
			}

			hc = (HttpConnection) Connector.open(url);



			os = hc.openOutputStream();


		}catch(IOException ioException){

			ioException.printStackTrace();
		}finally{
			if(os!=null){
				try{
					os.close();
				}catch(IOException ioException){
					ioException.printStackTrace();
				}
			}
		}
	}

	private void httpPushTest() {
		String url = "http://activation.example";
	}


	private String httpRegisterToAMS()
	{
		//register push

		String httpStr = DATAGRAM;

		String r = "";

		midletClassName = parentMIDlet.getClass().getName();

		try
		{

			printDebug("httpRegisterToAMS - start");

			UDPDatagramConnection conn = (UDPDatagramConnection)Connector.open(httpStr);

			printDebug("httpRegisterToAMS - ServerSocketConnection");

			String httpConnStr = httpStr + ":" + conn.getLocalPort();


			printDebug("registerConnection - start");
			printDebug(httpConnStr + ":" + midletClassName + ":" + filter);
			PushRegistry.registerConnection(httpConnStr, midletClassName, filter);

			printDebug("registerConnection - end");

			r = DATAGRAM + conn.getLocalAddress() + ":" + conn.getLocalPort();




			regToPush = true;
			registryStatus(regToPush);



		}
		catch (IOException ioex)
		{
			if(registryStatus()){

			}
			else{

			}
		}
		catch (ClassNotFoundException cnfex)
		{
			r = NOPUSH;
			regToPush = false;
			registryStatus(regToPush);

			cnfex.printStackTrace();


		}
		catch (SecurityException se)
		{

			regToPush = false;
			registryStatus(regToPush);


			showAutoStartProblem();
			r = NOPUSH;
		}

		return r;

	}

	/**
	 * Creates a new Timer and schedules one TTask after REFRESH_TIME while attempts remain. At
	 * MAXATTEMPT it resets the attempt count and the status instead.
	 */
	private void setResend(){

			aTimer = new Timer();
			tTask  = new TTask(this);

			if(resendAttempt < MAXATTEMPT){
				aTimer.schedule(tTask,REFRESH_TIME);

			}else{

				resendAttempt = 0;
				pasClientStatus(NOTSTARTED);
				inProgress = false;

				aTimer.cancel();


			}

	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	private String getAsciiString(byte[] converted) {
		// Maps each byte straight to a char. Bytes of 128 or more are sign-extended, so only ASCII
		// round-trips with getAsciiByte.
		char[] charArray = new char[converted.length];
		for (int i = 0; i < converted.length; i++)
		{
			charArray[i] = (char) converted[i];
		}
		return new String(charArray);
	}

	/**
	 * Keeps the low 8 bits of each char.
	 */
	private byte[] getAsciiByte(String str)
	{
		char[] charArray = str.toCharArray();
		byte[] bytes = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++)
		{
			bytes[i] = (byte) charArray[i];
		}
		return bytes;
	}

	/**
	 * Replaces every occurrence, resuming the search after the inserted text, so a target that
	 * contains the source does not loop. Example: a_b_c with _ and an empty target gives abc.
	 */
	private String replaceAll(String original, String sourceString, String targetString)	{
		String returnString = cloneString(original);
		int i = 0;
		int delimiterIndex =0;
		StringBuffer result = new StringBuffer(returnString);
		delimiterIndex = original.indexOf(sourceString, i);
		while(delimiterIndex > -1)
		{
			if(delimiterIndex<i){}
			else{
				result.delete(delimiterIndex, delimiterIndex+ sourceString.length());
				result.insert(delimiterIndex, targetString);
				i = delimiterIndex + targetString.length();
				delimiterIndex = result.toString().indexOf(sourceString, i);
			}
		}

		return result.toString();
	}

	private String cloneString(String strConst){
		char[] charArray = strConst.toCharArray();
		char[] newCharArray = new char[strConst.length()];
		for (int i = 0; i < charArray.length; i++)
		{
			newCharArray[i] = charArray[i];
		}
		return new String(newCharArray);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean registryStatus() {

		boolean isPush = false;

		// True only when RID11 holds PUSH; a fresh store holds 0, which reads as false.
		if (convertUTF8ByteToString(paRecordRead(RID11)).equals(PUSH)) {
			isPush = true;
		}


		return isPush;

	}

	private boolean registryStatus(boolean isPush) {
		String value;

		if(isPush){
			value = PUSH;
		}else{
			value = NOPUSH;
		}

		paRecordSave(value,RID11);

		return registryStatus();


	}
	/**
	 * Entry point for the worker thread started from commandAction, which keeps SMS and HTTP work
	 * off the UI thread.
	 */
	public void run() {
		productActivate();

	}

	private void invokeAlreadyActUI() {
		Form alreadyActivated = new Form(PASLabel[0][0]);
		alreadyActivated.append(PASLabel[0][0]);
		alreadyActivated.addCommand(aboutCommand);
		alreadyActivated.addCommand(cancelCommand);
		alreadyActivated.setCommandListener(this);
		parentDisplay.setCurrent(alreadyActivated);
	}

	/**
	 * Finds the current screen by comparing currentMenu with line MENUNO of each label paragraph,
	 * where the first match wins, then identifies the command by its label. The usual activation
	 * path runs as follows: OK on the terms screen reads the answer flag for 2.1 and shows the
	 * do-not-close screen, whose OK starts the activation thread, and OK on the retry screen
	 * starts it again.
	 */
	public void commandAction(Command cmd,Displayable dbp) {

		if(currentMenu.equals(showMainMenu[MENUNO])){

			List tmpDisplayable = (List)parentDisplay.getCurrent();
			int tmpIndex = tmpDisplayable.getSelectedIndex();

			switch(tmpIndex){

			case 0:


			showTnC();



			break;

			case 1:

				showProductStatus();

				break;

			case 2:

				showPlatformRequest();



				break;

			default:
		}

		}else if(currentMenu.equals(showOnceTnCMenu[MENUNO])){
			if (cmd.getLabel().equals(acceptButton)) {

				firstTimeSeal(NOTFIRSTTIME);
				showTnC();

			} else
				if (cmd.getLabel().equals(backButton)) {
					parentDisplay.setCurrent(parentMenu);

				}
		} else if (currentMenu.equals(inprogressMenu[MENUNO])) {
			if (cmd.getLabel().equals(backButton)) {
				parentDisplay.setCurrent(parentMenu);

			}

		} else if (currentMenu.equals(activationFailMenu[MENUNO])) {
			if (cmd.getLabel().equals(backButton)) {
				parentDisplay.setCurrent(parentMenu);

			}

		} else
			if (currentMenu.equals(tncMenu[MENUNO])) {
			if (cmd.getLabel().equals(okButton)) {
				if(PASConfig[SMSVERSION].equals(VERSION21)){

					answerFlag = getEnteredAnswerFlag();
				}

				showDoNotClose();

			} else {
				if (cmd.getLabel().equals(cancelButton)) {
					parentDisplay.setCurrent(parentMenu);
				}

			}

		} else
			if (currentMenu.equals(activatedMenu[MENUNO])) {
			if (cmd.getLabel().equals(okButton)) {
				parentDisplay.setCurrent(parentMenu);

			}
		} else
			if (currentMenu.equals(warrentyMenu[MENUNO])) {

			if (cmd.getLabel().equals(okButton)) {
				parentDisplay.setCurrent(parentMenu);


			}else
				if (cmd.getLabel().equals(cancelButton)) {
				parentDisplay.setCurrent(parentMenu);
			}

		} else if (currentMenu.equals(helpMenu[MENUNO])) {

			if (cmd.getLabel().equals(backButton)) {
				parentDisplay.setCurrent(parentMenu);

			}
		} else if (currentMenu.equals(activateProblemMenu[MENUNO])) {

			if (cmd.getLabel().equals(backButton)) {
				parentDisplay.setCurrent(parentMenu);

			}

		} else if (currentMenu.equals(notAbleToReceiveMenu[MENUNO])) {

			if (cmd.getLabel().equals(backButton)) {
				parentDisplay.setCurrent(parentMenu);

			}

		} else if (currentMenu.equals(showProductStatusMenu[MENUNO])) {

			if (cmd.getLabel().equals(backButton)) {
				parentDisplay.setCurrent(parentMenu);

			}

		} else if (currentMenu.equals(sendSMSProblemMenu[MENUNO])) {

			if (cmd.getLabel().equals(backButton)) {
					parentDisplay.setCurrent(parentMenu);

			}

		}else if (currentMenu.equals(autoStartProblemMenu[MENUNO])) {

			if (cmd.getLabel().equals(backButton)) {
				parentDisplay.setCurrent(parentMenu);

			}

		} else if (currentMenu.equals(showRetryMenu[MENUNO])) {

			if (cmd.getLabel().equals(okButton)) {
				synchronized(obj)
				{
					new Thread(this).start();
				}

				parentDisplay.setCurrent(parentMenu);
			}
			else if (cmd.getLabel().equals(cancelButton)) {

				showActivateProblem();
			}
		}
		else if (currentMenu.equals(showRestartAppMenu[MENUNO])) {

			if (cmd.getLabel().equals(okButton)) {

				parentDisplay.setCurrent(parentMenu);
			}

		}
		else if (currentMenu.equals(showDoNotCloseMenu[MENUNO])) {

			if (cmd.getLabel().equals(okButton)) {
				synchronized(obj)
				{
					new Thread(this).start();
				}
			}

		}
		else if (currentMenu.equals(showHoldHangUpKeyMenu[MENUNO])) {

			if (cmd.getLabel().equals(okButton)) {
				parentDisplay.setCurrent(parentMenu);
			}

		}
		else if (currentMenu.equals(showHoldReturnKeyMenu[MENUNO])) {

			if (cmd.getLabel().equals(okButton)) {
				parentDisplay.setCurrent(parentMenu);
			}

		}
		 else if(currentMenu.equals(showInputActivationCodeMenu[MENUNO])){
			 if (cmd.getLabel().equals(okButton)) {

					runActivateProductByActivationCode();

				}else
					if (cmd.getLabel().equals(cancelButton)) {
					parentDisplay.setCurrent(parentMenu);
				}
		 } else if(currentMenu.equals(ActivationMainMenu[MENUNO])){
				if (cmd.getLabel().equals(okButton)) {
					int tmpSelectedTask = ((List) parentDisplay.getCurrent())
							.getSelectedIndex();
					// The list index matches listItems because showListOkTextField appends one
					// entry per row, in order.
					if (listItems[tmpSelectedTask][ITEMFUNCTION]
							.equals(BYPOINTCARD)) {
						showInputPointCardMenu();

					} else if (listItems[tmpSelectedTask][ITEMFUNCTION]
							.equals(BYSMS)) {
						showTnC();

					} else if (listItems[tmpSelectedTask][ITEMFUNCTION]
							.equals(BYCODE)) {
						showInputActivationMenu();

					}

				} else if (cmd.getLabel().equals(cancelButton)) {

					parentDisplay.setCurrent(parentMenu);

				}
			} else if(currentMenu.equals(ActivatedSuccessfully[MENUNO])){
					if (cmd.getLabel().equals(restartButton)) {

						destroyParentMIDlet();

					}
		} else if(currentMenu.equals(ActivationFailPage[MENUNO])){
						if (cmd.getLabel().equals(closeButton)) {
							parentDisplay.setCurrent(parentMenu);

						}
			 } else if(currentMenu.equals(showInputActivationCodeMenu[MENUNO])){
				 if (cmd.getLabel().equals(okButton)) {

						runActivateProductByActivationCode();

					}else
						if (cmd.getLabel().equals(cancelButton)) {
						parentDisplay.setCurrent(parentMenu);
					}
			 } else if(currentMenu.equals(showInputPointCardNumberMenu[MENUNO])){
					if (cmd.getLabel().equals(okButton)) {

						// The entered number and flag are stored before validation, so
						// compileMessage sees them on the next request.
						pointCardNo = getEnteredPointCardNumber();
						answerFlag = getEnteredAnswerFlag();
						if (checkPointCardNo(pointCardNo)) {
							showTnC();

						} else {
							showInvalidPointCardNumber();

						}

					} else if (cmd.getLabel().equals(cancelButton)) {
						parentDisplay.setCurrent(parentMenu);

					}
				} else if(currentMenu.equals(invalidPointCardNumber[MENUNO])){

					if(cmd.getLabel().equals(okButton)){
						parentDisplay.setCurrent(parentMenu);

					}

		}
	}

	//get the entered answer flag
	private String getEnteredAnswerFlag() {
		// Returns Y if any box is checked and N otherwise. checkBox must have been built by
		// showTnC or by the point-card form.
		String tmpAnswerFlag = "N";

		selected = new boolean[checkBox.size()];
		//get the checked flag
		checkBox.getSelectedFlags(selected);
		//select either one checkbox, the flag will be set
		for(int j = 0; j < checkBox.size();j++){
			if(selected[j]){
				tmpAnswerFlag = "Y";
			}
		}
		return tmpAnswerFlag;
	}

	/**
	 * An empty field becomes fifteen zeros, which passes the length test in checkPointCardNo.
	 */
	private String getEnteredPointCardNumber() {
		String tmpCardNo = "";
		tmpCardNo = getTextFieldString();
		if(tmpCardNo==null||tmpCardNo.equals("")){
			tmpCardNo="000000000000000";
		}
		return tmpCardNo;
	}

	/**
	 * Fills %productName%, %productPrice% and %hotline%, and turns the two-character sequence
	 * backslash n from the label file into a real newline.
	 */
	private String menuContent(String tmpContentMenu) {

        tmpContentMenu = replaceAll(tmpContentMenu,"%productName%",PASConfig[PASPRODUCTNAME]);
		tmpContentMenu = replaceAll(tmpContentMenu,"%productPrice%",""+productPrice);
		tmpContentMenu = replaceAll(tmpContentMenu,"%hotline%",hotline);

		tmpContentMenu = replaceAll(tmpContentMenu,"\\n","\n");
		return tmpContentMenu;
	}

	/**
	 * A stored timestamp older than REFRESH_TIME first resets the status to NOTSTARTED and
	 * restarts the clock, so a run stuck in progress expires. The screen then depends on the
	 * status. NOTSTARTED shows the one-time terms until the seal is set, and after that the terms
	 * with OK unless the product is already activated. INPROGRESS, FAIL and COMPLETED show their
	 * own screens. Nothing is shown when no host screen is set.
	 */
	public void showTnC() {

		timeStamp = paTimeStamp();
			if(System.currentTimeMillis() > (timeStamp + REFRESH_TIME)){
				pasClientStatus(NOTSTARTED);
				inProgress = false;
				timeStamp = paTimeStamp(System.currentTimeMillis());
			}

		if(parentMenu != null){
		switch (pasClientStatus()) {

		case NOTSTARTED:

			if (firstTimeSeal() == NOTFIRSTTIME) {
				if (!productIsActivated()) {

					Form tnCDisplay = new Form(tncMenu[MENUTITLE]);
					String tnCContent = menuContent(tncMenu[MENUCONTENT]);
					tnCDisplay.append(new StringItem("", tnCContent));

					// Version 2.1 adds an answer checkbox, checked by default, which commandAction
					// reads when OK is pressed.
					if(PASConfig[SMSVERSION].equals(VERSION21)){
						checkBox = new ChoiceGroup("",Choice.MULTIPLE);
						checkBox.append(tncMenu[CHECKBOX], null);
						boolean [] checked = {true};
						checkBox.setSelectedFlags(checked);
						tnCDisplay.append(checkBox);
					}




					tnCDisplay.addCommand(okCommand);
					tnCDisplay.addCommand(cancelCommand);
					tnCDisplay.setCommandListener(this);
					parentDisplay.setCurrent(tnCDisplay);



					currentMenu = tncMenu[MENUNO];


				} else {
					if(inProgress){
						Form inProgress = new Form(null);
						Ticker ticker = new Ticker(this.inprogressMenu[MENUTITLE]);
						inProgress.setTicker(ticker);
						inProgress.append(new StringItem("", menuContent(this.inprogressMenu[MENUCONTENT])));
						inProgress.addCommand(backCommand);
						inProgress.setCommandListener(this);
						parentDisplay.setCurrent(inProgress);

						currentMenu = this.inprogressMenu[MENUNO];
					}else{

					Form activatedMsg = new Form(activatedMenu[MENUTITLE]);
					activatedMsg.append(new StringItem("", menuContent(activatedMenu[MENUCONTENT])));
					activatedMsg.addCommand(okCommand);
					activatedMsg.setCommandListener(this);
					parentDisplay.setCurrent(activatedMsg);
					currentMenu = activatedMenu[MENUNO];

				}
					}
			} else {

				Form tnCDisplay = new Form(showOnceTnCMenu[MENUTITLE]);
				String tnCContent = menuContent(showOnceTnCMenu[MENUCONTENT]);
				tnCDisplay.append(new StringItem("", tnCContent));
				tnCDisplay.addCommand(acceptCommand);
				tnCDisplay.addCommand(backCommand);
				tnCDisplay.setCommandListener(this);
				parentDisplay.setCurrent(tnCDisplay);
				currentMenu = showOnceTnCMenu[MENUNO];
			}
			break;

		case INPROGRESS:
			Form inProgress = new Form(null);
			Ticker ticker = new Ticker(this.inprogressMenu[MENUTITLE]);
			inProgress.setTicker(ticker);
			inProgress.append(new StringItem("", menuContent(this.inprogressMenu[MENUCONTENT])));
			inProgress.addCommand(backCommand);
			inProgress.setCommandListener(this);
			parentDisplay.setCurrent(inProgress);

			currentMenu = this.inprogressMenu[MENUNO];


			break;

		case FAIL:
			Form activateFail = new Form(activationFailMenu[MENUTITLE]);
			activateFail.append(new StringItem("", menuContent(this.activationFailMenu[MENUCONTENT])));
			activateFail.addCommand(backCommand);
			activateFail.setCommandListener(this);
			parentDisplay.setCurrent(activateFail);

			currentMenu = this.activationFailMenu[MENUNO];

			break;

		case COMPLETED:
			Form activatedMsg = new Form(null);
			Ticker activatedMessage = new Ticker(this.activatedMenu[MENUTITLE]);
			activatedMsg.setTicker(activatedMessage);
			activatedMsg.append(new StringItem("", menuContent(this.activatedMenu[MENUCONTENT])));
			activatedMsg.addCommand(okCommand);
			activatedMsg.setCommandListener(this);
			parentDisplay.setCurrent(activatedMsg);

			currentMenu = this.activatedMenu[MENUNO];

			break;

		default:


		}
		}

	}

	/**
	 * Shows the activated screen only when the status is COMPLETED.
	 */
	private void showWarrenty(){
		if(parentMenu != null){
		switch (pasClientStatus()) {


		case COMPLETED:
			Form activatedMsg = new Form(activatedMenu[MENUTITLE]);
			activatedMsg.append(new StringItem("", menuContent(activatedMenu[MENUCONTENT])));
			activatedMsg.addCommand(okCommand);
			activatedMsg.setCommandListener(this);
			parentDisplay.setCurrent(activatedMsg);

			currentMenu = activatedMenu[MENUNO];
			break;

		default:


		}
		}
	}

	private void showHelp(){
		if(parentMenu != null){
			Form help = new Form(helpMenu[MENUTITLE]);
			help.append(new StringItem("", menuContent(helpMenu[MENUCONTENT])));
			help.addCommand(backCommand);
			help.setCommandListener(this);
			parentDisplay.setCurrent(help);
			currentMenu = helpMenu[MENUNO];
		}

	}

	/**
	 * The state is reset even when no host screen is set, so the next showTnC starts a new run.
	 */
	private void showActivateProblem(){
		if(parentMenu != null){
			Form activatedProblem = new Form(activateProblemMenu[MENUTITLE]);
			activatedProblem.append(new StringItem("", menuContent(activateProblemMenu[MENUCONTENT])));
			activatedProblem.addCommand(backCommand);
			activatedProblem.setCommandListener(this);
			parentDisplay.setCurrent(activatedProblem);

			currentMenu = this.activateProblemMenu[MENUNO];
		}

			resendAttempt = 0;
			pasClientStatus(NOTSTARTED);
			inProgress = false;

	}

	private void showNotAbletoReceiveSMSProblem(){

		if(parentMenu != null){
			Form notAbleToReceive = new Form(this.notAbleToReceiveMenu[MENUTITLE]);
			// Unlike the other screens, this body does not pass through menuContent, so its
			// placeholders stay literal.
			notAbleToReceive.append(new StringItem("", this.notAbleToReceiveMenu[MENUCONTENT]));
			notAbleToReceive.addCommand(backCommand);
			notAbleToReceive.setCommandListener(this);
			parentDisplay.setCurrent(notAbleToReceive);
			currentMenu = this.notAbleToReceiveMenu[MENUNO];
		}

	}

	private void showSendSMSProblem(){
		if(parentMenu != null){
			Form sendSMSProblem = new Form(this.sendSMSProblemMenu[MENUTITLE]);
			sendSMSProblem.append(new StringItem("", menuContent(this.sendSMSProblemMenu[MENUCONTENT])));
			sendSMSProblem.addCommand(backCommand);
			sendSMSProblem.setCommandListener(this);
			parentDisplay.setCurrent(sendSMSProblem);
			currentMenu = this.sendSMSProblemMenu[MENUNO];
		}
	}

	private void showAutoStartProblem(){
		if(parentMenu != null){
			Form sendSMSProblem = new Form(this.autoStartProblemMenu[MENUTITLE]);
			sendSMSProblem.append(new StringItem("", menuContent(this.autoStartProblemMenu[MENUCONTENT])));
			sendSMSProblem.addCommand(backCommand);
			sendSMSProblem.setCommandListener(this);
			parentDisplay.setCurrent(sendSMSProblem);
			currentMenu = this.autoStartProblemMenu[MENUNO];
		}
	}

	/**
	 * Appends Activated or Not activated, in English, to the label text.
	 */
	public void showProductStatus(){
		if(parentMenu != null){
		Form showStatus = new Form(showProductStatusMenu[MENUTITLE]);
		boolean status = productIsActivated();
		String liveStatus = "";
		if(status){
			liveStatus = "Activated";
		}else{
			liveStatus = "Not activated";
		}

		liveStatus = menuContent(showProductStatusMenu[MENUCONTENT]) + ":" + liveStatus;

		showStatus.append(new StringItem("", (menuContent(liveStatus))));
		showStatus.addCommand(backCommand);
		showStatus.setCommandListener(this);
		parentDisplay.setCurrent(showStatus);

		currentMenu = showProductStatusMenu[MENUNO];
		}
	}

	private void showRetry(){
		if(parentMenu != null){
		Form showRetry = new Form(showRetryMenu[MENUTITLE]);
		showRetry.append(new StringItem("", menuContent(showRetryMenu[MENUCONTENT])));
		showRetry.addCommand(okCommand);
		showRetry.addCommand(cancelCommand);
		showRetry.setCommandListener(this);
		parentDisplay.setCurrent(showRetry);
		currentMenu = showRetryMenu[MENUNO];
		}
	}

	private void showRestartApp(){
		showMenuOk(showRestartAppMenu);


	}

	private void showDoNotClose(){
		showMenuOk(showDoNotCloseMenu);
	}

	private void showHoldReturnKey(){
		showMenuOk(showHoldReturnKeyMenu);

	}

	private void showHoldHandUpKey(){
		showMenuOk(showHoldHangUpKeyMenu);

	}

	/**
	 * Common pattern for the show methods: build a form from the label paragraph, attach one
	 * command, and set currentMenu so that commandAction can route the response.
	 */
	private void showMenuOk(String [] constant){
		if(parentMenu != null){
		Form showMenuOk = new Form(constant[MENUTITLE]);
		showMenuOk.append(new StringItem("", menuContent(constant[MENUCONTENT])));
		showMenuOk.addCommand(okCommand);
		showMenuOk.setCommandListener(this);
		parentDisplay.setCurrent(showMenuOk);
		currentMenu = constant[MENUNO];
		}


	}

	private void showMenuBack(String [] constant){
		if(parentMenu != null){
		Form showMenuOk = new Form(constant[MENUTITLE]);
		showMenuOk.append(new StringItem("", menuContent(constant[MENUCONTENT])));
		showMenuOk.addCommand(backCommand);
		showMenuOk.setCommandListener(this);
		parentDisplay.setCurrent(showMenuOk);
		currentMenu = constant[MENUNO];
		}
	}

	/**
	 * Shows the IMEI and PID next to a 100-character field for the activation code. A title or
	 * default line consisting of a single space counts as absent.
	 */
	private void showMenuOkTextFieldWithImeiPid(String [] constant){
		if(parentMenu != null){
		Form showMenuOkTextField = new Form(constant[MENUTITLE]);
		StringItem title = new StringItem("",constant[MENUCONTENT]);
		StringItem valueOfImei = new StringItem("",genLongIMEIString(sImei));
		StringItem valueOfPid = new StringItem("",PASConfig[PID]);
		String textFieldTitle = "";
		String textFieldContent = "";

//check if the index is not outbound exception
		if(constant.length > FIELDTITLE&&!constant[FIELDTITLE].equals(" ")){
			textFieldTitle = constant[FIELDTITLE];
		}

		if(constant.length > FIELDCONTENT&&!constant[FIELDCONTENT].equals(" ")){
			textFieldContent = constant[FIELDCONTENT];
		}



		field = new TextField(textFieldTitle,textFieldContent,100,TextField.ANY);

		showMenuOkTextField.append(title);
		showMenuOkTextField.append(valueOfImei);
		showMenuOkTextField.append(valueOfPid);

		showMenuOkTextField.append(field);

		showMenuOkTextField.addCommand(okCommand);
		showMenuOkTextField.addCommand(cancelCommand);
		showMenuOkTextField.setCommandListener(this);
		parentDisplay.setCurrent(showMenuOkTextField);

		currentMenu = constant[MENUNO];
		}
	}

	/**
	 * The field is limited to 15 characters, the point card length, and is prefilled with the last
	 * entered text from fieldText, so an invalid number reappears. The checkbox starts checked.
	 */
	private void showMenuOkTextFieldWithCheckBox(String [] constant){
		if(parentMenu != null){
			Form showMenuOkTextField = new Form(constant[MENUTITLE]);
			StringItem title = new StringItem("",menuContent(constant[MENUCONTENT]));
	        String textFieldTitle = "";
			String textFieldContent = "";

			//check if the index is not outbound exception
			if(constant.length > FIELDTITLE&&!constant[FIELDTITLE].equals(" ")){
				textFieldTitle = constant[FIELDTITLE];
			}

			if(constant.length > FIELDCONTENT&&!constant[FIELDCONTENT].equals(" ")){
				textFieldContent = constant[FIELDCONTENT];
			}

			 if(!fieldText.equals("")){
				textFieldContent = fieldText;
			}

			field = new TextField(textFieldTitle,textFieldContent,15,TextField.ANY);
			checkBox = new ChoiceGroup("",Choice.MULTIPLE);
			checkBox.append(constant[CHECKBOX], null);
			boolean [] checked = {true};
			checkBox.setSelectedFlags(checked);
			showMenuOkTextField.append(title);
			showMenuOkTextField.append(field);
			showMenuOkTextField.append(checkBox);
			showMenuOkTextField.addCommand(okCommand);
			showMenuOkTextField.addCommand(cancelCommand);
			showMenuOkTextField.setCommandListener(this);
			parentDisplay.setCurrent(showMenuOkTextField);

			currentMenu = constant[MENUNO];
		}
	}

	private void showListOkTextField(String [] constant){

		if(parentMenu != null){
			List showMenuList = new List(constant[MENUTITLE],List.IMPLICIT);

			listItems = new String [constant.length - LISTITEMINDEX][2];

			for(int i = LISTITEMINDEX ; i < constant.length ; ++i ){
				if((PASConfig[SMSVERSION].equals(VERSION20))&&(i >= LISTITEMINDEX + 1)){
					break;
				}else{
					listItems[i - LISTITEMINDEX] = split(constant[i],DELIMITER3);
					showMenuList.append(listItems[i - LISTITEMINDEX][ITEMTEXT], null);
				}

			}

			showMenuList.setSelectCommand(null);
			showMenuList.addCommand(okCommand);
			showMenuList.addCommand(cancelCommand);
			showMenuList.setCommandListener(this);
			parentDisplay.setCurrent(showMenuList);

			currentMenu = constant[MENUNO];
		}
	}

	private void showMenuClose(String [] constant){
		if(parentMenu != null){
		Form showMenuOk = new Form(constant[MENUTITLE]);
		showMenuOk.append(new StringItem("",menuContent(constant[MENUCONTENT])));
		showMenuOk.addCommand(closeCommand);
		showMenuOk.setCommandListener(this);
		parentDisplay.setCurrent(showMenuOk);
		currentMenu = constant[MENUNO];
		}
	}

	private void showMenuRestart(String [] constant){
	if(parentMenu != null){
		Form showMenuOk = new Form(constant[MENUTITLE]);
		showMenuOk.append(new StringItem("",menuContent(constant[MENUCONTENT])));
		showMenuOk.addCommand(restartCommand);
		showMenuOk.setCommandListener(this);
		parentDisplay.setCurrent(showMenuOk);
		currentMenu = constant[MENUNO];
		}
	}

	/**
	 * Marks the run COMPLETED and clears the retries even without a host screen. The restart
	 * command then ends the MIDlet when isAutoClose is set.
	 */
	private void showActivatedRestartPage() {
		if(parentMenu != null){
			showMenuRestart(ActivatedSuccessfully);
		}



		resendAttempt = 0;
		pasClientStatus(COMPLETED);
		inProgress = false;

	}

	/**
	 * Returns the status to NOTSTARTED after a wrong code.
	 */
	private void showInvalidActivationCodePage() {
		if(parentMenu != null){
			showMenuClose(ActivationFailPage);
		}

	resendAttempt = 0;
	pasClientStatus(NOTSTARTED);

	inProgress = false;

	}

	private void runActivateProductByPointCard() {
		String tmpCardNo = getTextFieldString();
		if(tmpCardNo!=null){
		}
	}
	/**
	 * Does nothing when no field has been shown.
	 */
	private void runActivateProductByActivationCode() {
		String tmpCellNo = getTextFieldString();
		if(tmpCellNo!=null){
			if(activateWithCode(tmpCellNo)){
				showActivatedRestartPage();
			}else{
				showInvalidActivationCodePage();
			}
		}
	}

	/**
	 * Also keeps the text in fieldText so the point-card form can prefill it.
	 */
	private String getTextFieldString(){
		String tmpCellNo = null;
		if(field!=null){
			tmpCellNo = field.getString();
			fieldText = tmpCellNo;
		}

		return tmpCellNo;

	}

	protected void showInputActivationMenu() {

		showMenuOkTextFieldWithImeiPid(showInputActivationCodeMenu);
	}

	protected void showInputPointCardMenu(){
		showMenuOkTextFieldWithCheckBox(showInputPointCardNumberMenu);
	}

	/**
	 * Checks the length only; any 15 characters pass.
	 */
	protected boolean checkPointCardNo(String cardNo){
		boolean isIntPointCardNo = true; //set true to make the point card filed be filled
		if(cardNo.length()!=POINTCARDNOLENGTH){
			isIntPointCardNo = false;
		}

		return isIntPointCardNo;
	}

	protected void showInvalidPointCardNumber(){
		showMenuOk(invalidPointCardNumber);
	}

	/**
	 * Entries map to the commandAction indexes: 0 for the terms, 1 for the status and 2 for the
	 * platform request.
	 */
	private void showMainMenu(){
		List showMenuList = new List(showMainMenu[MENUTITLE],List.IMPLICIT);

		showMenuList.append(showMainMenu[MENUCONTENT], null);
		showMenuList.append(showMainMenu[MENUCONTENT+1], null);
		showMenuList.append(showMainMenu[MENUCONTENT+2], null);
		showMenuList.addCommand(okCommand);
		showMenuList.addCommand(backCommand);
		showMenuList.setCommandListener(this);
		parentDisplay.setCurrent(showMenuList);

		currentMenu = showMainMenu[MENUNO];
	}

	/**
	 * Hands PASConfig[PASDIRECTURL] to the platform and ignores every error.
	 */
	public void showPlatformRequest()
	{
		String uri = PASConfig[PASDIRECTURL];

		try
	  	{
			parentMIDlet.platformRequest(uri);
	  	}
	  	catch (ConnectionNotFoundException cnfex)
	  	{
	  	}
	  	catch (Exception ex)
	  	{
	  	}


	}

	public void PASClose(){


			if(!productIsActivated()){

			}


	}

	 /**
	  * The seed modulo 10 picks a substitution row, and a remainder of 9 or below 0 uses row 1.
	  * The string is rotated: the characters from position n on move to the front, and the first n
	  * go to the end in reverse order. Then each digit d becomes the row's character at column d.
	  * Example: 12345 with seed 2 becomes 34521 before substitution. The input must be all digits
	  * and at least n characters long.
	  */
	 private String stupidEncrypt(String convertString, int seed){

		int i = 0;
		String convertedString = "";
		int numberToCount;
		numberToCount = seed%10;

		if((numberToCount >= 9) || (numberToCount < 0)){
			numberToCount = 1;

		}

		char []symbolCipher = cipherChar[numberToCount];

		for(int j = 0 ; j < symbolCipher.length - 1 ; ++j){
			for(int k = j+1 ; k < symbolCipher.length ; ++k){
				if(j == k ){
					numberToCount = 0;
					symbolCipher = cipherChar[numberToCount];

				}

			}
		}

		char[] charArray = convertString.toCharArray();
		char[] newCharArray = new char[charArray.length];

		for(i = 0 ; i < numberToCount ; ++i){
			newCharArray[charArray.length - (i+1)] = charArray[i];

		}

		for(i = numberToCount ; i < charArray.length ; ++i){
			newCharArray[i - numberToCount] = charArray[i];

		}
		charArray = newCharArray;

		for(i = 0 ; i < charArray.length ; ++i){
			int number = Integer.parseInt("" + charArray[i]);
			convertedString += symbolCipher[number];
		}

		return convertedString;

	}

	private String stupidDecrypt(String convertedString, int seed){

	    String convertString = "";
	    int numberToCount;

	    numberToCount = seed%10;


	    if(( numberToCount >= 9) || (numberToCount < 0)){
	        numberToCount = 1;


	    }



	    if(convertedString.length() == 0){
	    	return "";
	    }

	    char [] symbolCipher = cipherChar[numberToCount];

	    for(int j = 0 ; j < symbolCipher.length - 1 ; ++j){
	        for(int k = j+1 ; k < symbolCipher.length ; ++k){
	            if(j==k){
	                numberToCount = 0;
	                symbolCipher = cipherChar[numberToCount];
	            }
	        }
	    }

	    char[] charArray = convertedString.toCharArray();
	    char[] newCharArray = new char[charArray.length];

	    for(int i = 0 ; i < numberToCount ; ++i){
	         newCharArray[i] = charArray[charArray.length - (i+1)];

	    }

	    for(int i = numberToCount ; i < charArray.length ; ++i){
	         newCharArray[i] = charArray[i - numberToCount];

	    }
	    charArray = newCharArray;


		for(int i = 0 ; i < charArray.length ; ++i){
	         for(int j = 0 ; j < symbolCipher.length ; ++j){
	              if(charArray[i] == symbolCipher[j]){
	            	  convertString  = convertString + j;
	                  break;
	              }
	         }
	    }

	    return convertString;

	}

	private void checkAllDataInRs(){
		int[] tmpArray = PARECORDID;

		byte [][] tmpBytes;


		tmpBytes = rsRead(PARECORD,tmpArray);

		for(int i = 0 ; i < tmpBytes.length; i++){

			String tmpString = convertUTF8ByteToString(tmpBytes[i]);

		}

	}

	/**
	 * Detaches the listeners first, waiting for any send in progress.
	 */
	protected void closePASClient(){
		closePASClientMessageListener();
		PASClose();

	}

	/**
	 * Busy-waits on bAtomicitySendSaveProtection, then removes connections from the front of
	 * listeners, clearing each one's listener before closing it. An error on one connection does
	 * not stop the rest.
	 */
	private void closePASClientMessageListener()
	{
		while(bAtomicitySendSaveProtection)
		{


		}
		MessageConnection conn;
		try
		{
			if(listeners != null)
			{
				while(!listeners.isEmpty())
				{
					conn = ((MessageConnection)listeners.firstElement());
					if(conn != null)
					{
						try
						{
							conn.setMessageListener(null);
							conn.close();
						}
						catch (Exception exception)
						{
						}
					}
					listeners.removeElementAt(0);
				}
			}
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Parses PASConfig[PASMAGICKEY] as semicolon-separated integers. A single value is ignored, at
	 * most 20 values are stored, and any non-number disables the feature. keyLength keeps the full
	 * count.
	 */
	private void readMagicKey(){

		if(PASConfig.length >=20){

			PASConfig[PASMAGICKEY] = PASConfig[PASMAGICKEY].trim();
			if(!PASConfig[PASMAGICKEY].equals("")){
				String[] keyString = split(PASConfig[PASMAGICKEY],";");
				if(keyString.length > 1){
					keyLength = keyString.length;
					try{

						for(int i = 0 ; i < keyString.length ; i++){
							if(i < magicCode.length){
								magicCode[i] = Integer.parseInt(keyString[i]);
							}

						}

						keyInitiated = true;
						magicKeyEnabled = true;

					}catch(Exception exception){
						keyInitiated = false;
						magicKeyEnabled = false;

					}

				}
			}

		}

	}

	/**
	 * Compares the typed keys with magicCode position by position, and a mismatch resets
	 * keyPointer. When all keyLength keys match, the same synthetic reply as code activation is
	 * applied. Example: key 1;2;3 typed as 1, 2, 3 brings keyPointer to 3 and activates.
	 */
	private void checkKeySequence(){

		boolean isActivationTriggered = true;

			for(int i = 0 ; i < keyPointer ; i++){

					if(magicCode[i]!= pressedKeys[i]){
						isActivationTriggered = false;
						keyPointer = 0;
					}



			}

		if(isActivationTriggered && (keyPointer >= keyLength)){
			isActivationTriggered = true;
		}else{
			isActivationTriggered = false;

		}

		if(isActivationTriggered){
			if(magicKeyEnabled){
				if(keyInitiated){
					messageText = "" + genLongIMEIString(sImei) + ";" + ";" + ";" + "0000";
					productSetStatus();
					keyPointer = 0;
				}
			}
		}

	}

	/**
	 * When the 20-slot buffer is full, the pointer resets without storing this key.
	 */
	private void keyInput(int keyCode){

		if((keyPointer >= 0) && (keyPointer < pressedKeys.length)){


			pressedKeys[keyPointer] = keyCode ;
			keyPointer ++;

		}else{
			keyPointer = 0;
		}

		checkKeySequence();


	}

	/**
	 * code is a logical index from _0 to _SHARP; larger values throw.
	 */
	public void mapKey(int keyCode,int code){

		mappedKeyCode[code] = keyCode;

	}

	/**
	 * Translates a raw key code to its logical index, passing unmapped codes through unchanged,
	 * then feeds the sequence check.
	 */
	public void keyPressed(int keyCode){
		int tmpInputCode = -1;

		for(int i = 0 ; i < mappedKeyCode.length ; i++){
			if(keyCode == mappedKeyCode[i]){
				tmpInputCode = i;
				break;
			}

		}

		if(tmpInputCode == -1){
			tmpInputCode = keyCode;
		}

		keyInput(tmpInputCode);

	}

	/**
	 * The first launch after the store was created shows the restart screen. Otherwise, version
	 * 2.0 goes straight to the terms and other versions show the activation-method list.
	 */
	public void showActivationMainMenu(){

		if(isFirstTimeRunning==true){
			showRestartApp();


		} else {
			if(PASConfig[SMSVERSION].equals(VERSION20)){

				showTnC();
			}else{
				showListOkTextField(ActivationMainMenu);


			}

		}




	}

	/**
	 * One-shot retry tick scheduled by setResend.
	 */
	private static class TTask extends TimerTask{

	    PASClient q;

	    public TTask(PASClient t){

	    	q = t;
	    }

	    /**
	     * Stops at MAXATTEMPT or when the fee is covered, and shows the problem screen if the
	     * product is not activated. Otherwise it shows the retry prompt, whose OK runs
	     * productActivate again, and that schedules the next tick.
	     */
	    public void run(){

	    	q.resendAttempt++;

	    	if((q.resendAttempt >= MAXATTEMPT) || ((q.paidFee >= q.productPrice) && (q.paidFee != 0))){
	    		q.aTimer.cancel();
		    	if(!q.productIsActivated()){
		    		q.showActivateProblem();
		    	}



	    		q.resendAttempt = 0;
	    	}else{

	    		q.showRetry();
	    	}

	    }
	}

	protected static boolean isEnableFirstRestart() {
		return enableFirstRestart;
	}

	protected static void setEnableFirstRestart(boolean enableFirstRestart) {
		PASClient.enableFirstRestart = enableFirstRestart;
	}

}
