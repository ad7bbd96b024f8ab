package com.calvavia.anyalltaxi.jejuvip.dto;

public class AvoidDriverDto {

  public byte from = 0;							// 피해기사 등록 팝업창 출처 메뉴
  /**
   * Selection flag, expected to be 0 or 1.
   */
  public byte sel = 0;							// 피해기사 선택여부(0/1)
  public int id = 0;
  /**
   * Driver id is kept as text and defaults to "0", not empty.
   */
  public String did = "0";
  public String dpnum = "";
  public String cid = "";			//가족 id
  public String reason = "";		//등록 사유
  public String regdate = "";

  public AvoidDriverDto() {
  }
}
