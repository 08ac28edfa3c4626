/*
 * Lets a signed-in user write a setting card for one lock onto an NFC tag. onCreate reads the
 * key_id and final_path extras and listens on two Firebase Realtime Database nodes: the account
 * node, which supplies msd, kingkey and queenkey, and the lock's entry under Locks, which supplies
 * name, mastercode, lockid, area and type. Each lock update, and each account update after a
 * mastercode has arrived, makes p2pHead rebuild the comma-separated card text. The irbtn opens a
 * dialog and turns on foreground dispatch, so a touched tag arrives in onNewIntent. That method
 * prefixes the tag id, encrypts and Base64-encodes the text, wraps it in an NDEF text record and
 * writes it, formatting blank tags first; onPause cancels the dialog and stops dispatch, and
 * onDestroy removes both listeners.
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
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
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
import com.quarefen.androidvkeyhost.Setting.LogUtil;
import com.quarefen.androidvkeyhost.Setting.SEA;
import com.quarefen.androidvkeyhost.Setting.SecurityArray;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fields are filled by the two Firebase callbacks and read by p2pHead and onNewIntent; all of
 * these run on the main thread, so they see each other's writes in order.
 */
public class IRsettingActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    String GroupKey;
    /**
     * Integer forms of the lock's mastercode and lockid, set by the lock listener before it calls
     * p2pHead, which uses them to index the SecurityArray tables.
     */
    private int MC,LID;
    String p2preplace;

    /**
     * The two keys come from the account node and the area and device type from the lock node; a
     * value that has not loaded yet is null.
     */
    private String getkingkey,getqueenkey,getdevice_type,getarea,getMC;

    String settingdata;
    String P2PHead;
    String MCS;
    private Spinner spnGroup;
    String getkey;

    private int slockgroup = 0;

    private DatabaseReference AccountFB, getAccountnameFB;
    private DatabaseReference mDatabase, mDatabaseCurrentUser;
    private DatabaseReference mDatabaselogs;
    private ValueEventListener accountListener, lockListener;
    private String mUserID, mUserMail, mUserMailKey;
    private static final int MESSAGE_SENT = 1;

    /**
     * Child key of this lock under Locks; onDestroy needs the same key to reach the node the lock
     * listener was added to.
     */
    private String key_id_key = null;
    String post_lockname, post_key,getmastercode,getlockid;
    /**
     * Database path that holds both host_user_account and Locks for this host.
     */
    private String getfinal_path;
    String state;

    /**
     * payloadStr_settingcard_ir stays null until p2pHead first runs, and onNewIntent refuses to
     * write while it is null.
     */
    private String  payloadStr_admin, payloadStr_group,payloadStr_settingcard_ir;

    /**
     * Holds the most recent touch-tag dialog so onPause can cancel it; cancelling also runs the
     * dialog's cancel listener.
     */
    private AlertDialog alertDialog = null;
    private NfcAdapter mNfcAdapter = null;
    private PendingIntent mPendingIntent = null;

    private String uid;
    /**
     * Built once by initNFC and passed unchanged to every enableForegroundDispatch call.
     */
    private IntentFilter[] mFilters = null;
    private String[][] mTechLists = null;
    /**
     * Prefix put in front of log messages from this activity.
     */
    private static final String TAG_ASSIST = "[MainActivity]-";
    private Button cleanBtn,setgroupcardbtn,managerbtn,irbtn;
    private Context mContext;
    private TextView locknameText;

    // CurrentTime to Seconds
    private  String sstime;
    private long timecurrentTimeMillis,timeGetTime,timeSeconds,timeMillis;


    /**
     * The UTF-8 bytes of these two strings are passed as key and IV to SEA.EncryptAES in
     * onNewIntent, so a card is only readable with the same pair.
     */
    private static final String KeyAES = "AES_KEY_16_BYTES";
    private static final String IvAES = "AES_IV_16_BYTES_";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_rsetting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        getSupportActionBar().setTitle("NFC Setting card.");

        locknameText = findViewById(R.id.locknameText);
        mContext = this;




        // The adapter may be null on a device without NFC; enable and disable dispatch both check
        // for that. initNFC must run before any dialog can enable dispatch, because it builds the
        // pending intent and filters.
        checkNFCFunction();
        initNFC();



        // The activity must be started with both extras; getExtras returns null when there are
        // none.
        key_id_key = getIntent().getExtras().getString("key_id");
        getfinal_path = getIntent().getExtras().getString("final_path");

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in Firebase user; getCurrentUser returns null otherwise.
        mUserID = mAuth.getCurrentUser().getUid();
        mUserMail = mAuth.getCurrentUser().getEmail();
        mUserMailKey = mUserMail.replace(".","");//對應到Database Location


        //******************************** Firebase Info. ********************************
        AccountFB = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("host_user_account");
        // Firebase calls this once with the current value and again on each change. Its order
        // relative to the lock listener is not fixed, which is why the mastercode check below is
        // needed.
        accountListener = AccountFB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getMC = (String) dataSnapshot.child("msd").getValue();//mastercode
                getkingkey = (String) dataSnapshot.child("kingkey").getValue();
                getqueenkey = (String) dataSnapshot.child("queenkey").getValue();
                if (getmastercode != null) {
                    p2pHead(); // the lock came first: build the card's data again with the keys
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });




        mDatabaseCurrentUser = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("Locks");
        // Each change to this lock refreshes the shown name and rebuilds the card text.
        lockListener = mDatabaseCurrentUser.child(key_id_key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                post_lockname = (String) dataSnapshot.child("lockname").getValue();
                post_key = (String) dataSnapshot.child("key").getValue();
                locknameText.setText(post_lockname);

                getmastercode = (String) dataSnapshot.child("mastercode").getValue();//mastercode
                getlockid = (String) dataSnapshot.child("lockid").getValue();//lockid
                getarea = (String) dataSnapshot.child("areatype").getValue();
                getdevice_type = (String) dataSnapshot.child("locktype").getValue();
                // parseInt throws NumberFormatException when mastercode or lockid is missing or
                // not a number; the exception leaves the callback and p2pHead is not reached.
                MC = Integer.parseInt(getmastercode);
                LID = Integer.parseInt(getlockid);
                p2pHead();

            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });



        irbtn = findViewById(R.id.irbtn);
        // Opening the dialog only arms foreground dispatch; the tag is written later in
        // onNewIntent, when a tag is touched.
        irbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                state = "settingcard_ir";
                settingNFCard();

            }
        });
    }//oncreate

    private void checkNFCFunction() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    /**
     * Splits the mastercode into three two-digit groups and the lockid into two, maps each group
     * through Array1 and then Array2, and joins the results as two-digit strings. The groups are
     * usable indexes only while MC is below 1000000 and LID below 10000, and only as far as the
     * SecurityArray tables reach.
     */
    public void p2pHead(){
        //Master code trans
        int[] EncodingArray1 = SecurityArray.Array1();
        int[] EncodingArray2 = SecurityArray.Array2();
        int M = MC;
        int Lg = LID;
        // For MC = 123456: C1_M = 12, C2_M = 1234 - 1200 = 34, C3_M = 123456 - 120000 - 3400 = 56.
        int C1_M = M/10000;
        int C2_M = M/100 - C1_M*100;
        int C3_M = M - C1_M*10000 - C2_M*100;
        System.out.println("Head1 : "+C1_M);
        System.out.println("Head2 : "+C2_M);
        System.out.println("Head3 : "+C3_M);

        int a1 = EncodingArray1[C1_M];
        int a2 = EncodingArray1[C2_M];
        int a3 = EncodingArray1[C3_M];


        int K1_arry = EncodingArray2[a1];
        int K2_arry = EncodingArray2[a2];
        int K3_arry = EncodingArray2[a3];

        //Lock id trans
        String p1_id = String.format("%02d", EncodingArray2[EncodingArray1[Lg/100]]);
        String p2_id = String.format("%02d", EncodingArray2[EncodingArray1[Lg-((Lg/100)*100)]]);

        //Master code trans
        String p1 = String.format("%02d", K1_arry);
        String p2 = String.format("%02d", K2_arry);
        String p3 = String.format("%02d", K3_arry);



        String P2Ptmp = p1+p2+p3+p1_id+p2_id;
        // Encodes the fixed index 97 through both tables, just like the groups above.
        String HeadKey = String.format("%02d", EncodingArray2[EncodingArray1[97]]);

        Calendar c = Calendar.getInstance();
        sstime = DateFormat.format("yyMMddkkmm", c.getTime()).toString();


        // Unix time to readable text: *1000 for milliseconds
        timecurrentTimeMillis = System.currentTimeMillis();//現在的時間(millisecond)
        timeGetTime = (new Date() ).getTime();//現在的時間(millisecond)
        // Despite its name, timeSeconds holds milliseconds from one hour ago; currentTime1 formats
        // that instant and is the time field on the card, so at 10:05 it ends in 0905.
        timeSeconds = System.currentTimeMillis() - (60 * 60 * 1000);//現在的時間-(60*60*1000) > 前1小時
        timeMillis= Calendar.getInstance().getTimeInMillis();//現在的時間(millisecond)
        // SimpleDateFormat.format accepts the boxed long and treats it as epoch milliseconds.
        String currentTime1 = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(timeSeconds);//SimpleDateFormat
        String currentTime2 = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(timeGetTime);
        System.out.println(timeSeconds+"  现在的时间11->: "+currentTime1);
        System.out.println(timeGetTime+"  现在的时间22-->: "+currentTime2);

        // P2PHead becomes the masterid field of the card text below. Each field is a name followed
        // by its value, separated by commas, e.g. master123456,id4321; a value still null from
        // Firebase is written as the text null.
        P2PHead = P2Ptmp;
        System.out.println("P2PHead : "+P2PHead);


        //======= cmd=37 previous 1 hr. ==========

        GroupKey = P2Ptmp + HeadKey;
        System.out.println("GroupKey : "+GroupKey);



        //NFCcard

        payloadStr_settingcard_ir = "masterid" + P2PHead + ",set37,master" + getmastercode + ",id" + getlockid + ",group0,time"+ currentTime1 + ",area"+ getarea + ",devicetype"+ getdevice_type
                                    + ",kingkey" + getkingkey + ",queenkey" + getqueenkey;
    }


    /**
     * Reads milis as seconds and multiplies by 1000 before formatting, so 60 formats the instant
     * 60000 ms after the epoch; 0 gives an empty string.
     */
    public static String formatData(String pattern, long milis){
        if(milis == 0) return "";
        return new SimpleDateFormat(pattern).format(new Date(milis * 1000L));
    }


    /**
     * Dispatch is enabled before the dialog shows, so a tag touched while it is open goes to this
     * activity; cancelling by back, an outside touch or onPause turns dispatch off again.
     */
    public void makeNFCard() {
        View messageView = getLayoutInflater().inflate(R.layout.dialogcard,findViewById(R.id.time_settings_layout));
        enableForegroundDispatch();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Touch tag to write")
                .setView(messageView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.i("nfcwriter/nfc", TAG_ASSIST + "mTagWriter - onCancel");
                        disableForegroundDispatch();
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }



    /**
     * Called by irbtn. It arms dispatch and shows the prompt, and onNewIntent does the writing.
     */
    public void settingNFCard() {

        View messageView = getLayoutInflater().inflate(R.layout.dialogcard,findViewById(R.id.time_settings_layout));
        enableForegroundDispatch();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Touch tag to write")
                .setView(messageView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.i("nfcwriter/nfc", TAG_ASSIST + "mTagWriter - onCancel");
                        disableForegroundDispatch();
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }


    /**
     * Same steps as settingNFCard, with the clean-card layout and title.
     */
    public void cleanNFCard() {
        View messageView = getLayoutInflater().inflate(R.layout.dialogcleancard,findViewById(R.id.time_settings_layout));
        enableForegroundDispatch();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Touch tag to clean")
                .setView(messageView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.i("nfcwriter/nfc", TAG_ASSIST + "mTagWriter - onCancel");
                        disableForegroundDispatch();
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }



    /**
     * The PendingIntent reopens this activity with SINGLE_TOP, so the tag intent reaches
     * onNewIntent on the running instance instead of starting a new one.
     */
    private void initNFC() {
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndefIntent = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        ndefIntent.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndefIntent.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        mFilters = new IntentFilter[] {
                ndefIntent,
        };

        // Each inner array lists techs that must all be present; the outer array accepts any one
        // of them, so a tag with either Ndef or NdefFormatable matches.
        mTechLists = new String[][] { new String[] { Ndef.class.getName() },
                new String[] { NdefFormatable.class.getName() } };
    }


    /**
     * Dispatch is not re-enabled here; it is only turned on when one of the dialogs opens.
     */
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
     * Android requires foreground dispatch to be disabled before the activity leaves the
     * foreground. The dialog's cancel listener and the last call below turn it off again through
     * the field adapter.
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
     * Detaches both listeners so their callbacks stop touching this activity's views; key_id_key
     * must still equal the key used when the lock listener was added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountFB.removeEventListener(accountListener);
        mDatabaseCurrentUser.child(key_id_key).removeEventListener(lockListener);
    }


    /**
     * Runs when a tag is touched while dispatch is on. It checks the tag techs and loaded data,
     * builds and encrypts the text, checks the size and writes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String payloadStr2;
        NdefMessage msg = null;

        // Intents that carry no tag are ignored.
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (supportedTechs(tagFromIntent.getTechList())) {
                if (payloadStr_settingcard_ir == null || getkingkey == null) { // the lock or the keys have not loaded yet
                    Toast.makeText(mContext, "Data Loading ...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Ndef.get returns null for a tag that is not yet NDEF-formatted.
                Ndef ndef = Ndef.get(tagFromIntent);
                // The tag id in hex, e.g. bytes 04 A1 give ",nfcuid04A1".
                uid = "," + "nfcuid" + ByteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));

                // Full plain text:
                // ",nfcuid04A1,masterid...,queenkey...,cardtypeSetting_Cardcardtypeend".
                payloadStr2 =  uid + ","+ payloadStr_settingcard_ir  + ",cardtypeSetting_Cardcardtypeend";


                // Starts empty so that, if the encoding throws, an empty array is encoded and the
                // text becomes just ",acmelock" followed by "strtail".
                byte[] EncryptAES = {};
                try {
                    EncryptAES = SEA.EncryptAES(IvAES.getBytes("UTF-8"),
                            KeyAES.getBytes("UTF-8"),
                            payloadStr2.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // NO_WRAP keeps the Base64 text on one line, with no newlines between the markers.
                String EnStr2 = ",acmelock"+Base64.encodeToString(EncryptAES, Base64.NO_WRAP )+"strtail" ;
                System.out.println("EncryptAES : " + EnStr2);

                msg = createNdefMessage(EnStr2);
                // The size of the whole serialized NDEF message, record headers included, which is
                // what must fit in the tag.
                int msgSIZE = msg.toByteArray().length;
                int MAXsize = ndef != null ? ndef.getMaxSize() : msgSIZE; // a blank tag gets formatted on write
                if (MAXsize < msgSIZE) {
                    Toast.makeText(mContext, "FAIL!\nThe data cannot written to tag，"
                            + "Message is too big for tag，Tag capacity is " + MAXsize
                            + " bytes, message is " + msgSIZE + " bytes.", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG_ASSIST, "msgSIZE = " + msgSIZE +"。MAXsize = "+MAXsize);
                    writeNdefMessage(tagFromIntent, msg);

                }

            } else {
                Toast.makeText(mContext, "This tag type is not supported",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first; & 0xff makes the signed
     * byte 0 to 255, so -1 becomes FF and 10 becomes 0A. An empty array gives "".
     */
    private String ByteArrayToHexString(byte[] bytes) {
        final String HEXES = "0123456789ABCDEF";

        String result = "";
        for (int idx = 0; idx < bytes.length; idx++) {
            int b = bytes[idx] & 0xff;
            result += HEXES.charAt((b >> 4) & 0x0f);
            result += HEXES.charAt(b & 0x0f);
        }

        return result;
    }

    /**
     * Unlike checkNFCFunction, this also checks that NFC is switched on, and only reports the
     * result as a toast.
     */
    public void nfccheck(View view) {

        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mAdapter != null && mAdapter.isEnabled()) {
            Toast.makeText(this, "NFC available!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "NFC not available :( ", Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Used for tags without Ndef tech; format writes the message while formatting. Any exception
     * is only logged, so the user sees no failure toast, and success here shows a toast without
     * successDialog.
     */
    private void formatTag(Tag tag, NdefMessage ndefMessage) {
        try {
            NdefFormatable ndefFormat = NdefFormatable.get(tag);
            if (ndefFormat == null) {
                Toast.makeText(this, "Tag is not ndef formatable!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            ndefFormat.connect();
            ndefFormat.format(ndefMessage);
            ndefFormat.close();
            Toast.makeText(this, "Tag writen!!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e("formatTag", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Connects, checks that the tag is writable, writes and closes, then shows the success dialog.
     * Any exception, such as the tag being taken away during the write, ends in the failure toast.
     */
    private void writeNdefMessage(Tag tag, NdefMessage ndefMessage) {
        try {
            if (tag == null) {
                Toast.makeText(this, "Tag object cannot be null", Toast.LENGTH_SHORT).show();
                return;
            }

            Ndef ndef = Ndef.get(tag);

            if (ndef == null) {
                formatTag(tag, ndefMessage);
            } else {
                ndef.connect();

                if (!ndef.isWritable()) {
                    Toast.makeText(this, "Tag is not writable!", Toast.LENGTH_SHORT)
                            .show();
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



    /**
     * Follows the same steps as writeNdefMessage.
     */
    private void writeNdefMessageclean(Tag tag, NdefMessage ndefMessage) {
        try {
            if (tag == null) {
                Toast.makeText(this, "Tag object cannot be null", Toast.LENGTH_SHORT).show();
                return;
            }

            Ndef ndef = Ndef.get(tag);

            if (ndef == null) {
                formatTag(tag, ndefMessage);
            } else {
                ndef.connect();

                if (!ndef.isWritable()) {
                    Toast.makeText(this, "Tag is not writable!", Toast.LENGTH_SHORT)
                            .show();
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


    /**
     * Plain dialog from dialog_success; its OK button only dismisses it.
     */
    public void successDialog(){

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("SUCCESS!");
        dialog.setContentView(R.layout.dialog_success);

        Button okButton = dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds an NDEF Text record payload: one status byte, the language code, then the UTF-8 text.
     * With language en and a 100-byte text the payload is 2, 'e', 'n' and the text, 103 bytes in
     * all.
     */
    private NdefRecord createTextRecord(String payload) {
        try {
            byte[] textBytes ;
            byte[] langBytes = Locale.getDefault().getLanguage().getBytes("UTF-8");
            textBytes = payload.getBytes("UTF-8");
            int langLength = langBytes.length;
            int textLength = textBytes.length;
            // status byte: UTF-8 text, low bits hold the language code length
            int status = langLength & 0x1f;
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1 + langLength + textLength);
            stream.write(status);
            stream.write(langBytes, 0, langLength);
            stream.write(textBytes, 0, textLength);
            return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
                    new byte[0], stream.toByteArray());

        } catch (UnsupportedEncodingException e) {
            Log.e("createTextRecord", e.getMessage());
        }
        // Reached only if UTF-8 encoding is unsupported; the caller would then get a null record.
        return null;
    }

    /**
     * Wraps the text in a message holding a single record.
     */
    private NdefMessage createNdefMessage(String content) {
        NdefRecord textRecord = createTextRecord(content);
        return new NdefMessage(new NdefRecord[] { textRecord });
    }

    /**
     * Returns true only when the tag lists MifareUltralight, NfcA, and Ndef or NdefFormatable
     * together. NfcA, MifareUltralight and Ndef pass, while NfcA and Ndef alone fail;
     * MifareClassic is only logged.
     */
    public static boolean supportedTechs(String[] techs) {
        LogUtil.i("nfcwriter/nfc", "[MainActivity]-into supportedTechs");
        for (int i = 0; i < techs.length; i++) {
            LogUtil.i("nfcwriter/nfc", "[MainActivity]-all supportedTechs = " + techs[i]);
        }
        boolean ultralight = false;
        boolean nfcA = false;
        boolean ndef = false;
        for (String tech : techs) {
            if (tech.equals("android.nfc.tech.MifareUltralight")) {
                LogUtil.i("nfcwriter/nfc", "[MainActivity]-supportedTechs is:ultralight");
                ultralight = true;
                continue;
            } else if (tech.equals("android.nfc.tech.NfcA")) {
                LogUtil.i("nfcwriter/nfc", "[MainActivity]-supportedTechs is:NfcA");
                nfcA = true;
                continue;
            } else if (tech.equals("android.nfc.tech.Ndef")
                    || tech.equals("android.nfc.tech.NdefFormatable")) {
                LogUtil.i("nfcwriter/nfc", "[MainActivity]-supportedTechs is:Ndef/NdefFormatable");
                ndef = true;
                continue;
            } else if (tech.equals("android.nfc.tech.MifareClassic")) {
                LogUtil.i("nfcwriter/nfc", "[MainActivity]-supportedTechs is:MifareClassic");
            }
        }
        return ultralight && nfcA && ndef;
    }

    /**
     * The up arrow enabled in onCreate finishes the activity; the single case has no break, and
     * the call still reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
