/*
 * Holds one address entry with its type code, two coordinate pairs, region and name text, and an
 * optional Bitmap; Lombok generates the accessors, while clear and clearBitmap reset the entry.
 */
package com.calvavia.anyalltaxi.jejuvip.dto;

import android.graphics.Bitmap;

import lombok.Data;

@Data
public class AddrDto {

  private byte type = 0;			// 0-선택,1-출발,2-경유지,3-목적지,4-즐겨찾기,5-검색,6-알림
  private int id = 0;
  private double dx = 0.0;
  private double dy = 0.0;
  private double wx = 0.0;
  private double wy = 0.0;

  private String cate = "";
  private String si = "";
  private String gu = "";
  private String dong = "";
  private String details = "";
  private String pois = "";
  private String raodname = "";
  private String jibunname = "";

  private Bitmap bitmap = null;

  public AddrDto() {
  }

  public void clear() {
    type = 0;
    id = 0;
    dx = 0.0;
    dy = 0.0;
    wx = 0.0;
    wy = 0.0;

    cate = "";
    si = "";
    gu = "";
    dong = "";
    details = "";
    pois = "";
    raodname = "";
    jibunname = "";

    // The null check skips entries without an image, and recycle frees the bitmap's pixels before
    // the reference is dropped.
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }

  /**
   * Resets only type and the bitmap, keeping id, coordinates and text fields intact.
   */
  public void clearBitmap() {
    type = 0;

    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }

}
