// 对话框类，继承自标签列表
public final class Dialog extends LabelList {

    // 构造函数，传递配置并调用父类初始化
    public Dialog(ConfigEntry locationInfo) {
        // Passes the entry straight to LabelList; this class adds nothing.
        super(locationInfo);
    }
}
