/*
 * Renders the CellKey extra as a black-and-white QR image and shows the Lockname, Startdate and
 * Enddate extras beside it as given. The up arrow closes the screen.
 */
package com.quarefen.androidvkeyhost.Lock;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarefen.androidvkeyhost.R;

/**
 * Shows the access key handed over as CellKey as a QR code, with the lock name and the key's dates.
 */
public class QrcodeActivity extends AppCompatActivity {

    /**
     * Both the bitmap's width and its height in pixels; the encoder is asked for a matrix of
     * exactly this size.
     */
    private static final int QR_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("QR code");

        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.locknameText)).setText(extras.getString("Lockname"));
        ((TextView) findViewById(R.id.startdateText)).setText(extras.getString("Startdate"));
        ((TextView) findViewById(R.id.enddateText)).setText(extras.getString("Enddate"));

        try {
            BitMatrix matrix = new QRCodeWriter().encode(extras.getString("CellKey"), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Pixels are stored row by row, so the module at x=3, y=2 lands at index
                    // 2*512+3 = 1027. Set modules become black and all others white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.qrcodeImage)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding failure the three texts still show, but the image view is left
            // without a bitmap.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
