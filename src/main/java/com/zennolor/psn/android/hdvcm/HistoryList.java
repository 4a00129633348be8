/*
 * Builds the rows of a call-history list from the history database and shows them through an
 * adapter that reuses row views. getAddrData first counts the history rows in a separate
 * open/close pass. If there are none, it returns one placeholder row; otherwise getDbArrayList
 * walks the history cursor and fills one map per call. Each call row carries the keys Name, Dial,
 * Date, TalkTime, Status and Id, and CustumAdapter.getView reads them back by the same keys. Each
 * method opens and closes the database adapters it uses, so no connection stays open between
 * calls.
 */
package com.zennolor.psn.android.hdvcm;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryList extends ListView{

	private Context mCtx = null;
	private HistoryDatabaseAdapter historyDbAdapter;
	private AddressBookDatabaseAdapter addressDbAdapter;
	private HdvcmPreferenceManager mHdvcmPreferenceMng;
	
	
	
	public HistoryList(Context ctx){
		super(ctx);
		historyDbAdapter = new HistoryDatabaseAdapter(ctx);
		addressDbAdapter = new AddressBookDatabaseAdapter(ctx);
		// Only the application context is kept, while both database adapters receive the context
		// that was passed in.
		mCtx = ctx.getApplicationContext();
	}
	
	public HistoryList(Context ctx , AttributeSet attrs){
		super(ctx , attrs);
		historyDbAdapter = new HistoryDatabaseAdapter(ctx);
		addressDbAdapter = new AddressBookDatabaseAdapter(ctx);
		mCtx = ctx.getApplicationContext();
	}

	/**
	 * The empty-history placeholder row has only a Name key, so the adapter shows blanks for the
	 * other fields and hides the icon.
	 */
	public ArrayList<HashMap<String, Object>> getAddrData(){
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(100);
		HashMap<String, Object> item = new HashMap<String, Object>();
		
		// This counting pass closes its cursor and adapter before getDbArrayList opens them again
		// and runs the same query.
		historyDbAdapter.open();
		Cursor cursor = historyDbAdapter.getAllDataToSortDesc();
		int count = cursor.getCount();
		cursor.close();
		historyDbAdapter.close();
		
		if(count == 0)
		{
			item.put("Name", mCtx.getText(R.string.msg_no_history));
			list.add(item);
		}
		else
		{
			getDbArrayList(list);
		}
		
		return list;
	}
	
	private void getDbArrayList(ArrayList<HashMap<String, Object>> list)
	{
		int year;
		int month;
		int day;
		
		historyDbAdapter.open();
		addressDbAdapter.open();
		
		Cursor cursor = historyDbAdapter.getAllDataToSortDesc();
		
		if ( cursor.moveToFirst() )
		{
			do{
				HashMap<String, Object> item = new HashMap<String, Object>();
				
				String key = cursor.getString(cursor.getColumnIndex("keyConnect"));
				
				// The result must be non-null, because an empty string is what marks a key that
				// has no address book name.
				String dialName = addressDbAdapter.getDialName(key);
				StringBuilder buff;
				String[] vardial;
				if(dialName.equals(""))
				{
					buff = new StringBuilder(key);
					
					/*
					 * addressbook connectkey to DialUri
					 */
					if(mCtx != null)
					{
						mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(mCtx);
						if(mHdvcmPreferenceMng.getConnectionMode().equals("1"))
						{
							// Connection mode "1" shows the key with a dash after the third
							// character, so "1234567" becomes "123-4567"; a shorter key is shown
							// as it is.
							if (buff.length() >= 3) {
								buff.insert(3, "-");
							}
							item.put("Name", buff.toString());
						}
						else
						{
							vardial = buff.toString().split(":");
							if(vardial.length == 2)
							{
								if(vardial[1].equals("5060"))
								{
									item.put("Name", vardial[0]);
								}
								else
								{
									item.put("Name", buff.toString());
								}
							}
							else
							{
								item.put("Name", buff.toString());
							}
						}
					}
					
				}
				else
				{
					item.put("Name", dialName);
				}
				// Dial always keeps the raw key, whichever display name was chosen.
				item.put("Dial", key);
				
	            		 
	   			year = cursor.getInt(cursor.getColumnIndex("keyYear"));
	   			month = cursor.getInt(cursor.getColumnIndex("keyMonth"));
	   			day = cursor.getInt(cursor.getColumnIndex("keyDay"));
				Date date;
				try{
					// The deprecated Date constructor takes years since 1900 and a zero-based
					// month, hence both subtractions.
					date = new Date(year-1900, month-1, day);
				}
				catch(NumberFormatException e){
					Log.d("date format error");
					Log.d("year:",Integer.valueOf(year)," month",Integer.valueOf(month),"day",Integer.valueOf(day));
					date = new Date(0);
				}
				String dayText = Utility.getDateFormatter(mCtx, date);
				
	            		 int hour = cursor.getInt(cursor.getColumnIndex("keyHour"));
	            		 int min = cursor.getInt(cursor.getColumnIndex("keyMinute"));
	            		 String time = Utility.getTimeFormatter(mCtx,hour,min);
	            		 // The history_date resource is a format string that receives the day text
	            		 // and then the time.
	            		 String dispDate = String.format((String)this.getResources().getText(R.string.history_date), dayText, time); 
						 item.put("Date", dispDate);
						 
	            	    int talk = cursor.getInt(cursor.getColumnIndex("keyTalk"));
	                    String talkTime = getTimeFormat(talk);
	            	    item.put("TalkTime", talkTime);
	            	    // The status is stored as a string, and CustumAdapter.getView parses it
	            	    // back into an int.
	            	    item.put("Status", cursor.getString(cursor.getColumnIndex("keyState")));
	            		
	            	    item.put("Id", cursor.getString(cursor.getColumnIndex("_id")));
						
	            		list.add(item);
					
			}while ( cursor.moveToNext() );
		}
		cursor.close();
		addressDbAdapter.close();
		historyDbAdapter.close();
	}
	
    // Formats seconds as hh:mm:ss, or a placeholder when zero
    private String getTimeFormat(int sec)
	{
		int secs;
		int mins;
		int hours;
		
		// The seconds are split by repeated mod and divide: 3725 gives 5 seconds, then 62 minutes
		// gives 2 minutes and 1 hour, so "01:02:05". Hours are not capped, so 360000 seconds gives
		// "100:00:00".
		secs = sec % 60;
		sec = sec / 60;
		mins = sec % 60;
		sec = sec / 60;
		hours = sec;
		
		String time = String.format("%02d:%02d:%02d", hours, mins, secs);
		if(time.equals("00:00:00" ))
		{
			return " -- : -- : -- ";
		}
		return time;
	}

	/**
	 * getView binds each field by fixed map keys and fixed row ids.
	 */
	public static class CustumAdapter extends SimpleAdapter 
	{
		LayoutInflater mLayoutInflater = null;
		public CustumAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) 
		{

			ViewHolder holder;
			// A row layout is inflated only when there is no recycled view, and the holder stored
			// as the tag saves repeating the findViewById lookups.
			if(convertView == null) {
				
				convertView = mLayoutInflater.inflate(
						R.layout.history_list_row, parent, false);
				holder = new ViewHolder();
				
				holder.mName = (TextView) convertView.findViewById(R.id.ListLowTextView1);
				holder.mDate = (TextView) convertView.findViewById(R.id.ListLowTextView2);
				holder.mTime = (TextView) convertView.findViewById(R.id.ListLowTextView3);
				holder.mId = (TextView) convertView.findViewById(R.id.ListLowTextView4);
				holder.mDial = (TextView) convertView.findViewById(R.id.ListLowTextView5);
				
				holder.mIcon = (ImageView) convertView.findViewById(R.id.ListLowImageView1);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The parent must be a ListView, because the row map is read through it rather than
			// from the adapter's own data.
			Map<String, Object> item = (Map<String, Object>)((ListView)parent).getItemAtPosition(pos);
			
			//name
			String text = (String) item.get("Name");
			// A missing field becomes a single space so that a recycled row does not keep the
			// previous row's text.
			if(null == text){ text = " "; }
			holder.mName.setText(text);
			
			//date
			text = (String) item.get("Date");
			if(null == text){
				text = " ";
			}
			holder.mDate.setText(text);
			
			//talk time
			text = (String) item.get("TalkTime");
			if(null == text){
				text = " ";
			}
			holder.mTime.setText(text);
			
			text = (String) item.get("Id");
			// Id and Dial are set but hidden, so code that holds the row view can read them
			// without showing them.
			holder.mId.setText(text);
			holder.mId.setVisibility(View.GONE);
			
			text = (String) item.get("Dial");
			holder.mDial.setText(text);
			holder.mDial.setVisibility(View.GONE);
			
			text = (String) item.get("Status");
			// A missing or non-numeric status stays -1 and falls to the default case, so the icon
			// is hidden.
			int status= -1;
			try
			{
				status = Integer.valueOf(text);
			}
			catch (Exception e)
			{
				Log.d("History List Status Value format error ", text);
			}
			
			switch ( status )
			{
			case 1:
	    			holder.mIcon.setImageResource(R.drawable.hist_c);
				holder.mIcon.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.mIcon.setImageResource(R.drawable.hist_d);
				holder.mIcon.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.mIcon.setImageResource(R.drawable.hist_a);
				holder.mIcon.setVisibility(View.VISIBLE);
				break;
			case 4:
				holder.mIcon.setImageResource(R.drawable.hist_b);
				holder.mIcon.setVisibility(View.VISIBLE);
				break;
			default:
				// INVISIBLE keeps the icon's layout space, so rows with and without an icon stay
				// aligned.
				holder.mIcon.setVisibility(View.INVISIBLE);
				break;
			}

			return convertView;
		}
		/**
		 * Caches one row's child views so that getView can rebind a recycled row without looking
		 * them up again.
		 */
		private static class ViewHolder {
			TextView mName;
        	TextView mDate;
        	TextView mTime;
        	TextView mDial;
        	TextView mId;
        	ImageView mIcon;
		}
	}
}
