// Stand-in for JShare's share content.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {
    Bitmap imageData;
    int shareType;

    public void setImageData(Bitmap imageData) { this.imageData = imageData; }

    public void setShareType(int shareType) { this.shareType = shareType; }
}
