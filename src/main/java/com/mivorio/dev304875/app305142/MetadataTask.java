package com.mivorio.dev304875.app305142;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads audio tags from the first asset descriptor in the background. The result goes to the
 * listener unless the task was cancelled.
 */
public final class MetadataTask extends AsyncTask
	implements CancelableTask
{

	public MetadataTask(ItemChangeListener itemchangelistener)
	{
		listener = itemchangelistener;
	}

	private static AudioMetadata extractAudioMetadata(Object aassetfiledescriptor[])
	{
		try
		{
			MediaMetadataRetriever mediametadataretriever = new MediaMetadataRetriever();
			// A null first descriptor yields AudioMetadata.empty(). An empty array throws
			// ArrayIndexOutOfBoundsException, which is rethrown.
			if (aassetfiledescriptor[0] != null)
			{
				try
				{
					AssetFileDescriptor assetfiledescriptor = (AssetFileDescriptor)aassetfiledescriptor[0];
					mediametadataretriever.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
					// MediaMetadataRetriever keys: 7 title, 2 artist, 13 album artist, 1 album, 8
					// year, 9 duration, 6 genre. Artist falls back to album artist.
					return new AudioMetadataBuilder().title(mediametadataretriever.extractMetadata(7))
						.artist(mediametadataretriever.extractMetadata(2) != null ? mediametadataretriever.extractMetadata(2)
						: mediametadataretriever.extractMetadata(13)).album(mediametadataretriever.extractMetadata(1))
						.year(mediametadataretriever.extractMetadata(8)).duration(mediametadataretriever.extractMetadata(9))
						.genre(mediametadataretriever.extractMetadata(6)).build();
				}
				catch (IllegalArgumentException illegalargumentexception)
				{
					// Extraction errors are printed and fall through to the empty result.
					illegalargumentexception.printStackTrace();
				}
				catch (RuntimeException runtimeexception)
				{
					runtimeexception.printStackTrace();
				}
				finally
				{
					// Release runs on every path, including after errors.
					mediametadataretriever.release();
				}
			}
			return AudioMetadata.empty();
		}
		catch (Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	protected final void onCancelled()
	{
		// With the listener dropped, a late result is never delivered.
		listener = null;
	}

	protected final Object doInBackground(Object aobj[])
	{
		return extractAudioMetadata(aobj);
	}

	protected final void onPostExecute(Object obj)
	{
		AudioMetadata audiometadata = (AudioMetadata)obj;
		if (!isCancelled())
		{
			ItemChangeListener itemchangelistener = listener;
			if (itemchangelistener != null)
			{
				listener.onMetadataLoaded(audiometadata);
			}
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private ItemChangeListener listener;
}
