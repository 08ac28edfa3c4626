/*
 * Lists the entries stored under "keys_send" at a database path passed in by the launching intent,
 * in a Firebase-backed RecyclerView filtered by a range on each entry's "date" child. On create it
 * shows a progress dialog, works out today's and tomorrow's yyyy-MM-dd strings, and attaches a
 * listener to the path's "Lockquantity" node; each delivery from it parses the quantity and
 * rebuilds today's list through getkeylist. The search button repeats that query or, when both
 * date labels hold text, runs firebaseUserSearch with the bounds the two date pickers stored. A
 * long press on a row offers a delete that removes the entry from "keys_send" and the same key
 * under that row's user account "Keys" node.
 */
package com.quarefen.androidvkeyhost.Lock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.LockItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Vkeylogs extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mKeyList;
    private DatabaseReference mDatabase;
    /**
     * Overwritten each time a row is bound, so it holds the reference for whichever row was bound
     * last, not for any particular row.
     */
    private DatabaseReference m_client_Database;
    private FirebaseAuth mAuth;
    private String mUserID;
    public static final int REG_REQ_CODE = 55;
    public static final int REG_RESULT_CODE = 56;
    private ImageButton addLockBtn;
    /**
     * Parsed from the "quantity" string each time the Lockquantity listener fires.
     */
    private int limitelock ;
    private String quantitylimite ;
    private DatabaseReference limiteDatabase;
    private ValueEventListener limiteListener;
    private int limitAtStart ;
    private String getfinal_path;
    private ProgressDialog mProgress;

    private String m_client_UserID="";


    private ImageButton mSearchBtn;
    private EditText mSearchField;
    /**
     * Their text decides the search path: an empty label sends the search back to today's list.
     */
    private TextView txtStartDateText, txtEndDateText;
    /**
     * Today as yyyy-MM-dd; with Currentdate2, the day after, it bounds the default query.
     */
    private String Currentdate;
    private String Currentdate2;

    /**
     * Start of the chosen start day in epoch seconds, shifted as described where it is computed.
     */
    private int SDdate;
    /**
     * Set only by SelectStartDate and used as the inclusive startAt bound of the search query.
     */
    private String Search_Select_Start_date;
    /**
     * Start of the chosen end day in epoch seconds, shifted the same way as SDdate.
     */
    private int outputEDTST;
    /**
     * Holds the day after the chosen end day, not the end day itself, and is used as the inclusive
     * endAt bound.
     */
    private String Search_End_Start_date;
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;
    private SearchView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vkeylogs);

        DatabaseUtility databaseUtility=new DatabaseUtility();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with "final_path"; without any extras getExtras
        // returns null and this call throws.
        getfinal_path = bundle.getString("final_path");

        // The request is asynchronous and onCreate carries on without waiting for the answer.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(permission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);

        }

        // Stays on screen until an adapter reports data, in onDataChanged or while binding a row.
        mProgress = new ProgressDialog(Vkeylogs.this);
        mProgress.setMessage("Data Loading ...");
        mProgress.show();
        txtStartDateText = findViewById(R.id.StartDateText);
        txtEndDateText = findViewById(R.id.EndDateText);
        /*get date*/
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The deprecated Date constructor takes years since 1900 and a zero-based month, which is
        // what Calendar.MONTH already returns.
        Date date = new Date(year - 1900, month, day);
        Currentdate = sdf.format(date);
        // Date normalises an overflowing day, so on the last day of a month day + 1 rolls into the
        // 1st of the next month, and the year rolls over in the same way.
        Date date2 = new Date(year - 1900, month, day + 1);
        Currentdate2 = sdf.format(date2);

        mAuth = FirebaseAuth.getInstance();

        // Requires a signed-in user: with none, getCurrentUser returns null and this throws.
        mUserID = mAuth.getCurrentUser().getUid();
        limiteDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("Lockquantity");

        // Fires once with the current value and again on every change, until the screen is
        // destroyed. Each call rebuilds the list with a fresh adapter, so the list first appears
        // only after this listener delivers.
        limiteListener = limiteDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The quantity is stored as a string; if it is missing or not numeric, parseInt
                // throws a NumberFormatException inside the callback.
                quantitylimite = (String)dataSnapshot.child("quantity").getValue();
                limitelock = Integer.parseInt(quantitylimite);
                getkeylist();
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // The root of the delete from "keys_send" in both adapters' row dialogs.
        mDatabase = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("keys_send");
        mKeyList = findViewById(R.id.lock_list);
        // Rows do not change the list's own size, so the RecyclerView skips relayout when the
        // adapter's contents change.
        mKeyList.setHasFixedSize(true);
        mKeyList.setLayoutManager(new LinearLayoutManager(this));
        // flat action bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSupportActionBar().setElevation(0);
        }

        mSearchField = findViewById(R.id.search_field);
        mSearchBtn = findViewById(R.id.search_btn);

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SelectedStartdate = txtStartDateText.getText().toString();
                String SelectedEnddate = txtEndDateText.getText().toString();

                // Both labels must hold text before a range search runs; one filled label alone
                // still falls back to today's list.
                if (SelectedStartdate.equals("") || SelectedEnddate.equals("")) {
                    getkeylist();

                } else {
                    firebaseUserSearch();
                }

            }
        });
        txtStartDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectStartDate();
            }
        });
        txtEndDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectEndDate();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copies limitelock as it is at start; later updates from the listener do not reach
        // limitAtStart.
        limitAtStart = limitelock;
    }


    private void firebaseUserSearch() {
        // The bounds are yyyy-MM-dd strings compared as text with each entry's date child, both
        // ends inclusive. Because the end bound is the day after the chosen end day, a date value
        // that starts with the end day and carries more text after it still sorts below the bound
        // and is included.
        Query firebaseSearchQuery = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("keys_send").orderByChild("date").startAt(Search_Select_Start_date).endAt(Search_End_Start_date);
        // The adapter gets only the model class, row layout, holder class and query, and builds
        // each row and holder itself.
        FirebaseRecyclerAdapter<LockItem, VkeyViewHolder> FBRA = new FirebaseRecyclerAdapter<LockItem, VkeyViewHolder>(
                LockItem.class,
                R.layout.vkeylogs_row,
                Vkeylogs.VkeyViewHolder.class,
                firebaseSearchQuery

        ) {

            @Override
            protected void onDataChanged() {
                // the query has answered, with rows or without
                mProgress.dismiss();
            }

            @Override
            protected void populateViewHolder(Vkeylogs.VkeyViewHolder viewHolder, LockItem model, int position) {

                // Dismissing here as well as in onDataChanged closes the dialog once the first row
                // is bound.
                mProgress.dismiss();
                // The entry's key in "keys_send", reused as the key of the copy under the user
                // account, so both deletes target the same name.
                final String post_key = getRef(position).getKey();
                viewHolder.setUsername(model.getUsername());
                viewHolder.setLockname(model.getLockname());
                viewHolder.setDate(model.getDate());

                m_client_UserID = model.getuseraccount();
                m_client_Database = FirebaseDatabase.getInstance().getReference().child(m_client_UserID).child("Keys");
                // keep this row's client reference for its delete button
                final DatabaseReference rowClientDatabase = m_client_Database;


                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                viewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final Dialog dialog = new Dialog(Vkeylogs.this);
                        dialog.setTitle("Edit / Delete");
                        dialog.setContentView(R.layout.dialog_vkeylogs);
                        Button deletevkeyBtn = dialog.findViewById(R.id.deletevkeyBtn);

                        Button dialogcancelBtn = dialog.findViewById(R.id.cancel);
                        dialogcancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        deletevkeyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The two removals are separate writes, so one can succeed while
                                // the other fails; the row then leaves the list because the
                                // adapter listens to the query.
                                mDatabase.child(post_key).removeValue();
                                rowClientDatabase.child(post_key).removeValue();
                                dialog.dismiss();
                            }
                        });


                        dialog.show();

                        // Returning true consumes the long press, so the plain click listener does
                        // not also fire.
                        return true;
                    }
                });
            }
        };

        // Stops the old adapter's listener first, so only the new query drives the list.
        releaseList();
        mKeyList.setAdapter(FBRA);

    }



    /**
     * Called with every options item id after the home case; its body is empty.
     */
    public void toolbar(int itemID) {
    }

    /** Stops the list's current adapter from listening: a new one replaces it, or the screen closes. */
    private void releaseList() {
        if (mKeyList.getAdapter() != null) {
            ((FirebaseRecyclerAdapter) mKeyList.getAdapter()).cleanup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the quantity listener would keep firing after the screen is gone and keep
        // rebuilding the list.
        limiteDatabase.removeEventListener(limiteListener);
        releaseList();
    }

    /**
     * Must stay public and static with a single-View constructor, because the adapter is given
     * only this class and creates the holders from each inflated row.
     */
    public static class VkeyViewHolder extends RecyclerView.ViewHolder {
        View mView;


        public VkeyViewHolder(View itemView) {
            super(itemView);
            mView = itemView;



        }

        public void setUsername(String username){
            // Looks up the child view on every call rather than caching it in the holder.
            TextView post_username = mView.findViewById(R.id.usernameText);
            post_username.setText(username);
        }

        public void setLockname(String post_lockname){
            TextView lock_name = mView.findViewById(R.id.locknameText);
            lock_name.setText(post_lockname);
        }

        public void setDate(String vdate){
            TextView post_date = mView.findViewById(R.id.dateText);
            post_date.setText(vdate);
        }


    }

    public void getkeylist(){
        // Default range: today's string to tomorrow's, both inclusive, so entries dated on either
        // day can appear.
        Query firebaseSearchQuery = FirebaseDatabase.getInstance().getReference().child(getfinal_path).child("keys_send").orderByChild("date").startAt(Currentdate).endAt(Currentdate2);
        FirebaseRecyclerAdapter<LockItem, VkeyViewHolder> FBRA = new FirebaseRecyclerAdapter<LockItem, VkeyViewHolder>(
                LockItem.class,
                R.layout.vkeylogs_row,
                Vkeylogs.VkeyViewHolder.class,
                firebaseSearchQuery
        ) {

            @Override
            protected void onDataChanged() {
                // the query has answered, with rows or without
                mProgress.dismiss();
            }

            @Override
            protected void populateViewHolder(Vkeylogs.VkeyViewHolder viewHolder, LockItem model, int position) {

                mProgress.dismiss();
                final String post_key = getRef(position).getKey();
                viewHolder.setUsername(model.getUsername());
                viewHolder.setLockname(model.getLockname());
                viewHolder.setDate(model.getDate());

                m_client_UserID = model.getuseraccount();
                m_client_Database = FirebaseDatabase.getInstance().getReference().child(m_client_UserID).child("Keys");
                // keep this row's client reference for its delete button
                final DatabaseReference rowClientDatabase = m_client_Database;
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                viewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final Dialog dialog = new Dialog(Vkeylogs.this);
                        dialog.setTitle("Edit / Delete");
                        dialog.setContentView(R.layout.dialog_vkeylogs);
                        Button deletevkeyBtn = dialog.findViewById(R.id.deletevkeyBtn);

                        Button dialogcancelBtn = dialog.findViewById(R.id.cancel);
                        dialogcancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        deletevkeyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                mDatabase.child(post_key).removeValue();
                                rowClientDatabase.child(post_key).removeValue();
                                dialog.dismiss();
                            }
                        });


                        dialog.show();

                        return true;
                    }
                });
            }
        };

        releaseList();
        mKeyList.setAdapter(FBRA);

    }



    /**
     * Opens a date picker dialog; its set button stores the start bound as text for the query and
     * as shifted epoch seconds in SDdate.
     */
    public void SelectStartDate(){
        final View dateTimeDialogView = View.inflate(this, R.layout.date_time_picker2, null);
        final AlertDialog dateTimeDialog = new AlertDialog.Builder(this).create();



        dateTimeDialogView.findViewById(R.id.datetimeset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker datePicker = dateTimeDialogView.findViewById(R.id.datepicker);


                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(year - 1900, month, day);
                String selectedDate = sdf.format(date);
                Search_Select_Start_date = sdf.format(date);

                txtStartDateText.setText(selectedDate);
                Calendar cd = Calendar.getInstance();
                TimeZone tz = TimeZone.getDefault();
                // getOffset gives milliseconds for the current instant, daylight saving included;
                // dividing by 1000 gives seconds, for example 3600 on a UTC+1 device.
                int ret = tz.getOffset(cd.getTimeInMillis()) / 1000;
                System.out.println("時區 ＸＤ :" + ret);


                // seconds between UTC+8 and the local zone
                int def = (28800 - ret);
                try {
                    // SimpleDateFormat.parse reads from the start and ignores trailing text, so
                    // the "T00:00" suffix is dropped and the result is local midnight of the
                    // chosen day.
                    Date date1 = sdf.parse(Search_Select_Start_date + "T" + "00:00");
                    // Shifts local midnight to midnight of the same calendar day in UTC+8. On a
                    // UTC+0 device ret is 0 and def is 28800, so the result is 28800 seconds
                    // earlier than local midnight. On a UTC+8 device def is 0 and nothing changes.
                    // If parsing fails, SDdate keeps its previous value.
                    SDdate = (int) (date1.getTime() / 1000 - def);
                    System.out.println("SDdate :" + SDdate);
                } catch (java.text.ParseException e) {
                }
                dateTimeDialog.dismiss();
            }
        });

        dateTimeDialog.setView(dateTimeDialogView);
        dateTimeDialog.show();
    }

    /**
     * Mirrors SelectStartDate, except that the label shows the chosen day while the stored query
     * bound is the following day.
     */
    public void SelectEndDate(){
        final View dateTimeDialogView = View.inflate(this, R.layout.date_time_picker2, null);
        final AlertDialog dateTimeDialog = new AlertDialog.Builder(this).create();

        dateTimeDialogView.findViewById(R.id.datetimeset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker datePicker = dateTimeDialogView.findViewById(R.id.datepicker);

                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(year - 1900, month, day);
                String selectedDate = sdf.format(date);
                // Uses the same day + 1 rollover as onCreate, so choosing the last day of a month
                // gives the 1st of the next month as the bound.
                Date date2 = new Date(year - 1900, month, day + 1);
                Search_End_Start_date = sdf.format(date2);
                txtEndDateText.setText(selectedDate);
                Calendar cd = Calendar.getInstance();
                TimeZone tz = TimeZone.getDefault();
                int ret = tz.getOffset(cd.getTimeInMillis()) / 1000;
                System.out.println("時區 ＸＤ :" + ret);


                // seconds between UTC+8 and the local zone
                int def = (28800 - ret);
                try {
                    // Parses the chosen day, not the following day, so outputEDTST marks the start
                    // of the end day. On a UTC+0 device it is local midnight minus 28800 seconds;
                    // on UTC+9, def is -3600 and it moves 3600 seconds later.
                    Date date1 = sdf.parse(selectedDate);
                    outputEDTST = (int) (date1.getTime() / 1000 - def);
                    System.out.println("Endate :" + outputEDTST);
                } catch (java.text.ParseException e) {
                }
                dateTimeDialog.dismiss();
            }
        });

        dateTimeDialog.setView(dateTimeDialogView);
        dateTimeDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // With no break, the home case goes on to toolbar and to the superclass call after
                // finishing.
                finish();

        }
        toolbar(item.getItemId());
        return super.onOptionsItemSelected(item);
    }
    /**
     * Lazily creates and caches a FirebaseDatabase instance for its owner; each DatabaseUtility
     * object keeps its own cache.
     */
    public class DatabaseUtility {

        private FirebaseDatabase database;

        //@return a database instance
        public FirebaseDatabase getDatabase() {
            // The first call fetches the default instance and turns on disk persistence. Firebase
            // accepts that setting only before the instance is used in any other way, so this call
            // has to come before other database access. Later calls return the cached instance
            // unchanged.
            if (database == null) {
                database = FirebaseDatabase.getInstance();
                database.setPersistenceEnabled(true);
            }
            return database;
        }}
    /**
     * Required by the View.OnClickListener interface; the views in this screen are given their own
     * anonymous listeners instead.
     */
    @Override
    public void onClick(View view) {

    }

}
