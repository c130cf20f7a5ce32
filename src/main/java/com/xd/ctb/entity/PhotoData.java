/*
 * Declares no fields, so a serialized instance carries nothing beyond its class.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 我的相册中的一张照片（只作为列表元素类型使用，代码没有读取任何字段）
 */
public class PhotoData implements Serializable
{

	private static final long serialVersionUID = 6620431358805197142L;

}
