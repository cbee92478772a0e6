/*
 * packageX maps the JSON key package, a Java keyword, and localPath is transient, so Gson never
 * reads or writes it.
 */
package net.fenrelix.answer.model;

import com.google.gson.annotations.SerializedName;

/**
 * 推荐应用
 */
public class RecommendApp {
    public String aid;
    public String app_name;
    public String logo;
    public String max_reward_yuan;
    @SerializedName("package")
    public String packageX;
    public String download_url;
    // 下载后的本地路径
    public transient String localPath;
}
