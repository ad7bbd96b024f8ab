/*
 * Shows address search results from the shared Vars.locaList and turns a tap on a row into the
 * chosen start or end point of a trip. On a tap, Vars.isStart decides whether the static start
 * fields (t-prefixed) or end fields (e-prefixed) of CustDto are filled. TransCoord converts the
 * item's coordinates between WCONGNAMUL and WGS84 so both pairs are set, and the converted pair is
 * written back into the item. The place is then added to the LOCA_HISTORY table unless a row with
 * the same poi already exists. The hosting context must be a SearchAddresses, which is told
 * through doneSelect after a choice or setData after a deletion.
 */
package com.calvavia.anyalltaxi.jejuvip.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.dto.AddrDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.ui.SearchAddresses;
import com.calvavia.anyalltaxi.jejuvip.util.RecycleEx;
import com.calvavia.anyalltaxi.jejuvip.util.ResultListener;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.hyosang.coordinate.CoordPoint;
import kr.hyosang.coordinate.TransCoord;

public class LocaAdapter extends ArrayAdapter<AddrDto> {
    /**
     * Gains one weak reference on every getView call; recycle() walks it and passes entries whose
     * view was already collected as null.
     */
    private List<WeakReference<View>> recycleList = new ArrayList<>();
    private ViewWrapper wrap = null;
    /**
     * Value written to LOCA_HISTORY.cate: 1 when the last tap chose a start point, 2 when it chose
     * an end point, and 0 until the first tap.
     */
    private byte from = 0;
    /**
     * Poi name of the last tapped item, used as the history lookup key in resultListener.
     */
    private String pois = "";
    /**
     * Does the same history insert as a row tap, but takes its values from the CustDto start or
     * end fields and from pois, then calls doneSelect on the host and logs the chosen coordinates.
     */
    private ResultListener resultListener = new ResultListener() {
        @Override
        public void onResult(Object resultObj) {
            Cursor cursor = Vars.db.rawQuery("select _id from LOCA_HISTORY where poi = ?;", new String[]{String.valueOf(pois)});

            if (cursor.getCount() == 0) {
                Object[] params;

                if(Vars.isStart) {
                    params =  new Object[] {from, CustDto.tsi, CustDto.tgu, CustDto.tdong, CustDto.tdetail, CustDto.tpoi, CustDto.tdx, CustDto.tdy};
                } else{
                    params =  new Object[] {from, CustDto.esi, CustDto.egu, CustDto.edong, CustDto.edetail, CustDto.epoi, CustDto.edx, CustDto.edy};
                }

                Vars.db.execSQL("INSERT INTO LOCA_HISTORY(cate, si, gu, dong, detail, poi, dx, dy) VALUES(?, ?, ?, ?, ?, ?, ?, ?)", params);
            }
            cursor.close();
            ((SearchAddresses)getContext()).doneSelect();

            if(Vars.isStart) Log.e("LA", "DTO NAME :: " + pois + " // DTO DX :: " + CustDto.tdx + " // DTO DY :: " + CustDto.tdy);
            else Log.e("LA", "DTO NAME :: " + pois + " // DTO DX :: " + CustDto.edx + " // DTO DY :: " + CustDto.edy);
        }
    };

    public LocaAdapter(Context context) {
        // ArrayAdapter keeps Vars.locaList itself, so remove() in the delete handler also takes
        // the entry out of that shared list.
        super(context, R.layout.search_address_struct, Vars.locaList);
    }

