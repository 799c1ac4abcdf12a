/*
 * Wraps a non-cancelable Dialog that shows a download's title, file name and progress. Updates are
 * posted to an internal Handler as codes 0 for progress, 1 for error and 2 for message, so their
 * text changes happen on the thread whose looper the handler was built on. The visibility switches
 * in setProgress run on the caller's thread. An error swaps the progress bar for an OK button that
 * dismisses the dialog, and a later setProgress swaps them back.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownLoadDialog {

    public String TAG = this.getClass().getSimpleName();
    Dialog dlg = null;
    private Context mContext;
    TextView mTitle;
    TextView mBarShow;
    ProgressBar mBar;
    Button mBtnOk;

    public DownLoadDialog(Context context) {
        this.mContext = context;
        init();
    }

    TextView mMsg;

    private void init() {
        dlg = new Dialog(mContext, R.style.MyStyleAlertDialog);
        dlg.setContentView(R.layout.downloaddlg);
        // The back key and outside taps can't close it; only dismiss or the error button can.
        dlg.setCancelable(false);
        mTitle = dlg.findViewById(R.id.title);
        mBar = dlg.findViewById(R.id.pro);

        mMsg = dlg.findViewById(R.id.msg);
        mBarShow = dlg.findViewById(R.id.proshow);
        mBtnOk = dlg.findViewById(R.id.btn_enter);
        Window dWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = dWindow.getAttributes();
        dWindow.setGravity(Gravity.CENTER);

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int x = wm.getDefaultDisplay().getWidth();

        // dialog takes 70% of the screen width
        lp.width = (int) (x * 0.7);
        dWindow.setAttributes(lp);
    }

    public void setProgress(int pro) {
        mBtnOk.setVisibility(View.GONE);
        mBar.setVisibility(View.VISIBLE);
        mBarShow.setVisibility(View.VISIBLE);
        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();
        b.putInt("pro", pro);
        msg.setData(b);
        this.mHandler.sendMessage(msg);
    }

    public void setDownLoadTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setDownloadFileName(CharSequence mName) {
        this.mMsg.setText(mName);
    }

    public void setMsg(String val) {
        Message msg = new Message();
        msg.what = 2;
        Bundle b = new Bundle();
        b.putString("msg", val);
        msg.setData(b);
        this.mHandler.sendMessage(msg);
    }

    /**
     * Resets to progress mode at 0 percent before showing, so a dialog reused after an error shows
     * the bar again.
     */
    public void startDownload(String title, String name, String url) {
        setProgress(0);
        setDownLoadTitle(title);
        setDownloadFileName(name);
        dlg.show();
    }

    public void setErrMsg(String errmsg) {
        Message msg = new Message();
        msg.what = 1;
        Bundle b = new Bundle();
        b.putString("msg", errmsg);
        msg.setData(b);
        this.mHandler.sendMessage(msg);
    }

    public void show() {
        dlg.show();
    }

    public void dismiss() {
        dlg.dismiss();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the dialog, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int val = msg.getData().getInt("pro");
                    // The value is shown as given, e.g. 42 becomes 42% and the bar moves to 42 of
                    // its maximum.
                    mBarShow.setText(val + "%");
                    mBar.setProgress(val);
                    break;
                case 1:
                    mMsg.setText(msg.getData().getString("msg"));
                    Log.e(TAG, msg.getData().getString("msg"));

                    mBar.setVisibility(View.GONE);
                    mBarShow.setVisibility(View.GONE);
                    mBtnOk.setVisibility(View.VISIBLE);
                    // Each error replaces the click listener, so repeated errors leave one
                    // listener that just dismisses.
                    mBtnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    break;
                case 2:
                    mMsg.setText(msg.getData().getString("msg"));

            }
        }
    };

}
