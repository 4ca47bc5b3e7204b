/*
 * Serializable pair of a campaign identifier and a timestamp string. equals looks at the
 * identifier alone, toMap emits both under index-numbered keys, and toString writes them as
 * key=value text.
 */
package com.garvirio.corelib.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CLModelNotificationInfo implements Serializable
{

	public String push_compaign_identifier;
	public String timestamp_compaign;

	public CLModelNotificationInfo(String campIdentifier, String timestamp)
	{
		super();
		this.push_compaign_identifier = campIdentifier;
		this.timestamp_compaign = timestamp;
	}

	@Override
	public boolean equals(Object o)
	{

		if (!(o instanceof CLModelNotificationInfo))
		{
			return false;
		}

		// notifications are identified by their campaign identifier only
		String otherIdentifier = ((CLModelNotificationInfo) o).getPush_compaign_identifier();
		// The comparison is null-safe: two objects whose identifiers are both null are equal, and
		// the timestamps never matter.
		boolean result = otherIdentifier != null ? otherIdentifier.equals(this.push_compaign_identifier) : this.push_compaign_identifier == null;

		if (result)
		{
			return true;
		}

		return false;
	}

	public String getPush_compaign_identifier()
	{
		return push_compaign_identifier;
	}

	public String getTimestamp_compaign()
	{
		return timestamp_compaign;
	}

	public void setPush_compaign_identifier(String push_compaign_identifier)
	{
		this.push_compaign_identifier = push_compaign_identifier;
	}

	public void setTimestamp_compaign(String timestamp_compaign)
	{
		this.timestamp_compaign = timestamp_compaign;
	}

	/**
	 * The index goes into both keys; for example, index 2 gives campaigns[2][campaign_id] and
	 * campaigns[2][timestamp]. Maps from several notifications merge without overwriting only when
	 * each gets a different index. Nulls become empty strings.
	 */
	public Map<String, String> toMap(int index)
	{
		Map<String, String> map = new HashMap<String, String>();
		final String emptyChar = "";
		map.put("campaigns[" + index + "][campaign_id]", push_compaign_identifier != null ? push_compaign_identifier : emptyChar);
		map.put("campaigns[" + index + "][timestamp]", timestamp_compaign != null ? timestamp_compaign : emptyChar);
		return map;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String empry = "";
		String sp = "&";
		String paramAppIdentifier = "push_compaign_identifier=";
		String paramAppVersion = "timestamp_compaign=";

		sb.append(paramAppIdentifier).append(push_compaign_identifier != null ? push_compaign_identifier : empry).append(sp).append(paramAppVersion).append(timestamp_compaign != null ? timestamp_compaign : empry);

		return sb.toString();
	}

	/**
	 * Returns the literal key that toString uses for the identifier, without its "=".
	 */
	public String getFieldpush_compaign_identifier()
	{
		return "push_compaign_identifier";
	}
}
