/*
 * On every open, extracts the requested entry from the patch expansion file and writes it over any
 * earlier copy under cache/zip. It then returns a read-only descriptor of that copy. Only openFile
 * does work; the other provider methods answer null or 0.
 */
package global.utility;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves the entries of the patch expansion file by name, as
 * content://<packageName>.ZipFileContentProvider/<entry name>. The entry is copied to the cache
 * folder and that copy is opened.
 */
public class ZipFileContentProvider extends ContentProvider
{
	/**
	 * Must be set before getUri; left null, the authority becomes "null.ZipFileContentProvider".
	 */
	public static String        packageName;

	public static Uri getUri(String entryName)
	{
		return new Uri.Builder().scheme("content").authority(packageName + ".ZipFileContentProvider").appendPath(entryName).build();
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// The URI path keeps its leading slash, which is dropped here: /intro.mp4 becomes
		// intro.mp4.
		String          name = uri.getPath().substring(1);
		String          zipPath = AppUtility.getPatchObbPath(getContext());
		File            copy = new File(getContext().getCacheDir(), "zip/" + name);
		
		if (zipPath == null)
		{
			throw new FileNotFoundException("No external storage");
		}
		try (ZipFile zip = new ZipFile(zipPath))
		{
			ZipEntry        entry = zip.getEntry(name);
			
			if (entry == null)
			{
				throw new FileNotFoundException("No entry " + name + " in " + zipPath);
			}
			// Entry names that contain folders get those folders created under cache/zip.
			copy.getParentFile().mkdirs();
			try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(copy))
			{
				byte[]      buffer = new byte[65536];
				int         count;
				
				// read returns -1 at the end of the entry; the buffer is refilled on each pass and
				// only count bytes are written.
				while ((count = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, count);
				}
			}
		}
		catch (IOException ex)
		{
			// openFile may only throw FileNotFoundException, so every IOException, including the
			// not-found ones above, is rethrown as one with the same message.
			throw new FileNotFoundException(ex.getMessage());
		}
		// The mode argument is ignored; the copy is always opened read-only.
		return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
