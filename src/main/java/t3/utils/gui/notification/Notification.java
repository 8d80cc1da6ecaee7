/*
 * Mutable holder for one notification's icon, title, message and optional action link, which
 * NotificationDialog reads each time it shows the entry. Nothing is validated, and every field can
 * be replaced through its setter after construction.
 */
package t3.utils.gui.notification;

public class Notification {
	
	private NotificationIcon icon;
	private String title, message, actionText;
	private Runnable action;
	
	/**
	 * NotificationDialog runs the action whenever actionText is non-null, so a notification with
	 * link text needs a non-null action.
	 */
	public Notification(NotificationIcon icon, String title, String message, String actionText, Runnable action) {
		this.icon = icon;
		this.title = title;
		this.message = message;
		this.actionText = actionText;
		this.action = action;
	}
	
	/**
	 * Builds a notification without a link: actionText and action are both null, so the action row
	 * is hidden.
	 */
	public Notification(NotificationIcon icon, String title, String message) {
		this(icon, title, message, null, null);
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public Runnable getAction() {
		return action;
	}

	public void setAction(Runnable action) {
		this.action = action;
	}

	public NotificationIcon getIcon() {
		return icon;
	}

	public void setIcon(NotificationIcon icon) {
		this.icon = icon;
	}
	
}
