/*
 * Reads and writes a device serial number. A scanned ten-digit CODE_128 barcode is turned into 8
 * hex digits and sent as a write command through AdjustControl, while the get button sends a read
 * command. When the callback reports info carrying a serial number, that number and this pad's id
 * are shown as a QR code. The camera runs between onResume and onPause. The preview stops after
 * each accepted scan until reset resumes it.
 */
package com.dalsara.box.h3box.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.box.h3box.util.QRCodeUtil;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.SnMessage;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.commons.lang3.StringUtils;

/**
 * SN二维码跳转页面 SN获取
 ***/
public class SNAdjustActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    private Context context;
    private BGATitleBar titleBar;
    private TextView snText;
    private ImageView qrCodeView;
    private boolean connected = false;
    private AdjustControl adjustControl;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        context = this;
        setContentView(R.layout.activity_adjust_sn);
        titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);// 更换左边箭头图标
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                onBackPressed();
            }
        });
        scannerView = findViewById(R.id.zbar);
        qrCodeView = findViewById(R.id.qrcode);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.CODE_128);
        // Only CODE_128 barcodes are decoded.
        scannerView.setFormats(formats);
        snText = findViewById(R.id.sn);
        //重新扫描条码
        findViewById(R.id.reset).setOnClickListener(v -> {
            // Resumes the preview stopped after an accepted scan and clears the last result.
            scannerView.resumeCameraPreview(SNAdjustActivity.this);
            qrCodeView.setImageDrawable(null);
            snText.setText("SN:");
        });
        findViewById(R.id.get).setOnClickListener(v -> {
            adjustControl.measure("53430eFFFF08FFFFFD00FFFFFFFF");
        });


        Callback callback = s -> {
            switch (String.valueOf(s)) {
                case "connect":
                    connected = true;
                    break;
                case "info":
                    LinkMessage message = adjustControl.getLinkMessage();
                    if (message instanceof SnMessage) {
                        String sn = String.valueOf(((SnMessage) message).sn);
                        // The QR content is the serial, a comma and the pad id, drawn at 400 by
                        // 400.
                        Bitmap bitmap = QRCodeUtil.createQRImage(sn + "," + PhoneUtil.getPadId(), 400, 400);
                        qrCodeView.setImageBitmap(bitmap);
                        snText.setText("SN:" + sn);
                    }
                    break;
            }
        };
        adjustControl = new AdjustControl(this, callback);
        adjustControl.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set before the camera starts, so each decoded barcode reaches
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    public void shootSound() {
        // Plays the click only when the music stream volume is not zero. The player can be null if
        // the file can't be opened, and it releases itself when playback completes.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (volume != 0) {
            MediaPlayer shootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));

            if (shootMP != null) {
                shootMP.setOnCompletionListener(MediaPlayer::release);
                shootMP.start();
            }
        }
    }

    @Override
    public void handleResult(Result result) {
        String string = result.getText();
        // Only 10-digit numeric codes that fit the SN's 4 bytes are accepted. Others are ignored and
        // the preview keeps running.
        if (!StringUtils.isEmpty(string) && string.length() == 10 && StringUtils.isNumeric(string)
                && Long.parseLong(string) <= 0xFFFFFFFFL) {
            long longVal = Long.valueOf(string);
            // The serial is sent as 8 zero-padded hex digits: "0000000255" gives "ff", then
            // "000000ff". The largest accepted value, "4294967295", gives "ffffffff".
            adjustControl.measure("53430eFFFF08FFFFFD00" + StringUtils.leftPad(Long.toHexString(longVal), 8, "0"));
            // Stopping the preview keeps the same code from being sent again until reset is
            // pressed.
            scannerView.stopCameraPreview();
            shootSound();
        }
    }
}
