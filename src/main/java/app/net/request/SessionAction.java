/*
 * Session request actions, each carrying its string in value.
 */
package app.net.request;

public enum SessionAction
{
	LOGIN("login"), REFRESH("refresh"), USERINFO("user_info"), LOGOUT("logout");

	public String	value;

	SessionAction(String value)
	{
		this.value = value;
	}
}
