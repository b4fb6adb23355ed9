package config;

/**
 * 用印过程中弹窗的提示文字（随审批方式切换）
 */
public abstract class SealPromptTexts {

    /** 用印确认方式的说明 */
    public static final String modeAuto = "印章将自动完成盖章，请确认是否开始用印";
    public static final String remoteMode = "本次用印需要远程审批，审批通过后才能盖章，是否发起审批？";
    public static String mode = "请确认是否开始用印";

    /** 等待确认弹窗的文字 */
    public static final String defaultMessage = "确定结束本次用印吗？";
    public static final String remoteNoticeMessage = "已通知审批人，确定结束本次用印吗？";
    public static String dialogMessage = defaultMessage;

    /** 盖章进行中的提示 */
    public static final String defaultStampTip = "请在印章上完成盖章...";
    public static String stampTip = defaultStampTip;

    public static final String photoConfirmTip = "请确认照片清晰完整后继续盖章";
}
