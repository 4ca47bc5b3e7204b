/*
 * Key/value string pair rendered as one bracketed form parameter.
 */
package com.garvirio.corelib.model;

public class CLModelParamAdditionel
{

	public String key_param;
	public String value_param;

	public CLModelParamAdditionel(String key, String value)
	{
		super();
		this.key_param = key;
		this.value_param = value;
	}

	/**
	 * Returns false when the argument's key or value is null, even if this object's matching field
	 * is also null, so a pair with a null key or value does not equal itself.
	 */
	@Override
	public boolean equals(Object o)
	{

		if (o == null)
		{

			return false;
		}

		if (!(o instanceof CLModelParamAdditionel))
		{
			return false;
		}
		else
		{

			CLModelParamAdditionel res = (CLModelParamAdditionel) o;

			if (res.getKey_param() != null && res.getValue_param() != null && res.getKey_param().equals(this.key_param) && res.getValue_param().equals(this.value_param))
			{
				return true;
			}

			return false;
		}

	}

	public String getKey_param()
	{
		return key_param;
	}

	public String getValue_param()
	{
		return value_param;
	}

	public void setKey_param(String key_param)
	{
		this.key_param = key_param;
	}

	public void setValue_param(String value_param)
	{
		this.value_param = value_param;
	}

	/**
	 * Key k and value v give push_additional_params[k]=v, with nulls written as empty strings, no
	 * encoding and no & separator.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String empry = "";
		String paramAppIdentifier = "push_additional_params[";
		String paramAppVersion = "]=";

		sb.append(paramAppIdentifier).append(key_param != null ? key_param : empry).append(paramAppVersion).append(value_param != null ? value_param : empry);

		return sb.toString();
	}
}
