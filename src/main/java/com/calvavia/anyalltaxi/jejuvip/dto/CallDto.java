/*
 * Holds the state of one taxi call as a Lombok data object: status bytes, start, end and current
 * coordinates, four timestamps in epoch seconds, address parts, driver details and two bitmaps.
 * getDist turns the gap between the start and current coordinates into a rounded metre string, and
 * getDateStr formats one of the four timestamps. clear returns the call fields to their defaults
 * and recycles the bitmap field. copy takes over another instance's values and then clears that
 * source, while clearBitmap releases only the bitmap and sets isShowMap to false.
 */
package com.calvavia.anyalltaxi.jejuvip.dto;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from these fields, and copy
 * reads its source through the generated getters.
 */
@Data
public class  CallDto implements Serializable  {
	private static final long serialVersionUID = 1L;

	private boolean isShowMap = false; //지도 보기 여부

    private byte closed =0;
    /**
     * clear restores -1 for res and arrMin, unlike the zero it restores for the other byte fields.
     */
    private byte res = -1;
    private byte arrMin = -1;   // 기사 도착시간 분 단위
    private byte rating = 0 ; 
    private byte point = 0; // 사용한 포인트

    private int did = 0 ;

    //출발 , 목적지 위치
    private int snx = 0, sny = 0;
    private int enx = 0, eny = 0;

    // 콜 정보 일시
    private int regdate = 0, setdate = 0, rundate = 0, donedate = 0;

    //출발 , 목적지 , 현재 위치
    private double sdx = 0d , sdy = 0d;
    private double edx = 0d, edy = 0d;
    private double cdx = 0d , cdy = 0d;

    //배차시 정보
    private double speed = 0d, angle = 0d;

    private String cid = "", gid = "";
    
    // 출발지백터
    private String startsi = "", startgu = "", startdong = "",  startdetails = "",startname ="";
    private String endsi = "", endgu = "", enddong = "",  enddetails = "", endname="";
    
    //기사 정보
    private String dname = "", carnum = "", carinfo = "";
    private String cancelreason = "";
    private String dpnum = "";
    
    /**
     * clear and clearBitmap recycle this bitmap before dropping it, so a bitmap set here must not
     * be drawn elsewhere afterwards; picture is never recycled or reset in this class.
     */
    private Bitmap bitmap = null;
    private Bitmap picture = null;

    public String getDist() {

        // Each coordinate is multiplied by 3600, then the x difference is scaled by 25 and the y
        // difference by 31 before taking the Euclidean length; e.g. sdx - cdx = 0.001 with equal y
        // values gives 3.6 × 25 = 90, returned as "90 미터".
        double sdx = this.sdx*3600.0;
        double sdy = this.sdy*3600.0;
        double cdx = this.cdx*3600.0;
        double cdy = this.cdy*3600.0;
        double distance = Math.sqrt(Math.pow(25.0*(sdx - cdx), 2.0) + Math.pow(31.0*(sdy - cdy), 2.0));

        // Adding 0.5 before the int cast rounds the non-negative distance to the nearest metre.
        return String.format("%d 미터", (int)(distance + 0.5));
    }

