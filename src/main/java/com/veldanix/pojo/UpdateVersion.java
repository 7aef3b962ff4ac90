/*
 * Carries the result of an update check: whether a newer version exists, its name and its package
 * address. Only the flag has a setter; parsing fills the rest.
 */
package com.veldanix.pojo;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateVersion implements Serializable {

	/**
	 * 1 有新版本 0 无新版本
	 */
	private String HaveNewVersion;

	private String VersionName;

	/**
	 * 安装包下载地址
	 */
	private String APKUrl;

	public String getHaveNewVersion() {
		return HaveNewVersion;
	}

	public void setHaveNewVersion(String haveNewVersion) {
		HaveNewVersion = haveNewVersion;
	}

	public String getVersionName() {
		return VersionName;
	}

	public String getAPKUrl() {
		return APKUrl;
	}
}
