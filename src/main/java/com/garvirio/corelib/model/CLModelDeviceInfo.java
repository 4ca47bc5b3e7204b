/*
 * Describes an app installation and its device in eleven string fields and turns them into request
 * parameters. toMap emits all eleven under their field names, deviceParamToMap emits a five-key
 * subset, and toString writes the same eleven as &-joined key=value text. All three write null as
 * an empty string. equals needs every field to match, and it returns false instead of throwing
 * when a field is null.
 */
package com.garvirio.corelib.model;

import java.util.HashMap;
import java.util.Map;

public class CLModelDeviceInfo
{

	/**
	 * Fields are public and may be set directly or through the setters. The map and toString keys
	 * repeat these names as string literals, so renaming a field does not rename its key.
	 */
	public String app_identifier;
	public String app_version;
	public String device_identifier;
	public String device_manufacture;
	public String device_model;
	public String device_region;
	public String device_timezone;
	public String os;

	public String os_version;

	public String screen_dpi;
	public String screen_resolution;

	/**
	 * Returns a new HashMap holding only device_identifier, app_version, os_version, device_region
	 * and device_timezone; the other six fields are left out.
	 */
	public Map<String, String> deviceParamToMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		final String emptyChar = "";
		map.put("device_identifier", device_identifier != null ? device_identifier : emptyChar);
		map.put("app_version", app_version != null ? app_version : emptyChar);
		map.put("os_version", os_version != null ? os_version : emptyChar);
		map.put("device_region", device_region != null ? device_region : emptyChar);
		map.put("device_timezone", device_timezone != null ? device_timezone : emptyChar);

