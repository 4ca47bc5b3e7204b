/*
 * Holds a push registration identifier and an environment string, which it emits either as a
 * two-entry map or as key=value text.
 */
package com.garvirio.corelib.model;

import java.util.HashMap;
import java.util.Map;

public class CLModelPushInfo
{

	public String push_identifier;
	public String push_environnement;

	public CLModelPushInfo(String regId, String pushEnv)
	{
		super();
		this.push_identifier = regId;
		this.push_environnement = pushEnv;
	}

	/**
	 * A null field on the argument throws NullPointerException, which is printed and turned into
	 * false, so two objects with the same null field are unequal. A null only on this side just
	 * makes the comparison false.
	 */
	@Override
	public boolean equals(Object o)
	{

		try
		{
			if (!(o instanceof CLModelPushInfo))
			{
				return false;
			}

			boolean result = ((CLModelPushInfo) o).getPush_identifier().equals(this.push_identifier) && ((CLModelPushInfo) o).getPush_environnement().equals(this.push_environnement);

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

	public String getPush_environnement()
	{
		return push_environnement;
	}

	public String getPush_identifier()
	{
		return push_identifier;
	}

	public void setPush_environnement(String push_environnement)
	{
		this.push_environnement = push_environnement;
	}

	public void setPush_identifier(String push_identifier)
	{
		this.push_identifier = push_identifier;
	}

	/**
	 * Both here and in toString, the environment is written under the key push_environment, which
	 * is spelled differently from the field; nulls become empty strings.
	 */
	public Map<String, String> toMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		final String emptyChar = "";
		map.put("push_identifier", push_identifier != null ? push_identifier : emptyChar);
		map.put("push_environment", push_environnement != null ? push_environnement : emptyChar);

		return map;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String empry = "";
		String sp = "&";
		String paramAppIdentifier = "push_identifier=";
		String paramAppVersion = "push_environment=";

		sb.append(paramAppIdentifier).append(push_identifier != null ? push_identifier : empry).append(sp).append(paramAppVersion).append(push_environnement != null ? push_environnement : empry);

		return sb.toString();
	}
}
