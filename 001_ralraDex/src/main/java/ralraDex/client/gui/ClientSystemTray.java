package ralraDex.client.gui;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

/**
 * Shows the connection state: as a tray icon where the system has a tray, else as one line on
 * standard output.
 */
public class ClientSystemTray {
	
	private static final String TITLE = "RalraDex";
	
	private TrayIcon trayIcon = null;
	
	/**
	 * Without tray support, or when adding the icon fails, trayIcon stays null and every state
	 * goes to standard output.
	 */
	public ClientSystemTray() {
		if (SystemTray.isSupported()) {
			// a blank placeholder image
			trayIcon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), TITLE + ": disconnected");
			trayIcon.setImageAutoSize(true);
			try {
				SystemTray.getSystemTray().add(trayIcon);
			} catch (AWTException e) {
				trayIcon = null;
			}
		}
	}
	
	public void setConnected() {
		showState("connected", null);
	}
	
	public void setDisconnected() {
		showState("disconnected", null);
	}
	
	public void setDisconnected(String message) {
		showState("disconnected", message);
	}
	
	private void showState(String state, String message) {
		if (trayIcon == null) {
			// Printed as "disconnected: message" when a message is given, else just the state.
			System.out.println(message == null ? state : state + ": " + message);
			return;
		}
		trayIcon.setToolTip(TITLE + ": " + state);
		// The tooltip holds only the state; a message is also shown as an error balloon.
		if (message != null)
			trayIcon.displayMessage(TITLE, message, TrayIcon.MessageType.ERROR);
	}
}
