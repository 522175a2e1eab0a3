/*
 * Holds the tool version string as a single public constant.
 */
package com.cylalix.mpos.api;

/**
 * @描述 获取当前Tool版本号
 */

public class ToolVersion {

	public static final String TOOL_VERSION= "V1.00.00.R2486";
	
}
