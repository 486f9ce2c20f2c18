/*
 * Enumerates the outcomes a connection attempt can report, from bad parameters through in progress
 * to success or failure, each with a fixed Chinese description.
 */
package io.netty.service;

import com.java.comn.assist.EnumDefine;

/***
 * 连接结果;
 *
 */
public enum CONNECT_RESULT implements EnumDefine<CONNECT_RESULT>
{
	/***参数错误*/
	PARAM_ERROR("参数错误"),
	/***正连接中*/
	CONNECTING("正连接中"),
	/***连接成功*/
	CONNECTED("连接成功"),
	/***连接失败*/
	CONNECT_FAILURE("连接失败");

	private String description;

	private CONNECT_RESULT(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}
}
