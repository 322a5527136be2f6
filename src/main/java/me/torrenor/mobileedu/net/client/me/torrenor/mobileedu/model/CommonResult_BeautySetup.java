package me.torrenor.mobileedu.net.client.me.torrenor.mobileedu.model;

import me.torrenor.mobileedu.model.BeautySetup;
import me.torrenor.mobileedu.model.CommonResult;

/**
 * CommonResult of BeautySetup as a concrete class, so the converter knows the type of its data
 * (a class literal cannot carry a type argument). AndroidAnnotations names its package this way.
 */
public class CommonResult_BeautySetup extends CommonResult<BeautySetup> {
}
