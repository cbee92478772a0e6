/*
 * A notice dialog with a title, message, action button and close button, where a caller-supplied
 * listener decides what the action does. Title and message come from the constructor and are
 * applied once, in onCreate.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.fenrelix.core.R;

public class RzFangchenmiDialog extends Dialog {

    // 标题
    TextView titleView;
    // 内容
    TextView msgView;
    TextView actionView;
    // 关闭
    View closeView;

    OnConfirmListener onConfirmListener;

    String title;
    String msg;

    public RzFangchenmiDialog(Context context, String title, String msg) {
        super(context, R.style.CustomDialog);
        this.title = title;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_renzheng_fangchenmi);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        titleView = findViewById(R.id.rz_title);
        msgView = findViewById(R.id.rz_msg);
        actionView = findViewById(R.id.rz_get);

        // Null or empty values leave the layout's own text in place instead of blanking it.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        if(!TextUtils.isEmpty(msg)){
            msgView.setText(msg);
        }

        actionView.setOnClickListener(v -> {
            // The dialog closes only when a listener is set and returns true; without a listener
            // the action button does nothing.
            if(onConfirmListener != null){
                if(onConfirmListener.onConfirm()){
                    this.dismiss();
                }
            }
        });
        findViewById(R.id.rz_close).setOnClickListener(v -> {
            this.dismiss();
        });


    }

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Return true to close the dialog after the action, or false to keep it open.
     */
    public interface OnConfirmListener{
        boolean onConfirm();
    }

}