    public void recycle() {
        for (WeakReference<View> wv : recycleList) {
            RecycleEx.recursiveRecycle(wv.get());
        }
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.search_address_struct, parent, false);
            wrap = new ViewWrapper(view);
            view.setTag(wrap);
        } else {
            wrap = (ViewWrapper) view.getTag();
        }

        try {
            // A null item leaves the row as the recycled view had it; getItem(pos) is looked up
            // again for each field rather than kept in a local.
            if (getItem(pos) != null) {
                wrap.getT1().setText(getItem(pos).getPois());
                // String.format prints "null" for any null part, so an item with si "A" and gu
                // null shows "A null …".
                wrap.getT2().setText(String.format("%s %s %s %s", getItem(pos).getSi(), getItem(pos).getGu(), getItem(pos).getDong(), getItem(pos).getDetails()));
                // The listener keeps pos from bind time and calls getItem(pos) when tapped, so it
                // acts on whatever item sits at that position at tap time.
                wrap.getL1().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Vars.sPool.play(1, 15, 15, 0, 1, 1);

                        // Set before the branch so pois always names the most recently tapped
                        // item, whichever direction is chosen.
                        pois = getItem(pos).getPois();

                        Log.e("LOCA", "DX :: " + getItem(pos).getDx() + " // DY :: " + getItem(pos).getDy() + " // WX :: " + getItem(pos).getWx() + " // WY :: " + getItem(pos).getWy() + " // POI :: " + getItem(pos).getPois());

                        if (Vars.isStart) {

                            from = 1;

                            // A start item with both dx and dy equal to 0 is treated as holding
                            // only WCONGNAMUL coordinates: wx/wy are converted to WGS84, stored in
                            // CustDto and written back into the item, so the next tap on the same
                            // item takes the else branch.
                            if (getItem(pos).getDx() == 0 && getItem(pos).getDy() == 0) {
                                CoordPoint point = TransCoord.getTransCoord(new CoordPoint(getItem(pos).getWx(), getItem(pos).getWy()), TransCoord.COORD_TYPE_WCONGNAMUL, TransCoord.COORD_TYPE_WGS84);
                                CustDto.tdx = point.x;
                                CustDto.tdy = point.y;
                                CustDto.twx = getItem(pos).getWx();
                                CustDto.twy = getItem(pos).getWy();
                                getItem(pos).setDx(point.x);
                                getItem(pos).setDy(point.y);
                            } else {
                                // Here dx/dy are taken as WGS84 and converted to WCONGNAMUL for
                                // twx/twy; the result also replaces the item's wx/wy.
                                CustDto.tdx = getItem(pos).getDx();
                                CustDto.tdy = getItem(pos).getDy();
                                CoordPoint point = TransCoord.getTransCoord(new CoordPoint(getItem(pos).getDx(), getItem(pos).getDy()), TransCoord.COORD_TYPE_WGS84, TransCoord.COORD_TYPE_WCONGNAMUL);
                                CustDto.twx = point.x;
                                CustDto.twy = point.y;
                                getItem(pos).setWx(point.x);
                                getItem(pos).setWy(point.y);
                            }

                            Log.e("CarSerch", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

                            // Converts degrees to whole thousandths of an arc second, rounding
                            // half up for positive values: 126.5 × 3600 × 1000 = 455,400,000, plus
                            // 0.5, then the int cast truncates to 455400000. Values up to 180
                            // degrees (648,000,000) fit in an int.
                            CustDto.tnx = (int) (CustDto.tdx * 3600.0 * 1000.0 + 0.5);
                            CustDto.tny = (int) (CustDto.tdy * 3600.0 * 1000.0 + 0.5);
                            CustDto.tsi = getItem(pos).getSi();
                            CustDto.tgu = getItem(pos).getGu();
                            CustDto.tdong = getItem(pos).getDong();
                            CustDto.tdetail = getItem(pos).getDetails();
                            CustDto.tpoi = getItem(pos).getPois();

                            Log.e("LOCA", "FROM 1 :: " + CustDto.tgu + " // " + CustDto.tgu + " // " + CustDto.tdong + " // " + CustDto.tdetail + " // " + CustDto.tpoi);

                        } else {

                            from = 2;

                            // The end branch converts from WCONGNAMUL only when wx is positive and
                            // dx is 0; any other item, including one whose wx and dx are both 0,
                            // goes to the else branch and uses dx/dy as they stand.
                            if(getItem(pos).getWx() > 0 && getItem(pos).getDx() == 0){
                                CoordPoint point = TransCoord.getTransCoord(new CoordPoint( getItem(pos).getWx(), getItem(pos).getWy()), TransCoord.COORD_TYPE_WCONGNAMUL, TransCoord.COORD_TYPE_WGS84);
                                CustDto.edx = point.x;
                                CustDto.edy = point.y;
                                CustDto.ewx = getItem(pos).getWx();
                                CustDto.ewy = getItem(pos).getWy();
                                getItem(pos).setDx(point.x);
                                getItem(pos).setDy(point.y);
                            }else{
                                CustDto.edx = getItem(pos).getDx();
                                CustDto.edy = getItem(pos).getDy();
                                CoordPoint point = TransCoord.getTransCoord(new CoordPoint( getItem(pos).getDx(), getItem(pos).getDy()), TransCoord.COORD_TYPE_WGS84, TransCoord.COORD_TYPE_WCONGNAMUL);
                                CustDto.ewx = point.x;
                                CustDto.ewy = point.y;
                                getItem(pos).setWx(point.x);
                                getItem(pos).setWy(point.y);
                            }

                            // Same degree-to-integer scaling as for the start point.
                            CustDto.enx = (int) (CustDto.edx * 3600.0 * 1000.0 + 0.5);
                            CustDto.eny = (int) (CustDto.edy * 3600.0 * 1000.0 + 0.5);
                            CustDto.esi = getItem(pos).getSi();
                            CustDto.egu = getItem(pos).getGu();
                            CustDto.edong = getItem(pos).getDong();
                            CustDto.edetail = getItem(pos).getDetails();
                            CustDto.epoi = getItem(pos).getPois();

                            Log.e("LOCA", "FROM 2 :: " + CustDto.egu + " // " + CustDto.egu + " // " + CustDto.edong + " // " + CustDto.edetail+ " // " + CustDto.epoi);

                        }

                        // The lookup matches on poi text only, so once any row with that poi
                        // exists, a second place with the same poi is not stored; both branches
                        // reach this insert, with cate taken from from.
                        Cursor cursor = Vars.db.rawQuery("select _id from LOCA_HISTORY where poi = ?;", new String[]{String.valueOf(getItem(pos).getPois())});

                        if (cursor.getCount() == 0) {
                            // Order matches the column list; dx/dy are the item's WGS84 values
                            // after the write-back above.
                            Object[] params = new Object[]{ from, getItem(pos).getSi(),
                                                            getItem(pos).getGu(),
                                                            getItem(pos).getDong(),
                                                            getItem(pos).getDetails(),
                                                            getItem(pos).getPois(),
                                                            getItem(pos).getDx(),
                                                            getItem(pos).getDy()};

                            Vars.db.execSQL("INSERT INTO LOCA_HISTORY(cate, si, gu, dong, detail, poi, dx, dy) VALUES(?, ?, ?, ?, ?, ?, ?, ?)", params);
                        }
                        // Closed before doneSelect; the cast on the next call requires the adapter
                        // to have been built with a SearchAddresses context.
                        cursor.close();

                        ((SearchAddresses)getContext()).doneSelect();

                        Log.e("LA", "DTO NAME :: " + getItem(pos).getPois() + " // DTO DX :: " + getItem(pos).getDx() + " // DTO DY :: " + getItem(pos).getDy());
                    }
                });

                // The delete control is shown only when the item's wx is exactly 0; otherwise it
                // is hidden and its listener cleared, so a recycled row does not keep the delete
                // handler of an earlier item.
                if (getItem(pos).getWx() == 0) {
                    wrap.getT11().setVisibility(View.VISIBLE);
                    wrap.getT11().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Vars.sPool.play(1, 15, 15, 0, 1, 1);

                            Log.e("LOCA", "ID :: " + getItem(pos).getId());

                            // Runs in order: the history row with the item's _id is deleted, then
                            // remove() drops the item from the adapter and from Vars.locaList and
                            // notifies the list, then the host's setData runs.
                            String sql = "DELETE FROM LOCA_HISTORY WHERE _id = " + getItem(pos).getId();
                            Vars.db.execSQL(sql); // 기록삭제
                            remove(getItem(pos)); // 어댑터 삭제

                            ((SearchAddresses)getContext()).setData();
                        }
                    });
                } else {
                    wrap.getT11().setVisibility(View.GONE);
                    wrap.getT11().setOnClickListener(null);
                }
            }
        } catch (Exception e) {
            // Binding errors are only logged; the row is still registered for recycling and
            // returned.
            Log.e("LocaAdapter", Log.getStackTraceString(e));
        }
        recycleList.add(new WeakReference<View>(view));
        return view;
    }

    /**
     * Each getter looks its view up on first use and reuses it after that; the text getters set
     * the normal typeface again on every call.
     */
    private class ViewWrapper {
        View v = null;
        View l1 = null;
        TextView t1 = null;
        TextView t2 = null;
        TextView t11 = null;
        ImageView iv = null;

        ViewWrapper(View v) {
            this.v = v;
        }

        View getL1() {
            if (l1 == null) {
                l1 = v.findViewById(R.id.sasL01);
            }
            return l1;
        }

        TextView getT1() {
            if (t1 == null) {
                t1 = v.findViewById(R.id.sasT01);
            }
            t1.setTypeface(Vars.fontNormal);
            return t1;
        }

        TextView getT2() {
            if (t2 == null) {
                t2 = v.findViewById(R.id.sasT02);
            }
            t2.setTypeface(Vars.fontNormal);
            return t2;
        }

        TextView getT11() {
            if (t11 == null) {
                t11 = v.findViewById(R.id.sasT11);
            }
            t11.setTypeface(Vars.fontNormal);
            return t11;
        }

    }
}
