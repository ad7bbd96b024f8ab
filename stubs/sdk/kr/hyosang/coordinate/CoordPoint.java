// Stand-in for the hyosang coordinate library's CoordPoint: a plain x/y pair.
package kr.hyosang.coordinate;

public class CoordPoint {
    public double x;
    public double y;

    public CoordPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
