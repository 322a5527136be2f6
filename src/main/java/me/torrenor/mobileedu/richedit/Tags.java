package me.torrenor.mobileedu.richedit;

/**
 * 需要渲染成富控件的标签
 */
public interface Tags {
    /**
     * 需要创建类似如下标签的富控件
     * <at id="xxx" name="" />
     */
    String AT = "at";
}
