// Stand-in for the TuSdk photo editor: hands the delegate the picture it was given, unedited.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;

public class TuEditComponent extends TuSdkComponent {
	public static class EditEntryOption {
		/**
		 * Stored but never read in this stub, while the SDK saves the edited picture to the album
		 * when this is set.
		 */
		public boolean saveToAlbum;

		public void setSaveToAlbum(boolean b) { saveToAlbum = b; }
	}

	public static class Option {
		private final EditEntryOption editEntryOption = new EditEntryOption();

		public EditEntryOption editEntryOption() { return editEntryOption; }
	}

	private final Option option = new Option();
	private Bitmap image;
	private ImageSqlInfo imageSqlInfo;
	private File tempFile;

	public TuEditComponent(Activity activity, TuSdkComponentDelegate delegate) {
		super(activity, delegate);
	}

	public Option componentOption() {
		return option;
	}

	public TuEditComponent setImage(Bitmap image) {
		this.image = image;
		return this;
	}

	public TuEditComponent setImageSqlInfo(ImageSqlInfo info) {
		imageSqlInfo = info;
		return this;
	}

	public TuEditComponent setTempFilePath(File file) {
		tempFile = file;
		return this;
	}

	@Override
	protected TuSdkResult result() {
		TuSdkResult result = new TuSdkResult();
		result.image = image != null || imageSqlInfo == null ? image : BitmapFactory.decodeFile(imageSqlInfo.path);
		result.imageSqlInfo = imageSqlInfo;
		result.imageFile = tempFile;
		return result;
	}
}
