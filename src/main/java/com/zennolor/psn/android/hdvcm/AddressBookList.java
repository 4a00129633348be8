/*
 * A ListView whose data is a list of maps built from the address book database. getAddrData() puts
 * a row labelled with the add-new-entry string first, then appends one map per stored entry in the
 * database adapter's sort order. CustumAdapter turns each map into a row view that shows the name
 * and keeps the id and dial in hidden views. Both sides use the keys "Name", "Dial" and "Id", so
 * those strings must stay the same in both places.
 */
package com.zennolor.psn.android.hdvcm;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBookList extends ListView {

    private Context mCtx = null;

    /**
     * Its constructor reads the connection mode once, but getDbArrayList() calls open(), which
     * reads the mode again on every load.
     */
    private AddressBookDatabaseAdapter dbAdapter = null;

    public AddressBookList(Context context) {
        super(context);
        dbAdapter = new AddressBookDatabaseAdapter(context);
        mCtx = context.getApplicationContext();
    }

    public AddressBookList(Context context, AttributeSet attrs) {
        super(context, attrs);
        dbAdapter = new AddressBookDatabaseAdapter(context);
        mCtx = context.getApplicationContext();
    }

    /**
     * Builds a new list on every call. The first item holds only "Name", so its dial and id are
     * null.
     */
    public ArrayList<HashMap<String, Object>> getAddrData() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> item = new HashMap<String, Object>();

        item.put("Name", mCtx.getText(R.string.msg_add_new_entry));
        list.add(item);
        getDbArrayList(list);

        return list;

    }

    /**
     * Opens the database, reads every row inside a transaction, then commits and closes it, so
     * nothing is left open on a normal return. Id is read as a string from the integer _id column.
     */
    private void getDbArrayList(ArrayList<HashMap<String, Object>> list) {
        dbAdapter.open();
        dbAdapter.transactionStart();
        Cursor mCursor = dbAdapter.getAllDataToSort();
        boolean flag = mCursor.moveToFirst();
        if (flag == true) {
            do {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("Name", mCursor
                        .getString(mCursor.getColumnIndex(AddressBookDatabaseAdapter.COL_NAME)));
                item.put("Dial", mCursor
                        .getString(mCursor.getColumnIndex(AddressBookDatabaseAdapter.COL_DIAL)));
                item.put("Id", mCursor
                        .getString(mCursor.getColumnIndex(AddressBookDatabaseAdapter.COL_ID)));
                list.add(item);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        dbAdapter.transactionCommit();
        dbAdapter.close();
    }

    public static class CustumAdapter extends SimpleAdapter {

        // Holds the views of one list row
        private static class ViewHolder {
            TextView mName;
            TextView mId;
            TextView mDial;

        }

        LayoutInflater mLayoutInflater = null;

        public CustumAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mLayoutInflater = LayoutInflater.from(context);
        }

        // Returns the view for the row at pos
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // The three views are inflated and looked up only for a new row; a recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.addressbook_list_row, parent, false);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById(R.id.ListLowTextView1);
                holder.mId = (TextView) convertView.findViewById(R.id.ListLowTextView4);
                holder.mDial = (TextView) convertView.findViewById(R.id.ListLowTextView5);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row data is read through the parent, so this adapter works only when attached to
            // a ListView.
            ListView listView = (ListView) parent;

            // Row data at pos
            Map<String, ?> map = (Map<String, ?>) listView.getItemAtPosition(pos);

            // Name
            String text1 = (String) map.get("Name");
            // A row without a name shows a single space.
            if (text1 == null) {
                text1 = " ";
            }
            holder.mName.setText(text1);

            String text4 = (String) map.get("Id");
            holder.mId.setText(text4);
            // The id and dial are set on the row but hidden with GONE, so they take no space on
            // screen.
            holder.mId.setVisibility(View.GONE);

            // Dial number
            String text5 = (String) map.get("Dial");
            holder.mDial.setText(text5);
            holder.mDial.setVisibility(View.GONE);

            return convertView;
        }
    }

}
