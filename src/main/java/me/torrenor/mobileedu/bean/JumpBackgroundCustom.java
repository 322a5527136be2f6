package me.torrenor.mobileedu.bean;

/**
 * 自定义背景
 */
public class JumpBackgroundCustom extends JumpItem{
}
