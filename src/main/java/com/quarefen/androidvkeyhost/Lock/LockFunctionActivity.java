/*
 * Generates a time-limited 16-digit access code for one lock and sends it out by clipboard, SMS,
 * mail, QR code, a Firebase key record or an NFC tag. onCreate reads the lock id and a database
 * root path from the launching intent and attaches three Firebase listeners that keep account,
 * mail-server and lock fields current. It then calls init to fill default dates and spinners and
 * actionInit to wire the controls. The generate button sets the validity window and the code type
 * CT, then calls KEYClick, which derives the code and its encrypted form into shared fields, and
 * sendKEY, whose dialog buttons read those fields. For NFC, foreground dispatch is enabled while
 * the write dialog is open; onNewIntent then encrypts the code together with the tag UID and
 * writes it as an NDEF text record.
 */
package com.quarefen.androidvkeyhost.Lock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.EDkey;
import com.quarefen.androidvkeyhost.Setting.LockItem;
import com.quarefen.androidvkeyhost.Setting.LogUtil;
import com.quarefen.androidvkeyhost.Setting.SEA;
import com.quarefen.androidvkeyhost.Setting.SecurityArray;
import com.quarefen.androidvkeyhost.User.SelectUserActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LockFunctionActivity extends AppCompatActivity {
    private static final String TAG_ASSIST = "[MainActivity]-" ;
    /**
     * Request code used when opening SelectUserActivity to choose the lock's user.
     */
    public static final int REG_REQ_CODE = 77 ;
    /**
     * Request code used when opening QrcodeActivity from the send dialog.
     */
    private static final int Qrcode = 1 ;

    /**
     * mUserMail is the key holder's mail with dots removed, used as a Firebase path segment;
     * Host_user_mail is the signed-in account's mail, stored on each key record.
     */
    private String mUserMail ,Host_user_mail;
    /**
     * mDatabase, mRecordDatabase, mailseverDatabase and mDatabaseCurrentUser all hang under
     * getfinal_path; mKeyDatabase is instead rooted at mUserMail, and the lock listener sets it
     * only when the lock record carries a usermail.
     */
    private DatabaseReference mDatabase, mKeyDatabase , mDatabaseCurrentUser,mRecordDatabase, mailseverDatabase;
    /**
     * Kept so that onDestroy can detach each listener from the reference it was added to.
     */
    private ValueEventListener accountListener, mailseverListener, lockListener;
    private FirebaseAuth mAuth;
    private String mUserID;
    private String UserName;
    private String HotelName;
    private String UserPhone;
    private String UserMail;
    private String LockName;
    private String HotelAddress;
    private String HotelPhone;
    private String latitudeString;
    private String longitudeString;
    private String blenamestring;
    private String bleuidandroidstring;
    private String getbleuidandroid;
    private String getfinal_path , getkingkey;
    private String HotelStartDate ;
    private String HotelEndDate ;
    private String mail_sever_startdate;
    private String mail_sever_enddate;


    private String get_locktype;
    private String keystart_date2,keyend_date2,logoimage,get_ticket_imageUrl;

    private String lockcurrectuser;

    private Context mContext;


    private TextView txtLockname,txtLockid,txtStartDateText ,txtEndDateText, txtMastercode,txtEndTimeText ,txtStartTimeText,lockey,locknameTxt,lockmastercodeTxt,uidTxt,show,hide,hotelText,endyear,startyear,lockuserText;
    private Spinner SCspinner ,select_cardtype;
    Spinner StartSpinnerTime, EndSpinnerTime;
    private Button btnGenerateKey,post;
    private Switch CoverSwitch;
    private Switch SCwitch;
    List<String> displayedValues;
    NumberPicker minutePicker ;
    private LinearLayout CoverLayout;
    private RelativeLayout lockinfolayout,userinfolayout  ;
    private LinearLayout datetimeLayout;
    private Switch ScheduleSwitch;
    private ImageView lockimageview, coverimage, iconcheckin,iconcheckout;
    private String lock_id_key=null, uid;
    private ArrayAdapter<String> adapter;
    /**
     * Read from the account record and placed after ",mpad" in both the app payload and the NFC
     * payload; it stays empty until the account listener first fires.
     */
    private String msd = "";
    private int edt;

    /**
     * appkey and post_key hold the 16 shuffled digits without separators, as set by KEYClick.
     */
    private String appkey="";
    /**
     * The encrypted, Base64-encoded payload wrapped in a fixed prefix and suffix; the mail, QR and
     * app-key paths all send this value instead of the plain digits.
     */
    private String appkey_app_mail;
    private String post_key;
    /**
     * Unix seconds at which the window opens and closes: the chosen date plus the chosen hour
     * position times 3600.
     */
    private int StartDateTime;
    private int EndDateTime;
    private int TIME_PICKER_INTERVAL =30;
    private NfcAdapter mNfcAdapter=null;
    private PendingIntent mPendingIntent=null;
    private IntentFilter[] mFilters=null;
    private String[][] mTechLists=null;
    private String[][] techList = new String[][]{new String[]{NfcA.class.getName(),NfcB.class.getName(),NfcF.class.getName(),NfcV.class.getName(),IsoDep.class.getName(),MifareClassic.class.getName(),MifareUltralight.class.getName(),Ndef.class.getName()}};
    /**
     * "key" followed by the 16 digits; onNewIntent embeds it in the NFC payload.
     */
    private String payloadStr="";
    private String  NewKey1,NewKey2,NewKey3,NewKey4,KEY,Key1,Key2,Key3,Key4;
    private String cardtype_select;
    /**
     * MC and LID are parsed from the lock record's mastercode and lockid; SDdate and outputEDTST
     * hold the chosen start and end dates in seconds.
     */
    private int MC,LID, SDtime, SDtimeE,SDdate,UTCSDtime,outputSDTS, outputSDTE,outputEDTST;
    /**
     * CT is the code type: 0 or 1 from the cover switch for one-time codes, or the timer spinner
     * position plus one for multi-use codes. Sdatetime and Edatetime are the window in whole
     * 1800-second slots counted from KEYClick's base time.
     */
    private int CT, Sdatetime,Edatetime, CurrentTimeStamp, Group;
    private NdefMessage NDEFMsg2Write=null;
    private AlertDialog alertDialog = null;
    private String mpadMC,sendtype,getqueenkey;
    /**
     * IV and key bytes passed to SEA.EncryptAES; both are read once, when the class loads.
     */
    private static final String IvAES = EDkey.IV();
    private static final String KeyAES = EDkey.Key();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_function);
        CoverSwitch = findViewById(R.id.CoverSwitch);
        CoverSwitch.setChecked(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { getSupportActionBar().setElevation(0); }

        // Requires lock_id and final_path extras; final_path is the root node under which every
        // database path in this activity sits.
        lock_id_key = getIntent().getExtras().getString("lock_id");
        getfinal_path = getIntent().getExtras().getString("final_path");
        SCspinner = findViewById(R.id.SCspinner);
        select_cardtype = findViewById(R.id.card_type);
        btnGenerateKey = findViewById(R.id.KEYcreate);
        post = findViewById(R.id.post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mContext=this;
        lockuserText = findViewById(R.id.lockuserText);
        lock_id_key = getIntent().getExtras().getString("lock_id");
        // Tapping the user label opens SelectUserActivity for this lock and passes it the same two
        // extras.
        lockuserText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockFunctionActivity.this, SelectUserActivity.class);
                intent.putExtra("lock_id", lock_id_key);
                intent.putExtra("final_path", getfinal_path);

                startActivityForResult(intent,REG_REQ_CODE);

            }
        });

        // A signed-in Firebase user is required, because getCurrentUser() is dereferenced
        // directly.
        mAuth = FirebaseAuth.getInstance();
        mUserID = mAuth.getCurrentUser().getUid();
        Host_user_mail = mAuth.getCurrentUser().getEmail();
        mDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("Locks");
        mRecordDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("keys_send");
        mailseverDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("mail_sever");
        mDatabaseCurrentUser = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("host_user_account");
        // Refreshes msd, kingkey and queenkey on every change to host_user_account. The values
        // arrive asynchronously, so a code generated before the first callback uses whatever msd
        // holds at that moment.
        accountListener = mDatabaseCurrentUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                msd = (String) dataSnapshot.child("msd").getValue();
                getkingkey = (String) dataSnapshot.child("kingkey").getValue();
                getqueenkey = (String) dataSnapshot.child("queenkey").getValue();

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Supplies the logo image used in the mail body and the ticket image passed to the QR
        // screen.
        mailseverListener = mailseverDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                logoimage = (String) dataSnapshot.child("logo_image").getValue();
                get_ticket_imageUrl = (String) dataSnapshot.child("ticket_image").getValue();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Copies the lock record into the fields used by KEYClick and the send paths, and
        // refreshes the labels. It fires again on every change, so the next generate uses the
        // latest master code.
        lockListener = mDatabase.child(lock_id_key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String MasterCodeChange = (String) dataSnapshot.child("mastercode").getValue();
                String LockidChange = (String) dataSnapshot.child("lockid").getValue();
                UserName = (String) dataSnapshot.child("username").getValue();
                UserPhone = (String) dataSnapshot.child("userphone").getValue();
                UserMail = (String) dataSnapshot.child("usermail").getValue();
                HotelName = (String) dataSnapshot.child("hotelname").getValue();
                HotelAddress = (String) dataSnapshot.child("hoteladdress").getValue();
                HotelPhone = (String) dataSnapshot.child("hotelphone").getValue();
                LockName = (String) dataSnapshot.child("lockname").getValue();
                // The label fields are looked up in init. Firebase posts this callback to the main
                // thread, so it cannot run until onCreate, and with it init, has returned.
                locknameTxt.setText(LockName);
                blenamestring = (String) dataSnapshot.child("blename").getValue();
                getbleuidandroid = (String) dataSnapshot.child("bleuidandroid").getValue();
                latitudeString = (String) dataSnapshot.child("locklatitude").getValue();
                longitudeString = (String) dataSnapshot.child("locklongitude").getValue();
                get_locktype = (String) dataSnapshot.child("locktype").getValue();

                //分享鍵建表用取出之帳號值,并轉換
                if (UserMail != null) {
                    mUserMail = UserMail.replace(".", "");
                    mKeyDatabase = FirebaseDatabase.getInstance().getReference().child(mUserMail).child("Keys");
                }
                lockcurrectuser = (String) dataSnapshot.child("username").getValue();
                lockuserText.setText(lockcurrectuser);

                lockmastercodeTxt.setText(MasterCodeChange);
                // Parsing happens only when a master code exists, and lockid is then parsed as
                // well; Integer.valueOf throws NumberFormatException if either value is not
                // numeric.
                if (MasterCodeChange != null) {
                    MC = Integer.valueOf(MasterCodeChange);
                    LID = Integer.valueOf(LockidChange);
                }
                uidTxt.setText(lock_id_key);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // init must run before actionInit, because the listeners attach to views that init looks
        // up.
        init();
        actionInit();

    }


    private void init() {
        txtStartDateText = findViewById(R.id.StartDateText);
        txtEndDateText = findViewById(R.id.EndDateText);
        StartSpinnerTime = findViewById(R.id.StartSpinnerTime);
        EndSpinnerTime = findViewById(R.id.EndSpinnerTime);
        locknameTxt = findViewById(R.id.locknameTxt);
        lockmastercodeTxt = findViewById(R.id.lockmastercodeTxt);
        uidTxt = findViewById(R.id.itemid);
        lockey = findViewById(R.id.KeyText);
        CoverLayout = findViewById(R.id.CoverLayout);
        startyear = findViewById(R.id.startyear);
        endyear = findViewById(R.id.endyear);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CurrentTimeStamp = (int)(System.currentTimeMillis()/1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println("Current Time= " + CurrentTimeStamp);
        int Starttime = ((CurrentTimeStamp + TimeZone.getDefault().getOffset(CurrentTimeStamp * 1000L) / 1000) / 86400) * 86400; // the local day
        System.out.println("Start Time= " + Starttime);
        Date date1 = new Date();
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(date1.getTime()) / 1000;
        System.out.println("1時區 Ｄ :" + offset);
        // Starttime is local midnight written as if local time were UTC; subtracting the offset
        // turns it into the real instant. For example, with an offset of 3600 and now = 100000:
        // (103600/86400)*86400 = 86400, so startDay = 82800, which is 00:00 local time; endDay is
        // 86400 seconds later.
        int startDay=Starttime - offset ;
        int endDay= startDay + 86400 ;
        System.out.println("無條件捨去 Current Time= " + dateFormat.format(new Date(startDay * 1000L)));
        // The yyyy-MM-dd string is split: characters 5–9 give MM-dd for the date labels, and
        // characters 0–3 give the year labels that the QR path reads back.
        txtStartDateText.setText(dateFormat.format(new Date(startDay * 1000L)).subSequence(5, 10).toString());
        txtEndDateText.setText(dateFormat.format(new Date(endDay * 1000L)).subSequence(5, 10).toString());
        startyear.setText(dateFormat.format(new Date(startDay * 1000L)).subSequence(0, 4).toString());
        endyear.setText(dateFormat.format(new Date(endDay *1000L)).subSequence(0, 4).toString());



        // Position 0 of SCspinner means a one-time code; any other position makes a multi-use code
        // (see the generate handler).
        String[] entries = getResources().getStringArray(R.array.timesNo);
        adapter =new ArrayAdapter<String>(this, R.layout.myspinner, entries);
        SCspinner = findViewById(R.id.SCspinner);
        adapter.setDropDownViewResource(R.layout.myspinner);
        SCspinner.setAdapter(adapter);

        // Both hour spinners share one adapter, and their positions are used directly as hours, so
        // the default position 12 adds 12*3600 seconds to the date and shows as 12:00.
        String[] entries1 = getResources().getStringArray(R.array.Hours);
        adapter =new ArrayAdapter<String>(this, R.layout.myspinner, entries1);
        StartSpinnerTime = findViewById(R.id.StartSpinnerTime);
        EndSpinnerTime = findViewById(R.id.EndSpinnerTime);
        adapter.setDropDownViewResource(R.layout.myspinner);
        StartSpinnerTime.setAdapter(adapter);
        StartSpinnerTime.setSelection(12);
        EndSpinnerTime.setAdapter(adapter);
        EndSpinnerTime.setSelection(12);

        // Defaults let a code be generated without opening the pickers: the window starts today
        // and ends tomorrow.
        SDdate =startDay;
        outputEDTST = endDay ;

        mContext=this;
        // checkNFCFunction must run before any enable or disable call; those calls skip their work
        // when mNfcAdapter is null, which is the case on devices without NFC.
        checkNFCFunction();
        initNFC();

    }


    private void actionInit(){

        // The displayed code depends on CT, so any toggle replaces it with a placeholder until the
        // next generate.
        CoverSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (CoverSwitch.isChecked()) {
                    CT = 1;
                    lockey.setText(".");
                }  else  {
                    CT = 0;
                    lockey.setText(".");
                }
            }
        });


        // Opening a picker clears the displayed code; SDdate changes only when the picker's set
        // button is pressed.
        txtStartDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectStartDate();
                lockey.setText("");
            }

        });

        txtEndDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectEndDate();
                lockey.setText("");
            }
        });


        btnGenerateKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //get timerspinner position
                int TimerSpinnerPOS = SCspinner.getSelectedItemPosition();
                int StartTimePOS = StartSpinnerTime.getSelectedItemPosition();
                int EndTimePOS = EndSpinnerTime.getSelectedItemPosition();

                    // 未選項像錯誤判斷 --- > 時間選項、日期選項、用戶選項
                    boolean noStartDate = txtStartDateText.length() == 0;
                    boolean noEndDate = txtEndDateText.length() == 0;
                    boolean noUser = lockuserText.length() == 0;
                    // If any of the three labels is empty, the check dialog is shown and no code
                    // is made.
                    if (noStartDate | noEndDate | noUser)
                    {
                        errorMasterCode();
                        return;
                    } else {
                        // The card type tag is the same in every branch; KEYClick and onNewIntent
                        // both embed it in their payloads.
                        cardtype_select = ",cardtype_ccard";
                        //一次性key
                        if (TimerSpinnerPOS == 0) {
                            // Both one-time branches compute the same window and differ only in
                            // CT: 0 when unchecked, 1 when checked.
                            if (!CoverSwitch.isChecked()) {
                                CT = 0;
                                // For example, SDdate 82800 with hour position 14 gives 82800 +
                                // 50400 = 133200.
                                StartDateTime =SDdate +  StartTimePOS *60 *60 ;
                                EndDateTime = outputEDTST +  EndTimePOS *60 *60 ;

                                // KEYClick must run before sendKEY, because the dialog's buttons
                                // read the NewKey groups, appkey_app_mail and payloadStr that it
                                // sets.
                                KEYClick();
                                sendKEY();
                            } else {
                                CT = 1;
                                StartDateTime =SDdate +  StartTimePOS *60 *60 ;
                                EndDateTime = outputEDTST +  EndTimePOS *60 *60 ;

                                KEYClick();
                                sendKEY();
                            }
                        } else { //多次性key
                            Log.d(TAG_ASSIST ,"TimeSpinner is "+ TimerSpinnerPOS);
                            // Multi-use codes hide the cover option. CT becomes the position plus
                            // one, so position 3 gives 4, and every multi-use value is 2 or more,
                            // never the one-time values 0 and 1.
                            CoverLayout.setVisibility(View.GONE);
                            CT = TimerSpinnerPOS + 1;
                            StartDateTime =SDdate +  StartTimePOS *60 *60 ;
                            EndDateTime = outputEDTST +  EndTimePOS *60 *60 ;

                            KEYClick();
                            sendKEY();
                        }
                    }
            }
        });
    }

    //Date part
    public void SelectStartDate() {
        final View dialogstart = View.inflate(this, R.layout.date_time_picker2, null);
        final AlertDialog alertDialog_start = new AlertDialog.Builder(this).create();
        dialogstart.findViewById(R.id.datetimeset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePicker datePicker = dialogstart.findViewById(R.id.datepicker);

                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Date(year-1900, month, day) is the deprecated constructor that takes years since
                // 1900 and a zero-based month, and yields local midnight. Formatting and then
                // parsing gives back that same instant.
                String format_dte = formatter.format(new java.util.Date(year-1900, month, day));
                txtStartDateText.setText(format_dte.subSequence(5, 10).toString());

                Date date1 = new Date();
                TimeZone timeZone = TimeZone.getDefault();
                int offset = timeZone.getOffset(date1.getTime()) / 1000;
                System.out.println("時區 ＸＤ :" + offset);
                // SDdate becomes local midnight minus (28800 minus the device offset) seconds;
                // with an offset of 3600 the shift is 25200, and with an offset of 28800 it is
                // zero.
                int offsetS = 28800 - offset;


                // If parsing throws, SDdate keeps its previous value even though the label already
                // shows the new date.
                try {
                    java.util.Date utilDNS = formatter.parse(format_dte);
                    long dns_dt = utilDNS.getTime() / 1000;
                    SDdate = (int)(dns_dt - offsetS);
                    System.out.println("SDdate :" + SDdate );

                } catch (ParseException pe) {

                }
                // Only the set button closes the dialog with a new date; closing it any other way
                // leaves SDdate unchanged.
                alertDialog_start.dismiss();
            }
        });
        alertDialog_start.setView(dialogstart);
        alertDialog_start.show();

    }

    /**
     * Same steps as SelectStartDate, but writes the end label and outputEDTST.
     */
    public void SelectEndDate() {
        final View dialogend = View.inflate(this, R.layout.date_time_picker2, null);
        final AlertDialog alertDialog_end = new AlertDialog.Builder(this).create();
        dialogend.findViewById(R.id.datetimeset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePicker datePicker = dialogend.findViewById(R.id.datepicker);

                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
                String format_begin = formatter2.format(new java.util.Date(year-1900, month, day));
                txtEndDateText.setText(format_begin.subSequence(5, 10).toString());

                Date date1 = new Date();
                TimeZone timeZone1 = TimeZone.getDefault();
                int offset = timeZone1.getOffset(date1.getTime()) / 1000;
                System.out.println("時區 ＸＤ :" + offset);
                int offsetn = 28800 - offset;

                try {
                    java.util.Date utilDNS = formatter2.parse(format_begin);
                    long dns_dt = utilDNS.getTime() / 1000;
                    outputEDTST = (int)(dns_dt  - offsetn);
                    System.out.println("Endate :" + outputEDTST );

                } catch (ParseException pe) {

                }
                alertDialog_end.dismiss();
            }
        });
        alertDialog_end.setView(dialogend);
        alertDialog_end.show();
    }

    /**
     * Builds the 16-digit code from three parts: six digits for the start slot, six for the end
     * slot, and four check digits from the master code, the lock id and CT. It then shuffles the
     * digits into four groups and encrypts a payload for the send paths. It reads fields set by
     * the lock listener and the generate handler, so it must run after both.
     */
    public void KEYClick() {
        // Lookup tables from SecurityArray; every two-digit piece below passes through Array1 and
        // then Array2.
        int[] Array1 = SecurityArray.Array1();
        int[] Array2 = SecurityArray.Array2();
        int start = StartDateTime;
        int end =   EndDateTime;
        int WW = CT; //通行時段陣列
        int ML = MC;
        int LL = LID;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String sd = format.format(cal.getTime());
        Log.d(TAG_ASSIST ,"SD is "+ sd);


        //基準 UNIX 時間 2015-01-01 00:00 UTC,以半小時為單位取ＯＸＸＯＸＸ部分
        int SDD = 1420070400;
        Log.d(TAG_ASSIST ,"SDD is "+ SDD);


        Log.d(TAG_ASSIST ,"test is "+ start/60/30);
        // sdt counts whole 1800-second slots since SDD. For example, start = SDD + 1,800,000 gives
        // sdt = 1000, and Sdatetime = 1,800,000, which is seconds since SDD, not a Unix time.
        int sdt = (start-SDD)/60/30;
        Sdatetime=sdt *60 *30;
        Log.d(TAG_ASSIST ,"sdt is "+ sdt);
        // The slot count is split into three two-digit pieces: 1000 gives sdta 0, sdtb 10 and sdtc
        // 0, and each piece indexes the tables.
        int sdta = sdt/10000;
        int sdtb = sdt/100 -sdta*100 ;
        int sdtc = sdt - sdta*10000 -sdtb*100 ;

        //比對SDT
        int s1 = Array1[ sdta ];
        int s2 = Array1[ sdtb ];
        int s3 = Array1[ sdtc ];

        int p1 = Array2[ s1 ];
        int p2 = Array2[ s2 ];
        int p3 = Array2[ s3 ];

        //SDT轉換
        int KeySDTS =  p1*10000+ p2*100+ p3;
        String SDTFinal = String.format("%06d", KeySDTS);

        // The end slot goes through the same split, lookup and padding as the start slot.
        int edt = (end-SDD)/60/30;
        Edatetime = edt *60 *30;
        Log.d(TAG_ASSIST ,"edt is "+ edt);
        int edta = edt/10000;
        int edtb = edt/100 -edta*100 ;
        int edtc = edt - edta*10000 -edtb*100 ;

        int e1 = Array1[ edta ];
        int e2 = Array1[ edtb ];
        int e3 = Array1[ edtc ];

        int d1 = Array2[ e1 ];
        int d2 = Array2[ e2 ];
        int d3 = Array2[ e3 ];

        int KeyEDTS =  d1*10000+ d2*100+ d3;
        String EDTFinal = String.format("%06d", KeyEDTS);



        Log.d(TAG_ASSIST ,"start timestamp is "+ start);
        Log.d(TAG_ASSIST ,"end timestamp is "+ end);
        Log.d(TAG_ASSIST ,"Orangl is "+ sdta+ "-"+ sdtb+ "-" +sdtc+ "-"+ edta+ "-"+ edtb+ "-" +edtc);

        Log.d(TAG_ASSIST ,"Array1 is "+ s1+ "-"+ s2+ "-" +s3+"-" +e1+ "-"+ e2+ "-" +e3);

        Log.d(TAG_ASSIST ,"Array2 is "+ p1+ "-"+ p2+ "-" +p3+"-" +d1+ "-"+ d2+ "-" +d3);

        Log.d(TAG_ASSIST ,"SDD is "+ s1+s2+ "-"+ s3+e1+ "-" +e2+ e3 );

        // Splits the master code into its six decimal digits: 123456 gives m2 through m7 = 1, 2,
        // 3, 4, 5, 6.
        int  m2 = (ML /100000);
        int  m3 = (ML /10000)- m2*10 ;
        int  m4 = (ML /1000)- m2*100 - m3*10 ;
        int  m5 = (ML /100)- m2*1000 - m3*100 -m4*10 ;
        int  m6 = (ML /10)- m2*10000 - m3*1000 -m4*100 -m5*10;
        int  m7 = (ML - m2*100000- m3*10000 - m4*1000 -m5*100  -m6*10);

        // Splits the lock id into four digits: 4321 gives l1 through l4 = 4, 3, 2, 1.
        int l1 = (LL/1000);
        int l2 = (LL/100)-l1*10;
        int l3 = (LL/10)-l1*100-l2*10;
        int l4 =  (LL-l1*1000-l2*100-l3*10) ;

        // The zero-padded sum of the master code's digits: 123456 gives "000021".
        mpadMC = String.format("%06d", m2+m3+m4+m5+m6 +m7) ; //取特徵碼

        // With 123456, 4321 and CT 1: dd = 1+2+4+5+6+4+3+2-1+300 = 326, so mc1 = 32 and mc2 =
        // 6*10+1 = 61. floorMod keeps the last digit between 0 and 9 even when dd is negative; dd
        // = -3 gives 7.
        int dd = m2+m3+m5+m6 +m7+l1 +l2 +l3 -l4 +m4*100   ;
        int mc1 = (dd/10);
        int mc2  = Math.floorMod(dd, 10)*10+WW;


        Log.d(TAG_ASSIST ,"newML = "+ dd);
        Log.d(TAG_ASSIST ,"newMLA = "+ mc1);
        Log.d(TAG_ASSIST ,"newMLB = "+ mc2);

        // KEY is the six start digits, then the six end digits, then Array2[Array1[mc1]] and
        // Array2[Array1[mc2]] as the two halves of the last four.
        KEY = SDTFinal + EDTFinal + String.format("%04d", Array2[Array1[mc1]] * 100 + Array2[Array1[mc2]]);
        Key1 = KEY.substring(0,4);
        Key2 = KEY.substring(4,8);
        Key3 = KEY.substring(8,12);
        Key4 = KEY.substring(12,16);

        // If KEY is written as positions ABCDEFGHIJKLMNOP, the groups become PABC, DOEF, GHNI and
        // JKLM; the four check digits land one per group, in reverse order.
        NewKey1= Key4.subSequence(3, 4).toString()+Key1.subSequence(0, 3).toString();
        NewKey2= Key1.subSequence(3, 4).toString()+Key4.subSequence(2, 3).toString()+Key2.subSequence(0, 2).toString();
        NewKey3= Key2.subSequence(2, 4).toString()+Key4.subSequence(1, 2).toString()+Key3.subSequence(0, 1).toString();
        NewKey4= Key3.subSequence(1, 4).toString()+Key4.subSequence(0, 1).toString();
        lockey.setText( NewKey1 + " - " + NewKey2 + " - " + NewKey3 + " - " + NewKey4);

        payloadStr = "key"+NewKey1 +NewKey2 + NewKey3 +NewKey4;
        post_key = appkey = NewKey1 +NewKey2+ NewKey3 +NewKey4;




        // Comma-separated tagged fields: the digits after "key", msd after "mpad", the card type,
        // and fixed room and name markers.
        String post_appkey_1_v2 =  ",key" + post_key  + ",mpad" + msd + cardtype_select + ",roommanagerroomend,nameadminnameend";

        //加密米碼
        byte[]  encryptdata1 = new byte[0];
        // encryptdata1 starts empty so the Base64 step still has an array if encoding throws;
        // every Java platform must support UTF-8, so that branch is not expected to run.
        try { encryptdata1 = SEA.EncryptAES( IvAES.getBytes("UTF-8"), KeyAES.getBytes("UTF-8"),  post_appkey_1_v2.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {e.printStackTrace(); }
        // NO_WRAP keeps the Base64 text on a single line, so it can sit inside the wrapper string.
        String base64String =   Base64.encodeToString(encryptdata1, Base64.NO_WRAP); //注意此處用來換行轉換格式
        appkey_app_mail = ","+"quarefen" +  base64String + "strtail";
    }

    /**
     * Shows the send dialog; each button reads the fields from KEYClick and the lock listener at
     * the moment it is pressed, then closes the dialog.
     */
    public void sendKEY() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Choose the way to send out access code！");

        dialog.setContentView(R.layout.dialogfun);
        final Button copyButton = dialog.findViewById(R.id.copyButton);
        final Button smsButton = dialog.findViewById(R.id.smsButton);
        final Button mailButton = dialog.findViewById(R.id.mailButton);
        final Button nfcButton = dialog.findViewById(R.id.nfcButton);
        final Button cancel = dialog.findViewById(R.id.cancel);
        final Button appButton = dialog.findViewById(R.id.appButton);
        final Button qrcodeButton = dialog.findViewById(R.id.qrcodeButton);

        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The QR screen gets the year, MM-dd and hour position for each end of the window,
                // plus the encrypted payload rather than the plain digits.
                keystart_date2 = startyear.getText().toString() + "  " + txtStartDateText.getText().toString() + "  " + String.valueOf(StartSpinnerTime.getSelectedItemPosition()) + ":00" ;
                keyend_date2 = endyear.getText().toString() + "  " + txtEndDateText.getText().toString() + "  " + String.valueOf(EndSpinnerTime.getSelectedItemPosition()) + ":00" ;


                Intent intent = new Intent(LockFunctionActivity.this, QrcodeActivity.class);
                intent.putExtra("Lockname", LockName);
                intent.putExtra("CellKey", appkey_app_mail);
                intent.putExtra("Startdate", keystart_date2);
                intent.putExtra("Enddate", keyend_date2);
                intent.putExtra("ticket_logo_image", get_ticket_imageUrl);

                startActivityForResult(intent,Qrcode);
                dialog.dismiss();


            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // Sets the clip, given a label and a ClipData
                ClipData clip = ClipData.newPlainText("simple text", lockey.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Access code has Copied to Clipboard", Toast.LENGTH_LONG).show();


                dialog.dismiss();


            }
        });


        smsButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String SMStitleS = (String) getText(R.string.SMStitle);
                String SMSLocknameS = (String) getText(R.string.SMSlockname);
                String SMSuserS = (String) getText(R.string.SMSuser);
                String SMSACCESSCODES = (String) getText(R.string.SMSACCESSCODE);
                String SMSOPENDOORS = (String) getText(R.string.SMSOPENDOOR);
                String SMSMakeowncodeS = (String) getText(R.string.SMSMakeowncode);
                String SMSMakeowncodeS2 = (String) getText(R.string.SMSMakeowncode2);

                // The recipient is the lock record's phone. The body goes through Uri.encode so
                // that newlines and non-ASCII text survive in the query part, and it shows the
                // plain groups joined by "-".
                String output = "sms:" + UserPhone + "?body=" + Uri.encode(SMStitleS + "\n" + "Hi！" + UserName + "\n" +
                        SMSLocknameS + " : " + LockName + "\n" + SMSuserS + " : " + UserName + "\n" +
                        SMSACCESSCODES + NewKey1 + "-" + NewKey2 + "-" + NewKey3 + "-" + NewKey4 + "\n" +
                        SMSOPENDOORS + " 「16位金鑰ACCESS CODE」" + " # " + "\n" +
                        SMSMakeowncodeS + "\n" + "＃ 「16位金鑰ACCESS CODE」 ＃ " + SMSMakeowncodeS2 + " ＃");
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse(output));

                Intent chooser = Intent.createChooser(smsIntent, "Send Meassage:");
                startActivity(chooser);
                sendtype = "sms";
                dialog.dismiss();

            }
        }));


        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // execute() blocks, and Android forbids network calls on the main thread, so the
                // request runs on a new thread; the result comes back through runOnUiThread,
                // because dialogs and toasts must be created on the UI thread.
                OkHttpClient client = new OkHttpClient();


                // The label and spinner values are read here, on the UI thread, before the worker
                // thread starts.
                String keystart_date = txtStartDateText.getText().toString() + "  "  + String.valueOf(StartSpinnerTime.getSelectedItemPosition()) + ":00" ;
                String keyend_date = txtEndDateText.getText().toString() + "  " + String.valueOf(EndSpinnerTime.getSelectedItemPosition()) + ":00" ;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaType mediaType = MediaType.parse("application/json");
                        // parms carries the recipient in "to" and nests the key details, including
                        // the encrypted payload as "kinfo", under "data".
                        JSONObject parms = new JSONObject();
                        JSONObject body = new JSONObject();
                        try {
                            body.put("name", UserName);
                            body.put("kinfo", appkey_app_mail);
                            body.put("startdate", keystart_date);
                            body.put("enddate", keyend_date);
                            body.put("lockname", LockName );
                            body.put("hotelname", HotelName );
                            body.put("hoteladdress", HotelAddress);
                            body.put("hotelphone", HotelPhone );
                            body.put("logoimage", logoimage );


                            parms.put("key", "YOUR_MAILER_API_KEY");
                            parms.put("code",  "test");
                            parms.put("to", UserMail );
                            parms.put("data", body);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The JSON is posted to the URL held in the "mailer.url" system property,
                        // or to the built-in default when that property is unset.
                        RequestBody requestBody = RequestBody.create(mediaType, parms.toString());
                        Request request2 = new Request.Builder()
                                .post(requestBody)
                                .url(System.getProperty("mailer.url", "https://mailer.example/api/sender/send"))
                                .build();
                        // sent stays false when the call throws; a response without a 2xx status
                        // also counts as a failure.
                        boolean sent = false;
                        try {
                            Response response = client.newCall(request2).execute();
                            Log.d("mailsender.example", response.body().string());
                            response.body().close();
                            sent = response.isSuccessful();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final boolean mailSent = sent;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mailSent) {
                                    successmailkeyDialog();
                                } else {
                                    Toast.makeText(mContext, "FAIL!\nThe mail was not sent.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });


                    }
                }).start();

                dialog.dismiss();


            }
        });

        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push().getKey() makes a unique child key without writing anything; that one key
                // names both the holder's key entry and the keys_send record, which links the two.
                String table_key = mDatabase.push().getKey();

                Calendar cal = Calendar.getInstance();
                String tStart = (String) android.text.format.DateFormat.format("yyyy-MM-dd kk:mm", cal.getTime());

                String keystart_date = txtStartDateText.getText().toString() + "  " +  String.valueOf(StartSpinnerTime.getSelectedItemPosition()) + ":00" ;
                String keyend_date = txtEndDateText.getText().toString() + "  " + String.valueOf(EndSpinnerTime.getSelectedItemPosition()) + ":00" ;
                LockItem keyitem = new LockItem();
                    // Stores slot-rounded seconds counted from KEYClick's base time, alongside the
                    // readable date strings.
                    String keystart =  Integer.toString(Sdatetime) ;
                    String  keyend = Integer.toString(Edatetime)  ;

                sendtype = "appkeytest";

                keyitem.setDblatitude(latitudeString);
                keyitem.setDblongitude(longitudeString);
                keyitem.setKeystartdate(keystart_date);
                keyitem.setKeyenddate(keyend_date);
                keyitem.setKeystartsecs(keystart);
                keyitem.setKeyendsecs(keyend);

                keyitem.setLockname(LockName);
                keyitem.sethost_user_id(getfinal_path);


                keyitem.setKEY(appkey_app_mail);
                keyitem.setKeystate("schedule");
                keyitem.setMobilecheckin("no");
                keyitem.setMobilecheckout("no");
                keyitem.setHotelname(HotelName);
                keyitem.setHotelphone(HotelPhone);
                keyitem.setHoteladdress(HotelAddress);
                keyitem.setlocktype("--lock");
                keyitem.setblename(blenamestring);
                keyitem.setbleuidandroid(getbleuidandroid);
                keyitem.setbleuuidios("nil");
                keyitem.setHost_user_mail(Host_user_mail);
                keyitem.setlock_id_key(lock_id_key);
                keyitem.setDate(tStart); //Create Date建立
                // This second call replaces the "--lock" value set above with the lock record's
                // own type.
                keyitem.setlocktype(get_locktype);

                // mKeyDatabase exists only once the lock listener has seen a usermail on the lock
                // record.
                mKeyDatabase.child(table_key).setValue(keyitem);


                LockItem AddKeyEventItem = new LockItem();
                AddKeyEventItem.setDate(tStart);
                AddKeyEventItem.setKEY(appkey_app_mail);
                AddKeyEventItem.setkeyid(lock_id_key);
                AddKeyEventItem.setLockname(LockName);
                AddKeyEventItem.setuseraccount(mUserMail );
                AddKeyEventItem.setUsername(UserName);
                mRecordDatabase.child(table_key).setValue(AddKeyEventItem);


                dialog.dismiss();
                successAppkeyDialog();
            }
        });


        nfcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the wait dialog; the tag is written later, in onNewIntent, when a tag
                // is tapped.
                makeNFCard();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Collects the displayed code, its slot window, the send type and the holder's details into a
     * LockItem; keydate joins the two ends as "MM-dd  H:00 ~ MM-dd  H:00".
     */
    public void saveRecord() {
        Calendar cal = Calendar.getInstance();
        String tStart = (String) android.text.format.DateFormat.format("yyyy-MM-dd kk:mm", cal.getTime());
        String saveKEY = lockey.getText().toString().trim();
        String keydate = txtStartDateText.getText().toString() + "  "  +String.valueOf(StartSpinnerTime.getSelectedItemPosition())+ ":00 ~ "  + txtEndDateText.getText().toString() + "  " +String.valueOf(EndSpinnerTime.getSelectedItemPosition()) + ":00" ;
        String  keystart =  Integer.toString(Sdatetime) ;
        String  keyend = Integer.toString(Edatetime)  ;
        String hotelname = hotelText.getText().toString();
        LockItem keyitem = new LockItem();
        keyitem.setDate(tStart);
        keyitem.setLockowner(getfinal_path);
        keyitem.setLockname(LockName);
        keyitem.setKeydate(keydate);
        keyitem.setKeystartsecs(keystart);
        keyitem.setKeyendsecs(keyend);
        keyitem.setKeystate("anytime");
        keyitem.setSendstyle(sendtype);
        keyitem.setKEY(saveKEY);
        keyitem.setHotelname(hotelname);
        keyitem.setHotelphone("0921");
        keyitem.setHoteladdress("location");
        keyitem.setUsername(UserName);
        keyitem.setUsermail(UserMail);
        keyitem.setUserphone(UserPhone);
    }

    /**
     * Shown by the generate handler when the start date, end date or user label is empty.
     */
    public void errorMasterCode() {
        final Dialog dialogER = new Dialog(mContext);
        dialogER.setTitle("CHECK");
        dialogER.setContentView(R.layout.dialogtime);
        final Button okButton = dialogER.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogER.dismiss();
            }
        });
        dialogER.show();

    }

    /**
     * Same dialog pattern as errorMasterCode, using the service-code layout.
     */
    public void errorServiceCode() {
        final Dialog dialogERSC = new Dialog(mContext);
        dialogERSC.setTitle("CHECK");
        dialogERSC.setContentView(R.layout.dialogservicecode);
        final Button okButton = dialogERSC.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogERSC.dismiss();
            }
        });
        dialogERSC.show();

    }

    //NFC
    private void checkNFCFunction() {
        // getDefaultAdapter returns null on devices without NFC, and the enable and disable
        // helpers check for that.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }
    //進菜單 --- > 造卡觸發
    public void makeNFCard(){


        LayoutInflater inflater = getLayoutInflater();
        // Dispatch is enabled before the dialog appears, so a tag tapped while it is open is
        // routed to onNewIntent; cancelling the dialog turns dispatch off again.
        View layout = inflater.inflate(R.layout.dialogcard, findViewById(R.id.time_settings_layout));


        //enabling foreground dispatch for getting intent from NFC event:
        enableForegroundDispatch();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("Touch tag to write\n請將欲寫入卡片靠近ＮＦＣ線圈")
                .setView(layout)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.i("vkeyhost/nfc", TAG_ASSIST+"mTagWriter - onCancel");
                        disableForegroundDispatch();
                    }
                });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void initNFC(){
        // The intent relaunches this activity with FLAG_ACTIVITY_SINGLE_TOP, so while it is on top
        // a tag intent reaches onNewIntent instead of starting a new instance.
        mPendingIntent = PendingIntent.getActivity(this, 0,new Intent(this,getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // One filter accepts all three discovery actions. Each inner array of mTechLists is an
        // alternative, so a tag matches if it offers Ndef or NdefFormatable.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        mFilters = new IntentFilter[] {filter};

        mTechLists = new String[][] { new String[] {
                Ndef.class.getName() }, new String[] {
                NdefFormatable.class.getName() } };

    }

    @Override
    public void onResume() {
        // Dispatch is not re-enabled on resume; only makeNFCard turns it on.
        super.onResume();
    }

    private void enableForegroundDispatch(){
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,mTechLists);
        }
    }
    private void disableForegroundDispatch(){
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Android requires foreground dispatch to be disabled before the activity leaves the
        // foreground; cancelling the dialog also runs its cancel listener, which disables dispatch
        // once more.
        NfcAdapter nfcA = NfcAdapter.getDefaultAdapter(this);
        if (nfcA != null) {
            nfcA.disableForegroundDispatch(this);
        }
        if (alertDialog != null) {
            alertDialog.cancel();
        }
        disableForegroundDispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the three listeners registered in onCreate, using the same paths they were
        // added to.
        mDatabaseCurrentUser.removeEventListener(accountListener);
        mailseverDatabase.removeEventListener(mailseverListener);
        mDatabase.child(lock_id_key).removeEventListener(lockListener);
    }

    //偵測到 NFC tag 後經由 FLAG_ACTIVITY_SINGLE_TOP 交回此頁面,將加密後的金鑰寫入卡片
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry a tag are handled; other new intents are ignored.
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            // The tag must offer MifareUltralight, NfcA and Ndef or NdefFormatable; anything else
            // gets the unsupported toast.
            if (supportedTechs(tag.getTechList())) {

                Ndef ndef =Ndef.get(tag);
                // EXTRA_ID holds the tag's UID bytes, which are hex-encoded; for example, {0x04,
                // 0xA1} becomes "04A1".
                uid= ",nfcuid"+ByteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));

                // Binds the code to this tag: the UID, the key digits, mpad, the card type, the
                // lock name between room markers and the current user between name markers.
                String post_nfc =   uid  + "," + payloadStr  + ",mpad" + msd +cardtype_select +  ",room" + LockName + "roomend"  + ",name" + lockcurrectuser + "nameend";

                byte[]  encryptdata1 = new byte[0];
                try { encryptdata1 = SEA.EncryptAES( IvAES.getBytes("UTF-8"), KeyAES.getBytes("UTF-8"),  post_nfc.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {e.printStackTrace(); }
                String base64String =   Base64.encodeToString(encryptdata1, Base64.NO_WRAP); //注意此處用來換行轉換格式
                String appkeynfc = ","+"quarefen" +  base64String + "strtail";

                NdefMessage newmsg = createNdefMessage(appkeynfc);
                //取得訊息大小
                int msgSIZE = newmsg.toByteArray().length;


                // The size check applies only to tags that already expose Ndef; a blank formatable
                // tag has no Ndef, skips the check and goes straight to formatting.
                if (ndef != null && ndef.getMaxSize()<msgSIZE){
                    Toast.makeText(
                            mContext,
                            "FAIL!" + "\n" + "The data cannot written to tag，" + "Message is too big for tag，"+ "Tag capacity is "+
                                    ndef.getMaxSize()+" bytes, message is "+msgSIZE+
                                    " bytes.",
                            Toast.LENGTH_SHORT).show();


                }
                else{

                    Log.d(TAG_ASSIST,"msgSIZE = " + msgSIZE +"。" + "MAXsize = " + (ndef != null ? ndef.getMaxSize() : "blank tag"));

                    writeNdefMessage(tag,newmsg);
                }

            } else {
                Toast.makeText(mContext,
                        "This tag type is not supported",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    //將讀取到的ＵＩＤ　由位元組轉成字串
    private String ByteArrayToHexString(byte[] bytes){
        // v = byte & 0xFF removes sign extension, so byte -1 gives 255, which becomes "FF", high
        // nibble first; an empty array returns "".
        String buf3="";
        String[] hexArray = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            buf3=buf3+hexArray[v >>> 4 & 0x0F];
            buf3=buf3+hexArray[v& 0x0F];
        }
        return buf3;
    }

    /**
     * The View parameter matches the signature Android requires for handlers named in a layout's
     * onClick attribute.
     */
    public void nfccheck(View view) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            Toast.makeText(this, "NFC available!", Toast.LENGTH_LONG).show();}
        else {
            Toast.makeText(this, "NFC not available :( ", Toast.LENGTH_LONG).show();
        }
    }

    //for blank card using
    private void formatTag(Tag MyTag, NdefMessage message) {
        // format() formats the tag and writes the message in a single call; failures are only
        // logged, and the user gets no toast.
        try {

            NdefFormatable ndefFormat = NdefFormatable.get(MyTag);

            if (ndefFormat == null) {
                Toast.makeText(this, "Tag is not ndef formatable!", Toast.LENGTH_SHORT).show();
                return;
            }

            ndefFormat.connect();
            ndefFormat.format(message);
            ndefFormat.close();
            Toast.makeText(this, "Tag writen!!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e("formatTag", String.valueOf(e.getMessage()));
        }
    }

    //for rewrite
    private void writeNdefMessage(Tag myTag, NdefMessage message) {

        // Blank tags are handed to formatTag. Formatted tags are opened, checked for writability
        // and written; the success dialog and toast appear only after the write and close succeed,
        // and any exception produces the failure toast.
        try {

            if (myTag == null) {
                Toast.makeText(this, "Tag object cannot be null", Toast.LENGTH_SHORT).show();
                return;
            }

            Ndef ndef = Ndef.get(myTag);

            if (ndef == null) {
                // If the tag is not formatted, format it with the message
                formatTag(myTag, message);
            } else {
                ndef.connect();

                if (!ndef.isWritable()) {
                    Toast.makeText(this, "Tag is not writable!", Toast.LENGTH_SHORT).show();
                    ndef.close();
                    return;
                }

                ndef.writeNdefMessage(message);
                ndef.close();
                successDialog();


                Toast.makeText(this, "Tag writen!", Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {

            Toast.makeText(this, "FAIL!\nThe tag was not written.", Toast.LENGTH_SHORT).show();

        }

    }



    public void successDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("SUCCESS!");
        dialog.setContentView(R.layout.dialog_success);
        final Button okButton = dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    public void successAppkeyDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("SUCCESS!");
        dialog.setContentView(R.layout.dialog_success_appkey);
        final Button okButton = dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void successmailkeyDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("SUCCESS!");
        dialog.setContentView(R.layout.dialog_success_mailseverkey);
        final Button okButton = dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    private NdefRecord createTextRecord(String payload) {
        try {
            // Builds an NFC Forum Text record: a status byte with bit 7 clear for UTF-8 and the
            // language length in the low bits, then the language code, then the text. With
            // language "en", the payload begins 0x02, 'e', 'n'.
            byte[] langBytes = Locale.getDefault().getLanguage().getBytes("UTF-8");
            byte[] textBytes = payload.getBytes("UTF-8");
            int utf16Bit = 0 ; //bit_7 ==0 UTF-8 , 1 ==UTF-16 (in UTF-16 BOM is encoded)
            int status = (utf16Bit<<7) | (langBytes.length & 0x1F); //0x1f = dec 31 : range of bit_0 to bit_4
            ByteArrayOutputStream os = new ByteArrayOutputStream(1+langBytes.length+textBytes.length);
            os.write(status);
            os.write(langBytes,0,langBytes.length);
            os.write(textBytes,0,textBytes.length);
            return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,new byte[0],os.toByteArray());
        } catch (UnsupportedEncodingException e) {
            Log.e("createTextRecord",e.getMessage());
            return null;
        }
    }

    private NdefMessage createNdefMessage(String payload){
        NdefRecord rec = createTextRecord(payload);
        // Wraps the single text record into the message that onNewIntent size-checks and writes.
        return new NdefMessage( new NdefRecord[]{ rec });
    }

    //check NFC tech support
    public static boolean supportedTechs(String[] techs) {
        // Returns true only if all three flags are set. For example, [NfcA, MifareUltralight,
        // NdefFormatable] passes, but [NfcA, MifareClassic, Ndef] fails because it lacks
        // Ultralight.
        LogUtil.i("vkeyhost/nfc", TAG_ASSIST+"into supportedTechs");
        boolean ultralight=false;
        boolean nfcA=false;
        boolean ndef=false;
        for(String tech:techs){
            LogUtil.i("vkeyhost/nfc", TAG_ASSIST+"all supportedTechs = "+tech);
        }
        for(String tech:techs){
            if(tech.equals("android.nfc.tech.MifareUltralight")){
                ultralight=true;
                LogUtil.i("vkeyhost/nfc", TAG_ASSIST+"supportedTechs is:ultralight");
            }else if(tech.equals("android.nfc.tech.NfcA")){
                nfcA=true;
                LogUtil.i("vkeyhost/nfc", TAG_ASSIST+"supportedTechs is:NfcA");
            }else if(tech.equals("android.nfc.tech.Ndef") || tech.equals("android.nfc.tech.NdefFormatable")){
                ndef=true;
                LogUtil.i("vkeyhost/nfc", TAG_ASSIST+"supportedTechs is:Ndef/NdefFormatable");
            }else if(tech.equals("android.nfc.tech.MifareClassic")){
                LogUtil.i("vkeyhost/nfc", TAG_ASSIST+"supportedTechs is:MifareClassic");
            }
        }

        if(ultralight&&nfcA&&ndef){
            return true;
        }else{
            return false;
        }
    }

    // 上方小箭頭
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the id is still passed to toolbar and to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        toolbar(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    public void toolbar(int itemId) {
        // Only action_home is handled here, by opening LocklistMainActivity; other ids do nothing.
        if (itemId == R.id.action_home) {
            startActivity(new Intent(this, LocklistMainActivity.class));
        }

    }


}
