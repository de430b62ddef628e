/*
 * Shows a QR code for a student sign-in, built from an order number and a ticket handed over as
 * intent extras.
 */
package com.zenronor.qyjp.coach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXUIUtils;

public class XNXGenerateQRcodeActivity extends Activity {
    public static final String GENERATE_ORDER_NO = "com.zenronor.qyjp.coach.orderNo";
    public static final String GENERATE_TICKET = "com.zenronor.qyjp.coach.ticket";

    ImageView imageView_QR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxgenerate_qrcode);

        imageView_QR = (ImageView) findViewById(R.id.qr_imageView);
        String orderNo = getIntent().getStringExtra(GENERATE_ORDER_NO);
        String ticket = getIntent().getStringExtra(GENERATE_TICKET);

        // The payload is "StuSignIn" followed directly by the order number, a comma and the
        // ticket, e.g. order 123 and ticket abc give "StuSignIn123,abc".
        Bitmap bitmap = XNXUIUtils.generateQRCode("StuSignIn"+ orderNo + "," + ticket);
        imageView_QR.setImageBitmap(bitmap);

    }

}
