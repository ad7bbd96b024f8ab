/*
 * Compares the installed version code with a remote list and, when a newer one is listed, shows a
 * dialog that opens the Play Store page. marketVersionCheck makes the dialog builder on
 * JApp.mainActivity and starts an AsyncTask. The task fetches and parses the page in the
 * background, then shows the dialog on the UI thread. The main activity must already be set,
 * because both the builder and the store URL read it. A gap of more than 100 version codes forces
 * the update; a smaller positive gap lets the user cancel.
 */
package com.obletra.appassist.Util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.calvavia.anyalltaxi.jejuvip.util.Finals;

import org.jsoup.Jsoup;

public class JUpdate {
    private AlertDialog.Builder mDialog;
    public void marketVersionCheck(){
        // The builder is kept in a field so onPostExecute can fill it in once the result is known.
        mDialog = new AlertDialog.Builder(JApp.mainActivity);
        new versionCheck().execute();
    }

//    apk 버전비교
    private class versionCheck extends AsyncTask<Void, Void, String> {

        private final String VERSION_URL = Finals.UPDATE_URL + "/link/updateCheck.jsp";
        /**
         * This initializer runs when the task is constructed, so JApp.mainActivity must be
         * non-null by then.
         */
        private final String STORE_URL = "https://play.google.com/store/apps/details?id="+ JApp.mainActivity.getPackageName();
        private final String updateForce = "updateForce";
        private final String updateOption = "updateOption";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // toString on the body element gives its HTML, which is then searched for the
                // marker-delimited list.
                String marketVersionInfo = Jsoup.connect(VERSION_URL).get().body().toString(); //htmlbody    를 가져온다.

                // getAppVerCode returns an empty string on failure, so parseInt throws here and
                // the task yields null.
                int locDeviceVersion = Integer.parseInt(JUtil.getAppVerCode(JApp.mainActivity));
                // 형식: {{{{패키지명,버전코드|패키지명,버전코드...}}}}
                String[] versionInfo = marketVersionInfo.substring(marketVersionInfo.indexOf("{{{{") + 4, marketVersionInfo.indexOf("}}}}")).split("\\|");

                String locPkgName = JUtil.getPackageName(JApp.mainActivity);
                for (int idx = 0; idx < versionInfo.length; idx++) {
                    String[] strInfo = versionInfo[idx].split(",");
                    // Entries without exactly one comma are skipped rather than aborting the scan.
                    if (strInfo.length != 2)
                        continue;

                    String strPkgName = strInfo[0];
                    // A non-numeric code throws and ends the whole scan through the catch below.
                    int nMarketVersion = Integer.parseInt(strInfo[1]);

                    // An entry for this package that is not newer does not return, so a later
                    // duplicate entry can still match.
                    if (locPkgName.compareToIgnoreCase(strPkgName) == 0) {    //업데이트할 버전이 있는 경우만 return 한다.
                        if(locDeviceVersion < nMarketVersion){
                            // Example: device 120 and market 250 give a gap of 130, so
                            // updateForce; market 200 gives 80, so updateOption.
                            if(nMarketVersion -locDeviceVersion > 100)
                                return updateForce;
                            else
                                return updateOption;
                        }
                    }
                }
            } catch (Exception e) {
                // Network errors, missing markers (the substring bounds go out of range) and bad
                // numbers all end here, and no dialog is shown.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String updateType) {
            // Null means no entry for this package was newer, or the check failed.
            if (updateType != null) {
                try{
                    //업데이트 해야하는 경우는 2가지이다. (일반적인 업데이트와 강제 업데이트 있음)
                    if(updateType.compareTo(updateForce) == 0){
                        //강제 업데이트 경우
                        mDialog.setMessage("최신 버전이 출시되었습니다. 업데이트 후 사용 가능합니다.").setCancelable(false).setPositiveButton("업데이트 바로가기",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(STORE_URL));
                                        JApp.mainActivity.startActivity(intent);

                                        // The activity is closed after the store is opened, in
                                        // both update modes.
                                        JApp.mainActivity.finish();
                                    }
                                });
                        AlertDialog dialog = mDialog.create();
                        dialog.setTitle("업데이트 알림");
                        dialog.show();
                    }else{
                        //일반 업데이트 경우
                        mDialog.setMessage("최신 버전이 출시되었습니다.").setCancelable(false).setPositiveButton("업데이트 바로가기",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(STORE_URL));
                                        JApp.mainActivity.startActivity(intent);

                                        JApp.mainActivity.finish();
                                    }
                                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        AlertDialog dialog = mDialog.create();
                        dialog.setTitle("업데이트 알림");
                        dialog.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            super.onPostExecute(updateType);
        }

    }
}
