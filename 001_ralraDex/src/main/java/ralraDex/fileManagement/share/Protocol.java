package ralraDex.fileManagement.share;

import java.util.GregorianCalendar;

/**
 * this public class contain protocol constants
 *
 */
public class Protocol {
	
	/**
	 * Joined with FILE_EXTENSION and a dot to form SHARE_LIST_FILE_NAME.
	 */
	private static final String SHARE_LIST_FILE_NAME_NO_EXTENSION = "shl";
	
	private static final String FILE_EXTENSION = "asr";
	
	/** the file that the ListShare is saved in it */
	public static final String SHARE_LIST_FILE_NAME = SHARE_LIST_FILE_NAME_NO_EXTENSION + '.' + FILE_EXTENSION;
	
	/** no end date limit for share */
	public static final long NO_DATE_LIMIT = (new GregorianCalendar(2001, 1, 1)).getTimeInMillis();
	
	/** sharing have no limitries for number of downloads */
	public static final int NO_DOWNLOAD_NUMBER_LIMIT = -1;

}
