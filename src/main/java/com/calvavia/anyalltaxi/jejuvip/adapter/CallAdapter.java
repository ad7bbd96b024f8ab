/*
 * Binds each call-history record from the shared Vars.callHistoryList into a row built from the
 * history_struct layout. getView inflates a row only when no recycled view is offered, keeps a
 * ViewWrapper in the row's tag so view lookups happen once per row, and fills the date, result,
 * start and end texts from a CallDto. Every row it returns is also remembered through a weak
 * reference, so recycle() can later hand all of them to RecycleEx.recursiveRecycle.
 */
package com.calvavia.anyalltaxi.jejuvip.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.util.Finals;
import com.calvavia.anyalltaxi.jejuvip.util.Funcs;
import com.calvavia.anyalltaxi.jejuvip.util.RecycleEx;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CallAdapter extends ArrayAdapter<CallDto> {
	/**
	 * Gains one entry on every getView call, including repeated calls for the same recycled row,
	 * so it can hold several references to one view.
	 */
	private List<WeakReference<View>> recycleList = new ArrayList<WeakReference<View>>();
	/**
	 * Overwritten at the top of each getView before it is used, so it only ever holds the wrapper
	 * of the row bound most recently.
	 */
	private ViewWrapper wrap = null;

	public CallAdapter(Context context) {
		// ArrayAdapter keeps the list it is given rather than a copy, so changes to
		// Vars.callHistoryList appear once the adapter is notified.
		super(context, R.layout.history_struct, Vars.callHistoryList);
	}

	public void recycle() {
		// Views the garbage collector has already reclaimed come back from get() as null and are
		// still passed on.
		for (WeakReference<View> wv : recycleList) {
			RecycleEx.recursiveRecycle(wv.get());
		}
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.history_struct, parent, false);
			wrap = new ViewWrapper(convertView);
			convertView.setTag(wrap);
		} else {
			wrap = (ViewWrapper) convertView.getTag();
		}
		
		// A null item leaves the row exactly as the recycled view had it.
		final CallDto dto = getItem(pos);
		if (dto != null) {
			try {
				wrap.getT01().setText(dto.getDateStr((byte)0));
				// A result code outside the bounds of Finals.resStr throws here; the catch below
				// logs it, and the remaining fields of this row are not filled, so a recycled row
				// can keep text from its previous item.
				wrap.getT02().setText("[" + Funcs.onlyStr(Finals.resStr[dto.getRes()]) + "]");
				
				wrap.getT11().setText("출발");
				// The three parts are joined with single spaces and then trimmed, so empty leading
				// or trailing parts leave no stray space, e.g. "" + " " + "A" + " " + "B" gives "
				// A B" and then "A B"; an empty middle part still leaves a double space.
				wrap.getT12().setText((dto.getStartgu() + " " + dto.getStartdetails() + " " + dto.getStartname()).trim());
				wrap.getT13().setText(dto.getDateStr((byte)1));
				
				wrap.getT21().setText("도착");
				wrap.getT22().setText((dto.getEndgu() + " " + dto.getEnddetails() + " " + dto.getEndname()).trim());
				wrap.getT23().setText(dto.getDateStr((byte)3));
				
				// The listener's body is empty, so a tap on this view runs no action.
				wrap.getL01().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} catch (Exception e) {
				Log.e("LocaAdapter", Log.getStackTraceString(e));
			}
		}
		recycleList.add(new WeakReference<View>(convertView));
		return convertView;
	}

	/**
	 * Each getter looks its view up on first use and reuses it after that, but sets the typeface
	 * again on every call; only the arrival label gets the bold font.
	 */
	private class ViewWrapper {
		View v = null;
		View l01 = null;
		TextView t01 = null;
		TextView t02 = null;
		TextView t11 = null;
		TextView t12 = null;
		TextView t13 = null;
		TextView t21 = null;
		TextView t22 = null;
		TextView t23 = null;
		
		ViewWrapper(View v) {
			this.v = v;
		}

		View getL01() {
			if (l01 == null) {
				l01 = v.findViewById(R.id.chsL01);
			}
			return l01;
		}
		
		TextView getT01() {
			if (t01 == null) {
				t01 = v.findViewById(R.id.chsT01);
			}
			t01.setTypeface(Vars.fontNormal);
			return t01;
		}

		TextView getT02() {
			if (t02 == null) {
				t02 = v.findViewById(R.id.chsT02);
			}
			t02.setTypeface(Vars.fontNormal);
			return t02;
		}

		TextView getT11() {
			if (t11 == null) {
				t11 = v.findViewById(R.id.chsT11);
			}
			t11.setTypeface(Vars.fontNormal);
			return t11;
		}

		TextView getT12() {
			if (t12 == null) {
				t12 = v.findViewById(R.id.chsT12);
			}
			t12.setTypeface(Vars.fontNormal);
			return t12;
		}
		
		TextView getT13() {
			if (t13 == null) {
				t13 = v.findViewById(R.id.chsT13);
			}
			t13.setTypeface(Vars.fontNormal);
			return t13;
		}
		
		TextView getT21() {
			if (t21 == null) {
				t21 = v.findViewById(R.id.chsT21);
			}
			t21.setTypeface(Vars.fontBold);
			return t21;
		}

		TextView getT22() {
			if (t22 == null) {
				t22 = v.findViewById(R.id.chsT22);
			}
			t22.setTypeface(Vars.fontNormal);
			return t22;
		}
		
		TextView getT23() {
			if (t23 == null) {
				t23 = v.findViewById(R.id.chsT23);
			}
			t23.setTypeface(Vars.fontNormal);
			return t23;
		}
	}
}
