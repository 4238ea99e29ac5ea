/*
 * Shows the screen after a redemption animation. Once the base content is ready, it draws the
 * redemption's tracking code as a QR image. A done view either closes the page or goes home, and
 * the back key is ignored unless the page was opened from the redemption list. getRemainingMillis
 * turns the redemption's expiry string into a countdown. It tries one date format, then a second,
 * and returns 0 if neither parses.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galberia.base.RedeemPostAnimationPage;
import com.galberia.utils.QrCodeEncoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CustomGalberiaRedeemPostAnimationPage extends RedeemPostAnimationPage
{
    private TextView redeemDoneView;

    @Override
    protected void initViews() {
        super.initViews();
        // When the launching intent says it came from the redemption list, finish simply returns
        // there. Otherwise the home action is started with FLAG_ACTIVITY_CLEAR_TOP, which removes
        // any activities above an existing home, and this page closes.
        redeemDoneView = findViewById(R.id.Redeem_done);
        redeemDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList),false))
                {
                    finish();
                }
                else{
                    Intent i = new Intent(getString(R.string.INTENT_HOME));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            }
        });
    }

    /**
     * This intent is never started. It only carries the zxing encode parameters (text data, QR
     * format, contents hidden) that QrCodeEncoder reads to build the bitmap from the tracking
     * code.
     */
    private void showQrCode() {
        Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
        intent.putExtra("SCREEN_TAG",getString(R.string.zxing_scan_screen_msg));
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", redemption.getTrackingCode());
        intent.putExtra("ENCODE_FORMAT", "QR_CODE");
        intent.putExtra("ENCODE_SHOW_CONTENTS", false);
        intent.setClassName(this, "com.google.zxing.client.android.encode.EncodeActivity");
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(this, intent);
        qrCodeImage.setImageBitmap(qrCodeEncoder.encodeAsBitmap());
    }

    @Override
    protected void onContentReady(){
        super.onContentReady();
        // The QR code is drawn only after the base class signals that content is ready, because
        // showQrCode reads the inherited redemption and qrCodeImage fields.
        showQrCode();
    }

    @Override
    public void onBackPressed() {
        // In every other case the back press is swallowed, so the only way out is the done view.
        if(getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList),false))
        {
            super.onBackPressed();
        }

    }

    @Override
    protected long getRemainingMillis(){
        long difference = 0;
        // Both expiry formats read the string in the configured default zone, not the device zone,
        // so the same expiry string gives the same instant on every device.
        TimeZone timeZone = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                getString(R.string.dateFormat1));
        dateFormat.setTimeZone(timeZone);

        SimpleDateFormat dateFormat1 = new SimpleDateFormat(
                getString(R.string.date_postRedemptionTimerFormat));
        dateFormat1.setTimeZone(TimeZone.getDefault());

        Date endDate, startDate;
        try {
            endDate = dateFormat.parse(redemption.getExpiringOn());

            startDate = Calendar.getInstance().getTime();

            // The difference is positive while the expiry is ahead and negative after it. For
            // example, an expiry 90 seconds away gives 90000.
            difference = endDate.getTime() - startDate.getTime();
        } catch (Exception e) {
            // Retry with the alternate expiry date format
            try {
                dateFormat = new SimpleDateFormat(
                        getString(R.string.dateFormat2));
                dateFormat.setTimeZone(timeZone);
                endDate = dateFormat.parse(redemption.getExpiringOn());

                startDate = Calendar.getInstance().getTime();
                difference = endDate.getTime() - startDate.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            // The first parse exception is logged after the retry, whether or not the retry
            // succeeded.
            e.printStackTrace();
        }
        return difference;
    }
}
