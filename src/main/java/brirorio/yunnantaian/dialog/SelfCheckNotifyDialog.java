/*
 * Runs a step-by-step self-check in a dialog. It fetches item details for every column of a check
 * task and downloads one tracker image per column. It then walks the user through each item,
 * recording normal or abnormal, and finally uploads photos and submits the result. Network
 * callbacks and delayed steps post message codes to one handler, which drives the stages in order:
 * details, image downloads one after another, item pages, uploads on a worker thread, then the
 * submit call. currentPage, currentItemPosition and trackerPage hold the position; the detail list
 * and the submission column list both line up by index with the task's columns. The window shrinks
 * for tracker viewing and photos, and zoomIn grows it back and redraws the current step.
 */
package brirorio.yunnantaian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.finalteam.okhttpfinal.FileDownloadCallback;

import com.alibaba.fastjson.JSON;
import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import brirorio.AppComm;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.HttpUtils;
import brirorio.helpermax.util.ToastUtil;
import brirorio.yunnantaian.RequestManager;
import brirorio.yunnantaian.bean.CheckItem;
import brirorio.yunnantaian.bean.CheckItemDetail;
import brirorio.yunnantaian.bean.SelfCheckSubimtEntity;
import brirorio.yunnantaian.bean.SelfCheckSubmitResult;
import brirorio.yunnantaian.bean.UploadFileResult;

/**
 * Callers must call setData and setOwnerActivity before show, because onCreate reads the check
 * item and dismiss, zooming and result reporting call the owner activity.
 */
public class SelfCheckNotifyDialog extends Dialog {
    private static final String TAG = "SelfCheckNotifyDialog";
    //通用UI组件
    private TextView tvTitle;
    private TextView tvContent;
    private RadioButton rbExceptionChecker;
    private RadioButton rbNormalChecker;
    private TextView tvNextBtn;
    private TextView tvTakePicBtn;
    private TextView tvPage;
    private RelativeLayout rlButtonsPart;
    private LinearLayout llProgressPart;
    private TextView tvProgressNotify;
    private int currentPage;//当前第几页 从0开始
    /**
     * Index of the next column whose tracker image is still to be shown; updateViewInfo shows the
     * image when this equals currentPage and then moves it one ahead, so each group is preceded by
     * its image once.
     */
    private int trackerPage;
    private LinearLayout llARTraker;
    private ImageView ivARTrakcerImg;
    private int receivedTimes;//已接收详细参数的次数
    /**
     * Column index of the tracker image being downloaded; downloads run one at a time in column
     * order.
     */
    private int currentDownloadPosition;
    /**
     * Message codes for the handler; background callbacks and delayed UI steps post these so their
     * work runs on the handler's thread.
     */
    private final int UPDATE_VIEW_INFO = 10;
    private final int FILE_UPLOAD_SUCCESS = 11;
    private final int SUBMIT_SUCCESS = 12;
    private final int SUBMIT_FAILED = 13;
    private final int DELAY_TAKE_PIC = 14;
    private final int DOWNLOAD_AR_TRACKER_IMG_FINISHED = 15;
    private final int DOWNLOAD_AR_TRACKER_IMG_FAILED = 16;
    private final int WINDOW_ZOOM_IN = 17;
    private final int WINDOW_ZOOM_OUT = 18;
    private final int TAKE_PIC_WINDOW_ZOOM_IN = 19;
    private int downloadArTrackerImgCount;//已下载的特征图数量
    private int arTrackerImgTotalCount;//特征图总数
    private Context mContext;

