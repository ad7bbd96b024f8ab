/*
 * Holds one car's data, keeping its position both as doubles and as ints scaled by 3,600,000;
 * setIntPoint and setDoublePoint convert between the two forms.
 */
package com.calvavia.anyalltaxi.jejuvip.dto;

import lombok.Data;

@Data
public class CarDto {
    private int did = 0, nx = 0, ny = 0, dist = 0;
    private double dx = 0, dy = 0;
    private String id = "", carnum = "", carinfo = "", dphonenum = "";

    public String getDistStr() {
        // Integer division truncates each term before squaring; an nx gap of 49360 with no ny gap
        // gives 1234, shown as "1.3 km".
        double distance = Math.sqrt(Math.pow(((nx - CustDto.nx)*25 / 1000), 2) + Math.pow(((ny - CustDto.ny)*31 / 1000), 2));
        return String.format("%.1f km", ((distance / 1000.0) + 0.05));
    }
    public void setIntPoint() {
        nx = (int)(dx * 3600 * 1000 + 0.5);
        ny = (int)(dy * 3600 * 1000 + 0.5);
    }
    public void setDoublePoint() {
        dx = (nx / 3600.0 / 1000.0);
        dy = (ny / 3600.0 / 1000.0);
    }
    public void clear() {
        did = 0; nx = 0; ny = 0; dist = 0;
        dx = 0; dy = 0; carnum = ""; carinfo = ""; dphonenum = "";
    }
}