    // type 0 -> 접수날짜 / 1 -> 배차된 날짜 / 2 -> 기사가 콜을 이행한 날짜 / 그 외 -> 고객이 콜을 완료한 날짜
    public String getDateStr(byte type) {

        Calendar cal = Calendar.getInstance();

        String date = "";

        // 접수시간
        if (type == 0) {

            // Times are stored as int epoch seconds; casting to long before multiplying by 1000
            // keeps the millisecond value from overflowing int.
            cal.setTimeInMillis((long) regdate * 1000L);
            date = String.format("%02d월 %02d일 %02d:%02d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        }
        // 배차 시간
        else if (type == 1) {

            // Type 1 and the completion branch return an empty string while their time is still 0,
            // whereas types 0 and 2 format whatever value is stored.
            if (setdate > 0) {
                cal.setTimeInMillis((long) setdate * 1000L);
                date = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            }

        }
        // 운행 시간
        else if (type == 2) {

            cal.setTimeInMillis((long) rundate * 1000L);
            date = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        }
        // 콜 완료 시간
        else {

            // Any type other than 0, 1 or 2, such as 3 or -1, lands in this branch.
            if (donedate > 0) {
                cal.setTimeInMillis((long) donedate * 1000L);
                date = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            }



        }

        return date;
    }

    /**
     * Resets the call fields to their declared defaults so the instance can be reused; gid,
     * picture and isShowMap are left unchanged.
     */
    public void clear() {
    	did = 0;
		
	    rating = 0 ;
	    res = -1;
	    arrMin = -1;
	    closed =0;
	    point = 0; // 사용한 포인트

	    cancelreason = "";
	    carnum = "";
	    
	    cid = "";
	    
	    // 출발지백터
	    startsi = "";
	    startgu = "";
	    startdong = "";
	    startdetails = "";
	    startname = "";
	    
	    endsi = "";
	    endgu = "";
	    enddong = "";
	    enddetails = "";
	    endname = "";
	    
	    // 출발지 위치정보
	    snx = 0;
	    sny = 0;
	    sdx = 0.0d; 
	    sdy = 0.0d;
	    
	    // 도착지 위치 정보
	    enx = 0;
	    eny = 0;
	    edx = 0.0d;
	    edy = 0.0d;
	    
	    //차위치
	    cdx = 0.0d;
	    cdy = 0.0d;
	    
	    // 콜 정보 일시
	    regdate = 0;
	    setdate = 0;
	    rundate = 0;
	    donedate = 0;
	    
	    //배차시 정보
	    speed = 0d;
	    angle = 0d;
	    
	    dname = "";
	    dpnum = "";
	    carinfo = "";
    	
		// Recycling frees the pixel memory at once, and nulling the field afterwards keeps a
		// second clear from recycling the same bitmap again.
		if(bitmap!=null) {
			bitmap.recycle();
			bitmap = null;
		}
    }
    
    // 값을 복사한 뒤 원본은 초기화한다
    public void copy(CallDto callDto) {
    	
    	//콜정보 
    	this.did = callDto.getDid();
    	// Copies every call field from callDto except gid, isShowMap and the two bitmaps; strings
    	// are shared by reference, which is harmless because they are immutable.
    	this.rating = callDto.getRating();
    	this.res = callDto.getRes();
    	this.arrMin = callDto.getArrMin();
    	this.closed = callDto.getClosed();
    	this.point = callDto.getPoint();
    	this.cancelreason = callDto.getCancelreason();
    	this.carnum = callDto.getCarnum();
    	this.carinfo = callDto.getCarinfo();
    	this.cid = callDto.getCid();

        // 출발지 정보
        this.startsi = callDto.getStartsi();
        this.startgu = callDto.getStartgu();
        this.startdong = callDto.getStartdong();
        this.startdetails = callDto.getStartdetails();
        this.startname = callDto.getStartname();

        // 도착지 정보
        this.endsi = callDto.getEndsi();
        this.endgu = callDto.getEndgu();
        this.enddong = callDto.getEnddong();
        this.enddetails = callDto.getEnddetails();
        this.endname = callDto.getEndname();

        this.dpnum = callDto.getDpnum();
        this.dname = callDto.getDname();

        // 출발지 위치정보
        this.snx = callDto.getSnx();
        this.sny = callDto.getSny();
        this.sdx = callDto.getSdx();
        this.sdy = callDto.getSdy();

        // 도착지 위치 정보
        this.enx = callDto.getEnx();
        this.eny = callDto.getEny();
        this.edx = callDto.getEdx();
        this.edy = callDto.getEdy();

        // 차위치
        this.cdx = callDto.getCdx();
        this.cdy = callDto.getCdy();

        // 배차시 정보
        this.speed = callDto.getSpeed();
        this.angle = callDto.getAngle();

        // 콜 정보 일시
        this.regdate = callDto.getRegdate();
        this.setdate = callDto.getSetdate();
        this.rundate = callDto.getRundate();
        this.donedate = callDto.getDonedate();

        // 기사 정보
        this.did = callDto.getDid();
        this.dname = callDto.getDname();
        this.dpnum = callDto.getDpnum();
        this.carinfo = callDto.getCarinfo();

        // The source is cleared only after all of its fields have been read, because clear resets
        // those fields and recycles the source's bitmap; this instance keeps its own bitmap.
        callDto.clear();
    }

    public void clearBitmap() {

        // Unlike clear, this leaves every call field intact and resets only isShowMap and the
        // bitmap.
        isShowMap = false;

        if(bitmap!=null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
