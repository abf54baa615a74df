/*
 * AsyncTask that reads audio tags from an AssetFileDescriptor on a background thread and gives the
 * resulting AudioMetadata to the listener on completion. Only the first parameter is used. When it
 * is null, or the retriever throws an IllegalArgumentException or another RuntimeException, the
 * result is AudioMetadata.empty(). Cancelling clears the listener, and onPostExecute also checks
 * isCancelled, so a cancelled task reports nothing.
 */
package com.mivorio.dev304875.app305142;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask
	implements CancelableTask
{

	public MetadataTask(ItemChangeListener listener)
	{
		this.listener = listener;
	}

	private static AudioMetadata extractAudioMetadata(Object descriptors[])
	{
		try
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// A null first descriptor skips reading and falls through to the empty result. An
			// empty array throws here, and the outer catch passes that exception on unchanged.
			if (descriptors[0] != null)
			{
				try
				{
					AssetFileDescriptor descriptor = (AssetFileDescriptor)descriptors[0];
					retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
					// Artist falls back to album artist.
					return new AudioMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
						: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs after the builder has read every key, so the retriever is released both
					// on success and after a caught exception.
					retriever.release();
				}
			}
			return AudioMetadata.empty();
		}
		catch (Throwable throwable)
		{
			// rethrow never returns; throwing its declared result only tells the compiler that
			// this path ends.
			throw rethrow(throwable);
		}
	}

	protected final void onCancelled()
	{
		listener = null;
	}

	protected final Object doInBackground(Object descriptors[])
	{
		return extractAudioMetadata(descriptors);
	}

	protected final void onPostExecute(Object result)
	{
		AudioMetadata metadata = (AudioMetadata)result;
		if (!isCancelled())
		{
			if (listener != null)
			{
				listener.onMetadataLoaded(metadata);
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
