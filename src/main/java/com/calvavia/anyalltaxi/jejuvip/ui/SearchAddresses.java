/*
 * Lets the customer pick a place for whichever end Vars.isStart names, filling the shared
 * Vars.locaList that LocaAdapter shows. setData runs once on opening, with a query from voice
 * search if one was passed, and again on each tap of the search button. Saved places are read from
 * the database at once, while map search results arrive later through listener and are added to
 * the list. Returning RESULT_OK is what tells Mains to show the chosen place.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.adapter.LocaAdapter;
import com.calvavia.anyalltaxi.jejuvip.dto.AddrDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.handler.DaumAddressHandler;
import com.calvavia.anyalltaxi.jejuvip.util.Funcs;
import com.calvavia.anyalltaxi.jejuvip.util.ResultListener;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.util.List;

/**
 * Finds a start or a destination (Vars.isStart): an empty query lists the places chosen before
 * (LOCA_HISTORY), any other query searches the map. A tap in the list ends it through doneSelect.
 */
public class SearchAddresses extends Activity implements View.OnClickListener {
	private EditText e01 = null;
	private LocaAdapter locaAdapter = null;

	/**
	 * Appends to the list rather than replacing it, and shows the no-result notice only when the
	 * list is still empty after adding.
	 */
	private ResultListener listener = new ResultListener() {
		@Override
		public void onResult(Object resultObj) {
			Vars.locaList.addAll((List<AddrDto>) resultObj);
			locaAdapter.notifyDataSetChanged();
			if (Vars.locaList.size() == 0)
				Toast.makeText(SearchAddresses.this, "검색결과가 없습니다.", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address);

		e01 = findViewById(R.id.saE01);
		findViewById(R.id.saT01).setOnClickListener(this);
		findViewById(R.id.saV01).setOnClickListener(this);
		locaAdapter = new LocaAdapter(this);
		((ListView) findViewById(R.id.saLV01)).setAdapter(locaAdapter);

		// A query from voice search fills the box, so the setData below searches for it straight
		// away.
		if (getIntent().getStringExtra("query") != null)
			e01.setText(getIntent().getStringExtra("query"));
		setData();
	}

	@Override
	public void onDestroy() {
		// Lets the adapter free what it holds before the screen goes away.
		locaAdapter.recycle();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// saT01 runs the search; the only other registered view, saV01, closes without RESULT_OK,
		// so Mains ignores it.
		if (v.getId() == R.id.saT01)
			setData();
		else
			finish();
	}

	public void setData() {
		String query = e01.getText().toString().trim();
		// Runs before either branch fills Vars.locaList.
		Funcs.deleteListItem((byte) 0x18);
		if (query.equals("")) {
			// Columns are read by position 0 to 8, so this SELECT order must match the getters
			// below; the highest _id comes first.
			Cursor cursor = Vars.db.rawQuery("SELECT _id, cate, si, gu, dong, detail, poi, dx, dy FROM LOCA_HISTORY ORDER BY _id DESC", null);
			while (cursor.moveToNext()) {
				AddrDto dto = new AddrDto();
				dto.setId(cursor.getInt(0));
				dto.setCate(cursor.getString(1));
				dto.setSi(cursor.getString(2));
				dto.setGu(cursor.getString(3));
				dto.setDong(cursor.getString(4));
				dto.setDetails(cursor.getString(5));
				dto.setPois(cursor.getString(6));
				dto.setDx(cursor.getDouble(7));
				dto.setDy(cursor.getDouble(8));
				Vars.locaList.add(dto);
			}
			cursor.close();
		} else {
			// Runs in the background; its rows reach the list later through listener, so the
			// notify below shows only the state before they arrive.
			Funcs.runAsycTask(new DaumAddressHandler(), new Object[]{listener, query, CustDto.wx, CustDto.wy, (byte) 0});
		}
		locaAdapter.notifyDataSetChanged();
	}

	public void doneSelect() {
		// Mains acts only on RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
}
