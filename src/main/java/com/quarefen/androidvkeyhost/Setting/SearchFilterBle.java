package com.quarefen.androidvkeyhost.Setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quarefen.androidvkeyhost.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFilterBle extends AppCompatActivity {
    private BluetoothAdapter mBluetoothAdapter;
    private boolean             mScanning;
    private Timer               mStopTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_ble);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth; in that case startScan returns
        // without scanning.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Only devices whose advertised name equals this string exactly are reported.
        startScan("Cellbedell_444111");
    }

    private ScanCallback mScanCallback = new ScanCallback() {

        // With CALLBACK_TYPE_ALL_MATCHES this runs for every matching advertisement. The first one
        // starts a Timer that stops the scan 5000 ms later; later ones leave that stop as it is.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            System.out.println("onScanResult: name: " + result.getDevice().getName()
                    + ", address: " + result.getDevice().getAddress()
                    + ", rssi: " + result.getRssi()
                    + ", scanRecord: " + result.getScanRecord());

            // 停止掃描Timer
            if (mStopTimer != null) {
                return;
            }
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not on the UI thread.
                    stopScan();
                    System.out.println("STOP Scan.");
                    mStopTimer.cancel(); // its thread ends
                }
            };
            mStopTimer = new Timer();
            mStopTimer.schedule(timerTask, 5000);

        }

    };

    public void startScan(String name) {
        if (mBluetoothAdapter == null) {
            return;
        }

        // The scanner is only available while Bluetooth is switched on (null while it is off). It
        // is fetched again on each start and each stop.
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        mScanning = true;
        List<ScanFilter> newFilters = new ArrayList<>();
        newFilters.add(new ScanFilter.Builder().setDeviceName(name).build());
        scanner.startScan(newFilters, new ScanSettings.Builder().setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build(), mScanCallback);
        System.out.println("New filters = " + newFilters);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // The running scan is identified by its callback object, so this must be the same
        // mScanCallback instance that was passed to startScan. Bluetooth switched off since then
        // has ended the scan already.
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanning = false;
        System.out.println("STOP Scan 5.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a scan that found nothing, or whose stop is still pending, ends with the screen
        if (mScanning) {
            stopScan();
        }
    }
}
