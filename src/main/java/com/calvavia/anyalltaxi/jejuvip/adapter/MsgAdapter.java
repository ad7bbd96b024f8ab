/*
 * Renders message entries from the shared Vars.msgList, each an Object array, in rows built from
 * the msg_struct layout. getView reuses rows through a ViewWrapper kept in the row's tag, then
 * shows one of two blocks chosen by the first element: "1" shows the L11 block and hides L21, and
 * any other value does the reverse. Each bound row is remembered by weak reference so recycle()
 * can pass all of them to RecycleEx.recursiveRecycle.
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
import com.calvavia.anyalltaxi.jejuvip.util.RecycleEx;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends ArrayAdapter<Object[]> {
	/**
	 * Gains one weak reference on every getView call, including repeats for the same recycled
	 * view.
	 */
	private List<WeakReference<View>> recycleList = new ArrayList<WeakReference<View>>();
	private ViewWrapper wrap = null;

	public MsgAdapter(Context context) {
		// ArrayAdapter keeps Vars.msgList itself, so entries added to that list appear once the
		// adapter is notified.
		super(context, R.layout.msg_struct, Vars.msgList);
	}

	public void recycle() {
		for (WeakReference<View> wv : recycleList) {
			RecycleEx.recursiveRecycle(wv.get());
		}
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.msg_struct, parent, false);
			wrap = new ViewWrapper(convertView);
			convertView.setTag(wrap);
		} else {
			wrap = (ViewWrapper) convertView.getTag();
		}
		
		final Object[] item = getItem(pos);
		if (item != null) {
			try {
				// Element 0 is compared through toString, so an Integer 1 and the String "1" both
				// pick the first block. Each item needs at least three elements; fewer, or a null
				// element, throws, and the catch logs it and leaves the rest of the row as the
				// recycled view had it.
				if (item[0].toString().equals("1")) {
					wrap.getL11().setVisibility(View.VISIBLE);
					wrap.getL21().setVisibility(View.GONE);
					// The two blocks place the elements in opposite order: here T11 gets element 2
					// and T12 gets element 1, while the other branch puts element 1 in T21 and
					// element 2 in T22.
					wrap.getT11().setText(item[2].toString());
					wrap.getT12().setText(item[1].toString());
				} else {
					wrap.getL11().setVisibility(View.GONE);
					wrap.getL21().setVisibility(View.VISIBLE);
					wrap.getT21().setText(item[1].toString());
					wrap.getT22().setText(item[2].toString());
				}
			} catch (Exception e) {
				Log.e("MsgAdapter", Log.getStackTraceString(e));
			}
		}
		
		recycleList.add(new WeakReference<View>(convertView));
		return convertView;
	}

	/**
	 * Each getter looks its view up on first use and reuses it after that; the text getters set
	 * the normal typeface again on every call, and views whose getter is never called are never
	 * looked up.
	 */
	private class ViewWrapper {
		View v = null;
		View l11 = null;
		View l21 = null;
		View v11 = null;
		View v12 = null;
		View v21 = null;
		View v22 = null;
		TextView t11 = null;
		TextView t12 = null;
		TextView t21 = null;
		TextView t22 = null;
		
		ViewWrapper(View v) {
			this.v = v;
		}

		View getL11() {
			if (l11 == null) {
				l11 = v.findViewById(R.id.msgsL11);
			}
			return l11;
		}
		
		View getL21() {
			if (l21 == null) {
				l21 = v.findViewById(R.id.msgsL21);
			}
			return l21;
		}

		TextView getT11() {
			if (t11 == null) {
				t11 = v.findViewById(R.id.msgsT11);
			}
			t11.setTypeface(Vars.fontNormal);
			return t11;
		}

		TextView getT12() {
			if (t12 == null) {
				t12 = v.findViewById(R.id.msgsT12);
			}
			t12.setTypeface(Vars.fontNormal);
			return t12;
		}
		
		TextView getT21() {
			if (t21 == null) {
				t21 = v.findViewById(R.id.msgsT21);
			}
			t21.setTypeface(Vars.fontNormal);
			return t21;
		}

		TextView getT22() {
			if (t22 == null) {
				t22 = v.findViewById(R.id.msgsT22);
			}
			t22.setTypeface(Vars.fontNormal);
			return t22;
		}
		
		View getV11() {
			if (v11 == null) {
				v11 = v.findViewById(R.id.msgsV11);
			}
			return v11;
		}
		
		View getV12() {
			if (v12 == null) {
				v12 = v.findViewById(R.id.msgsV12);
			}
			return v12;
		}
		
		View getV21() {
			if (v21 == null) {
				v21 = v.findViewById(R.id.msgsV21);
			}
			return v21;
		}
		
		View getV22() {
			if (v22 == null) {
				v22 = v.findViewById(R.id.msgsV22);
			}
			return v22;
		}
	}
}
