/*
 * Shows the current group's invite code as text and as a QR image with a logo in the middle.
 * initViews takes the group from the shared GroupSession and closes the screen if there is none.
 * Otherwise loadInviteCode logs an analytics event and requests the code. On success the code
 * appears in tvCode and createQrCode renders it into ivQrCode; tapping the code copies it to the
 * clipboard.
 */
package com.torbevio.wefam.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import java.util.Hashtable;

import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity {
    @BindView(R.id.iv_qrcode)
    ImageView ivQrCode;
    @BindView(R.id.tv_code)
    TextView tvCode;

    /**
     * Set once in initViews from GroupSession; every later use expects it to be non-null.
     */
    private GroupBean group;

    /**
     * 生成二维码图片
     */
    public static Bitmap createQrCode(String code, int size, Bitmap logoBitmap) throws
            WriterException {
        // For example, a size of 600 pixels gives a logoSize of 60, and the logo is drawn at twice
        // that, 120 pixels square.
        int logoSize = size / 10;   // logo图片占二维码宽高比例
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H is the highest QR error correction level, which lets the code still decode with
        // its center covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, size, size, hints);

        // 二维码数据
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int moveX = width / 2, moveY = height / 2;
        Matrix matrix = new Matrix();
        // Scales the logo so both sides become 2 * logoSize, whatever its original shape, so it
        // fills the square the loop below reserves.
        matrix.setScale(logoSize * 2f / logoBitmap.getWidth(),
                logoSize * 2f / logoBitmap.getHeight());

        // get change image
        logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap
                .getWidth(), logoBitmap.getHeight(), matrix, false);

        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // the logo covers the square around the center
                if (x > moveX - logoSize && x < moveX + logoSize
                        && y > moveY - logoSize && y < moveY + logoSize) {
                    // With a 600-wide matrix the center is 300, and the logo region spans x and y
                    // from 241 to 359. Those pixels are read from the scaled logo at offsets 1 to
                    // 119, so the strict bounds leave the logo's first row and column unused.
                    pixels[y * width + x] = logoBitmap
                            .getPixel(x - moveX + logoSize, y - moveY
                                    + logoSize);
                } else {
                    // Outside the logo each module is opaque black when set and opaque white when
                    // not.
                    pixels[y * size + x] = bitMatrix.get(x, y) ? 0xff000000
                            : 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A stride of size means the array is read row by row, with size entries per row.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    /**
     * 加载邀请码或组的二维码
     */
    private void loadInviteCode() {
        // show qrcode event
        EventHelper eventHelper = EventHelper.getInstance();
        // The event is sent before the request, so it counts every opening of the screen whether
        // or not the code loads.
        eventHelper.addParam("group_id", group.id);
        eventHelper.sendEvent("e_qrcodeShow_clicks");

        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://api.example/api/index.php/bind/get_code");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addParam("id", String.valueOf(group.id));
        bodyRequest.tag(this);
        bodyRequest.build()
                .execute(new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                        if(errorCode == 0) {
                            JSONObject jsonObject = response.optJSONObject("data");
                            if(jsonObject != null) {
                                String inviteCode = jsonObject.optString("invite_code");
                                // The code text appears only after a successful reply that carries
                                // a data object; other replies leave it as the layout has it.
                                tvCode.setVisibility(View.VISIBLE);
                                tvCode.setText(inviteCode);

                                try {
                                    // The image is rendered 200 dp square, converted to pixels for
                                    // the device, with a bundled image decoded as the center logo.
                                    Bitmap bitmap = createQrCode(inviteCode,
                                            DisplayUtils.dpToPx(200f), BitmapFactory
                                            .decodeResource(getResources(), 2131558448));
                                    ivQrCode.setImageBitmap(bitmap);    // show image
                                } catch(WriterException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Errors without a message are dropped without any toast.
                            if(!TextUtils.isEmpty(errorMsg))
                                showToast(errorMsg);
                        }
                    }
                });
    }

    @OnClick(R.id.tv_code)
    public void copyCode() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast is shown.
        if(cm == null)  return;
        // The clip is labeled with the app's package name and holds exactly the text currently in
        // tvCode.
        ClipData mClipData = ClipData.newPlainText(getPackageName(), tvCode.getText().toString());
        cm.setPrimaryClip(mClipData);
        showToast(2131689903);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initViews() {
        setTitleResource(2131689927);
        group = GroupSession.getInstance().currentGroup;
        // With no current group the screen closes, logs and returns before loadInviteCode, which
        // would otherwise read group.id from null.
        if(group == null) {
            finish();
            AppLog.logError("数据异常");
            return;
        }
        loadInviteCode();
    }
}
