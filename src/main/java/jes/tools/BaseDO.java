/*
 * Empty serializable base type for data objects; it declares no fields.
 */
package jes.tools;

import java.io.Serializable;

/**
 * 数据对象基类
 */
public abstract class BaseDO implements Serializable {
	private static final long serialVersionUID = 1L;
}
