/*
 * Version-update descriptor with ten public fields, created either through the public constructor
 * or through the nested Builder. The Builder starts every field at a sentinel (false, -1 or "-1"),
 * so strings that were never set reach the object as "-1" rather than null. The class has getters
 * but no setters. equals compares every field, and toString writes key=value text.
 */
package com.garvirio.corelib.model;

public class CFUVersionInfo
{

	/**
	 * Each setter stores its argument and returns this Builder so calls can chain. build() may be
	 * called more than once, and each call makes a new object from the current values.
	 */
	public static class Builder
	{
		/**
		 * Defaults are false for booleans, -1 for ints and "-1" for strings. Because these are
		 * non-null, a built object can only hold a null string if a setter was given null.
		 */
		public boolean hasUpdate = false;
		public String lastVersionUrl = "-1";
		public boolean willBlock = false;
		public String versionTitle = "-1";
		public String versionDescription = "-1";
		public String acceptBtnText = "-1";
		public String cancelBtnText = "-1";
		public int displayLaunch = -1;
		public int displayEvery = -1;
		public String version = "-1";

		public Builder()
		{

		}

		public Builder acceptBtnText(String acceptBtnText)
		{
			this.acceptBtnText = acceptBtnText;
			return this;
		}

		/**
		 * Arguments are passed by position in the constructor's order, so a new field has to be
		 * added at the same place in both lists. Several parameters share a type, so swapping two
		 * of them would still compile.
		 */
		public CFUVersionInfo build()
		{

			return new CFUVersionInfo(hasUpdate, lastVersionUrl, willBlock, versionTitle, versionDescription, acceptBtnText, cancelBtnText, displayLaunch, displayEvery, version);
		}

		public Builder cancelBtnText(String cancelBtnText)
		{
			this.cancelBtnText = cancelBtnText;
			return this;
		}

		public Builder displayEvery(int displayEvery)
		{
			this.displayEvery = displayEvery;
			return this;
		}

		public Builder displayLaunch(int displayLaunch)
		{
			this.displayLaunch = displayLaunch;
			return this;
		}

		public Builder hasUpdate(boolean hasUpdate)
		{
			this.hasUpdate = hasUpdate;
			return this;
		}

		public Builder lastVersionUrl(String lastVersionUrl)
		{
			this.lastVersionUrl = lastVersionUrl;
			return this;
		}

		public Builder version(String version)
		{
			this.version = version;
			return this;
		}

		public Builder versionDescription(String versionDescription)
		{
			this.versionDescription = versionDescription;
			return this;
		}

		public Builder versionTitle(String versionTitle)
		{
			this.versionTitle = versionTitle;
			return this;
		}

		public Builder willBlock(boolean willBlock)
		{
			this.willBlock = willBlock;
			return this;
		}

	}

	public boolean hasUpdate;
	public String lastVersionUrl;
	public boolean willBlock;
	public String versionTitle;
	public String versionDescription;
	public String acceptBtnText;
	public String cancelBtnText;
	public int displayLaunch;
	public int displayEvery;
	public String version;

	/**
	 * Assigns each argument to the field of the same name without any validation.
	 */
	public CFUVersionInfo(boolean hasUpdate, String lastVersionUrl, boolean willBlock, String versionTitle, String versionDescription, String acceptBtnText, String cancelBtnText, int displayLaunch,
			int displayEvery, String version)
	{
		super();
		this.hasUpdate = hasUpdate;
		this.lastVersionUrl = lastVersionUrl;
		this.willBlock = willBlock;
		this.versionTitle = versionTitle;
		this.versionDescription = versionDescription;
		this.acceptBtnText = acceptBtnText;
		this.cancelBtnText = cancelBtnText;
		this.displayLaunch = displayLaunch;
		this.displayEvery = displayEvery;
		this.version = version;
	}

	/**
	 * All ten fields must match. String fields call equals on the argument's values, so a null
	 * string on the argument throws NullPointerException, while a null on this object only gives
	 * false.
	 */
	@Override
	public boolean equals(Object o)
	{

		if (!(o instanceof CFUVersionInfo))
		{
			return false;
		}

		CFUVersionInfo out = (CFUVersionInfo) o;

		if (out.hasUpdate() == this.hasUpdate && out.getLastVersionUrl().equals(this.lastVersionUrl) && out.isWillBlock() == this.willBlock && out.getVersion().equals(this.version)
				&& out.getVersionTitle().equals(this.versionTitle) && out.getVersionDescription().equals(this.versionDescription) && out.getAcceptBtnText().equals(this.acceptBtnText)
				&& out.getCancelBtnText().equals(this.cancelBtnText) && out.getDisplayEvery() == this.displayEvery && out.getDisplayLaunch() == this.displayLaunch)
		{
			return true;
		}

		return false;
	}

	public String getAcceptBtnText()
	{
		return acceptBtnText;
	}

	public String getCancelBtnText()
	{
		return cancelBtnText;
	}

	public int getDisplayEvery()
	{
		return displayEvery;
	}

	public int getDisplayLaunch()
	{
		return displayLaunch;
	}

	public String getLastVersionUrl()
	{
		return lastVersionUrl;
	}

	public String getVersion()
	{
		return version;
	}

	public String getVersionDescription()
	{
		return versionDescription;
	}

	public String getVersionTitle()
	{
		return versionTitle;
	}

	public boolean hasUpdate()
	{
		return hasUpdate;
	}

	public boolean isWillBlock()
	{
		return willBlock;
	}

	/**
	 * Only the first three pairs are followed by &; from versionTitle on, each key comes directly
	 * after the previous value. For example, hasUpdate=true, lastVersionUrl "u", versionTitle "T",
	 * versionDescription "D" and Builder defaults elsewhere give
	 * hasUpdate=true&lastVersionUrl=u&willBlock=false&versionTitle=TversionDescription=DacceptBtnText=-1cancelBtnText=-1displayLaunch=-1displayEvery=-1version=-1.
	 * Nulls are written as empty strings.
	 */
	@Override
	public String toString()
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			String sp = "&";
			String paramAppIdentifier = "hasUpdate=";
			String paramAppVersion = "lastVersionUrl=";
			String paramDeviceIdentifier = "willBlock=";
			String paramDeviceManufacture = "versionTitle=";
			String paramDeviceModel = "versionDescription=";
			String paramDeviceRegion = "acceptBtnText=";
			String paramDeviceTimezone = "cancelBtnText=";
			String paramOS = "displayLaunch=";
			String paramOSVersion = "displayEvery=";
			String paramDPI = "version=";

			sb.append(paramAppIdentifier).append(hasUpdate).append(sp).append(paramAppVersion).append(lastVersionUrl != null ? lastVersionUrl : "").append(sp).append(paramDeviceIdentifier)
					.append(willBlock).append(sp).append(paramDeviceManufacture).append(versionTitle != null ? versionTitle : "").append(paramDeviceModel)
					.append(versionDescription != null ? versionDescription : "").append(paramDeviceRegion).append(acceptBtnText != null ? acceptBtnText : "").append(paramDeviceTimezone)
					.append(cancelBtnText != null ? cancelBtnText : "").append(paramOS).append(displayLaunch).append(paramOSVersion).append(displayEvery).append(paramDPI).append(version != null ? version : "");

			return sb.toString();
		}
		catch (Exception e)
		{

			e.getMessage();
		}
		// Returned only when building the string threw.
		return "";
	}

}
