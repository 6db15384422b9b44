/*
 * A base activity that keeps one YouTube feed's channel row fresh and lists that channel's
 * entries. onCreate and onResume register a receiver for feed-start broadcasts, then call
 * refreshFeed. refreshFeed inserts the feed URL as a channel, checks from the stored last_update
 * whether five minutes have passed, and if so clears that time, listens for the response and
 * starts YouTubeService. The response receiver stores the new last_update and stops the indicator,
 * and onPause unregisters both receivers and stops the service. Subclasses supply the URL and the
 * refresh start and stop hooks.
 */
package com.mivorio.dev650813.app801071;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

public abstract class YouTubeActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks
{
	private MenuItem refreshItem;
	/**
	 * True when showRefreshing ran before the menu existed; onCreateOptionsMenu replays it.
	 */
	private boolean refreshPending;
	private YouTubeStartReceiver startReceiver;
	/**
	 * Non-null while a refresh is in flight, and refreshFeed does nothing until it is cleared.
	 */
	private YouTubeResponseReceiver responseReceiver;
	/**
	 * Set by onCreate; both receivers match broadcasts against it.
	 */
	private String feedUrl;
	
	/**
	 * Resolved id, held once loaded.
	 */
	int resolvedId = -1;
	/**
	 * Stays -1 until refreshFeed reads the id from the insert's URI. It is used in update filters
	 * and in the loader's selection.
	 */
	private long channelId = -1;	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId())
		{
			case R.id.refresh:
				// A user refresh is forced, skipping the five-minute check.
				refreshFeed(true);
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;			
		}

		return result;
	}

	private void registerStartReceiver()
	{
		// Register to receive refreshing event.
		if (startReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev650813.app801071.intent.action.FEED_STARTING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new YouTubeStartReceiver();
			registerReceiver(startReceiver, intentFilter);
		}
	}
	
	protected abstract String getFeedUrl();
	
	public final void refreshFeed(boolean force)
	{
		// Do we have a feed?
		if (responseReceiver == null && feedUrl != null && !feedUrl.equals(""))
		{
			ContentResolver contentResolver = getContentResolver();
			ContentValues feedValues = new ContentValues();
	
			feedValues.put("title", feedUrl);
			feedValues.put("link", feedUrl);
			
			// The returned URI is queried for the row, and its trailing id becomes channelId.
			Uri feedUri = contentResolver.insert(YouTubeFeedContract.Channels.CONTENT_URI, feedValues);
			String lastUpdate;
			Cursor cursor;
			boolean needsRefresh = false;
			
			// Now is formatted and then parsed again below, so both sides share DateHelper's
			// format and precision.
			lastUpdate = DateHelper.formatNow();
			cursor = contentResolver.query(feedUri, null, null, null, null);
			
			if (cursor != null && cursor.moveToFirst())
			{
				channelId = ContentUris.parseId(feedUri);
				
				if (!force)
				{
					String oldLastUpdate;
					int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
					
					oldLastUpdate = cursor.getString(lastUpdateIndex);
					// An empty value is written just before each refresh, so a refresh that never
					// finished triggers another.
					if (oldLastUpdate == null || oldLastUpdate.equals(""))
						needsRefresh = true;
					else
					{
						// Was the last update more than five minutes ago?
						Date oldLastUpdateDate = DateHelper.parseDate(oldLastUpdate);
						
						if (oldLastUpdateDate == null)
							needsRefresh = true;
						else
						{
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(oldLastUpdateDate);
							// Example: last update at 10:00 gives 10:05. At 10:07 the comparison
							// is negative and the feed refreshes; at 10:03 it is positive and it
							// does not.
							calendar.add(Calendar.MINUTE, 5);
							
							Date fiveMinutesAgo = calendar.getTime();
							Date newLastUpdate = DateHelper.parseDate(lastUpdate);
							// Starts negative, so if either date fails to parse, a refresh is
							// chosen.
							int dateCompareResult = -1;
							
							if (fiveMinutesAgo != null && newLastUpdate != null)
								dateCompareResult = fiveMinutesAgo.compareTo(newLastUpdate);
							
							if (dateCompareResult < 0)
								needsRefresh = true;
						}	
					}
				}
				else
					needsRefresh = true;
				
				cursor.close();
			}
			
			if (needsRefresh)
			{
				// Let's indicate we're refreshing the feed
				if (!force)
					onRefreshStarted();
				
				// Let's listen for the response.
				IntentFilter intentFilter = new IntentFilter("com.mivorio.dev650813.app801071.intent.action.FEED_PROCESSED");
				intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				responseReceiver = new YouTubeResponseReceiver();
				// The receiver is registered before the service starts, so its reply cannot arrive
				// unheard.
				registerReceiver(responseReceiver, intentFilter);
				
				// Clear old date on channel
				ContentValues channelValues = new ContentValues();
				
				// The empty value is stored before the service starts. An interrupted refresh
				// therefore leaves it empty, and the next check refreshes.
				channelValues.put("last_update", "");
				// Clearing the time before starting means an interrupted refresh is retried on the
				// next check.
				contentResolver.update(YouTubeFeedContract.Channels.CONTENT_URI, channelValues, "_id=?", new String[] { channelId + "" });
				
				// Now go get the feed!
				Intent intent = new Intent(this, YouTubeService.class);
				
				intent.putExtra("URL", feedUrl);
				intent.putExtra("CHANNEL_ID", channelId);
				intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
				
				startService(intent);
			}
			else
				unregisterResponseReceiver();
		}
	}

	protected abstract void onRefreshStopped();
	protected abstract void onRefreshStarted();

	public class YouTubeStartReceiver extends BroadcastReceiver
	{
	    @Override 
	    public void onReceive(Context context, Intent intent) 
	    {
	    	String url = intent.getStringExtra("URL");
	    	
	    	// The URL match skips broadcasts for other feeds.
	    	if (url != null && url.equals(feedUrl))
	    	{
	    		showRefreshing();
	    	}
	    }
	}
	
	public class YouTubeResponseReceiver extends BroadcastReceiver
	{
	    @Override 
	    public void onReceive(Context context, Intent intent) 
	    {
	    	boolean starting = false;
	    	String url = intent.getStringExtra("URL");
	    	
	    	// A STARTING extra of true only shows the indicator; when it is absent or false, the
	    	// refresh is taken as finished.
	    	starting = intent.getBooleanExtra("STARTING", false);
	    	
	    	if (intent.getAction().equals("com.mivorio.dev650813.app801071.intent.action.FEED_STARTING")) {
				showRefreshing();
			} else if (url != null && url.equals(feedUrl)) {
	    		// We now have a response for our feed.  Let's deal with it!
				if (starting) {
					showRefreshing();
				}
	    		else
	    		{
	    			hideRefreshing();
	    			// Unregistering clears responseReceiver, which lets the next refreshFeed call
	    			// run.
	    			unregisterResponseReceiver();
	    			
		    		// Update database.
					String lastUpdate = DateHelper.formatNow();
	    			ContentResolver contentResolver = getContentResolver();
	    			ContentValues channelValues = new ContentValues();
	    			
	    			channelValues.put("last_update", lastUpdate);
	    			// The five-minute window in refreshFeed is measured from this time.
	    			contentResolver.update(YouTubeFeedContract.Channels.CONTENT_URI, channelValues, "_id=?", new String[] { channelId + "" });
	    		}	    		
	    	}
	    }
	}	
	
	protected final void unregisterResponseReceiver()
	{
		if (responseReceiver != null)
		{
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}		
	}
	
	protected final void showRefreshing()
	{
		// Without a menu item yet, the request is remembered instead of dropped.
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
			refreshPending = false;
		}
		else
			refreshPending = true;
	}
	
	protected final void hideRefreshing()
	{
		if (refreshItem != null)
			MenuItemCompat.collapseActionView(refreshItem);
		
		// Runs on every call, including from onPause when no refresh was active.
		onRefreshStopped();
		refreshPending = false;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}	
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		feedUrl = getFeedUrl();

		// Only looked up when still at its initial -1.
		if (resolvedId == -1)
			resolvedId = AppConfig.getResolvedId(this);
		
		registerStartReceiver();
		// refreshFeed runs before the loader is created, so channelId is already set for its
		// selection.
		refreshFeed(false);
		
		// Do we have a feed?
		if (feedUrl != null && !feedUrl.equals(""))
			getSupportLoaderManager().initLoader(1, null, this);
		
		// Configure ads
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		
		AdHelper.addBanner(this, adLayout, AdSettings.Direction.UP);	    
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Unregister the receiver to receive refreshing event.
		if (startReceiver != null)
		{
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}

		unregisterResponseReceiver();
		hideRefreshing();
		
		// A refresh stopped here leaves last_update empty, so the next onResume refreshes again.
		stopService(new Intent(this, YouTubeService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		registerStartReceiver();
		refreshFeed(false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Create a loader for the items of this channel.
		String[] projection = { "_id", "title", "video_id", "description", "pubdate", "thumb" };
		String selection = "channel_id = ?";
		String[] selectionArgs = { Long.toString(channelId) };
		// Holds an optional date for each channel, keyed by the channel id.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev650813.app801071.YouTubeRefreshDates", Context.MODE_PRIVATE);
		String lastUpdate = null;
		
		if (preferences != null)
			lastUpdate = preferences.getString(Long.toString(channelId), null);
		
		if (lastUpdate != null)
		{
			// When a date is stored, only entries whose last_update is at or after it are listed;
			// the SQL compares the two as stored values.
			selection += " AND last_update >= ?";
			selectionArgs = new String[] {  Long.toString(channelId), lastUpdate };
		}
		
        return new CursorLoader(this, YouTubeFeedContract.Entries.CONTENT_URI, projection, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		// Swap the new cursor in.  (The framework will take care of closing the
		// old cursor once we return.)
		switch (loader.getId())
		{
			case 1:
				swapCursor((Cursor)data);
				break;				
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.  We need to make sure we are no
		// longer using it.
		swapCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Any refresh shown before this point is applied once the item exists.
		refreshItem = menu.findItem(R.id.refresh);
		
		if (refreshPending)
			showRefreshing();
					
		return super.onCreateOptionsMenu(menu);
	}	
}
