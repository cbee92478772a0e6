/*
 * A full-screen real-name verification form: the user enters a name and an ID number, and the
 * action button checks that both are filled, then submits them with TGClient.userCheckrealname.
 * Success shows a toast and closes the dialog; failure shows the server message and code and
 * leaves the form open for another attempt. The close button dismisses at any time.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;

public class RzShimingDialog extends Dialog {

    // 标题
    TextView titleView;
    // 内容
    TextView msgView;
    TextView actionView;

    EditText nameView;
    EditText idView;
    // 关闭
    View closeView;

    OnConfirmListener onConfirmListener;

    public RzShimingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_renzheng_shiming);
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
        // Applied after super.show() so the created window takes full width and height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    private void initView() {
        titleView = findViewById(R.id.rz_title);
        msgView = findViewById(R.id.rz_msg);
        actionView = findViewById(R.id.rz_get);
        closeView = findViewById(R.id.rz_close);
        nameView = findViewById(R.id.rz_name);
        idView = findViewById(R.id.rz_id);

        actionView.setOnClickListener(v -> {
            String name = nameView.getText().toString();
            String id = idView.getText().toString();
            // Only emptiness is checked, not format; the name is checked first, so with both
            // fields empty only the name prompt appears and no request is sent.
            if(TextUtils.isEmpty(name)){
                ToastUtils.showShort("请输入你的真实姓名");
                return;
            }
            if(TextUtils.isEmpty(id)){
                ToastUtils.showShort("请输入你的身份证号码");
                return;
            }

            // The fields are read at each tap, so each tap with both fields filled sends its own
            // request.
            TGClient.userCheckrealname(name, id, new IDataBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorCode, String errorMsg) {
                    // The toast joins message and code, for example an errorMsg of invalid with
                    // errorCode 1001 shows invalid[1001]; the dialog stays open.
                    ToastUtils.showShort(errorMsg + "[" + errorCode + "]");
                }

                @Override
                public void onSuccess(Object _data) {
                    ToastUtils.showShort("实名认证成功");
                    RzShimingDialog.this.dismiss();
                }
            });
        });

        closeView.setOnClickListener(v -> {
            this.dismiss();
        });
    }

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener{
        boolean onConfirm();
    }

}
