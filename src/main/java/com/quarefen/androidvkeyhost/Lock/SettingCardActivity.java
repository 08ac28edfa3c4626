/*
 * Builds a time-limited hotel card key and writes it to an NFC tag. The start and end dates and
 * hours chosen in the UI become half-hour slot counts. KEYClick encodes these slots through the
 * SecurityArray tables into a scrambled 16-digit key. The tag's UID, that key and values loaded
 * from the database are then encrypted into a text record, and the record is written when a tag is
 * presented while the write dialog is open. Firebase listeners keep msd, kingkey and queenkey
 * current in the background, and onDestroy detaches them.
 */
package com.quarefen.androidvkeyhost.Lock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quarefen.androidvkeyhost.Setting.LogUtil;
import com.quarefen.androidvkeyhost.Setting.SEA;
import com.quarefen.androidvkeyhost.Setting.SecurityArray;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

public class SettingCardActivity extends AppCompatActivity {

    private TextView txtLockid, txtLockname;
    private LinearLayout CoverLayout;
    private Switch CoverSwitch;
    private TextView txtMastercode;
    private TextView locknameTxt, lockmastercodeTxt;
    private ImageView lockimageview;
    private TextView lockuserText;
    private TextView lockey, hide;
    private Spinner SCspinner, select_cardtype;
    private Switch SCwitch, ScheduleSwitch;
    Spinner StartSpinnerTime, EndSpinnerTime;
    private TextView txtStartDateText, txtStartTimeText;
    private TextView txtEndDateText, txtEndTimeText;
    private Context mContext;
    private FirebaseAuth mAuth;
    /**
     * SDdate and outputEDTST hold the epoch second of local midnight on the chosen start and end
     * days; StartDateTime and EndDateTime add the chosen hour to them; CT is the small mode digit
     * that KEYClick folds into the last key group.
     */
    private int CurrentTimeStamp, SDdate, SDtime, StartDateTime;
    private int EndDateTime, SDtimeE, edt, CT;
    private int outputSDTS, outputSDTE, outputEDTST;
    private Button btnGenerateKey, post;
    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseCurrentUser;
    private DatabaseReference mailseverDatabase;
    private ValueEventListener accountListener, mailseverListener;
    private String mUserID;
    private String mUserMail;
    private DatabaseReference mRecordDatabase, mKeyDatabase;
    private String get_locktype, uid;
    private RelativeLayout userinfolayout;
    private RelativeLayout lockinfolayout;
    private String UserName;
    private String UserPhone;
    private String UserMail;
    private String LockName;
    private int Group;
    /**
     * payloadStr is "key" plus the 16 scrambled digits; it stays empty until KEYClick runs, and
     * onNewIntent copies it into each tag payload.
     */
    private String Key1, Key2, Key3, Key4, KEY, payloadStr = "";
    private String NewKey1, NewKey2, NewKey3, NewKey4;
    private String HotelName, HotelAddress, HotelPhone;
    private String HotelStartDate, HotelEndDate;
    private String lock_id_key = null;
    private TextView uidTxt;
    private TextView startyear, endyear;
    private String keystart_date2, keyend_date2;
    private TextView hotelText;
    private int Edatetime, Sdatetime;
    private ImageView iconcheckin, iconcheckout;
    /**
     * msd, getkingkey and getqueenkey are filled asynchronously by accountListener, so they hold
     * whatever the most recent snapshot delivered when a key or tag payload is built.
     */
    private String msd = "";
    private String getkingkey, getqueenkey;
    private String lockcurrectuser;
    private ArrayAdapter<String> adapter;
    private int MC;
    private String mpadMC;
    private ImageView coverimage;
    List<String> displayedValues;
    /**
     * cardtype_select and lockcurrectuser are set by the generate button only for card-type
     * positions 1 and 2; any other position leaves their previous values in place.
     */
    private String cardtype_select;
    private String Host_user_mail;
    private String latitudeString;
    private int UTCSDtime;
    private TextView show;
    private String blenamestring;
    private String longitudeString;
    private int LID, TIME_PICKER_INTERVAL = 30;
    private String bleuidandroidstring;
    private String appkey_app_mail, getbleuidandroid;
    private LinearLayout datetimeLayout;
    NumberPicker minutePicker;
    private String logoimage, get_ticket_imageUrl, mail_sever_startdate, mail_sever_enddate;
    private String getfinal_path,post_key;
    private String sendtype;
    private String appkey = "";
    public static final int REG_REQ_CODE = 77;
    OkHttpClient okHttpClient = new OkHttpClient();
    private static final int Qrcode = 1;
    private static final String TAG_ASSIST = "[MainActivity]-";
    private static final String IvAES = EDkey.IV();
    private static final String KeyAES = EDkey.Key();
    //发布NDF Message 的对话框
    private NdefMessage NDEFMsg2Write = null;
    /**
     * alertDialog is the "touch tag" prompt; onPause cancels it, and cancelling it also turns
     * foreground dispatch off.
     */
    private AlertDialog alertDialog = null;

