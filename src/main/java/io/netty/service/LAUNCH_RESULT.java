/*
 * Enumerates the outcomes a launch attempt can report, from bad parameters through in progress to
 * success or failure, each with a fixed Chinese description.
 */
package io.netty.service;

import com.java.comn.assist.EnumDefine;

/***
 * 启动结果;
 *
 */
public enum LAUNCH_RESULT implements EnumDefine<LAUNCH_RESULT>
{
	/***参数错误*/
	PARAM_ERROR("参数错误"),
	/***正启动中*/
	LAUNCHING("正启动中"),
	/***启动成功*/
	LAUNCHED("启动成功"),
	/***启动失败*/
	LAUNCH_FAILURE("启动失败");

	private String description;

	private LAUNCH_RESULT(String description)
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return this.description;
	}
}