    private CheckItem mCheckItem;
    /**
     * Lines up by index with the check item's columns: getCheckDetailList fills it with null
     * placeholders, and each one is replaced as its detail response arrives, in whatever order.
     */
    private List<CheckItemDetail> mCheckItemDetailList = new ArrayList<>();
    /**
     * Submission payload; its column list also lines up with the columns, and nextItem appends
     * abnormal entries to the entry at currentPage.
     */
    private SelfCheckSubimtEntity subimtEntity = new SelfCheckSubimtEntity();
    private MeetingActivityPro ownerActivity;
    private LinearLayout cancelBtnLayout;
    private int currentItemPosition;//当前信息的第几条
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * dialog; network and camera callbacks route their UI work through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW_INFO:
                    // arg1 carries the column index, so each detail lands in its own slot whatever
                    // the arrival order.
                    mCheckItemDetailList.set(msg.arg1, (CheckItemDetail) msg.obj);
                    // Counts arrivals. With 3 columns, the first two raise receivedTimes to 1 and
                    // 2; the third finds 2 not below 2, resets the counter and starts the first
                    // tracker download. Downloads begin only after every column detail is stored.
                    if (receivedTimes < mCheckItem.getData().getColumnList().size() - 1) {
                        receivedTimes++;
                    } else {//接收到所有信息后开始下载特征图
                        receivedTimes = 0;
                        downLoadTrackerImg();
                    }
                    break;
                case FILE_UPLOAD_SUCCESS:
                    // Uploads have finished on the worker thread; only now is the payload, with
                    // any file entries added, sent.
                    submit();
                    break;
                case SUBMIT_SUCCESS:
                    ToastUtil.showSimpleToast(mContext, "提交成功", true);
                    dismiss();
                    break;
                case SUBMIT_FAILED:
                    // Brings back the button panel hidden by the submit click and focuses the next
                    // button so the user can retry.
                    rlButtonsPart.setVisibility(View.VISIBLE);
                    llProgressPart.setVisibility(View.GONE);
                    setTvNextBtnSelected();
                    ToastUtil.showSimpleToast(mContext, msg.obj.toString(), true);
                    break;
                case DELAY_TAKE_PIC:
                    // Runs 1500 ms after the photo click, 1000 ms after the window shrinks, which
                    // leaves time to aim.
                    ownerActivity.takePicSave(pictureSave);
                    break;
                case DOWNLOAD_AR_TRACKER_IMG_FINISHED:
                    downloadArTrackerImgCount++;
                    // Only a completed download advances. A failed download shows a toast and
                    // closes the dialog instead.
                    if (arTrackerImgTotalCount == downloadArTrackerImgCount) {
                        ToastUtil.showSimpleToast(mContext, "特征图下载完毕", true);
                        updateViewInfo();
                    } else {
                        // Example with 3 columns: after the first download, the count 1 is not 3,
                        // so the position becomes 1 and the text reads 2/3.
                        currentDownloadPosition++;
                        tvProgressNotify.setText("正在下载特征图" + (currentDownloadPosition + 1) + "/" + mCheckItem.getData().getColumnList().size());
                        downLoadTrackerImg();
                    }
                    break;
                case DOWNLOAD_AR_TRACKER_IMG_FAILED:
                    ToastUtil.showSimpleToast(mContext, msg.obj.toString(), true);
                    dismiss();
                    break;
                case WINDOW_ZOOM_IN:
                    zoomIn();
                    break;
                case WINDOW_ZOOM_OUT:
                    zoomOut();
                    break;
                // After a photo the window is restored, the item is marked abnormal and the
                // selection moves to the next button, so one more press records it.
                case TAKE_PIC_WINDOW_ZOOM_IN:
                    zoomIn();
                    rbExceptionChecker.setChecked(true);
                    setTvNextBtnSelected();
                    break;
            }
        }
    };

    //界面原始宽高
    private int originalWidth;
    private int originalHeight;
    /**
     * Coordinates of the last ACTION_DOWN and the offsets from it, which dispatchTouchEvent uses
     * to tell taps from swipes.
     */
    float downX;
    float downY;
    float moveX, moveY;
    float upX;
    int selectPosition = 0;

    public SelfCheckNotifyDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    public SelfCheckNotifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_self_check_notify);

        initView();
        // Starts one request per column; the view stays in progress mode until all details and
        // tracker images are in.
        getCheckDetailList();
        tvProgressNotify.setText("正在下载特征图" + "1" + "/" + mCheckItem.getData().getColumnList().size());
        rlButtonsPart.setVisibility(View.GONE);
        llProgressPart.setVisibility(View.VISIBLE);
        llARTraker.setVisibility(View.GONE);
        // The number of images to fetch equals the column count; the FINISHED case compares its
        // counter against this.
        arTrackerImgTotalCount = mCheckItem.getData().getColumnList().size();


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Saved so zoomIn can restore the size that zoomOut changes.
        originalWidth = lp.width;
        originalHeight = lp.height;
    }

    public void setOwnerActivity(MeetingActivityPro ownerActivity) {
        this.ownerActivity = ownerActivity;
    }

    private void initView() {
        //左部分
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);

        //右部分
        rbExceptionChecker = findViewById(R.id.rb_exception_checker);
        rbNormalChecker = findViewById(R.id.rb_normal_checker);
        tvNextBtn = findViewById(R.id.tv_next_btn);
        tvTakePicBtn = findViewById(R.id.tv_take_pic);
        tvPage = findViewById(R.id.tv_page);
        rlButtonsPart = findViewById(R.id.rl_buttons_part);
        llProgressPart = findViewById(R.id.ll_progress_part);
        tvProgressNotify = findViewById(R.id.tv_progress_notify);
        llARTraker = findViewById(R.id.ll_tracker_layout);
        ivARTrakcerImg = findViewById(R.id.iv_track_img);

        tvTakePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //缩小窗口方便对准用
                ToastUtil.showSimpleToast(mContext, "即将拍照，请对准故障区域", false);
                // Both delays are posted together, so the 1500 ms is measured from the click, not
                // from the shrink.
                handler.sendEmptyMessageDelayed(WINDOW_ZOOM_OUT, 500);
                handler.sendEmptyMessageDelayed(DELAY_TAKE_PIC, 1500);
            }
        });

        rbExceptionChecker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTvExceptionCheckerSelected();
            }
        });

        rbNormalChecker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTvNormalCheckerSelected();
            }
        });

        tvNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label decides its role; updateViewInfo sets the submit label once
                // every group is done.
                if (tvNextBtn.getText().equals("提交")) {
                    tvProgressNotify.setText("正在提交...");
                    // Switches to the progress panel so the buttons cannot be pressed again while
                    // uploads and the submit run.
                    tvNextBtn.setSelected(false);
                    rlButtonsPart.setVisibility(View.GONE);
                    llProgressPart.setVisibility(View.VISIBLE);
                    llARTraker.setVisibility(View.GONE);
                    uploadFiles();
                } else {
                    nextItem();
                }
            }
        });
    }

    public void setData(CheckItem checkItem) {
        // A null item is ignored and leaves mCheckItem unset. Otherwise the payload gets the task
        // and area ids, the logged-in user name and an empty column list, which getCheckDetailList
        // fills with one entry per column.
        if (checkItem == null) return;
        mCheckItem = checkItem;
        subimtEntity.setTaskId(checkItem.getData().getId());
        subimtEntity.setKeyAreaId(mCheckItem.getData().getKeyAreaId());
        subimtEntity.setKeyAreaName(mCheckItem.getData().getKeyAreaName());
        subimtEntity.setUserName(AppComm.loginSettings.userName);
        List<SelfCheckSubimtEntity.ColumnListBean> columnListBeans = new ArrayList<>();
        subimtEntity.setColumnList(columnListBeans);
    }

    //请求每一项的详细自检条目，并为每一项准备提交数据
    private void getCheckDetailList() {
        for (int i = 0; i < mCheckItem.getData().getColumnList().size(); i++) {
            String columnId = mCheckItem.getData().getColumnList().get(i).getColumnId() + "";
            // The placeholder is added before the request so the response can set its slot by
            // index.
            mCheckItemDetailList.add(null);
            // Copied to a final local so the callback knows which column its response belongs to.
            final int index = i;
            RequestManager.selfCheckDetail(new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) throws JSONException {
                    CheckItemDetail checkItemDetail = JSON.parseObject(result, CheckItemDetail.class);
                    handler.sendMessage(handler.obtainMessage(UPDATE_VIEW_INFO, index, 0, checkItemDetail));
                }
            }, columnId);

            SelfCheckSubimtEntity.ColumnListBean columnListBean = new SelfCheckSubimtEntity.ColumnListBean();
            columnListBean.setTaskColumnId(mCheckItem.getData().getColumnList().get(i).getId());
            List<SelfCheckSubimtEntity.ColumnListBean.AbnormalInfoListBean> abnormalInfoListBeans = new ArrayList<>();
            columnListBean.setAbnormalInfoList(abnormalInfoListBeans);
            subimtEntity.getColumnList().add(columnListBean);
        }
    }

    private void showArTrackerImg() {
        // The file name matches the one downLoadTrackerImg writes for the same column id.
        String filePath = Environment.getExternalStorageDirectory() + "/brirorio/tracker/" + "TRACKER_TAIAN" + mCheckItem.getData().getColumnList().get(currentPage).getId() + ".png";
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // If the file cannot be decoded, the views are left as they are, but the caller still
        // advances trackerPage.
        if (bitmap == null) return;
        tvTitle.setText("请前往下图所示位置开始作业");
        llARTraker.setVisibility(View.VISIBLE);
        llProgressPart.setVisibility(View.GONE);
        rlButtonsPart.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);


        ivARTrakcerImg.setImageBitmap(bitmap);
        // Shrinks the window while the image is shown; any previous tracker is removed so only
        // this column's image is registered, centred at 0.5, 0.5.
        handler.sendEmptyMessageDelayed(WINDOW_ZOOM_OUT, 500);
        ArUtil.getInstance().removeTracker();
        ArUtil.getInstance().addTracker(0.5f, 0.5f, bitmap.getWidth(), bitmap.getHeight(), filePath);
    }

    private void dismissArTrackerImg() {
        llARTraker.setVisibility(View.GONE);
        llProgressPart.setVisibility(View.GONE);
        rlButtonsPart.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.VISIBLE);
    }

    private void updateViewInfo() {
        // currentPage reaches the column count only after nextItem passes the last item of the
        // last group.
        if (currentPage >= mCheckItem.getData().getColumnList().size()) {
            //全部完成后显示提交按钮
            dismissArTrackerImg();
            ToastUtil.showSimpleToast(mContext, "自检完毕，点击提交按钮提交作业数据", true);
            tvNextBtn.setText("提交");
            setTvNextBtnSelected();
        } else {//未完成时，显示自检条目
            // The first visit to a group shows its tracker image. The item view appears on the
            // next call, made from zoomIn, because trackerPage is then one ahead.
            if (currentPage == trackerPage) {
                //进入该项前先显示特征图定位
                showArTrackerImg();

                trackerPage++;
            } else if (currentPage < mCheckItem.getData().getColumnList().size()) {
                //准备进行某一项
                dismissArTrackerImg();
                tvTitle.setText(mCheckItem.getData().getColumnList().get(currentPage).getColumnName());
                CheckItemDetail checkItemDetail = mCheckItemDetailList.get(currentPage);
                // Items are numbered from 1 for display, so currentItemPosition 0 shows as 1.
                tvContent.setText((currentItemPosition + 1) + "." + checkItemDetail.getData().get(currentItemPosition).getTitle());
                setPage(currentPage);
                // Each newly shown item defaults to normal.
                setTvNormalCheckerSelected();
            }
        }
    }

    private void nextItem() {
        //选择完成后进入下一条，如果此时currentItemPosition==当前数据的总条数-1（即到了数据底），则切换到下一组的第一条
        CheckItemDetail.DataBean currentInfoListBean = mCheckItemDetailList.get(currentPage).getData().get(currentItemPosition);
        if (rbExceptionChecker.isChecked()) {
            SelfCheckSubimtEntity.ColumnListBean.AbnormalInfoListBean abnormalInfoListBean = new SelfCheckSubimtEntity.ColumnListBean.AbnormalInfoListBean();
            abnormalInfoListBean.setColumnId(mCheckItem.getData().getColumnList().get(currentPage).getColumnId());
            abnormalInfoListBean.setQuestionTitle(currentInfoListBean.getTitle());
            abnormalInfoListBean.setQuestionId(currentInfoListBean.getId());
            // des carries the photo's local path, or null if no photo was taken; uploadFiles reads
            // it to choose which files to send.
            abnormalInfoListBean.setDes(currentInfoListBean.getPicPath());
            subimtEntity.getColumnList().get(currentPage).getAbnormalInfoList().add(abnormalInfoListBean);
            // In both branches the owner activity is told the item title and its result.
            ownerActivity.sendRoutMsgWithoutRecords(currentInfoListBean.getTitle()+":异常");
        }else{
            ownerActivity.sendRoutMsgWithoutRecords(currentInfoListBean.getTitle()+":正常");
        }


        if (currentItemPosition < mCheckItemDetailList.get(currentPage).getData().size() - 1) {
            //当前这组还未到底
            currentItemPosition++;
        } else {
            //这组到底
            if (currentPage < mCheckItem.getData().getColumnList().size() - 1) {
                //中途结束一组（例如三组，第一二组完成），切换到下一组更新
                currentPage++;
                currentItemPosition = 0;
            } else {
                //所有组完成，currentPage达到列表长度，完成后提交
                currentPage++;
            }
        }
        updateViewInfo();

    }

    //提交时先上传文件，再提交数据
    private void submit() {
        // Posts the outcome back to the handler; a failed submit carries the server message for
        // the toast.
        RequestManager.submitSelfCheckAbnormalInfo(new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) throws JSONException {
                SelfCheckSubmitResult selfCheckSubmitResult = JSON.parseObject(result, SelfCheckSubmitResult.class);
                if (selfCheckSubmitResult.isSuccess()) {
                    handler.sendEmptyMessage(SUBMIT_SUCCESS);
                } else {
                    Message msg = new Message();
                    msg.what = SUBMIT_FAILED;
                    msg.obj = selfCheckSubmitResult.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }, subimtEntity);
    }

    private void uploadFiles() {
        // Runs on a worker thread because fileUploadSync is a blocking call.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < subimtEntity.getColumnList().size(); i++) {
                    List<SelfCheckSubimtEntity.ColumnListBean.AbnormalInfoListBean> abnormalInfoList = subimtEntity.getColumnList().get(i).getAbnormalInfoList();
                    for (int j = 0; j < abnormalInfoList.size(); j++) {
                        SelfCheckSubimtEntity.ColumnListBean.AbnormalInfoListBean abnormalInfoListBean = abnormalInfoList.get(j);
                        String filePath = abnormalInfoListBean.getDes();
                        // Abnormal entries without a photo are skipped.
                        if (filePath == null || "".equals(filePath)) continue;
                        String result = RequestManager.fileUploadSync(filePath, new String[]{filePath});
                        // A null result skips this file without stopping the loop; the finish
                        // message is sent whether or not each upload succeeded.
                        if (result != null) {
                            UploadFileResult uploadFileResult = JSON.parseObject(result, UploadFileResult.class);

                            SelfCheckSubimtEntity.ColumnListBean.AbnormalInfoListBean.FileListBean bean = new SelfCheckSubimtEntity.ColumnListBean.AbnormalInfoListBean.FileListBean();
                            bean.setFileName(uploadFileResult.getData().getName());
                            bean.setFileType(uploadFileResult.getData().getMediaType());
                            bean.setFileUrl(uploadFileResult.getData().getUrl());
                            abnormalInfoListBean.getFileList().add(bean);
                        }
                    }
                }
                handler.sendEmptyMessage(FILE_UPLOAD_SUCCESS);
            }

        }.start();
    }

    /**
     * Each of these selectors leaves exactly one of the four controls selected; that control is
     * the one ENTER or a tap activates.
     */
    private void setTvTakePicBtnSelected() {
        tvTakePicBtn.setSelected(true);
        rbExceptionChecker.setSelected(false);
        rbNormalChecker.setSelected(false);
        tvNextBtn.setSelected(false);
    }

    private void setTvExceptionCheckerSelected() {
        // Choosing abnormal reveals the photo button; choosing normal hides it with INVISIBLE,
        // which keeps its space so the layout does not shift.
        tvTakePicBtn.setVisibility(View.VISIBLE);
        tvTakePicBtn.setSelected(false);
        rbExceptionChecker.setSelected(true);
        rbNormalChecker.setChecked(false);
        rbExceptionChecker.setChecked(true);
        rbNormalChecker.setSelected(false);
        tvNextBtn.setSelected(false);
    }

    private void setTvNormalCheckerSelected() {
        tvTakePicBtn.setVisibility(View.INVISIBLE);
        tvTakePicBtn.setSelected(false);
        rbExceptionChecker.setSelected(false);
        rbNormalChecker.setSelected(true);
        rbExceptionChecker.setChecked(false);
        rbNormalChecker.setChecked(true);
        tvNextBtn.setSelected(false);
    }

    private void setTvNextBtnSelected() {
        tvTakePicBtn.setSelected(false);
        rbExceptionChecker.setSelected(false);
        rbNormalChecker.setSelected(false);
        tvNextBtn.setSelected(true);
        tvNextBtn.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // D-pad keys move the selection between the photo button, the two choices and next; every
        // key is also passed on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP://up方向键
                // Up from next returns to whichever choice is checked; up from a checked abnormal
                // choice reaches the photo button, which is visible only then.
                if (tvNextBtn.isSelected() && rbNormalChecker.isChecked()) {
                    setTvNormalCheckerSelected();
                } else if (tvNextBtn.isSelected()) {
                    setTvExceptionCheckerSelected();
                } else if (rbExceptionChecker.isChecked()) {
                    setTvTakePicBtnSelected();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN://down方向键
                // Down from the photo button returns to the checked choice; from a choice it moves
                // to next.
                if (tvTakePicBtn.isSelected() && rbNormalChecker.isChecked()) {
                    setTvNormalCheckerSelected();
                } else if (tvTakePicBtn.isSelected()) {
                    setTvExceptionCheckerSelected();
                } else if (!tvNextBtn.isSelected()) {
                    setTvNextBtnSelected();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT://左方向键, 切换 异常
                // Left and right change the choice only while next is not selected.
                if (!tvNextBtn.isSelected()) {
                    setTvExceptionCheckerSelected();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT://右方向键, 切换 正常
                if (!tvNextBtn.isSelected()) {
                    setTvNormalCheckerSelected();
                }
                break;

            case KeyEvent.KEYCODE_ENTER://enter
                if (tvNextBtn.isSelected()) {
                    tvNextBtn.performClick();
                } else if (tvTakePicBtn.isSelected()) {
                    tvTakePicBtn.performClick();
                }
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On devices other than the default model, the dialog consumes down, move and up events
        // itself, so its views get no touches; other actions go to super.
        if (!DeviceModelUtil.isModelDefault()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    downX = event.getX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX() - downX;
                    moveY = event.getY() - downY;

                    return true;
                case MotionEvent.ACTION_UP:
                    //滑动时不触发点击，仅轻点时执行当前选中按钮
                    if (moveY > 30 || moveX > 100 || moveX < -100) {

                    } else if (tvNextBtn.isSelected()) {
                        tvNextBtn.performClick();
                    } else if (tvTakePicBtn.isSelected()) {
                        tvTakePicBtn.performClick();
                    }
                    return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Receives the image from the capture started in the DELAY_TAKE_PIC case.
     */
    private Camera.PictureCallback pictureSave = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //保存文件并添加到相应列表中
            handler.sendEmptyMessage(TAKE_PIC_WINDOW_ZOOM_IN);
            String filePath = FileUtil.saveFile(data, data.length, ".jpeg");
            ToastUtil.showSimpleToast(mContext, "拍照成功", true);
            //记录到当前条目
            CheckItemDetail checkItemDetail = mCheckItemDetailList.get(currentPage);
            checkItemDetail.getData().get(currentItemPosition).setPicPath(filePath);
        }
    };

    private void setPage(int currentPage) {
        // Shows the group number counted from 1: page 0 of 3 reads <1/3>.
        tvPage.setText("<" + (currentPage + 1) + "/" + mCheckItem.getData().getColumnList().size() + ">");
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Every dismiss, including submit success and download failure, also returns the owner to
        // barcode scanning and removes the AR tracker.
        super.dismiss();
        ownerActivity.restoreScanBarcode();
        ArUtil.getInstance().removeTracker();
    }

    private void downLoadTrackerImg() {
        String url = mCheckItem.getData().getColumnList().get(currentDownloadPosition).getImageUrls();
        // The directory is created before the download writes into it; the column id in the file
        // name lets showArTrackerImg find the file.
        FileUtil.checkExistAndMKDir(Environment.getExternalStorageDirectory() + "/brirorio/tracker/");
        String filePath = Environment.getExternalStorageDirectory() + "/brirorio/tracker/" + "TRACKER_TAIAN" + mCheckItem.getData().getColumnList().get(currentDownloadPosition).getId() + ".png";
        RequestManager.downloadFile(url, filePath, new FileDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, long networkSpeed) {
            }

            @Override
            public void onFailure(String reason) {
                // Each outcome is posted to the handler, which starts the next download or closes
                // the dialog.
                handler.sendMessage(handler.obtainMessage(DOWNLOAD_AR_TRACKER_IMG_FAILED, "特征图下载失败" + reason));
            }

            @Override
            public void onDone() {
                handler.sendEmptyMessage(DOWNLOAD_AR_TRACKER_IMG_FINISHED);
            }
        });
    }

    public void zoomOut() {
        // Delayed messages can arrive late, so this returns early once the owner activity is
        // destroyed.
        if (ownerActivity.isDestroyed()) return;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.x = 20;
        lp.y = 20;
        // Shrinks the window to 400×400 at 20,20 from the top left, or 550×600 on the default
        // model, and hides the buttons so only the title and content show.
        int smallWidth = 400;
        int smallHeight = 400;
        if (DeviceModelUtil.isModelDefault()) {
            smallWidth = 550;
            smallHeight = 600;
        }
        lp.width = smallWidth;
        lp.height = smallHeight;
        dialogWindow.setAttributes(lp);
        tvTitle.setTextSize(12);
        tvContent.setTextSize(10);
        rlButtonsPart.setVisibility(View.GONE);
    }

    public void zoomIn() {
        if (ownerActivity.isDestroyed()) return;
        tvTitle.setTextSize(20);
        tvContent.setTextSize(18);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.CENTER);
        // Restores the size captured in onCreate, then redraws through updateViewInfo, which also
        // moves from a tracker image to its group's first item.
        lp.width = originalWidth;
        lp.height = originalHeight;

        dialogWindow.setAttributes(lp);
        updateViewInfo();
    }

    public void delayZoomIn() {
        // Public entry that brings the window back to full size 1500 ms later through
        // WINDOW_ZOOM_IN.
        handler.sendEmptyMessageDelayed(WINDOW_ZOOM_IN, 1500);
    }
}
