/*
 * Hosts the game on top of the Cocos base activity and connects native features to the game script
 * through CocosBridge: network changes, the back key, splash ads and share panels. On creation it
 * registers a connectivity receiver and an EventBus subscriber, schedules permission requests,
 * binds an invite code from install data and starts the device fingerprint sync. That sync runs
 * initTongdun, then the server blackbox sync, then userChk through UserChkCallback, and usually
 * ends in cacheAds, which loads the splash and caches other ad units once per activity. Splash
 * callbacks always tell the script the splash step is over. Timeout, load failure and dismissal
 * then query the recommend reward. Server-driven EventBus codes rerun splash loading, fingerprint
 * refreshes, the recommended-app download or userChk.
 */
package net.fenrelix.answer.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;
import cn.tongdun.captchalib.CaptchaConfig;
import cn.tongdun.captchalib.FMCaptchaCallBack;
import cn.tongdun.captchalib.TDBindCaptcha;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;
import net.fenrelix.answer.TgApplication;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.bridge.CocosBridge;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.app.ShareHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.topon.ToponManager;
import net.fenrelix.luckycalendar.utils.AnalyticsUtils;
import net.fenrelix.luckycalendar.utils.GlideConfig;

import org.cocos2dx.javascript.AppActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GameActivity extends AppActivity implements ATSplashAdListener {

    private static final int AD_TIME_OUT = 5 * 1000;

    FrameLayout mFrameLayout;
    NetworkReceiver mNetworkReceiver;
    private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * requestPermissions asks for the storage and phone-state pair first, and asks for the
     * location pair only on a later call once that pair is granted.
     */
    private String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private String[] PERMISSIONS_STORAGE_PHONE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Each request code tells onRequestPermissionsResult which request answered; only the location
     * code leads to any action there.
     */
    private int PERMISSION_REQUEST_CODE = 1234;
    private int PERMISSION_REQUEST_CODE_LOC = 1233;

    Handler mHandler = new Handler();
    /**
     * Guards cacheAds so ads load once per activity instance, even though the throttled init, a
     * failed blackbox sync and most userChk results all call it.
     */
    boolean adsCached = false;
    /**
     * Set in onPause and cleared in onResume; onAdLoaded checks it so a loaded splash is not shown
     * while the activity is in the background.
     */
    boolean isPausing = false;
    /**
     * Last connectivity state sent to the script, seeded when the activity is constructed so the
     * receiver only reports real changes.
     */
    boolean isNetworkConnected = NetworkUtils.isConnected();

    /**
     * Created in loadSplash and reused by showSplash, which does nothing while this is null.
     */
    ATSplashAd splashAd;
    /**
     * Overlay that hosts the splash; it is inflated by showSplash on demand, then detached and set
     * to null in onAdDismiss, so each splash after a dismissal gets a fresh view.
     */
    View mSplashView;
    FrameLayout mSplashContainer;
    View mUpgradeView;

    /**
     * Share panel, inflated on the first showShare call and afterwards only faded in or out.
     */
    View mShareView = null;
    /**
     * Invite QR image URL, cached from the first successful invite-info request so later displays
     * skip the request.
     */
    String mQrCodeUrl = null;

    boolean adClicked = false;

    // reFresh
    Runnable tongdunRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted from initTongdun's SDK callback after the configured refresh interval. The
            // non-empty scene means that a throttled run of initTongdun does not call cacheAds.
            LogUtils.d("Tongdun", "refresh from runnable...");
            initTongdun("mkt_auto");
        }
    };

    /**
     * Holds at most one warning dialog: showWarningDialog dismisses the previous one before it
     * replaces it.
     */
    RzFangchenmiDialog dialog;
    private TDBindCaptcha captcha;
    /**
     * Preference key holding the time of the last successful blackbox sync, which initTongdun's
     * 30-second throttle reads.
     */
    static String keyTongdunRefreshTime = "tongdun_refresh_time";
    /**
     * Set by the first full initTongdun run in this activity instance. The throttle only applies
     * once it is set, so each new activity runs the fingerprint init at least once.
     */
    boolean isInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds an extra full-screen layer above the Cocos view and hands it to CocosBridge as the
        // container for native views.
        FrameLayout layout = new FrameLayout(this);
        this.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        CocosBridge.init(this, layout);
        mFrameLayout = layout;

        // Listens for connectivity broadcasts; onDestroy unregisters it.
        mNetworkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkReceiver, filter);

        // Runs after a 300 ms delay; requestPermissions itself decides whether to ask for
        // anything.
        mHandler.postDelayed(() -> requestPermissions(), 300);
        checkAppUpgrade();

        //安装来源解析
        if (!DataHelper.spUtils.getBoolean("has_bind_invite", false)) {
            // Reads the install-link data on each launch until an invite bind has succeeded.
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    //此处可以读取渠道携带的自定义数据
                    LogUtils.d("OpenInstall", "getInstall : installData = " + appData.toString());
                    appData.getChannel();
                    String bindData = appData.getData();
                    // The install data is parsed as JSON. A missing or empty invite_code skips the
                    // bind, and malformed JSON is caught and only printed.
                    if (!TextUtils.isEmpty(bindData)) {
                        try {
                            JSONObject json = new JSONObject(bindData);
                            String code = "";
                            if (json.has("invite_code")) {
                                code = json.getString("invite_code");
                            }
                            if (!TextUtils.isEmpty(code)) {
                                TGClient.v3InviteBind(code, new IDataBack<Object>() {
                                    @Override
                                    public void onSuccess(Object _data) {
                                        // Only a successful bind sets the flag, so after a failure
                                        // the next onCreate tries again.
                                        DataHelper.spUtils.put("has_bind_invite", true);
                                    }

                                    @Override
                                    public void onFailure(Throwable _error, int _code, String _msg) {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Needed for onMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // An empty scene lets a throttled call fall back to cacheAds. Otherwise the sync chain
        // reaches cacheAds through userChk or the failure path.
        initTongdun("");
        // Replays a pending scene stored in DataHelper; initAliyun clears it once a session
        // succeeds.
        if (!TextUtils.isEmpty(DataHelper.refreshAliyun)) {
            initAliyun(DataHelper.refreshAliyun);
        }
    }

    void cacheAds() {
        LogUtils.d("Game", "cacheGromore.......");
        // Logs before the guard, so repeated calls still log but load nothing more.
        if (adsCached) return;

        // The flag is set before loading, so a splash that fails does not make later calls retry
        // any unit.
        adsCached = true;
        loadSplash(); // ad_splash

        // 加载topon广告
        if (DataHelper.getUser() != null) {

            // Risk level below 3 caches every unit, including rewarded video. Level 3 skips
            // rewarded video and caches native units only when their configured show count is
            // above 0. Above 3, or with no user, only the splash attempt is made, and loadSplash
            // also refuses above 3.
            if (DataHelper.getUser().getRisk_level() < 3) {
                ToponManager.cacheFull(this, ToponManager.UNIT_INT_FULLSCREEN_DEFAULT);
                ToponManager.cacheRv(this, ToponManager.UNIT_RV_DEFAULT);
                ToponManager.cacheInt(this, ToponManager.UNIT_INT_DEFAULT);
                ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_BIG_DEFAULT);
                ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_SMALL_DEFAULT);
            } else if (DataHelper.getUser().getRisk_level() == 3) {
                ToponManager.cacheFull(this, ToponManager.UNIT_INT_FULLSCREEN_DEFAULT);
                ToponManager.cacheInt(this, ToponManager.UNIT_INT_DEFAULT);

                if (DataHelper.getConfigs().aNativeShowBig > 0) {
                    ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_BIG_DEFAULT);
                }
                if (DataHelper.getConfigs().aNativeShowSmall > 0) {
                    ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_SMALL_DEFAULT);
                }
            }
        }
    }

    void requestPermissions() {
        if (DataHelper.isPrivacyAudit()) return;
        // 2分钟后再弹启动后权限
        if (DataHelper.installTimeMs > System.currentTimeMillis() - 1000 * 60 * 2) return;
        if (!PermissionUtils.isGranted(PERMISSIONS_STORAGE_PHONE)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE_PHONE, PERMISSION_REQUEST_CODE);
        } else {
            // 定位权限每天最多请求一次
            if (!TimeUtils.isToday(DataHelper.spUtils.getLong("last_request_location", 0))) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, PERMISSION_REQUEST_CODE_LOC);
                DataHelper.spUtils.put("last_request_location", System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts location after any answer to the location request, whatever the grant results
        // are.
        if (requestCode == PERMISSION_REQUEST_CODE_LOC) {
            TgApplication.instance.startLocation(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the receiver and EventBus registration from onCreate. Clearing the handler also
        // drops pending fingerprint refreshes, the delayed permission request and delayed splash
        // actions.
        unregisterReceiver(mNetworkReceiver);
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a page view on every start, including a return from the background.
        TGClient.trackReport("page_home", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isPausing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isPausing = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of back is consumed and passed to the script, so the default handling in
        // super is skipped for it; key-down still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                CocosBridge.jsCallOnBackPressed();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Debounces connectivity broadcasts: each one reads the state again 1 s later and tells the
     * script only when it differs from the last reported value.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isConnect = NetworkUtils.isConnected();
                        if (isConnect != isNetworkConnected) {
                            isNetworkConnected = isConnect;
                            CocosBridge.jsCallNetworkChanged(isConnect, NetworkUtils.isWifiConnected());
                        }
                    }
                }, 1000);
            }
        }
    }

    private void checkAppUpgrade() {
        TGClient.pkgVersionCheck(new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                if (data != null) {
                    GsonUtils.toJson(data);
                }
            }

            @Override
            public void onFailure(Throwable error, int code, String msg) {
            }
        });
    }

    /**
     * Builds the panel once, then replays a fade-in on each call. The variant is fixed by the
     * share mode at the first build, so a later config change takes effect only after the activity
     * is recreated.
     */
    public void showShare() {
        if (mShareView == null) {
            View shareView = getLayoutInflater().inflate(R.layout.layout_share, null);
            this.addContentView(shareView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            mShareView = shareView;

            View share1 = mShareView.findViewById(R.id.share_1);
            View share2 = mShareView.findViewById(R.id.share_2);
            {
                // s1

                View close = mShareView.findViewById(R.id.share_close);
                TextView name = mShareView.findViewById(R.id.share_name);
                TextView msg = mShareView.findViewById(R.id.share_msg);
                ImageView avatar = mShareView.findViewById(R.id.share_avatar);
                ImageView code = mShareView.findViewById(R.id.share_code);
                View shareBtn = mShareView.findViewById(R.id.share_btn);
                View container = mShareView.findViewById(R.id.share_container);

                // s2
                ImageView code2 = mShareView.findViewById(R.id.share_2_code);
                ImageView logo2 = mShareView.findViewById(R.id.share_2_logo);
                View code2View = mShareView.findViewById(R.id.share_2_code_container);
                ImageView share2Btn = mShareView.findViewById(R.id.share_2_save);
                ImageView share2Close = mShareView.findViewById(R.id.share_2_cancel);

                // Mode 1 shows the save-QR variant; any other value shows the avatar-and-share
                // variant.
                if (DataHelper.getConfigs().aShareMode == 1) {
                    share1.setVisibility(View.GONE);
                    share2.setVisibility(View.VISIBLE);

                    // Fetches the QR URL only when none is cached. The panel is built once, so a
                    // failed request leaves this image empty for the life of the panel.
                    if (TextUtils.isEmpty(this.mQrCodeUrl)) {
                        TGClient.v3InviteMyinfo(new IDataBack<User>() {
                            @Override
                            public void onSuccess(User data) {
                                if (data != null) {
                                    mQrCodeUrl = data.getInvite_qrcode();

                                    GlideConfig.INSTANCE.display(mQrCodeUrl, code2);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, int code, String msg) {
                            }
                        });
                    } else {
                        GlideConfig.INSTANCE.display(mQrCodeUrl, code2);
                    }

                    // Draws the logo at 100x100 with 10-pixel rounded corners.
                    RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10)).override(100, 100);
                    Glide.with(this).load(R.mipmap.logo).apply(options).into(logo2);

                    share2Close.setOnClickListener(v -> hideShare());
                    share2Btn.setOnClickListener(v -> {
                        // Without read-storage permission, a dialog offers to request it with code
                        // 20000, which onRequestPermissionsResult does not handle, and this save
                        // is abandoned. The user must tap save again after granting.
                        if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            GameMsgDialog dialog = new GameMsgDialog(this);
                            dialog.setTitle("温馨提示")
                                    .setMsg("请先授权相册权限，再保存二维码哦~")
                                    .setConfirmText("去授权")
                                    .setCancelText("取消")
                                    .setOnConfirmListener(view -> {
                                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                20000);
                                        return false;
                                    })
                                    .show();
                            return;
                        }

                        // Measures the QR container unconstrained and reads its drawing cache as
                        // the bitmap, then saves it to the album as JPEG.
                        code2View.setDrawingCacheEnabled(true);
                        code2View.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        ImageUtils.save2Album(code2View.getDrawingCache(), Bitmap.CompressFormat.JPEG);
                        ToastUtils.showShort("二维码保存成功");
                        hideShare();
                    });
                } else {

                    share1.setVisibility(View.VISIBLE);
                    share2.setVisibility(View.GONE);

                    GlideConfig.INSTANCE.display(DataHelper.getUser().getAvatar(), avatar);
                    name.setText("Hi, 我是" + DataHelper.getUser().getNickname());

                    // The two spans colour characters 5 to 9 and the last three characters yellow.
                    // The indices depend on this exact text, so changing the text means adjusting
                    // them.
                    SpannableString ss = new SpannableString("邀请好友，成功提现后绑定成为徒弟，并获取贡献金");
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FBD654")), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FBD654")), ss.length() - 3, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    msg.setText(ss);

                    if (TextUtils.isEmpty(this.mQrCodeUrl)) {
                        TGClient.v3InviteMyinfo(new IDataBack<User>() {
                            @Override
                            public void onSuccess(User data) {
                                if (data != null) {
                                    mQrCodeUrl = data.getInvite_qrcode();
                                    GlideConfig.INSTANCE.display(mQrCodeUrl, code);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, int code, String msg) {
                            }
                        });
                    } else {
                        GlideConfig.INSTANCE.display(mQrCodeUrl, code);
                    }

                    close.setOnClickListener(v -> hideShare());
                    shareBtn.setOnClickListener(v -> shareImage(container));
                }
            }
        }

        mShareView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_fade_in);
        mShareView.startAnimation(anim);
    }

    /**
     * Does nothing before the panel exists. The view is set to GONE only when the fade-out ends,
     * so it stays visible while the animation runs.
     */
    void hideShare() {
        if (this.mShareView == null) return;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mShareView.startAnimation(anim);
    }

    /**
     * Captures the view through its drawing cache and passes the bitmap as image data to
     * ShareHelper.shareWx; share errors are only printed.
     */
    void shareImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        Bitmap bitmap = view.getDrawingCache();

        ShareParams shareParams = new ShareParams();
        shareParams.setImageData(bitmap);
        shareParams.setShareType(2);
        ShareHelper.shareWx(shareParams, new PlatActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            }

            @Override
            public void onError(Platform platform, int action, int errorCode, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
    }

    /**
     * Every early return still calls jsCallSplashLoaded so the script does not wait for a splash
     * that will never come. The early returns cover the audit config, an install under one minute
     * old, no user or a risk level above 3, and login mode on without a bound account.
     */
    public void loadSplash() {
        if (DataHelper.getConfigs().isAudit()) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }

        // 安装时小于1min不广告
        long time = System.currentTimeMillis();
        // For example, an install 40 s old gives installTimeMs greater than now minus 60,000 ms,
        // so no ad is loaded.
        if (DataHelper.installTimeMs > time - 1000 * 60) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }

        if (DataHelper.getUser() == null || DataHelper.getUser().getRisk_level() > 3) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }

        // 登录模式 && 未绑定微信
        if (DataHelper.getConfigs().getLoginMode() > 0 && !DataHelper.getUser().hasBindWx()) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }

        // Builds the splash with a default request info for one network source and a 10,000 ms
        // fetch timeout.
        ATMediationRequestInfo info = new TTATRequestInfo(ToponManager.TT_APP_ID, ToponManager.UNIT_SPLASH_TT_ID_DEFAULT, true);
        info.setAdSourceId(ToponManager.UNIT_SPLASH_SOURCE_ID_DEFAULT);
        splashAd = new ATSplashAd(this, ToponManager.UNIT_SPLASH, info, this, 10000);

        // Passes the screen size as local extras, falling back to 1080x1920 when either reading is
        // not positive.
        int width = ScreenUtils.getScreenWidth() > 0 ? ScreenUtils.getScreenWidth() : 1080;
        int height = ScreenUtils.getScreenHeight() > 0 ? ScreenUtils.getScreenHeight() : 1920;

        Map<String, Object> localExtra = new HashMap<String, Object>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        splashAd.setLocalExtra(localExtra);
        // Shows a cached ad at once. Otherwise the load ends in onAdLoaded or one of the failure
        // callbacks, and each of those notifies the script.
        if (splashAd.isAdReady()) {
            LogUtils.d("Splash", "SplashAd is ready to show.");
            showSplash();
            CocosBridge.jsCallSplashLoaded();
        } else {
            LogUtils.d("Splash", "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }
    }

    /**
     * Logs the splash action and reports it as an lc_splash analytics event with the action as its
     * only parameter.
     */
    private void logSplashEvent(final String action) {
        LogUtils.e("Splash：" + action);
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        AnalyticsUtils.onEvent(this, "lc_splash", params);
    }

    /**
     * Inflates the overlay again when it is missing, because onAdDismiss removes it after each
     * splash, and then shows the ad inside its container.
     */
    public void showSplash() {
        if (splashAd == null) {
            return;
        }
        if (this.mSplashView == null) {
            mSplashView = this.getLayoutInflater().inflate(R.layout.layout_splash, null);
            mSplashContainer =  mSplashView.findViewById(R.id.splash_container);
            this.addContentView(mSplashView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }
        mSplashView.setVisibility(View.VISIBLE);
        splashAd.show(this, this.mSplashContainer);
    }

    @Override
    public void onAdLoaded(boolean b) {
        // Tells the script at once, then shows the ad 500 ms later only if the activity is not
        // paused by then. A paused activity leaves the loaded ad unshown.
        CocosBridge.jsCallSplashLoaded();

        if (this.splashAd != null) {
            logSplashEvent("onAdLoaded");
            LogUtils.e("Splash.onAdLoaded");
            mHandler.postDelayed(() -> {
                // app页面没暂停时再展示广告
                if (!isPausing) {
                    showSplash();
                }
            }, 500);
        }
    }

    @Override
    public void onAdLoadTimeout() {
        // Like a no-ad failure, a timeout ends the splash step for the script, reports
        // ad_get_error and goes on to the recommend reward query.
        CocosBridge.jsCallSplashLoaded();
        logSplashEvent("onAdLoadTimeout");
        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_get_error", "", "timeout", null);
        // 开屏广告挂机，查询推荐流应用信息
        getRecommendRewardInfo();
    }

    @Override
    public void onNoAdError(AdError adError) {
        CocosBridge.jsCallSplashLoaded();
        logSplashEvent("onSplashAdLoadFail");

        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_get_error", "", adError.getFullErrorInfo(), null);
        // 开屏广告挂机，查询推荐流应用信息
        getRecommendRewardInfo();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        logSplashEvent("onAdShow");
        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_expose", ToponManager.getNetworkFirm(atAdInfo), ToponManager.getAdsParams(atAdInfo), null);
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        adClicked = true;

        // Hides the overlay 2 s after the click when getEcpmFen is at or below the configured
        // value. For example, with a value of 50, an eCPM of 30 hides it and 80 leaves it until
        // dismissal.
        if (ToponManager.getEcpmFen(atAdInfo) <= DataHelper.getConfigs().aSplashClickCloseEcpm) {
            // ecpm 不高于配置值时，点击后隐藏遮罩
            mHandler.postDelayed(() -> {
                if (mSplashView != null) {
                    mSplashView.setVisibility(View.GONE);
                }
            }, 2000);
        }
        logSplashEvent("onAdClick");
        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_click", ToponManager.getNetworkFirm(atAdInfo), ToponManager.getAdsParams(atAdInfo), null);
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        LogUtils.d("Splash", "onAdDismiss");
        // Detaches the overlay and drops the reference so no stale view stays in the hierarchy;
        // the next showSplash inflates a new one.
        if (mSplashView != null) {
            mSplashView.setVisibility(View.GONE);
            logSplashEvent("onAdDismiss");
            if (mSplashView.getParent() != null) {
                ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
            }
            mSplashView = null;
        }
        // 开屏广告挂机，查询推荐流应用信息
        getRecommendRewardInfo();
    }

    /**
     * Runs on the main thread, so each branch may touch views. Code 400 reloads the splash, and
     * 1000001 and 1000002 refresh the two device fingerprints, using the event data as the scene
     * (empty when null). 1000003 fetches the recommended app and 1000004 reruns userChk; other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            if (event.getCode() == 400) {
                loadSplash();
            } else if (event.getCode() == 1000001) { // 刷新同盾
                String scene = "";
                if (event.getData() != null) {
                    scene = event.getData().toString();
                }
                LogUtils.d("Tongdun", "refresh from server..." + scene);
                this.initTongdun(scene);
            } else if (event.getCode() == 1000002) { // 刷新阿里
                String scene = "";
                if (event.getData() != null) {
                    scene = event.getData().toString();
                }
                LogUtils.d("Aliyun", "refresh from server..." + scene);
                this.initAliyun(scene);
            } else if (event.getCode() == 1000003) {
                LogUtils.d("get_own_app...");
                // 掉用get_own_app接口
                getRecommendAppInfo();
            } else if (event.getCode() == 1000004) {
                this.userChk();
            }
        }
    }

    public void initTongdun(String scene) {
        if (DataHelper.isPrivacyAudit()) return;
        long lastRefreshTime = DataHelper.spUtils.getLong(keyTongdunRefreshTime, 0L);
        // Skips the run when a successful sync happened within 30 s and this activity has already
        // run once. For example, a sync 20 s ago is skipped and one 31 s ago runs in full. A
        // skipped call with an empty scene still calls cacheAds so startup is not left waiting.
        if (isInited && lastRefreshTime > System.currentTimeMillis() - 1000 * 30) {
            LogUtils.d("Tongdun", "last refresh time in 30s... skip");
            if (TextUtils.isEmpty(scene)) {
                this.cacheAds();
            }
            return;
        }

        // Refreshes the package list whose install and run state is sent with the blackbox.
        TgApplication.instance.refreshAppCheckList();

        isInited = true;
        Map<String, Object> options = new HashMap<>();
        options.put(FMAgent.OPTION_PARTNER_CODE, "aizhao");
        // Passes the partner code and a 120,000 ms init timespan to the SDK.
        options.put(FMAgent.OPTION_INIT_TIMESPAN, 120000);

        FMAgent.initWithCallback(this, FMAgent.ENV_PRODUCTION, options, new FMCallback() {
            @Override
            public void onEvent(String result) {//result为SDK返回的Blackbox信息，启动异步轮询上报设备环境信息
                LogUtils.d("Tongdun", "callback_blackbox: " + result);
                // Every callback schedules the next automatic refresh, so refreshes repeat at the
                // configured interval while the handler lives.
                mHandler.postDelayed(tongdunRunnable, DataHelper.getConfigs().aTongdunRefreshInterval);

                CheckAppList checkAppList = DataHelper.checkAppList;

                Map<String, Object> appCheckList = new HashMap<>();
                if (checkAppList != null && checkAppList.list != null && checkAppList.list.size() > 0) {
                    for (int i = 0; i < checkAppList.list.size(); i++) {
                        String app = checkAppList.list.get(i);
                        // Gives each package a status: 2 if running, 1 if installed but not
                        // running, 0 otherwise, with the running check taking priority. A null or
                        // empty list sends an empty map.
                        int status = 0;
                        if (AppUtils.isAppRunning(app)) {
                            status = 2;
                        } else if (AppUtils.isAppInstalled(app)) {
                            status = 1;
                        }
                        LogUtils.d("app_check_list", app + ": " + status);
                        appCheckList.put(app, status);
                    }
                }

                // On success, stamps the throttle time and goes on to userChk, whose callback
                // calls cacheAds on most paths. On failure, calls cacheAds directly.
                TGClient.v3DeviceSyncBlackbox(result, scene, appCheckList, new IDataBack<Object>() {
                    @Override
                    public void onSuccess(Object _data) {
                        DataHelper.spUtils.put(keyTongdunRefreshTime, System.currentTimeMillis());

                        // 获取是否应该启动app
                        userChk();
                    }

                    @Override
                    public void onFailure(Throwable _error, int _code, String _msg) {
                        cacheAds();
                    }
                });
            }
        });
    }

    void userChk() {
        // UserChkCallback shows any prompts from the response and then caches ads.
        TGClient.userChk(new UserChkCallback(this));
    }

    /**
     * Shows the app's own captcha dialog for the ad_rv scene, separate from the SDK captcha below.
     */
    public void showCaptcha(final CaptchaDialog.OnCaptchaListener listener) {
        CaptchaDialog dialog = new CaptchaDialog(this, "ad_rv");
        dialog.setCaptchaListener(listener);
        dialog.show();
    }

    public void showWarningDialog(String title, String msg, RzFangchenmiDialog.OnConfirmListener onConfirmListener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        this.dialog = new RzFangchenmiDialog(this, title, msg);
        dialog.setOnConfirmListener(onConfirmListener);
        dialog.show();
    }

    /**
     * Set when the SDK captcha reports ready and cleared on success or failure. While it is set,
     * no second captcha or speed warning opens.
     */
    boolean isCaptchaShowing = false;

    public void showCaptcha(boolean isHideClose, final FMCaptchaCallBack captchaCallBack) {
        if (isCaptchaShowing) return;

        // The caller's callback may be null. Results are forwarded to it only after the showing
        // flag is updated, and isHideClose hides the page's close button.
        captcha = TDBindCaptcha.init(this, new CaptchaConfig.Builder()
                .appName("aizhao_and")//第三方APP包名
                .partnerCode("aizhao")
                .tapToClose(false)//点击背景是否关闭昆仑盾
                .openLog(true)//是否开启日志打印
                .timeOut(6000)//WebView超时时间
                .setLanguage(1)//设置申请验证码语言 0：中文 1：英文
                .hideCompInfo(true)//是否隐藏昆仑盾LOGO
                .hideWebCloseButton(isHideClose)//隐藏WebView页面的关闭按钮
                .skipChallenge(false).build(), new FMCaptchaCallBack() {
            @Override
            public void onReady() {
                LogUtils.d("Tongdun", "captcha onReady.");
                isCaptchaShowing = true;
                if (captchaCallBack != null) {
                    captchaCallBack.onReady();
                }
            }

            @Override
            public void onSuccess(String token) {
                LogUtils.d("Tongdun", "captcha onSuccess: " + token);
                isCaptchaShowing = false;
                if (captchaCallBack != null) {
                    captchaCallBack.onSuccess(token);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                LogUtils.d("Tongdun", "captcha onFailed: " + errorCode + ", " + msg);
                isCaptchaShowing = false;
                if (captchaCallBack != null) {
                    captchaCallBack.onFailed(errorCode, msg);
                }
            }
        });
        // Starts the verification; results arrive through the callbacks above.
        captcha.verify();
    }

    /**
     * Set right after showing and cleared by the dismiss listener, so at most one speed warning is
     * up at a time.
     */
    boolean isSpeedWarningShowing = false;

    public void showSpeedWarningDialog(int times, Runnable onConfirm) {
        if (isCaptchaShowing || isSpeedWarningShowing) return;
        SpeedWarningDialog dialog = new SpeedWarningDialog(this, times, onConfirm);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                isSpeedWarningShowing = false;
            }
        });
        dialog.show();
        isSpeedWarningShowing = true;
    }

    void initAliyun(final String scene) {
        if (DataHelper.isPrivacyAudit()) return;

        // Fetches the session on a new thread. Code 10000 counts as success: it clears the pending
        // refresh scene, syncs the token with the scene and, when that sync succeeds, runs
        // userChk. Other codes and a null session are only logged.
        new Thread() {
            @Override
            public void run() {
                SecuritySession session = SecurityDevice.getInstance().getSession();
                if (session != null) {
                    if (10000 == session.code) { //成功
                        LogUtils.d("AliyunDevice", "session: " + session.session);
                        DataHelper.refreshAliyun = "";
                        // 同步阿里
                        TGClient.v5DeviceSyncToken(session.session, scene, new IDataBack<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                userChk();
                            }

                            @Override
                            public void onFailure(Throwable error, int code, String message) {
                            }
                        });
                    } else {
                        LogUtils.e("AliyunDevice", "getSession error, code: " + session.code);
                    }
                } else {
                    LogUtils.e("AliyunDevice", "getSession is null.");
                }
            }
        }.start();
    }

    // 推荐流任务获取
    void getRecommendAppInfo() {
        TGClient.recommendOwnappApp(new IDataBack<RecommendApp>() {
            @Override
            public void onSuccess(RecommendApp appInfo) {
                LogUtils.d("recommend :" + GsonUtils.toJson(appInfo));
                // Downloads only when the response names a package; downloadApp also requires a
                // non-blank URL.
                if (appInfo != null && !TextUtils.isEmpty(appInfo.packageX)) {
                    downloadApp(appInfo);
                }
            }

            @Override
            public void onFailure(Throwable error, int code, String msg) {
            }
        });
    }

    // 下载应用
    void downloadApp(final RecommendApp appInfo) {
        if (appInfo == null || StringUtils.isTrimEmpty(appInfo.download_url)) {
            return;
        }
        // 开始下载
        final String path = PathUtils.getExternalDownloadsPath();

        // Saves into the external downloads directory, with the path treated as a directory. It
        // allows up to 300 progress callbacks and speed updates at least 400 ms apart, and uses
        // the same tag as UserChkCallback's download. On completion it stores the file path on
        // appInfo and shows a RecommendDialog.
        FileDownloader.getImpl().create(appInfo.download_url)
                .setPath(path, true)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag("apk_download_1")
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        ToastUtils.showShort("下载成功");

                        appInfo.localPath = task.getTargetFilePath();
                        RecommendDialog dialog = new RecommendDialog(GameActivity.this, appInfo);
                        dialog.show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                })
                .start();
    }

    // 推荐流任务奖励获取
    void getRecommendRewardInfo() {
        TGClient.recommendOwnappReward(new IDataBack<RecommendReward>() {
            @Override
            public void onSuccess(RecommendReward reward) {
                LogUtils.d("recommend: " + GsonUtils.toJson(reward));
                if (reward != null) {
                    float rewardYuan = reward.getRewardYuan();
                    // Shows the dialog only for a positive reward. The amount is formatted with
                    // String.valueOf, so 0.5f shows as "0.5" and 1f as "1.0".
                    if (rewardYuan > 0) {
                        RecommendRewardDialog dialog = new RecommendRewardDialog(GameActivity.this, String.valueOf(rewardYuan));
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, int code, String msg) {

            }
        });
    }

    @Override
    public boolean isTaskRoot() {
        // Always returns true, so any check of isTaskRoot on this activity, including in its base
        // classes, treats it as the root of its task whatever the real back stack is.
        return true;
    }
}
