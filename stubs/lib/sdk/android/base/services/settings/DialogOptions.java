package lib.sdk.android.base.services.settings;

/**
 * Stand-in for the settings type of the outside SDK that com.app.sdk.core's prompt dialog comes
 * from (not served by any registry): which optional buttons the dialog shows.
 */
public class DialogOptions
{
  public boolean showNegativeButton;
  public boolean showPositiveButton;
}
