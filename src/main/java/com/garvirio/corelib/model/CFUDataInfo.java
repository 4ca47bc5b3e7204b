/*
 * Mutable record of ten public fields (two flags, three ints and five strings) with matching
 * getters and setters. equals compares every field, and toString writes the fields as &-joined
 * key=value text in declaration order.
 */
package com.garvirio.corelib.model;

public class CFUDataInfo
{

	/**
	 * The fields are public, so code may change them directly as well as through the setters;
	 * equals reads this object's fields but the other object's getters.
	 */
	public boolean hasData;
	public int numLastData;
	public boolean willBlock;
	public String dataTitle;
	public String dataDescription;
	public String acceptBtnText;
	public String cancelBtnText;
	public int displayLaunch;
	public int displayEvery;
	public String urlDataZip;

	public CFUDataInfo()
	{
	}

	/**
	 * All ten fields must match. The four text fields call equals on the argument's values, so a
	 * null title, description or button text on the argument throws NullPointerException, while a
	 * null on this object only gives false. urlDataZip alone is compared null-safely, so two null
	 * URLs count as equal.
	 */
	@Override
	public boolean equals(Object o)
	{

		if (!(o instanceof CFUDataInfo))
		{
			return false;
		}

		CFUDataInfo out = (CFUDataInfo) o;

		// Primitive fields come first, so a mismatch there returns false before any string is
		// touched.
		if (out.isHasData() == this.hasData &&

		out.getNumLastData() == this.numLastData &&

		out.isWillBlock() == this.willBlock &&

		out.getDataTitle().equals(this.dataTitle) &&

		out.getDataDescription().equals(this.dataDescription) &&

		out.getAcceptBtnText().equals(this.acceptBtnText) &&

		out.getCancelBtnText().equals(this.cancelBtnText) &&

		out.getDisplayEvery() == this.displayEvery &&

		out.getDisplayLaunch() == this.displayLaunch &&

		(out.getUrlDataZip() == null ? this.urlDataZip == null : out.getUrlDataZip().equals(this.urlDataZip)))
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

	public String getDataDescription()
	{
		return dataDescription;
	}

	public String getDataTitle()
	{
		return dataTitle;
	}

	public int getDisplayEvery()
	{
		return displayEvery;
	}

	public int getDisplayLaunch()
	{
		return displayLaunch;
	}

	public int getNumLastData()
	{
		return numLastData;
	}

	public String getUrlDataZip()
	{
		return urlDataZip;
	}

	public boolean isHasData()
	{
		return hasData;
	}

	public boolean isWillBlock()
	{
		return willBlock;
	}

	public void setAcceptBtnText(String acceptBtnText)
	{
		this.acceptBtnText = acceptBtnText;
	}

	public void setCancelBtnText(String cancelBtnText)
	{
		this.cancelBtnText = cancelBtnText;
	}

	public void setDataDescription(String dataDescription)
	{
		this.dataDescription = dataDescription;
	}

	public void setDataTitle(String dataTitle)
	{
		this.dataTitle = dataTitle;
	}

	public void setDisplayEvery(int displayEvery)
	{
		this.displayEvery = displayEvery;
	}

	public void setDisplayLaunch(int displayLaunch)
	{
		this.displayLaunch = displayLaunch;
	}

	public void setHasData(boolean hasData)
	{
		this.hasData = hasData;
	}

	public void setNumLastData(int numLastData)
	{
		this.numLastData = numLastData;
	}

	public void setUrlDataZip(String urlDataZip)
	{
		this.urlDataZip = urlDataZip;
	}

	public void setWillBlock(boolean willBlock)
	{
		this.willBlock = willBlock;
	}

	/**
	 * Nulls are written as empty strings, and values are not URL-encoded. dataDescription is
	 * written under the key versionDescription and urlDataZip under version. For example,
	 * hasData=true, numLastData=3, title "T", all other strings null and ints 0 give
	 * hasData=true&numLastData=3&willBlock=false&dataTitle=T&versionDescription=&acceptBtnText=&cancelBtnText=&displayLaunch=0&displayEvery=0&version=.
	 */
	@Override
	public String toString()
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			String sp = "&";
			String paramAppIdentifier = "hasData=";
			String paramAppVersion = "numLastData=";
			String paramDeviceIdentifier = "willBlock=";
			String paramDeviceManufacture = "dataTitle=";
			String paramDeviceModel = "versionDescription=";
			String paramDeviceRegion = "acceptBtnText=";
			String paramDeviceTimezone = "cancelBtnText=";
			String paramOS = "displayLaunch=";
			String paramOSVersion = "displayEvery=";
			String paramDPI = "version=";

			sb.append(paramAppIdentifier).append(hasData).append(sp).append(paramAppVersion).append(numLastData).append(sp).append(paramDeviceIdentifier).append(willBlock).append(sp)
					.append(paramDeviceManufacture).append(dataTitle != null ? dataTitle : "").append(sp).append(paramDeviceModel).append(dataDescription != null ? dataDescription : "")
					.append(sp).append(paramDeviceRegion).append(acceptBtnText != null ? acceptBtnText : "").append(sp).append(paramDeviceTimezone).append(cancelBtnText != null ? cancelBtnText : "")
					.append(sp).append(paramOS).append(displayLaunch).append(sp).append(paramOSVersion).append(displayEvery).append(sp).append(paramDPI).append(urlDataZip != null ? urlDataZip : "");

			return sb.toString();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		// Reached only when building the string threw; the stack trace has already been printed.
		return "";

	}

	/**
	 * Assigns each argument to the field of the same name without any validation.
	 */
	public CFUDataInfo(boolean hasData, int numLastData, boolean willBlock, String dataTitle, String dataDescription, String acceptBtnText, String cancelBtnText, int displayLaunch,
			int displayEvery, String urlDataZip)
	{
		super();
		this.hasData = hasData;
		this.numLastData = numLastData;
		this.willBlock = willBlock;
		this.dataTitle = dataTitle;
		this.dataDescription = dataDescription;
		this.acceptBtnText = acceptBtnText;
		this.cancelBtnText = cancelBtnText;
		this.displayLaunch = displayLaunch;
		this.displayEvery = displayEvery;
		this.urlDataZip = urlDataZip;
	}


}
