/*
 * Holds one fixed integer layout id as a named constant.
 */
package app.res.notification;

public final class StatusBarLayoutIds {
  public static final int status_bar_ongoing_event_progress_bar = 2131493062;
}
