package com.calvavia.anyalltaxi.jejuvip.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "calvaviaCust" database at schema version 1 and holds the single LOCA_HISTORY table.
 */
public class DBHelpers extends SQLiteOpenHelper {

    public DBHelpers(Context context) {
        super(context, "calvaviaCust", null, 1);
    }

    /*
     * 테이블 생성
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = null;

        query = "CREATE TABLE LOCA_HISTORY("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "cate INTEGER, " // 히스토리 구분 번호
                + "si TEXT, " // 시
                + "gu TEXT, " // 구
                + "dong TEXT, " // 동
                + "detail TEXT, "
                + "poi TEXT, " // POI명
                + "dx REAL, " // x좌표
                + "dy REAL," // y좌표
                + "regdate INTEGER" + ")";

        db.execSQL(query);

    }

    /**
     * 업데이트 시 create table
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Calls onCreate without dropping the table first, so an upgrade over an existing
        // LOCA_HISTORY makes CREATE TABLE throw.
        onCreate(db);
    }
}
