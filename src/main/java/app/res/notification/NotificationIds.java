/*
 * Holds fixed integer view ids as named constants, so other code can refer to notification views
 * through these fields.
 */
package app.res.notification;

public final class NotificationIds {
	public static final int notificationLayout = 2131296996;
	public static final int appIcon = 2131296410;
	public static final int description = 2131296632;
	public static final int progress_bar_frame = 2131297076;
	public static final int progress_bar = 2131297074;
	public static final int progress_text = 2131297081;
	public static final int time_remaining = 2131297305;
	public static final int title = 2131297306;
}
