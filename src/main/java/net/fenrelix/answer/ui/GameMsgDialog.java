/*
 * A reusable message dialog with an optional title, body text and up to two buttons, configured
 * through chained setters that each store a value and return the dialog. The stored values are
 * read only once, in onCreate via initView, so they must be set before the dialog is first shown;
 * later calls change the fields but not the views. Each button runs its listener first and
 * dismisses the dialog unless that listener returns true.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.fenrelix.core.R;

public class GameMsgDialog extends Dialog {

    // 标题
    TextView titleView;
    // 内容
    TextView msgView;
    // 确认
    Button confirmButton;
    // 取消
    Button cancelButton;
    // 取消按钮文案
    String cancelText = "取消";
    // 确认按钮文案
    String confirmText = "确定";

    // 是否显示取消按钮
    boolean showCancel = true;
    // 是否显示确认按钮
    boolean showConfirm = true;
    // 标题
    String title;
    // 内容
    String msg;

    public GameMsgDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg);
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

    public GameMsgDialog showCancel(boolean show) {
        this.showCancel = show;
        return this;
    }

    public GameMsgDialog showConfirm(boolean show) {
        this.showConfirm = show;
        return this;
    }

    public GameMsgDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public GameMsgDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public GameMsgDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public GameMsgDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    private void initView() {
        titleView = findViewById(R.id.dialog_title);
        msgView = findViewById(R.id.dialog_msg);
        confirmButton = findViewById(R.id.dialog_confirm);
        cancelButton = findViewById(R.id.dialog_cancel);

        // A listener returning true consumes the click and keeps the dialog open; with no
        // listener, or a false result, the dialog is dismissed.
        cancelButton.setOnClickListener(v -> {
            if(onCancelListener != null){
                if(onCancelListener.onClick(v)){
                    return;
                }
            }
            this.dismiss();
        });

        // Same rule as the cancel button: true from the listener keeps the dialog open, anything
        // else falls through to dismiss.
        confirmButton.setOnClickListener(v -> {
            if(onConfirmListener != null){
                if(onConfirmListener.onClick(v)){
                    return;
                }
            }
            this.dismiss();
        });


        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);

        confirmButton.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // With only the confirm button left, its left margin is cleared so it does not stay offset
        // from the hidden cancel button; the cast requires the layout to give this button margin
        // layout params.
        if(!showCancel){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) confirmButton.getLayoutParams();
            params.leftMargin = 0;
            confirmButton.setLayoutParams(params);
        }

        titleView.setText(title);
        // A null or empty title hides the title view entirely rather than leaving a blank row; the
        // message view below follows the same rule.
        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        }
        msgView.setText(msg);
        if(TextUtils.isEmpty(msg)){
            msgView.setVisibility(View.GONE);
        }
    }


    /**
     * Return true to handle the click yourself and keep the dialog open, or false to let the
     * dialog dismiss itself.
     */
    public interface OnBtnClickListener{
        boolean onClick(View v);
    }

    OnBtnClickListener onCancelListener;
    OnBtnClickListener onConfirmListener;

    public GameMsgDialog setOnCancelListener(OnBtnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public GameMsgDialog setOnConfirmListener(OnBtnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }
}
