/*
 * Builds a read-only preview of the message list edited in ModelEditActivity, then saves it as an
 * image and may upload it or share it to WeChat. On startup the shared message list is turned into
 * an EditInfo, and local image paths are swapped for "ImageN" placeholders whose files are queued
 * in uploadFileList. The save button opens a popup with two actions: save to the album, or share
 * to the WeChat timeline. Either action captures the liuri_layout area of the screen into
 * previewImage. Save goes through mHandler, and share waits for a WX_SHARD_ACTION broadcast. Both
 * may then call save(), which uploads on a worker thread and reports back to mHandler.
 */
package com.obvetor.cof.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obvetor.cof.R;
import com.obvetor.cof.adapter.ModelImagesGridViewForPreviewAdapter;
import com.obvetor.cof.base.BaseActivity;
import com.obvetor.cof.base.BeanAdapter;
import com.obvetor.cof.base.ViewHolder;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.custom.ui.NoScrollMyGridView;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.MessageModel;
import com.obvetor.cof.model.ModelImageParam;
import com.obvetor.cof.model.MyBitMapBean;
import com.obvetor.cof.model.SaveModel;
import com.obvetor.cof.model.UserData;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.popuwindow.CommentPopupWindow;
import com.obvetor.cof.utils.LiuriUtils;
import com.obvetor.cof.utils.MyBitMapNative;
import com.obvetor.cof.utils.TimeUtils;
import com.obvetor.cof.utils.Util;
import com.obvetor.cof.utils.WxUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreviewActivity extends BaseActivity {

    /**
     * Codes for messages to mHandler. SAVE_SUCCESS and SAVE_ERROR come from the upload thread, and
     * SAVE_SHLEEP and SHARD_WX come from the delayed popup actions.
     */
    private static final int SAVE_SUCCESS = 10001;
    private static final int SAVE_ERROR = 10002;
    private static final int SAVE_SHLEEP = 245;
    private static final int SHARD_WX = 246;
    private static final String TRANSACTION_SHARD = "shard";
    /**
     * Local files to upload, in order. An "ImageN" placeholder in the JSON is the file at index N
     * here. The list is static and is cleared each time initSaveData runs.
     */
    public static List<String> uploadFileList = new ArrayList<String>();
    /**
     * The receiver only handles broadcasts with this action, and Android delivers them only from
     * senders that hold ConstantsValues.BROADCAST_PERMISSION.
     */
    public static final String WX_SHARD_ACTION = "action_wx_shard";
    @ViewInject(R.id.liuri_layout)
    private RelativeLayout liuri_layout;
    /**
     * Filled by getLocationOnScreen as {x, y}. It is then used as the crop offset into the
     * captured screen.
     */
    private int[] liuri_xy = new int[2];
    @ViewInject(R.id.preview_listview)
    private ListView preview_listview;
    @ViewInject(R.id.preview_nav)
    private LinearLayout nav;
    @ViewInject(R.id.preview_cancel)
    private Button cancel;
    @ViewInject(R.id.preview_change_edite)
    private Button change_edite;
    @ViewInject(R.id.preview_change_model)
    private Button change_model;

    /**
     * The saved screenshot file. It is set by the SAVE_SHLEEP case or by shardToWX, and save()
     * must not run before one of them.
     */
    private File previewImage;
    private RequestParams params;
    private HttpUtils http;
    private String jsonData;
    private SaveModel saveModel;
    private String userData;
    private Activity mContext;
    private UserModel user;
    private CommentPopupWindow pop;
    StringBuilder sb = new StringBuilder();
    private List<String> fileList = new ArrayList<String>();
    List<MessageModel> list = new ArrayList<MessageModel>();
    List<Bitmap> bList = new ArrayList<Bitmap>();
    String value = null;
    EditInfo.Replys ry;
    EditInfo info = new EditInfo();
    List<EditInfo.Replys> reList;
    @ViewInject(R.id.systime)
    private TextView systime;
    Bitmap mBitImgAdd;

    /**
     * A Handler created with no Looper argument, so it binds to the thread that builds the
     * activity, the UI thread. That lets the upload thread post its result here safely.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs two seconds after the save-to-album popup item is tapped. The screen is
                // captured and written to a file on the UI thread before anything else.
                case SAVE_SHLEEP:
                    progressDialog.setMessage("请稍等...");
                    progressDialog.show();
                    previewImage = LiuriUtils.saveFile(mContext, getPreViewBitmap());
                    previewImage.length();
                    // Upload happens only when ModelActivity or CommunityActvity has its static
                    // isUpload flag set. Otherwise the local file is the final result, and the nav
                    // overlay is shown at once.
                    if (ModelActivity.isUpload || CommunityActvity.isUpload) {
                        save();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "成功保存到手机cof文件", Toast.LENGTH_SHORT).show();
                        nav.setVisibility(View.VISIBLE);
                    }
                    break;
                case SHARD_WX:
                    shardToWX();
                    break;
                // Posted by the upload thread when the engine save call returns without throwing.
                // The dialog opened by SAVE_SHLEEP or the share flow is closed here.
                case SAVE_SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "上传成功,保存到手机cof文件", Toast.LENGTH_SHORT).show();
                    nav.setVisibility(View.VISIBLE);
                    break;
                // Any exception from the upload lands here. The nav overlay is not shown in this
                // case.
                case SAVE_ERROR:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_preview);
        ViewUtils.inject(this);
        mContext = this;
        mBitImgAdd = BitmapFactory.decodeResource(getResources(), R.drawable.save_photo_video_add);
        initPopupWindow();
        // wxShardReceiver is a field initializer, so it already exists when this runs during
        // initView.
        registerShardReceiver();
    }

    @Override
    protected void initData() {
        // This is the same list object held by ModelEditActivity, not a copy, so both activities
        // see any change to the messages.
        list = ModelEditActivity.mList;
        initSaveData();
        preview_listview.setAdapter(new PreviewAdapter(this, list));
        initZanName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerShardReceiver in initView, so the receiver does not outlive the
        // activity.
        if (wxShardReceiver != null) {
            unregisterReceiver(wxShardReceiver);
        }
    }

    private void initSaveData() {
        // Clearing first keeps the placeholder numbers starting at zero for this preview.
        uploadFileList.clear();
        info.user_name = UserModel.getInstance().getNickname();
        info.user_icon = UserModel.getInstance().getAvatar();
        reList = new ArrayList<EditInfo.Replys>();

        // One Replys is built per message. Placeholder numbers run on across messages. If message
        // A has a local avatar, one local image and one http image, and message B has one local
        // image, then A's icon is Image0 and A's images are [Image1, the http URL]. B's image is
        // Image2, and uploadFileList holds those three local paths in that order.
        for (MessageModel m : list) {
            EditInfo.Replys re = new EditInfo.Replys();
            re.reply_comments = new ArrayList<EditInfo.Replys.ReplyComment>();
            re.reply_images = new ArrayList<String>();

            if (!StringUtils.isEmpty(m.userimg)) {
                if (!m.userimg.contains("http")) {
                    // The name is taken from the list size before the add, so the first local file
                    // becomes "Image0", the second "Image1", and so on. uploadFileList is cleared
                    // first, so an earlier preview's files are not sent again.
                    re.reply_icon = "Image" + uploadFileList.size();
                    uploadFileList.add(m.userimg);
                } else {
                    re.reply_icon = m.userimg;
                }
            } else {
                re.reply_icon = "";
            }
            for (int i = 0; i < m.urllist.size(); i++) {
                ModelImageParam modelImageParam = m.urllist.get(i);
                // Null entries and entries with an empty pathStr are skipped, so they use no
                // placeholder number.
                if (modelImageParam != null && !StringUtils.isEmpty(modelImageParam.pathStr)) {
                    if (!modelImageParam.pathStr.contains("http")) {
                        re.reply_images.add("Image" + uploadFileList.size());
                        uploadFileList.add(modelImageParam.pathStr);
                    } else {
                        re.reply_images.add(modelImageParam.pathStr);
                    }
                }
            }
            re.reply_name = m.user;
            re.reply_content = m.content;
            re.reply_time = m.releasetime;

            // Every zanData becomes a reply comment, even one with an empty name or text. The
            // isZan flag is sent as the string "1" or "0".
            for (MessageModel.zanData data : m.list) {
                EditInfo.Replys.ReplyComment comment = new EditInfo.Replys.ReplyComment();
                comment.name = data.Name;
                comment.text = data.Content;
                comment.commentName = data.ReleaseName;
                comment.praise = data.isZan ? "1" : "0";
                re.reply_comments.add(comment);
            }
            reList.add(re);
        }
        // A fresh list is given to info, so reList and info.replys are separate lists holding the
        // same Replys objects.
        info.replys = new ArrayList<EditInfo.Replys>();
        info.replys.addAll(reList);
    }

    // 获取有效位数点赞的用户的昵称
    private void initZanName() {
        // Gathers, across all messages, the names of liked entries that have a non-empty Name.
        // Each name is followed by a comma.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).list.size(); j++) {
                if (list.get(i).list.get(j).isZan && !StringUtils.isEmpty(list.get(i).list.get(j).Name)) {
                    sb.append(list.get(i).list.get(j).Name + ",");
                }
            }
        }
        value = sb.toString();
        // Drops the last comma. Names "A" and "B" give "A,B,", which becomes "A,B". An empty
        // result is left as it is.
        if (!StringUtils.isEmpty(value)) {
            value = value.substring(0, value.length() - 1);
        }
        System.out.println(list.toString());
        preview_listview.setAdapter(new PreviewAdapter(this, list));
        // An empty ModelEditActivity.systime means the current time is shown as hour:minute. Only
        // the minute is zero-padded, so 9:05 shows as "9:05" and 14:30 as "14:30".
        if (ModelEditActivity.systime.equals("")) {
            TimeUtils time = TimeUtils.getInstance();
            String s = time.getMinute() < 10 ? "0" + time.getMinute() : time.getMinute() + "";
            String date = time.getHour() + ":" + s;
            systime.setText(date);
        } else {
            systime.setVisibility(View.VISIBLE);
            systime.setText(ModelEditActivity.systime);
        }
    }

    /**
     * Draws one preview row per MessageModel. The view fields are overwritten on every getView
     * call, so they hold the current row's views only while that call runs.
     */
    public class PreviewAdapter extends BeanAdapter<MessageModel> {

        ImageView user_img;
        TextView user_name;
        TextView user_content;

        TextView say_time;
        LinearLayout id_dianzan_huifu_layout;
        ImageView img_content;
        RelativeLayout add_release;
        ListView release_listview;
        TextView zam_name;
        Context mContext;

        NoScrollMyGridView mImagesGV;
        LinearLayout mLayoutImageGvContent;
        LinearLayout m_commen_zan_layout;

        public PreviewAdapter(Context context, List<MessageModel> list) {
            super(context, list);
            this.mContext = context;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder reuses convertView when it can. Every visibility set below therefore has
            // to be set on each call, or a recycled row would keep the last row's state.
            final ViewHolder holder = ViewHolder.get(context, position, convertView, parent,
                    R.layout.coment_model_preview);
            user_img = holder.getView(R.id.user_img);
            user_name = holder.getView(R.id.user_name);
            user_content = holder.getView(R.id.user_content);
            say_time = holder.getView(R.id.say_time);
            id_dianzan_huifu_layout = holder.getView(R.id.id_dianzan_huifu_layout);
            img_content = holder.getView(R.id.id_preview_img_content);
            add_release = holder.getView(R.id.add_release);
            release_listview = holder.getView(R.id.release_listview);
            zam_name = holder.getView(R.id.zam_name);

            mLayoutImageGvContent = holder.getView(R.id.id_layout_img_s_content_for_preview);
            mImagesGV = holder.getView(R.id.id_model_gv_imagesfor_preview);

            TextView del_btn = holder.getView(R.id.del_btn);
            // Rows here are read-only, so the delete button is always hidden.
            del_btn.setVisibility(View.GONE);
            LinearLayout zam_buttom_ll = holder.getView(R.id.zam_buttom_ll);
            // Only entries with a non-empty pathStr are counted. Exactly one such entry gives a
            // single sized image of that entry, and any other count uses the grid.
            if (list.get(position).urllist.size() > 0) {
                ModelImagesGridViewForPreviewAdapter gridViewAdapter = null;
                int urlSize = 0;
                ModelImageParam validParam = null;
                for (ModelImageParam imageParam : list.get(position).urllist) {
                    if (imageParam != null && !StringUtils.isEmpty(imageParam.pathStr)) {
                        urlSize++;
                        validParam = imageParam;
                    }
                }
                if (urlSize == 1) {
                    mLayoutImageGvContent.setVisibility(View.GONE);
                    img_content.setVisibility(View.VISIBLE);

                    String path = validParam.pathStr;
                    // First asks MyBitMapNative for a bitmap bean for this path. If the bean
                    // carries a bitmap, its stored width and height size the view.
                    MyBitMapBean myBitMapBean = MyBitMapNative.getBitmapByNativeUrl(path);
                    if (myBitMapBean != null) {
                        if (myBitMapBean.bitmap != null) {
                            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(myBitMapBean.bitWidth, myBitMapBean.bitHeight);
                            pm.gravity = Gravity.LEFT;
                            img_content.setLayoutParams(pm);
                            img_content.setImageBitmap(myBitMapBean.bitmap);
                        } else {
                            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            img_content.setLayoutParams(pm);
                            // Without a bitmap in the bean, http paths go through Universal Image
                            // Loader. Any other path goes through Glide, which can load local
                            // files.
                            if (!StringUtils.isEmpty(path) && path.contains("http")) {
                                ImageLoader.getInstance().displayImage(path, img_content, options);
                            } else {
                                Glide.with(context).load(path).into(img_content);
                            }
                        }
                    } else {
                        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        img_content.setLayoutParams(pm);
                        if (!StringUtils.isEmpty(path) && path.contains("http")) {
                            ImageLoader.getInstance().displayImage(path, img_content, options);
                        } else {
                            // This branch handles a local file with no cached bean. The image is
                            // decoded at full size, and biLi is its height over its width, so the
                            // frame keeps the picture's shape.
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            if (bitmap != null) {
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();
                                float biLi = 0f;
                                if (w > h) {
                                    biLi = (float) h / (float) w;
                                } else {
                                    biLi = (float) h / (float) w;
                                }
                                // Any width over 800 maps to 400. The else-if can never be true,
                                // because w cannot be both at most 550 and at least 800, so every
                                // other width maps to 350. For example, a 1000x500 image gives
                                // biLi 0.5 and a 400x200 view.
                                if (w > 800) {
                                    w = 400;
                                    h = (int) (w * biLi);
                                } else if (w <= 550 && w >= 800) {
                                    if (w <= 350 && w >= 550) {
                                        if (w > 0 || w < 350) {
                                            w = 200;
                                            h = (int) (w * biLi);
                                        }
                                    } else {
                                        w = 300;
                                        h = (int) (w * biLi);
                                    }
                                } else {
                                    w = 350;
                                    h = (int) (w * biLi);
                                }
                                LinearLayout.LayoutParams pm2 = new LinearLayout.LayoutParams(w, h);
                                pm2.gravity = Gravity.LEFT;
                                img_content.setLayoutParams(pm2);
                                img_content.setImageBitmap(bitmap);
                            }
                        }
                    }
                } else {
                    // This covers two or more valid images, and also a non-empty urllist with no
                    // valid paths. The grid adapter gets the whole urllist, null entries included.
                    mLayoutImageGvContent.setVisibility(View.VISIBLE);
                    img_content.setVisibility(View.GONE);
                    gridViewAdapter = new ModelImagesGridViewForPreviewAdapter(mContext, list.get(position).urllist);
                    mImagesGV.setAdapter(gridViewAdapter);
                }

            }
            // Glide loads both URLs and local paths. A missing avatar falls back to the default
            // icon.
            if (!StringUtils.isEmpty(list.get(position).userimg)) {
                Glide.with(mContext).load(list.get(position).userimg).into(user_img);
            } else {
                user_img.setImageResource(R.drawable.icon_moren);
            }

            user_name.setText(list.get(position).user);
            if (StringUtils.isEmpty(list.get(position).content)) {
                user_content.setVisibility(View.GONE);
            } else {
                user_content.setVisibility(View.VISIBLE);
            }
            user_content.setText(list.get(position).content);
            // The row time is the current clock time, formatted the same way as in initZanName,
            // not the message's releasetime.
            TimeUtils time = TimeUtils.getInstance();
            String s = time.getMinute() < 10 ? "0" + time.getMinute() : time.getMinute() + "";
            String date = time.getHour() + ":" + s;
            say_time.setText(date);

            StringBuffer zanSb = new StringBuffer();
            for (int j = 0; j < list.get(position).list.size(); j++) {
                if (list.get(position).list.get(j).isZan && !StringUtils.isEmpty(list.get(position).list.get(j).Name)) {
                    zanSb.append(list.get(position).list.get(j).Name + ",");
                }
            }
            String zanValues = zanSb.toString();
            // Same join as initZanName, but for this row only. The trailing comma is removed
            // before display.
            if (!StringUtils.isEmpty(zanValues) && zanValues.contains(",")) {
                zanValues = zanValues.substring(0, zanValues.length() - 1);
            }
            // The like bar shows only when at least one liked entry has a name. add_release is
            // hidden in both branches.
            if (!StringUtils.isEmpty(zanValues)) {
                add_release.setVisibility(View.GONE);
                zam_buttom_ll.setVisibility(View.VISIBLE);
                zam_name.setText(zanValues);
            } else {
                zam_buttom_ll.setVisibility(View.GONE);
                add_release.setVisibility(View.GONE);
            }
            int num = 0;

            List<MessageModel.zanData> listZan = new ArrayList<MessageModel.zanData>();
            // Only entries with both a Name and a Content count as replies. num always equals
            // listZan.size().
            for (int i = 0; i < list.get(position).list.size(); i++) {
                MessageModel.zanData data = list.get(position).list.get(i);
                if (!StringUtils.isEmpty(data.Name) && !StringUtils.isEmpty(data.Content)) {
                    num++;
                    listZan.add(data);
                }
            }

            // The reply list and its container show only when this row has at least one reply.
            if (num > 0) {
                release_listview.setAdapter(new ReleaseAdapter(context, listZan));
                id_dianzan_huifu_layout.setVisibility(View.VISIBLE);
            } else {
                id_dianzan_huifu_layout.setVisibility(View.GONE);
            }
            Log.i("Liuri", list.get(position).list.size() + "");
            return holder.getConvertView();
        }
    }

    /**
     * Shows one reply line as HTML. The author name, and the reply target if there is one, are
     * colored, followed by the text.
     */
    public class ReleaseAdapter extends BeanAdapter<MessageModel.zanData> {
        String a;

        public ReleaseAdapter(Context context, List<MessageModel.zanData> list) {
            super(context, list);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(context, position, convertView, parent, R.layout.release_list_item);
            TextView message = holder.getView(R.id.release_message);

            // Each entry passed in was already filtered on Name and Content by PreviewAdapter. The
            // check still guards other callers.
            if (!StringUtils.isEmpty(list.get(position).Name) && !StringUtils.isEmpty(list.get(position).Content)) {
                if (StringUtils.isEmpty(list.get(position).ReleaseName)) {
                    a = "<font color='#7d8daf'>" + list.get(position).Name + "：</font>" + list.get(position).Content;
                } else {
                    a = "<font color='#7d8daf'>" + list.get(position).Name + "</font>回复<font color='#7d8daf'>"
                            + list.get(position).ReleaseName + "：</font>" + list.get(position).Content;
                }
                // Name "A" and content "hi" with no ReleaseName give "<font
                // color='#7d8daf'>A：</font>hi". After stringFilter this becomes "<font
                // color='#7d8daf'>A: </font>hi".
                a = stringFilter(a);
                message.setText(Html.fromHtml(a.trim()));
            }

            return holder.getConvertView();
        }

    }

    /**
     * xUtils binds this method to the listed view ids through ViewUtils.inject in initView.
     */
    @OnClick({ R.id.save_btn, R.id.back })
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                pop.start();
                break;
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;

            default:
                break;
        }
    }

    /**
     * 保存模板
     */
    public void save() {

        // info and the user data are turned into JSON on the calling thread. Only the network call
        // runs on the worker thread.
        Gson gson = new Gson();
        jsonData = gson.toJson(info);
        getUploadUserDataJson();
        // The engine save gets the JSON, the user JSON, the screenshot file and uploadFileList.
        // The list order must match the ImageN numbers built in initSaveData.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    saveModel = com.obvetor.cof.engin.HttpUtils.getInstance().save(jsonData, userData, previewImage, uploadFileList);
                    mHandler.sendMessage(mHandler.obtainMessage(SAVE_SUCCESS));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every failure, of any exception type, becomes a SAVE_ERROR message. The
                    // stack trace is printed only.
                    mHandler.sendMessage(mHandler.obtainMessage(SAVE_ERROR));
                }
            }
        }).start();
    }

    /**
     * Stores the nickname, avatar and openid of the UserModel singleton as JSON in userData, which
     * save() sends.
     */
    private void getUploadUserDataJson() {
        String nickname = UserModel.getInstance().getNickname();
        String avatar = UserModel.getInstance().getAvatar();
        String openid = UserModel.getInstance().getOpenid();
        UserData user = new UserData(nickname, avatar, openid);
        Gson gson = new Gson();
        userData = gson.toJson(user);
    }

    /**
     * Unlike uploadFileList, this collects every non-empty avatar and image path, http URLs
     * included. It uses no placeholders and keeps message order.
     */
    private List<String> initUploadImageList() {
        List<String> fileList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (!StringUtils.isEmpty(list.get(i).userimg)) {
                fileList.add(list.get(i).userimg);
            }
            List<ModelImageParam> imageParamList = list.get(i).urllist;
            for (int j = 0; j < imageParamList.size(); j++) {
                ModelImageParam imageParam = imageParamList.get(j);
                if (imageParam != null && !StringUtils.isEmpty(imageParam.pathStr)) {
                    fileList.add(imageParam.pathStr);
                }
            }

        }
        return fileList;
    }

    /**
     * A plain adapter that puts each bitmap into a grid item image view.
     */
    public class ShowImageAdapter extends BeanAdapter<Bitmap> {

        public ShowImageAdapter(Context context, List<Bitmap> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(context, position, convertView, parent,
                    R.layout.shop_save_photo_grid_item);

            ImageView img = holder.getView(R.id.id_save_photo_video_grid_img);

            img.setImageBitmap(list.get(position));

            return holder.getConvertView();
        }

    }

    /**
     * The null scheduler means onReceive runs on the main thread.
     */
    private void registerShardReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WX_SHARD_ACTION);
        registerReceiver(wxShardReceiver, filter, ConstantsValues.BROADCAST_PERMISSION, null);
    }

    /**
     * Only the exact result "分享成功" is handled. Any other result, or none, closes the progress
     * dialog. After a successful share, save() starts the upload.
     */
    private BroadcastReceiver wxShardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            progressDialog.dismiss();
            if ("分享成功".equals(result)) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                nav.setVisibility(View.VISIBLE);
                save();// 调用分享微信后再掉调用保存上传服务器
            }
        }
    };

    /**
     * Builds the decor view's drawing cache and crops it to liuri_layout. The layout's on-screen
     * position is used as the offset and its size as the crop size.
     */
    private Bitmap getPreViewBitmap() {
        View view = mContext.getWindow().getDecorView();
        view.buildDrawingCache();
        liuri_layout.getLocationOnScreen(liuri_xy);
        Bitmap liuri_bit = Bitmap.createBitmap(view.getDrawingCache(), liuri_xy[0], liuri_xy[1],
                liuri_layout.getWidth(), liuri_layout.getHeight());
        return liuri_bit;
    }

    /**
     * Maps full-width characters to their half-width ASCII forms. The ideographic space 12288
     * becomes a space. Characters 65281 to 65374 are shifted down by 65248, so '！' (65281) becomes
     * '!' (33). All other characters are left alone.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Replaces full-width brackets, '！' and '：' with ASCII forms; the last two gain a trailing
     * space. It then removes '『' and '』' and trims the ends, so "【a】：b" becomes "[a]: b".
     */
    public static String stringFilter(String str) {
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "! ").replaceAll("：", ": ");// 替换中文标号
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * The popup is anchored to the model_perview view. Its three items are album save, WeChat
     * share and cancel.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_savephoto, null);
        pop = new CommentPopupWindow(getApplicationContext(), findViewById(R.id.model_perview), view);
        view.findViewById(R.id.id_popupwindow_save_album).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.close();
                // The popup is closed first, and the save message is sent two seconds later. The
                // screenshot in SAVE_SHLEEP is therefore taken well after close() was called.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mHandler.sendMessage(mHandler.obtainMessage(SAVE_SHLEEP));
                    }
                }, 2000);
            }
        });

        view.findViewById(R.id.id_popupwindow_save_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share is queued before the popup closes, and the progress dialog shows at
                // once. shardToWX or the share receiver dismisses it later.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mHandler.sendMessage(mHandler.obtainMessage(SHARD_WX));
                    }
                }, 2000);

                pop.close();
                progressDialog.setMessage("请稍等...");
                progressDialog.show();
            }
        });
        view.findViewById(R.id.id_popupwindow_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.close();
            }
        });
    }

    public void shardToWX() {
        // Sharing needs the WeChat package to be installed. Without it the user sees a toast.
        if (WxUtils.isInstall(this, "com.tencent.mm")) {
            // The API object is created and registered with the app id before sendReq.
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, ConstantsValues.APP_ID, true);
            iwxapi.registerApp(ConstantsValues.APP_ID);

            Bitmap bmp = getPreViewBitmap();
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail is forced to 150x150 whatever the capture's shape, so non-square
            // captures are stretched.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            // The file and the thumbnail are both made from bmp before bmp.recycle(). A recycled
            // bitmap can no longer be read.
            previewImage = LiuriUtils.saveFile(mContext, bmp);
            bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // This transaction tag goes with the request, and the result is reported back through
            // the WX_SHARD_ACTION broadcast.
            req.transaction = TRANSACTION_SHARD;
            req.message = msg;
            // WXSceneTimeline sends to the WeChat timeline, not to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            iwxapi.sendReq(req);
        } else {
            // The dialog shown by the share popup item must be closed here, because no broadcast
            // will come.
            progressDialog.dismiss();
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads only the image's size from a URL and returns it in a text string, or null if anything
     * fails. It does network I/O, so Android does not allow it on the main thread.
     */
    private String loadImageFromNetwork(String url) {
        String s = null;
        try {

            URL m_url = new URL(url);
            HttpURLConnection con = (HttpURLConnection) m_url.openConnection();
            InputStream in = con.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, and
            // decodeStream returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            int height = options.outHeight;
            int width = options.outWidth;
            s = "高度是" + height + "宽度是" + width;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;

    }

    /**
     * The nav overlay appears after a finished save or share. Tapping it or cancel hides it,
     * change_edite closes this screen, and change_model goes to ModelActivity through
     * skipActivity.
     */
    @OnClick({ R.id.preview_nav, R.id.preview_change_edite, R.id.preview_change_model, R.id.preview_cancel })
    public void navClick(View v) {
        switch (v.getId()) {
            case R.id.preview_nav:
                nav.setVisibility(View.GONE);
                break;
            case R.id.preview_change_edite:
                finish();
                break;
            case R.id.preview_change_model:
                skipActivity(ModelActivity.class);
                break;
            case R.id.preview_cancel:
                nav.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }
}