		return map;
	}

	/**
	 * The argument's getters are the receivers, so a null field on the argument throws
	 * NullPointerException, which the catch prints and turns into false. A null field only on this
	 * object makes that comparison false. Two objects with the same field null are therefore
	 * unequal, and an object with any null field is not equal to itself.
	 */
	@Override
	public boolean equals(Object o)
	{

		try
		{
			if (!(o instanceof CLModelDeviceInfo))
			{
				return false;
			}

			// The && chain stops at the first mismatching field.
			boolean result = ((CLModelDeviceInfo) o).getApp_identifer().equals(this.app_identifier) && ((CLModelDeviceInfo) o).getApp_version().equals(this.app_version)
					&& ((CLModelDeviceInfo) o).getDevice_identifier().equals(this.device_identifier) && ((CLModelDeviceInfo) o).getDevice_manufacture().equals(this.device_manufacture)
					&& ((CLModelDeviceInfo) o).getDevice_model().equals(this.device_model) && ((CLModelDeviceInfo) o).getDevice_region().equals(this.device_region)
					&& ((CLModelDeviceInfo) o).getDevice_timzone().equals(this.device_timezone) && ((CLModelDeviceInfo) o).getOs().equals(this.os)
					&& ((CLModelDeviceInfo) o).getOs_version().equals(this.os_version) && ((CLModelDeviceInfo) o).getScreen_dpi().equals(this.screen_dpi)
					&& ((CLModelDeviceInfo) o).getScreen_resolution().equals(this.screen_resolution);

			if (result)
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	public String getApp_identifer()
	{
		return app_identifier;
	}

	public String getApp_version()
	{
		return app_version;
	}

	public String getDevice_identifier()
	{
		return device_identifier;
	}

	public String getDevice_manufacture()
	{
		return device_manufacture;
	}

	public String getDevice_model()
	{
		return device_model;
	}

	public String getDevice_region()
	{
		return device_region;
	}

	public String getDevice_timzone()
	{
		return device_timezone;
	}

	public String getOs()
	{
		return os;
	}

	public String getOs_version()
	{
		return os_version;
	}

	public String getScreen_dpi()
	{
		return screen_dpi;
	}

	public String getScreen_resolution()
	{
		return screen_resolution;
	}

	public void setApp_identifer(String app_identifier)
	{
		this.app_identifier = app_identifier;
	}

	public void setApp_version(String app_version)
	{
		this.app_version = app_version;
	}

	public void setDevice_identifier(String device_id)
	{
		this.device_identifier = device_id;
	}

	public void setDevice_manufacture(String device_manufacture)
	{
		this.device_manufacture = device_manufacture;
	}

	public void setDevice_model(String device_model)
	{
		this.device_model = device_model;
	}

	public void setDevice_region(String device_region)
	{
		this.device_region = device_region;
	}

	public void setDevice_timzone(String device_timezone)
	{
		this.device_timezone = device_timezone;
	}

	public void setOs(String os)
	{
		this.os = os;
	}

	public void setOs_version(String os_version)
	{
		this.os_version = os_version;
	}

	public void setScreen_dpi(String screen_dpi)
	{
		this.screen_dpi = screen_dpi;
	}

	public void setScreen_resolution(String screen_resolution)
	{
		this.screen_resolution = screen_resolution;
	}

	/**
	 * Returns a new HashMap on each call, keyed by field name; for example, a null os gives the
	 * entry os mapped to "". HashMap iteration order is unspecified, so entries are not read back
	 * in field order.
	 */
	public Map<String, String> toMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		final String emptyChar = "";
		map.put("app_identifier", app_identifier != null ? app_identifier : emptyChar);
		map.put("app_version", app_version != null ? app_version : emptyChar);
		map.put("device_identifier", device_identifier != null ? device_identifier : emptyChar);
		map.put("device_manufacture", device_manufacture != null ? device_manufacture : emptyChar);
		map.put("device_model", device_model != null ? device_model : emptyChar);
		map.put("device_region", device_region != null ? device_region : emptyChar);
		map.put("device_timezone", device_timezone != null ? device_timezone : emptyChar);
		map.put("os", os != null ? os : emptyChar);
		map.put("os_version", os_version != null ? os_version : emptyChar);
		map.put("screen_dpi", screen_dpi != null ? screen_dpi : emptyChar);
		map.put("screen_resolution", screen_resolution != null ? screen_resolution : emptyChar);

		return map;
	}

	/**
	 * Keys appear in field declaration order, values are not URL-encoded, and no trailing & is
	 * written. With app_identifier "a" and every other field null, the result is
	 * app_identifier=a&app_version=&device_identifier=&device_manufacture=&device_model=&device_region=&device_timezone=&os=&os_version=&screen_dpi=&screen_resolution=.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String empry = "";
		String sp = "&";
		String paramAppIdentifier = "app_identifier=";
		String paramAppVersion = "app_version=";
		String paramDeviceIdentifier = "device_identifier=";
		String paramDeviceManufacture = "device_manufacture=";
		String paramDeviceModel = "device_model=";
		String paramDeviceRegion = "device_region=";
		String paramDeviceTimezone = "device_timezone=";
		String paramOS = "os=";
		String paramOSVersion = "os_version=";
		String paramDPI = "screen_dpi=";
		String paramResolutionScreen = "screen_resolution=";

		sb.append(paramAppIdentifier).append(app_identifier != null ? app_identifier : empry).append(sp).append(paramAppVersion).append(app_version != null ? app_version : empry).append(sp)
				.append(paramDeviceIdentifier).append(device_identifier != null ? device_identifier : empry).append(sp).append(paramDeviceManufacture)
				.append(device_manufacture != null ? device_manufacture : empry).append(sp).append(paramDeviceModel).append(device_model != null ? device_model : empry).append(sp)
				.append(paramDeviceRegion).append(device_region != null ? device_region : empry).append(sp).append(paramDeviceTimezone).append(device_timezone != null ? device_timezone : empry)
				.append(sp).append(paramOS).append(os != null ? os : empry).append(sp).append(paramOSVersion).append(os_version != null ? os_version : empry).append(sp).append(paramDPI)
				.append(screen_dpi != null ? screen_dpi : empry).append(sp).append(paramResolutionScreen).append(screen_resolution != null ? screen_resolution : empry);

		return sb.toString();
	}
}
