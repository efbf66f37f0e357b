// Stand-in for the TuSdk album picture record.
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
	public String path;
	public int orientation;
}
