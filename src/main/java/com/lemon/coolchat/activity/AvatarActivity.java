/*
 * Lets the user replace their avatar and hands the result back to the screen that opened it. The
 * current image comes from the "intend_data" extra and is shown in a square as wide as the screen.
 * A new picture comes from the camera (request 100) or the gallery (200) and is cropped (301)
 * through TakePhotosManager; the cropped file is then uploaded. Upload, server and failure
 * outcomes all arrive as handler messages. onHandlerMessage runs the chain: 400 submits the
 * uploaded path to the server, and 101 parses the server's answer. On success the new portrait
 * address is stored in selectedPath and returned.
 */
package com.lemon.coolchat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.model.TakePhotosManager;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.niuniu.web.callback.HttpCallback;

import java.io.File;
import java.util.Map;

public class AvatarActivity extends BaseActivity {


    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.toptop_layout)
    LinearLayout toptopLayout;

    @BindView(R.id.avatar_img)
    ImageView avatarImg;
    @BindView(R.id.camera_layout)
    LinearLayout cameraLayout;
    @BindView(R.id.gallery_layout)
    LinearLayout galleryLayout;


    //头像编辑
    private TakePhotosManager photoManager;
    /**
     * Both are set to the screen width, so the preview is square.
     */
    private int imageWidth, imageHeight;
    String imageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.acty_avatar;
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected void initListeners() {

        // The cast requires the avatar image's parent to be a LinearLayout. The params are changed
        // in place, so the new size applies at the next layout pass.
        LinearLayout.LayoutParams imgparams = (LinearLayout.LayoutParams) avatarImg.getLayoutParams();
        imageWidth=ApplicationHelper.getInstance().screenWidth;
        imageHeight=ApplicationHelper.getInstance().screenWidth;
        topBarTitleTv.setTextColor(getResources().getColor(R.color.line));
        imgparams.height = imageHeight;
        imgparams.width = imageWidth;

        // The same "intend_data" key is used by start() for the input and by finishWithAvatar for
        // the result.
        imageUrl = getIntent().getStringExtra("intend_data");
        //设置头像
        if (!TextUtils.isEmpty(imageUrl)) {
            // With no address the layout's own image stays. Otherwise Glide loads the address with
            // the default picture as placeholder.
            GlideUtils.loadTransformedImage(imageUrl,1,avatarImg,R.mipmap.icon_default_img);
        }

        //头像编辑
        photoManager = new TakePhotosManager(AvatarActivity.this, handler);
    }

    @Override
    protected void initData() {

    }



    /**
     * 把上传后的头像地址提交到服务器
     */
    private void submitAvatar() {
        // The network callbacks do not touch views; they post 104 with an error text or 101 with
        // the raw body to the handler.
        ApiClient.getInstance().updateAvatar(photoManager.getAliyunPath(), new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                handler.obtainMessage(104, getString(R.string.net_error)).sendToTarget();
            }

            @Override
            public void onSuccess(String responseBody) {
                handler.obtainMessage(101, responseBody).sendToTarget();
            }
        });
    }


    /**
     * The new avatar's address, set once the server took it; leaving the screen then hands it back.
     */
    private String selectedPath;

    @OnClick({R.id.camera_layout, R.id.gallery_layout, R.id.top_bar_back_img})
    public void OnclickListener(View v) {
        // Camera and gallery both pass null to the manager. The back arrow goes through
        // finishWithAvatar so an accepted avatar is still returned.
        switch (v.getId()) {

            case R.id.camera_layout:
                //从相机获取
                photoManager.takePhotoEvent(null);
                break;
            case R.id.gallery_layout:
                //从相册获取
                photoManager.openGalleryEvent(null);
                break;

            case R.id.top_bar_back_img:
                finishWithAvatar();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, gallery or crop screen leaves
        // everything unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // 从相机中返回，需要对相片裁切
                String imgName = photoManager.getLocalImageName();
                String dirPath = photoManager.getImagePath();
                // The camera result carries no path here, so the photo's path is rebuilt from the
                // manager's directory and file name before cropping.
                String imgPath = dirPath + "/" + imgName;
                photoManager.startImageZoom(imgPath);

            } else if (requestCode == 301) {
                // 从编辑头像页面返回，直接刷新头像
                String cropImgPath = data.getStringExtra("crop_image");
                Bitmap bitMap = BitmapFactory.decodeFile(cropImgPath);
                avatarImg.setImageBitmap(bitMap);
                photoManager.getClipImageUpload(cropImgPath);
                DialogUtils.showLoading(this, false);

                // 删除图片
                String path = photoManager.getLocalImageName();
                String dir = photoManager.getImagePath();
                File file = new File(dir, path);
                if (file.exists()) {
                    file.delete();
                }
            }


            // This check stands apart from the chain above. A gallery pick hands its content Uri
            // straight to the crop step.
            if (requestCode == 200) {
                // 从相册中返回，需要对相片裁切
                photoManager.startImageZoom(data.getData());
            }
        }
    }

    @Override
    protected void releaseResources() {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Like the back arrow, the back key returns the accepted avatar address, if there is one,
        // to the caller.
        finishWithAvatar();
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();

    }

    /**
     * Opens the screen from a fragment, so the result is delivered to that fragment's
     * onActivityResult under c_img_code.
     */
    public static void start(Fragment fragment, String imgurl, int c_img_code) {
        Intent intent_avatar = new Intent(fragment.getActivity(), AvatarActivity.class);
        intent_avatar.putExtra("intend_data", imgurl);

        fragment.startActivityForResult(intent_avatar, c_img_code);
    }

    /**
     * Without an accepted avatar no result is set, so the caller gets the default cancelled
     * result.
     */
    private void finishWithAvatar() {
        if (!TextUtils.isEmpty(selectedPath)) {
            Intent intent_avatar = new Intent();
            intent_avatar.putExtra("intend_data", selectedPath);
            setResult(RESULT_OK, intent_avatar);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // This class never sends 400 or 40001 itself; they come through the handler it shares with
        // the photo manager. 101 and 104 come from submitAvatar.
        switch (msg.what) {
            case 104:
                DialogUtils.dismissLoading();
                showMessage((String) msg.obj);
                break;
            case 101:
                DialogUtils.dismissLoading();
                String result = (String) msg.obj;
                LogUtils.logError("abc", result);
                BroadcasterInfoResult b = JsonUtils.fromJson(result, BroadcasterInfoResult.class);
                if (b != null) {
                    // A result of 35 shows the violation warning and keeps the screen open. A
                    // result of 0 stores the returned portrait and closes with it, and any other
                    // code shows the server's message. A body that does not parse counts as a
                    // network error.
                    if (b.getResult() == 35) {

                        DialogUtils.showMessage(AvatarActivity.this,R.string.warn_violate);

                    } else if (b.getResult() == 0) {
                        selectedPath = b.getData().getPortrait();
                        finishWithAvatar();
                    } else {
                        showMessage(b.getMessage());
                    }
                } else {
                    showMessage(getString(R.string.net_error));
                }


                break;
            case 400:// 获取到了UploadResult的信息，发送到服务器刷新头像
                submitAvatar();
                break;

            case 40001:
                DialogUtils.dismissLoading();
                showMessage("Upload failed");
                break;

            default:
                break;
        }
    }
}