    //NFC
    private PendingIntent mPendingIntent = null;
    /**
     * mFilters and mTechLists are passed to enableForegroundDispatch, which makes tag intents
     * reach onNewIntent while the prompt is open.
     */
    private IntentFilter[] mFilters = null;
    private String[][] mTechLists = null;
    private String[][] techList = new String[][]{                                   //這裡是指你的TAG裝置所使用的技術
            new String[]{
                    NfcA.class.getName(),
                    NfcB.class.getName(),
                    NfcF.class.getName(),
                    NfcV.class.getName(),
                    IsoDep.class.getName(),
                    MifareClassic.class.getName(),
                    MifareUltralight.class.getName(),
                    Ndef.class.getName()
            }
    };
    //讀取NFC
    private NfcAdapter mNfcAdapter = null;

    /**
     * onCreate reads lock_id and final_path from the launching intent's extras; final_path roots
     * every database reference used below.
     */
    OkHttpClient client = new OkHttpClient().newBuilder()
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_card);
        CoverSwitch = findViewById(R.id.CoverSwitch);
        CoverSwitch.setChecked(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        Intent i = getIntent();
        Bundle b = i.getExtras();
        lock_id_key = b.getString("lock_id");
        getfinal_path = b.getString("final_path");
        SCspinner = findViewById(R.id.SCspinner);
        select_cardtype = findViewById(R.id.card_type);
        btnGenerateKey = findViewById(R.id.KEYcreate);
        post = findViewById(R.id.post);
        post.setOnClickListener(new View.OnClickListener() { // 成功鍵
            @Override
            public void onClick(View view) {

            }
        });
        mContext = this;
        lockuserText = findViewById(R.id.lockuserText);
        Bundle mBundle = getIntent().getExtras();
        lock_id_key = mBundle.getString("lock_id");
        mAuth = FirebaseAuth.getInstance();
        mUserID = mAuth.getCurrentUser().getUid();
        Host_user_mail = mAuth.getCurrentUser().getEmail();
        mDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("Locks");
        mRecordDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("keys_send");
        mailseverDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("mail_sever");
        mDatabaseCurrentUser = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("host_user_account");
        // addValueEventListener fires once with the current data and again on every change, so the
        // kingkey/queenkey/msd fields follow later edits without a reload.
        accountListener = mDatabaseCurrentUser.addValueEventListener(new ValueEventListener() {
            // 使用者資料
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get user value
                msd = (String) dataSnapshot.child("msd").getValue();

                getkingkey = (String) dataSnapshot.child("kingkey").getValue();
                getqueenkey = (String) dataSnapshot.child("queenkey").getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        mailseverListener = mailseverDatabase.addValueEventListener(new ValueEventListener() {//信箱照片
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get user value
                logoimage = (String) dataSnapshot.child("logo_image").getValue();
                get_ticket_imageUrl = (String) dataSnapshot.child("ticket_image").getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // init must run before actionInit because the listeners set up there use views and dates
        // that init fills in.
        init();
        actionInit();

    }

    private void init()
    {
        CoverLayout = findViewById(R.id.CoverLayout);
        txtStartDateText = findViewById(R.id.StartDateText);
        txtEndDateText = findViewById(R.id.EndDateText);
        StartSpinnerTime = findViewById(R.id.StartSpinnerTime);
        EndSpinnerTime = findViewById(R.id.EndSpinnerTime);
        locknameTxt = findViewById(R.id.locknameTxt);
        lockmastercodeTxt = findViewById(R.id.lockmastercodeTxt);
        uidTxt = findViewById(R.id.itemid);
        lockey = findViewById(R.id.KeyText);
        startyear = findViewById(R.id.startyear);
        endyear = findViewById(R.id.endyear);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every date below is derived from this one snapshot of the clock, in whole epoch seconds.
        CurrentTimeStamp = (int) (System.currentTimeMillis() / 1000L);
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        System.out.println("Current Time= " + CurrentTimeStamp);
        // OTA counts local days: the zone offset is added before dividing by 86400. For example,
        // with an offset of 3600 and a clock of 90000, (90000 + 3600) / 86400 = 1.
        int OTA = (CurrentTimeStamp + TimeZone.getDefault().getOffset(CurrentTimeStamp * 1000L) / 1000) / 86400; // the local day
        int StartDay = 86400 * OTA;
        System.out.println("Start Time= " + StartDay);
        /**時區 */
        int time_difference = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        System.out.println("1時區 Ｄ :" + time_difference);
        // Subtracting the offset turns local midnight back into epoch seconds: 86400 - 3600 =
        // 82800 is the start of local day 1 in that example.
        StartDay = StartDay - time_difference;
        System.out.println("無條件捨去 Current Time= " + sdf.format(new Date((long) StartDay * 1000)));
        // subSequence(5, 10) of "yyyy-MM-dd" keeps "MM-dd"; the year goes to startyear and endyear
        // separately.
        txtStartDateText.setText(sdf.format(new Date((long) StartDay * 1000)).subSequence(5, 10).toString());
        // By default the end date is the day after the start date.
        StartDay = StartDay + 86400;
        txtEndDateText.setText(sdf.format(new Date((long) StartDay * 1000)).subSequence(5, 10).toString());
        startyear.setText(sdf.format(new Date((long) (StartDay - 86400) * 1000)).subSequence(0, 4).toString());
        endyear.setText(sdf.format(new Date((long) (StartDay) * 1000)).subSequence(0, 4).toString());

        //TimeSpinner
        String Timers[] = getResources().getStringArray(R.array.timesNo);
        adapter = new ArrayAdapter<String>(this, R.layout.myspinner, Timers);
        SCspinner = findViewById(R.id.SCspinner);
        adapter.setDropDownViewResource(R.layout.myspinner);
        SCspinner.setAdapter(adapter);
        //設定時間下拉選單
        String Hours[] = getResources().getStringArray(R.array.Hours);
        adapter = new ArrayAdapter<String>(this, R.layout.myspinner, Hours);
        StartSpinnerTime = findViewById(R.id.StartSpinnerTime);
        EndSpinnerTime = findViewById(R.id.EndSpinnerTime);
        adapter.setDropDownViewResource(R.layout.myspinner);
        StartSpinnerTime.setAdapter(adapter);
        // Both hour pickers start at position 12, which adds 12 * 3600 seconds to the day base
        // when the key is built.
        StartSpinnerTime.setSelection(12);
        EndSpinnerTime.setAdapter(adapter);
        EndSpinnerTime.setSelection(12);
        select_cardtype.setSelection(2);
        // SDdate repeats the local-midnight value that was shown as the start date, and
        // outputEDTST is one day later, so an untouched form yields a one-day key.
        SDdate = OTA * 86400 - time_difference;
        outputEDTST = SDdate + 86400;
        mContext = this;
        checkNFCFunction();
        initNFC();
    }

    private void actionInit()
    {
        // Changing the cover mode makes any key already shown stale, so the key text is replaced
        // by "." and CT is set to 1 for on and 0 for off.
        CoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //檢查CoverSwitch
                if (CoverSwitch.isChecked()) {
                    CT = 1;
                    lockey.setText(".");
                } else {
                    CT = 0;
                    lockey.setText(".");
                }

            }
        });
        // Picking a new date also clears the displayed key, because that key encodes the old date.
        txtStartDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectStartDate();
                lockey.setText("");
            }
        });
        txtEndDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectEndDate();
                lockey.setText("");
            }
        });
        btnGenerateKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int TimerSpinnerPOS = SCspinner.getSelectedItemPosition();
                int cardTypePOS = select_cardtype.getSelectedItemPosition();
                int StartTimePOS = StartSpinnerTime.getSelectedItemPosition();
                int EndTimePOS = EndSpinnerTime.getSelectedItemPosition();
                // Empty date labels show the error dialog instead of building a key.
                if (txtStartDateText.length() == 0 | txtEndDateText.length() == 0) {
                    errorMasterCode();
                } else {
                    // Card type 1 selects the queen key and "Q", and type 2 selects the king key
                    // and "K"; both set the room to "Hotel".
                    if (cardTypePOS == 1) {
                        cardtype_select = ",cardtype_qcard_queenkey" + getqueenkey;
                        lockcurrectuser = "Q";
                        LockName = "Hotel";
                        System.out.println(">>>>>>> " + 2);
                    } else if (cardTypePOS == 2) {
                        cardtype_select = ",cardtype_kcard_kingkey" + getkingkey;
                        lockcurrectuser = "K";
                        LockName = "Hotel";
                        System.out.println(">>>>>>> " + 3);
                    }

                    // Both branches compute the times the same way: day base plus the hour
                    // position times 3600. For example, SDdate + 12 * 3600 gives noon of the start
                    // day. Only CT differs.
                    if (TimerSpinnerPOS == 0) {
                        if (!CoverSwitch.isChecked()) {
                            CT = 0;
                            StartDateTime = SDdate + StartTimePOS * 60 * 60;
                            EndDateTime = outputEDTST + EndTimePOS * 60 * 60;
                            KEYClick();
                            sendKEY();
                        } else {
                            CT = 1;
                            StartDateTime = SDdate + StartTimePOS * 60 * 60;
                            EndDateTime = outputEDTST + EndTimePOS * 60 * 60;
                            KEYClick();
                            sendKEY();
                        }
                    } else {
                        Log.d(TAG_ASSIST, "TimeSpinner is " + TimerSpinnerPOS);
                        CoverLayout.setVisibility(View.GONE);
                        // A timer position p above zero gives CT = p + 1, so CT never collides
                        // with the cover-switch values 0 and 1, and the cover option is hidden.
                        CT = TimerSpinnerPOS + 1;

                        StartDateTime = SDdate + StartTimePOS * 60 * 60;
                        EndDateTime = outputEDTST + EndTimePOS * 60 * 60;
                        KEYClick();
                        sendKEY();
                    }

                }
            }
        });
    }

    /**
     * Shows a date picker and, on confirm, updates the start label and SDdate; it uses its own
     * local dialog, separate from the alertDialog field.
     */
    public void SelectStartDate() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.date_time_picker2, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        dialogView.findViewById(R.id.datetimeset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker dp = dialogView.findViewById(R.id.datepicker);
                int day = dp.getDayOfMonth();
                int month = dp.getMonth();
                int year = dp.getYear();
                String format = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                // Formatting and then parsing "yyyy-MM-dd" yields local midnight of the picked day
                // in milliseconds.
                String sd = sdf.format(new Date(year - 1900, month, day));
                txtStartDateText.setText(sd.subSequence(5, 10).toString());
                int timedifference = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
                System.out.println("時區 ＸＤ :" + timedifference);
                // timeOffset is 28800 minus the device zone offset in seconds, and it is
                // subtracted from the parsed midnight.
                int timeOffset = 28800 - timedifference;
                try {
                    Date d = sdf.parse(sd);
                    SDdate = (int) (d.getTime() / 1000 - timeOffset);
                    System.out.println("SDdate :" + SDdate);
                } catch (ParseException e) {
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }


    /**
     * Same flow as SelectStartDate, but writes the end label and outputEDTST.
     */
    public void SelectEndDate() {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.date_time_picker2, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        dialogView.findViewById(R.id.datetimeset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker dp = dialogView.findViewById(R.id.datepicker);
                int day = dp.getDayOfMonth();
                int month = dp.getMonth();
                int year = dp.getYear();
                String format = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                String sd = sdf.format(new Date(year - 1900, month, day));
                txtEndDateText.setText(sd.subSequence(5, 10).toString());
                int timedifference = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
                System.out.println("時區 ＸＤ :" + timedifference);
                int timeOffset = 28800 - timedifference;
                try {
                    Date d = sdf.parse(sd);
                    outputEDTST = (int) (d.getTime() / 1000 - timeOffset);
                    System.out.println("Endate :" + outputEDTST);
                } catch (ParseException e) {
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Turns StartDateTime, EndDateTime and CT into the 16-digit key: six digits for the start
     * slot, six for the end slot and four check digits. It scrambles the digits, shows them, and
     * builds payloadStr, appkey and appkey_app_mail.
     */
    public void KEYClick() {

        int c[] = SecurityArray.Array1();
        int d[] = SecurityArray.Array2();
        int SD = StartDateTime;
        int ED = EndDateTime;
        int CT1 = CT;

        // SC falls in 0..999998 and MC in 0..9998; they are fresh on every call, so pressing
        // generate twice gives different check digits.
        Random r = new SecureRandom();
        int SC = r.nextInt(999999);
        int MC = r.nextInt(9999);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy");
        String s_start = sdformat.format(calendar.getTime());
        Log.d(TAG_ASSIST, "SD is " + s_start);

        // lSSD is the epoch second from which half-hour slots are counted.
        long lSSD = 1420070400; //2015/01/01 8:0
        Log.d(TAG_ASSIST, "SDD is " + lSSD);
        Log.d(TAG_ASSIST, "test is " + SD / 60 / 30);
        // sdt counts whole 30-minute slots since lSSD. For example, SD - lSSD = 5500 gives 5500 /
        // 60 / 30 = 3, and Sdatetime becomes 5400, the slot start relative to lSSD.
        int sdt = (int) ((SD - lSSD) / 60 / 30);
        Sdatetime = 60 * 30 * sdt;
        Log.d(TAG_ASSIST, "sdt is " + sdt);
        // sdt is split into three two-digit groups, for example 123456 into 12, 34 and 56.
        int sdtA = sdt / 10000;
        int sdtB = (sdt / 100) - sdtA * 100;
        int sdtC = sdt - (sdtA * 10000) - (sdtB * 100);
        // Each group is mapped through c, then through d, and the results are rejoined as
        // two-digit groups.
        int sdtAC = c[sdtA];
        int sdtBC = c[sdtB];
        int sdtCC = c[sdtC];
        int sdtAD = d[sdtAC];
        int sdtBD = d[sdtBC];
        int sdtCD = d[sdtCC];
        int sdtKEY = (sdtAD * 10000) + (sdtBD * 100) + sdtCD;

        // %06d zero-pads so each time part always takes exactly six characters, for example 40506
        // becomes "040506".
        String sdtKEY6 = String.format("%06d", sdtKEY);

        // The end time goes through the same slot count, split and table mapping as the start
        // time.
        int edt = (int) ((ED - lSSD) / 60 / 30);
        Edatetime = 60 * 30 * edt;
        Log.d(TAG_ASSIST, "edt is " + edt);
        int edtA = edt / 10000;
        int edtB = (edt / 100) - edtA * 100;
        int edtC = edt - (edtA * 10000) - (edtB * 100);
        int edtAC = c[edtA];
        int edtBC = c[edtB];
        int edtCC = c[edtC];
        int edtAD = d[edtAC];
        int edtBD = d[edtBC];
        int edtCD = d[edtCC];
        int edtKEY = (edtAD * 10000) + (edtBD * 100) + edtCD;
        String edtKEY6 = String.format("%06d", edtKEY);

        Log.d(TAG_ASSIST, "start timestamp is " + SD);
        Log.d(TAG_ASSIST, "end timestamp is " + ED);
        Log.d(TAG_ASSIST, "Orangl is " + sdtA + "-" + sdtB + "-" + sdtC + "-" + edtA + "-" + edtB + "-" + edtC);
        Log.d(TAG_ASSIST, "Array1 is " + sdtAC + "-" + sdtBC + "-" + sdtCC + "-" + edtAC + "-" + edtBC + "-" + edtCC);
        Log.d(TAG_ASSIST, "Array2 is " + sdtAD + "-" + sdtBD + "-" + sdtCD + "-" + edtAD + "-" + edtBD + "-" + edtCD);
        Log.d(TAG_ASSIST, "SDD is " + sdtAC + sdtBC + "-" + sdtCC + edtAC + "-" + edtBC + edtCC);
        // SCA..SCF are the six decimal digits of SC, most significant first; for example, 482193
        // gives 4, 8, 2, 1, 9, 3.
        int SCA = SC / 100000;
        int SCB = (SC / 10000) - (SCA * 10);
        int SCC = (SC / 1000) - (SCA * 100) - (SCB * 10);
        int SCD = (SC / 100) - (SCA * 1000) - (SCB * 100) - (SCC * 10);
        int SCE = (SC / 10) - (SCA * 10000) - (SCB * 1000) - (SCC * 100) - (SCD * 10);
        int SCF = SC - (SCA * 100000) - (SCB * 10000) - (SCC * 1000) - (SCD * 100) - (SCE * 10);

        mpadMC = String.format("%06d", SCA + SCB + SCC + SCD + SCE + SCF);
        // MCA, MCB and MCC are the first three digits of MC, and the last digit is taken in the ML
        // line as MC minus those.
        int MCA = MC / 1000;
        int MCB = (MC / 100) - (MCA * 10);
        int MCC = (MC / 10) - (MCA * 100) - (MCB * 10);
        // ML example: SC 482193 and MC 5071 give 2*100 + 4+8+1+9+3 + 5+0+7 - 1 = 236.
        int ML = (SCC * 100) + SCA + SCB + SCD + SCE + SCF + MCA + MCB + MCC - (MC - MCA * 1000 - MCB * 100 - MCC * 10);
        // ML1 = 23, and ML2 = (236 mod 10) * 10 + CT, so 60 when CT is 0. floorMod keeps the digit
        // in 0..9 when ML is negative.
        int ML1 = ML / 10;
        int ML2 = (Math.floorMod(ML, 10) * 10) + CT1;

        Log.d(TAG_ASSIST, "newML = " + ML);
        Log.d(TAG_ASSIST, "newMLA = " + ML1);
        Log.d(TAG_ASSIST, "newMLB = " + ML2);
        // Both check values go through the same c-then-d mapping as the time parts, and %04d pads
        // them to four characters.
        int newMLA = d[c[ML1]];
        int newMLB = d[c[ML2]];
        int newML = newMLA * 100 + newMLB;
        String newMLAB = String.format("%04d", newML);
        KEY = sdtKEY6 + edtKEY6 + newMLAB;
        // KEY is always 16 characters (6 + 6 + 4), so these four substrings each have four
        // characters.
        Key1 = KEY.substring(0, 4);
        Key2 = KEY.substring(4, 8);
        Key3 = KEY.substring(8, 12);
        Key4 = KEY.substring(12, 16);

        // Every KEY character is used exactly once. For example, groups 1234, 5678, 9012 and 3456
        // become 6123, 4556, 7849 and 0123.
        NewKey1 = Key4.subSequence(3, 4).toString() + Key1.subSequence(0, 3).toString();
        NewKey2 = Key1.subSequence(3, 4).toString() + Key4.subSequence(2, 3).toString() + Key2.subSequence(0, 2).toString();
        NewKey3 = Key2.subSequence(2, 4).toString() + Key4.subSequence(1, 2).toString() + Key3.subSequence(0, 1).toString();
        NewKey4 = Key3.subSequence(1, 4).toString() + Key4.subSequence(0, 1).toString();

        lockey.setText(NewKey1 + " - " + NewKey2 + " - " + NewKey3 + " - " + NewKey4);

        payloadStr = "key" + NewKey1 + NewKey2 + NewKey3 + NewKey4;
        post_key = appkey = NewKey1 + NewKey2 + NewKey3 + NewKey4;

        // uidPayload carries the key, a fixed mpad, the card type, the room and the user between
        // literal start and end markers, and is then encrypted with SEA.EncryptAES using the
        // IvAES/KeyAES strings.
        String uidPayload = ",key" + post_key + ",mpad" + "a2234d," + cardtype_select + ",room" + LockName + "roomend" + ",name" + lockcurrectuser + "nameend";
        byte[] in = new byte[0];
        try {
            in = SEA.EncryptAES(IvAES.getBytes("UTF-8"), KeyAES.getBytes("UTF-8"), uidPayload.getBytes("UTF-8"));//加密
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64 with NO_WRAP gives a single line, and the ",quarefen" prefix and "strtail" suffix
        // frame it.
        appkey_app_mail = ",quarefen" + Base64.encodeToString(in, Base64.NO_WRAP) + "strtail";

        System.out.println("=============appkey_app_mail========== = " + appkey_app_mail);

    }

    /**
     * Sending means opening the tag-write prompt; the actual write happens later in onNewIntent.
     */
    public void sendKEY() {
        makeNFCard();
    }


    /**
     * Shown when either date label is empty; the OK button only dismisses it.
     */
    public void errorMasterCode() {
        final Dialog dialogget = new Dialog(mContext);

        dialogget.setTitle("CHECK");

        dialogget.setContentView(R.layout.dialogtime);

        Button error = dialogget.findViewById(R.id.okButton);

        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogget.dismiss();
            }
        });

        dialogget.show();
    }

    /**
     * Same dismiss-only dialog pattern, using the dialogservicecode layout.
     */
    public void errorServiceCode() {
        final Dialog dialogget = new Dialog(mContext);

        dialogget.setTitle("CHECK");

        dialogget.setContentView(R.layout.dialogservicecode);

        Button error = dialogget.findViewById(R.id.okButton);

        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogget.dismiss();
            }
        });

        dialogget.show();
    }

    /**
     * getDefaultAdapter returns null on devices without NFC, which is why each later adapter use
     * checks for null first.
     */
    private void checkNFCFunction() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    /**
     * Opens the prompt and enables foreground dispatch together; cancelling the prompt disables
     * dispatch, so tags are captured only while it is showing.
     */
    public void makeNFCard() {
        LayoutInflater inflater = getLayoutInflater();

        final View view = inflater.inflate(R.layout.dialogcard, findViewById(R.id.time_settings_layout));
        enableForegroundDispatch();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Touch tag to write\n請將欲寫入卡片靠近ＮＦＣ線圈")
                .setView(view)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.i("skyseraph/nfc", TAG_ASSIST + "mTagWriter - onCancel");
                        disableForegroundDispatch();
                    }
                });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void initNFC() {
        // FLAG_ACTIVITY_SINGLE_TOP delivers tag intents to this running instance through
        // onNewIntent instead of starting a new activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        ndef.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);//發現NFC標籤
        ndef.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        // One filter carries all three discovery actions.
        mFilters = new IntentFilter[]{
                ndef,
        };
        // Each inner array is a set of technologies that must all be present, and the outer array
        // accepts any one set, so a tag matches with Ndef or with NdefFormatable.
        mTechLists = new String[][]{
                new String[]{Ndef.class.getName()},
                new String[]{NdefFormatable.class.getName()}
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void enableForegroundDispatch() {
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    private void disableForegroundDispatch() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Android requires foreground dispatch to be off before the activity pauses; cancelling the
     * prompt also fires its onCancel listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
        if (alertDialog != null) {
            alertDialog.cancel();
        }
        disableForegroundDispatch();

    }

    /**
     * Removes both listeners added in onCreate so they stop delivering snapshots after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabaseCurrentUser.removeEventListener(accountListener);
        mailseverDatabase.removeEventListener(mailseverListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying a tag are handled, and other new intents are ignored.
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (supportedTechs(tag.getTechList())) {
                Ndef ndef = Ndef.get(tag);
                byte[] myNFCID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                // The tag's ID bytes become uppercase hex, which ties the encrypted payload to
                // this physical card.
                uid = ",nfcuid" + ByteArrayToHexString(myNFCID);
                // The payload combines the card UID, the key from KEYClick, msd and the
                // card-type/room/name fields set by the generate button, so a key must be
                // generated before a tag is presented.
                String payload = uid + "," + payloadStr + ",mpad" + msd + cardtype_select + ",room" + LockName + "roomend" + ",name" + lockcurrectuser + "nameend";
                byte[] in = new byte[0];
                try {
                    in = SEA.EncryptAES(IvAES.getBytes("UTF-8"), KeyAES.getBytes("UTF-8"), payload.getBytes("UTF-8"));//加密
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                payload = ",quarefen" + Base64.encodeToString(in, Base64.NO_WRAP) + "strtail";
                System.out.println(">>>>DSSEncryptAES>>>> " + payload);
                NdefMessage msgToWriteOnTag = createNdefMessage(payload);
                int msgSIZE = msgToWriteOnTag.toByteArray().length;
                // An unformatted tag has no Ndef yet; it gets formatted on write
                if (ndef != null && ndef.getMaxSize() < msgSIZE) {
                    Toast.makeText(mContext, "FAIL!\nThe data cannot written to tag，Message is too big for tag，Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + msgSIZE + " bytes.", Toast.LENGTH_SHORT).show();
                } else {
                    if (ndef != null) {
                        Log.d(TAG_ASSIST, "msgSIZE = " + msgSIZE + "。MAXsize = " + ndef.getMaxSize());
                    }
                    writeNdefMessage(tag, msgToWriteOnTag);//如果可以寫，執行寫入
                }
            } else {
                Toast.makeText(mContext, "This tag type is not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each byte is masked to 0..255 and then split into its high and low nibble, so {0x0A, 0xFF}
     * gives "0AFF"; every byte produces exactly two characters.
     */
    private String ByteArrayToHexString(byte[] inarray) {
        int i, j, in;
        String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String out = "";
        for (j = 0; j < inarray.length; ++j) {
            in = inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }

    /**
     * Its (View) signature matches the form Android uses for layout click handlers; it only
     * reports whether NFC exists and is switched on.
     */
    public void nfccheck(View view) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
            Toast.makeText(this, "NFC not available :( ", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "NFC available!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * NdefFormatable.format writes the message while formatting; any failure is only logged, with
     * no toast shown.
     */
    private void formatTag(Tag tag, NdefMessage ndefMessage) {
        try {
            NdefFormatable ndefFormatable = NdefFormatable.get(tag);

            if (ndefFormatable == null) {
                Toast.makeText(this, "Tag is not ndef formatable!", Toast.LENGTH_SHORT).show();
                return;
            }

            ndefFormatable.connect();
            ndefFormatable.format(ndefMessage);
            ndefFormatable.close();

            Toast.makeText(this, "Tag writen!!", Toast.LENGTH_SHORT)
                    .show();

        } catch (Exception e) {
            Log.e("formatTag", String.valueOf(e.getMessage()));
        }
    }

    /**
     * The success dialog appears only on the Ndef path; formatted tags report through formatTag's
     * own toast, and any exception here shows the failure toast.
     */
    private void writeNdefMessage(Tag tag, NdefMessage ndefMessage) {
        try {

            if (tag == null) {
                Toast.makeText(this, "Tag object cannot be null", Toast.LENGTH_SHORT).show();
                return;
            }

            Ndef ndef = Ndef.get(tag);

            if (ndef == null) {
                // format tag with the ndef format and writes the message.
                formatTag(tag, ndefMessage);
            } else {
                ndef.connect();

                // A read-only tag is closed and rejected before any write is attempted.
                if (!ndef.isWritable()) {
                    Toast.makeText(this, "Tag is not writable!",
                            Toast.LENGTH_SHORT).show();

                    ndef.close();
                    return;
                }

                ndef.writeNdefMessage(ndefMessage);
                ndef.close();

                successDialog();

                Toast.makeText(this, "Tag writen!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(this, "FAIL!\nThe tag was not written.", Toast.LENGTH_SHORT).show();
        }
    }

    public void successDialog() {
        final Dialog dialog1 = new Dialog(mContext);

        dialog1.setTitle("SUCCESS!");

        dialog1.setContentView(R.layout.dialog_success);

        Button okButton = dialog1.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog1.show();
    }

    public void successAppkeyDialog() {
        final Dialog dialog_app_key = new Dialog(mContext);

        dialog_app_key.setTitle("SUCCESS!");

        dialog_app_key.setContentView(R.layout.dialog_success_appkey);

        Button okButton = dialog_app_key.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_app_key.dismiss();
            }
        });

        dialog_app_key.show();
    }

    public void successmailkeyDialog() {
        final Dialog dialog_mail_sever_key = new Dialog(mContext);

        dialog_mail_sever_key.setTitle("SUCCESS!");

        dialog_mail_sever_key.setContentView(R.layout.dialog_success_mailseverkey);

        Button okButton = dialog_mail_sever_key.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_mail_sever_key.dismiss();
            }
        });

        dialog_mail_sever_key.show();
    }

    /**
     * Builds an NDEF Text record whose payload is one status byte, then the language code, then
     * the UTF-8 text.
     */
    private NdefRecord createTextRecord(String payload) {
        byte[] langBytes = Locale.getDefault().getLanguage().getBytes(Charset.forName("UTF-8"));
        byte[] textBytes = payload.getBytes(Charset.forName("UTF-8"));
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        byte[] payloadutf = new byte[1 + langLength + textLength];

        // set status byte (see NDEF spec for actual bits)
        payloadutf[0] = (byte) (langLength & 0x1F);

        // copy langbytes and textbytes into payload
        System.arraycopy(langBytes, 0, payloadutf, 1, langLength);
        System.arraycopy(textBytes, 0, payloadutf, 1 + langLength, textLength);

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
                new byte[0], payloadutf);
    }

    /**
     * The message holds exactly one text record.
     */
    private NdefMessage createNdefMessage(String content) {
        NdefRecord ndefRecord = createTextRecord(content);

        return new NdefMessage(new NdefRecord[]{ndefRecord});
    }

    /**
     * Accepts a tag only when it reports all of MifareUltralight, NfcA, and Ndef or
     * NdefFormatable; MifareClassic is only logged and never enables a tag.
     */
    public static boolean supportedTechs(String[] techs) {
        LogUtil.i("skyseraph/nfc", TAG_ASSIST + "into supportedTechs");
        for (int i = 0; i < techs.length; i++) {
            LogUtil.i("skyseraph/nfc", TAG_ASSIST + "all supportedTechs = " + techs[i]);
        }
        boolean ultralight = false;
        boolean nfcA = false;
        boolean ndef = false;
        for (String tech : techs) {
            if (tech.equals("android.nfc.tech.MifareUltralight")) {
                LogUtil.i("skyseraph/nfc", TAG_ASSIST + "supportedTechs is:ultralight");
                ultralight = true;
            } else if (tech.equals("android.nfc.tech.NfcA")) {
                LogUtil.i("skyseraph/nfc", TAG_ASSIST + "supportedTechs is:NfcA");
                nfcA = true;
            } else if (tech.equals("android.nfc.tech.Ndef") || tech.equals("android.nfc.tech.NdefFormatable")) {
                LogUtil.i("skyseraph/nfc", TAG_ASSIST + "supportedTechs is:Ndef/NdefFormatable");
                ndef = true;
            } else if (tech.equals("android.nfc.tech.MifareClassic")) {
                LogUtil.i("skyseraph/nfc", TAG_ASSIST + "supportedTechs is:MifareClassic");
            }
        }
        return ultralight && nfcA && ndef;
    }

    /**
     * The up arrow finishes this screen. Every item is also passed to toolbar and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
        }
        toolbar(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * The action_home item opens the lock list.
     */
    public void toolbar(int id) {
        if (id == R.id.action_home) {
            startActivity(new Intent(this, LocklistMainActivity.class));
        }
    }
}
