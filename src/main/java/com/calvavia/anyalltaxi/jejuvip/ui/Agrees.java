/*
 * Shows a consent screen with a privacy-policy text and a location-terms text, two consent
 * toggles, and cancel and confirm buttons, and it can appear over the lock screen. onCreate sets
 * the window flags, may replace the shared partial wake lock in Vars, inflates the layout, wires
 * clicks and fonts, and fills both long texts. onClick flips the two consent flags and mirrors
 * each into its toggle view's selected state. Confirm succeeds only when both flags are true: it
 * sets CustDto.agree to 1, calls SendData.agree() and closes. Cancel, and any other id, posts
 * message 98 to Vars.coreHandler and closes.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.util.SendData;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

public class Agrees extends Activity implements View.OnClickListener {
	/**
	 * Privacy consent state. It starts false for every new instance and is flipped by t12 or t13;
	 * t12's selected state always mirrors it.
	 */
	boolean isAgreePrivate =false;
	/**
	 * Location consent state. It is flipped by t32 or t33 and mirrored into t32's selected state.
	 */
	boolean isAgreeLoca =false;
	/**
	 * These views stay null until onCreate looks them up, so onClick relies on onCreate having
	 * already run.
	 */
	TextView t11 =null;
	TextView t12 =null;
	TextView t13 =null;
	TextView t21 =null;
	TextView t31 =null;
	TextView t32 =null;
	TextView t33 =null;
	TextView t41 =null;
	TextView t51 =null;
	TextView t52 =null;
	
	/**
	 * Window setup runs before super.onCreate and setContentView, so the flags and the no-title
	 * feature are in place before any content is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//lock setting
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// The window type is changed before the window gets its content, since the type cannot be
		// changed after the window has been added.
		getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		// requestWindowFeature has to come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// This block runs only when Vars.wakeLock is already non-null. It loads PowerManager into
		// the shared Vars.pm on first need and then puts a new lock into Vars.wakeLock.
		if((Vars.wakeLock!=null)) {
            if(Vars.pm==null) Vars.pm = (PowerManager)getApplication().getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running, ACQUIRE_CAUSES_WAKEUP turns the screen on
            // when the lock is acquired, and ON_AFTER_RELEASE keeps the screen lit briefly after
            // release. The tag is the simple class name, "Agrees".
            Vars.wakeLock = Vars.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
            // The 3000 ms timeout releases the lock on its own after three seconds, so no release
            // call is needed here.
            Vars.wakeLock.acquire(3000);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree);
		
		// The lookups depend on the agree layout having been set just above; an id missing from
		// that layout yields null and crashes at the listener calls below.
		t11 = findViewById(R.id.agT11);
		t12 = findViewById(R.id.agT12); 		//select
		t13 = findViewById(R.id.agT13);
		t21 = findViewById(R.id.agT21);
		t31 = findViewById(R.id.agT31);
		t32 = findViewById(R.id.agT32);		//select
		t33 = findViewById(R.id.agT33);
		t41 = findViewById(R.id.agT41);
		t51 = findViewById(R.id.agT51);
		t52 = findViewById(R.id.agT52);

        // Each consent has two clickable views that act the same way: t12/t13 for privacy and
        // t32/t33 for location. t51 is cancel and t52 is confirm. No other view is given this
        // listener.
        t12.setOnClickListener(this);
        t13.setOnClickListener(this);

        t32.setOnClickListener(this);
        t33.setOnClickListener(this);

        t51.setOnClickListener(this);
        t52.setOnClickListener(this);

		// The typefaces come from shared Vars, so they must be loaded before this screen opens to
		// take effect.
		t11.setTypeface(Vars.fontBold);
		t13.setTypeface(Vars.fontNormal);
		t21.setTypeface(Vars.fontNormal);
		t31.setTypeface(Vars.fontBold);
		t33.setTypeface(Vars.fontNormal);

		t41.setTypeface(Vars.fontNormal);

		// The privacy-policy text is set in code, so any change to the notice means changing this
		// string.
		t21.setText("1. 수집하는 개인정보의 항목 및 수집방법\n" +
				"가. 수집하는 개인정보의 항목\n" +
				"첫째, 한빛운수는 원활한 고객상담 및 차량 배차를 위해 아래와 같은 최소한의 개인정보를 필수항목으로 수집하고 있습니다.\n" +
				"- 휴대폰번호\n" +
				"둘째, 서비스 이용과정이나 사업처리 과정에서 아래와 같은 정보들이 자동으로 생성되어 수집될 수 있습니다.\n" +
				"- IP Address, 쿠키, 방문 일시, 서비스 이용 기록, 불량 이용 기록\n" +
				"나. 개인정보 수집방법\n" +
				"한빛운수는 다음과 같은 방법으로 개인정보를 수집합니다.\n" +
				"- 안드로이드용 모바일앱\n" +
				"\n" +
				"2. 개인정보의 수집 및 이용목적\n" +
				"가. 서비스 제공에 관한 계약 이행\n" +
				"전화배차, 자동배차, 이용내역 조회\n" +
				"나. 고객관리\n" +
				"개인식별, 분쟁 조정을 위한 기록보존, 불만처리 등 민원처리\n" +
				"\n" +
				"3. 개인정보의 공유 및 제공\n" +
				"한빛운수는 이용자들의 개인정보를 `2. 개인정보의 수집목적 및 이용목적`에서 고지한 범위내에서 사용하며, 이용자의 사전 동의 없이는 동 범위를 초과하여 이용하거나 원칙적으로 이용자의 개인정보를 외부에 공개하지 않습니다. 다만, 아래의 경우에는 예외로 합니다.\n" +
				"가. 이용자가 사전에 동의 한 경우\n" +
				"나. 법령의 규정에 의거하거나, 수사 목적으로 법령에 정해진 절차와 방법에 따라 수사기관의 요구가 있는 경우\n" +
				"\n" +
				"4. 개인정보의 보유 및 이용기간\n" +
				"이용자의 개인정보는 원칙적으로 개인정보의 수집 및 이용목적이 달성되면 지체 없이 파기합니다. 단, 다음의 정보에 대해서는 아래의 이유로 명시한 기간 동안 보존합니다.\n" +
				"가. 센터 내부 방침에 의한 정보보유 사유\n" +
				"- 차량이용기록\n" +
				"o\t보존 이유 : 신속한 차량 호출 접수적 위해 기 이용정보 활용 목적\n" +
				"o\t보존 기간 : 1년\n" +
				"\n" +
				"5. 개인정보 파기절차 및 방법\n" +
				"이용자의 개인정보는 원칙적으로 개인정보의 수집 및 이용목적이 달성되면 지체 없이 파기합니다.\n" +
				"센터의 개인정보 파기절차 및 방법은 다음과 같습니다.\n" +
				"가. 파기절차\n" +
				"- 이용자가 차량호출 등을 위해 제공한 정보는 목적이 달성된 후 관련 법령에 의한 정보보호 사유에 따라(보유 및 이용기간 참조)일정 기간 저장된 후 파기됩니다.\n" +
				"- 동 개인정보는 법률에 의한 경우가 아니고서는 보유되는 이외의 다른 목적으로 이용되지 않습니다.\n" +
				"나. 파기방법\n" +
				"- 전자적 파일 형태로 저장된 개인정보는 기록을 재생할 수 없는 기술적 방법을 사용하여 삭제합니다.\n" +
				"\n" +
				"6. 이용자 및 법정대리인의 권리와 그 행사방법\n" +
				"- 이용자는 언제든지 등록되어 있는 자신의 개인정보를 조회하거나 수정 요청할 수 있으며, 한빛운수의 개인정보의 처리에 동의하지 않는 경우 동의를 거부하실 수 있습니다. 다만, 그러한 경우 서비스의 일부 또는 전부 이용이 어려울 수 있습니다.\n" +
				"- 개인정보관리책임자에게 서면, 전화 또는 이메일로 연락하시면 지체 없이 조치하겠습니다.\n" +
				"- 이용자가 개인정보의 오류에 대한 정정을 요청하신 경우에는 정정을 완료하기 전까지 당해 개인정보를 이용 또는 제공하지 않습니다. 또한 잘못된 개인정보를 제3 자에게 이미 제공한 경우에는 정정 처리결과를 제3자에게 지체 없이 통지하여 정정이 이루어지도록 하겠습니다.\n" +
				"- 센터는 이용자 혹은 법정 대리인의 요청에 의해 해지 또는 삭제된 개인정보는 `5. 개인정보의 보유 및 이용기간`에 명시된 바에 따라 처리하고 그 외의 용도로 열람 또는 이용할 수 없도록 처리하고 있습니다.\n" +
				"\n" +
				"7. 개인정보의 기술적/관리적 보호 대책\n" +
				"한빛운수는 이용자들의 개인정보를 취급함에 있어 개인정보가 분실, 도난, 누출, 변조 또는 훼손되지 않도록 안전성 확보를 위하여 다음과 같은 기술적/관리적 대책을 강구하고 있습니다.\n" +
				"가. 해킹 등에 대비한 대책\n" +
				"한빛운수는 해킹이나 컴퓨터 바이러스 등에 의해 회원의 개인정보가 유출되거나 훼손되는 것을 막기 위해 최선을 다하고 있습니다. \n" +
				"개인정보의 훼손에 대비해서 자료를 수시로 백업하고 있고, 최신 백신프로그램을 이용하여 이용자들의 개인정보나 자료가 누출되거나 손상되지 않도록 방지하고 있으며, 암호화통신 등을 통하여 네트워크상에서 개인정보를 안전하게 전송할 수 있도록 하고 있습니다. \n" +
				"그리고 침입차단시스템을 이용하여 외부로부터의 무단 접근을 통제하고 있으며, 기타 시스템적으로 보안성을 확보하기 위한 가능한 모든 기술적 장치를 갖추려 노력하고 있습니다.\n" +
				"나. 취급 직원의 최소화 및 교육\n" +
				"센터의 개인정보관련 취급 직원은 담당자에 한정시키고 있고 이를 위한 별도의 비밀번호를 부여하여 정기적으로 갱신하고 있으며, 담당자에 대한 수시 교육을 통하여 개인정보취급방침의 준수를 항상 강조하고 있습니다.\n" +
				"\n" +
				"8. 개인정보관리책임자 및 담당자의 연락처\n" +
				"귀하께서는 한빛운수의 서비스를 이용하시며 발생하는 모든 개인정보보호 관련 민원을 개인정보관리 담당부서로 신고하실 수 있습니다. \n" +
				"센터는 이용자들의 신고사항에 대해 신속하게 충분한 답변을 드릴 것입니다.\n" +
				"개인정보 관리담당부서\n" +
				"부 서 : 한빛운수 기술지원부\n" +
				"전 화 : 000-000-0000\n" +
				"메일 : privacy@hanbit.example\n" +
				"기타 개인정보침해에 대한 신고나 상담이 필요하신 경우에는 아래 기관에 문의하시기 바랍니다.\n" +
				"- 개인정보침해신고센터 (www.118.or.kr / 국번없이 118)\n" +
				"- 대검찰청 사이버범죄수사단 (www.spo.go.kr / 02-3480-3571)\n" +
				"- 경찰청 사이버테러대응센터 (www.ctrc.go.kr / 국번없이 182)\n" +
				"\n" +
				"9. 고지의 의무\n" +
				"현 개인정보취급방침 내용 추가, 삭제 및 수정이 있을 시에는 개정 최소 7일전부터 '모바일앱'을 통해 고지할 것입니다. 다만, 개인정보의 수집 및 활용, 제3자 제공 등과 같이 이용자 권리의 중요한 변경이 있을 경우에는 최소 30일 전에 고지합니다.\n" +
				"- 공고일자 : 2018년 5월 1일\n" +
				"- 시행일자 : 2018년 5월 1일");
		
		// The location-based service terms go into t41 as one long string.
		t41.setText(
				"제1장 총 칙\n" +
				"제 1 조 (목적) 본 약관은 고객(한빛운수의 차량을 전화통화나 모바일앱을 사용하여 호출하려는 사람을 의미합니다. 이하 `고객`으로 약칭합니다.)이 한빛운수가 제공하는 모바일앱 서비스(이히 “서비스”라고 약칭합니다)를 이용함에 있어 한빛운수 과 고객의 권리, 의무 및 책임사항을 규정함을 목적으로 합니다. \n" +
				"제 2 조 (이용약관의 효력 및 변경) \n" +
				"①\t약관은 서비스를 신청한 고객 또는 개인위치정보주체가 본 약관에 동의하고 한빛운수가 정한 소정의 절차에 따라 서비스의 이용자로 등록함으로써 효력이 발생합니다.\n" +
				"②\t고객이 온라인에서 본 약관의 `동의` 버튼을 클릭하였을 경우 본 약관의 내용을 모두 읽고 이를 충분히 이해하였으며, 그 적용에 동의한 것으로 봅니다.\n" +
				"③\t한빛운수는 위치정보의 보호 및 이용 등에 관한 법률, 콘텐츠산업 진흥법, 전자상거래 등에서의 소비자보호에 관한 법률, 소비자기본법 약관의 규제에 관한 법률 등 관련법령을 위배하지 않는 범위에서 본 약관을 개정할 수 있습니다.\n" +
				"④\t한빛운수가 약관을 개정할 경우에는 기존약관과 개정약관 및 개정약관의 적용일자와 개정사유를 명시하여 현행약관과 함께 그 적용일자 10일 전부터 적용일 이후 상당한 기간 동안 공지만을 하고, 개정 내용이 고객에게 불리한 경우에는 그 적용일자 30일 전부터 적용일 이후 상당한 기간 동안 각각 이를 서비스 홈페이지에 게시하거나 고객에게 전자적 형태(전자우편, SMS 등)로 약관 개정 사실을 발송하여 고지합니다. \n" +
				"⑤\t한빛운수가 전항에 따라 고객에게 통지하면서 공지 또는 공지 고지일로부터 개정약관 시행일 7일 후까지 거부의사를 표시하지 아니하면 이용약관에 승인한 것으로 봅니다. 고객이 개정약관에 동의하지 않을 경우 고객은 이용계약을 해지할 수 있습니다.\n" +
				"제 3 조 (관계법령의 적용) 본 약관은 신의성실의 원칙에 따라 공정하게 적용하며, 본 약관에 명시되지 아니한 사항에 대하여는 관계법령 또는 상관례에 따릅니다.\n" +
				"제 4 조 (서비스의 내용) 한빛운수가 제공하는 서비스는 아래와 같습니다.\n" +
				"모바일앱 서비스\n" +
				"o 휴대폰으로 배차를 요청한 경우 이동통신사를 통한 LBS 정보(개략 위치 정보) 수집/활용\n" +
				"o App에서 제공되는 전화서비스를 이용하여 배차 요청시 사용자의 GPS 위치좌표와 전화번호 수집/활용\n" +
				"o 자동배차 요청시 고객의 GPS 위치정보를 수집하고 고객과 최근접한 차량으로 위치정보 전송\n" +
				"o 근거리 택시 자동배정 \n" +
				"o 이용자 이용 내역 조회\n" +
				"한빛운수의 운영 관리\n" +
				"o 택시 운행기록, 이동 궤적 정보 저장 및 분석\n" +
				"o 실시간 택시 위치 관제\n" +
				"제 5 조 (서비스이용의 제한 및 중지)\n" +
				"①\t한빛운수는 아래 각 호의 1에 해당하는 사유가 발생한 경우에는 고객의 서비스 이용을 제한하거나 중지시킬 수 있습니다.\n" +
				"1. 고객이 한빛운수의 서비스의 운영을 고의 또는 중과실로 방해하는 경우\n" +
				"2. 서비스용 설비 점검, 보수 또는 공사로 인하여 부득이한 경우\n" +
				"3. 전기통신사업법에 규정된 기간통신사업자가 전기통신 서비스를 중지했을 경우\n" +
				"4. 국가비상사태, 서비스 설비의 장애 또는 서비스 이용의 폭주 등으로 서비스 이용에 지장이 있는 때\n" +
				"5. 기타 중대한 사유로 인하여 한빛운수가 서비스 제공을 지속하는 것이 부적당하다고 인정하는 경우\n" +
				"②한빛운수는 전항의 규정에 의하여 서비스의 이용을 제한하거나 중지한 때에는 그 사유 및 제한기간 등을 고객에게 알려야 합니다\n" +
				"제 6 조 (개인위치정보의 이용 또는 제공)\n" +
				"①\t한빛운수는 개인위치정보를 이용하여 서비스를 제공하고자 하는 경우에는 미리 이용약관에 명시한 후 개인위치정보주체의 동의를 얻어야 합니다.\n" +
				"②\t고객 및 법정대리인의 권리와 그 행사방법은 제소 당시의 이용자의 주소에 의하며, 주소가 없는 경우에는 거소를 관할하는 지방법원의 전속관할로 합니다. 다만, 제소 당시 이용자의 주소 또는 거소가 분명하지 않거나 외국 거주자의 경우에는 민사소송법상의 관할법원에 제기합니다.\n" +
				"③\t한빛운수는 소속 기사 또는 이용 고객과의 요금정산 및 민원처리를 위해 위치정보 이용,제공 사실 확인자료를 자동 기록,보존하며, 해당 자료는 1년간 보관합니다.\n" +
				"④\t한빛운수는 개인위치정보를 한빛운수 소속 차량(기사)에게 제공합니다.\n" +
				"제 7 조 (개인위치정보주체의 권리)\n" +
				"①\t고객은 한빛운수에 대하여 언제든지 개인위치정보를 이용한 위치기반서비스 제공 및 개인위치정보의 제3자 제공에 대한 동의의 전부 또는 일부를 철회할 수 있습니다. 이 경우 한빛운수는 수집한 개인위치정보 및 위치정보 이용, 제공사실 확인자료를 파기합니다.\n" +
				"②\t고객은 한빛운수에 대하여 아래 각 호의 자료에 대한 열람 또는 고지를 요구할 수 있고, 당해 자료에 오류가 있는 경우에는 그 정정을 요구할 수 있습니다. 이 경우 한빛운수는 정당한 사유 없이 고객의 요구를 거절할 수 없습니다.\n" +
				"1. 본인에 대한 위치정보 수집, 이용, 제공사실 확인자료\n" +
				"2. 본인의 개인위치정보가 위치정보의 보호 및 이용 등에 관한 법률 또는 다른 법률 규정에 의하여 제3자에게 제공된 이유 및 내용\n" +
				"③ 고객은 제1호 내지 제2호의 권리행사를 위해 한빛운수의 소정의 절차를 통해 요구할 수 있습니다.\n" +
				"제 8 조 (손해배상)\n" +
				"①\t한빛운수가 위치정보의 보호 및 이용 등에 관한 법률 제15조 내지 제26조의 규정을 위반한 행위로 고객에게 손해가 발생한 경우 고객은 한빛운수에 대하여 손해배상 청구를 할 수 있습니다. 이 경우 한빛운수는 고의, 과실이 없음을 입증하지 못하는 경우 책임을 면할 수 없습니다.\n" +
				"②\t고객이 본 약관의 규정을 위반하여 한빛운수에 손해가 발생한 경우 한빛운수는 고객에 대하여 손해배상을 청구할 수 있습니다. 이 경우 고객은 고의, 과실이 없음을 입증하지 못하는 경우 책임을 면할 수 없습니다.\n" +
				"제 9 조 (면책) \n" +
				"①\t한빛운수는 다음 각 호의 경우로 서비스를 제공할 수 없는 경우 이로 인하여 고객에게 발생한 손해에 대해서는 책임을 부담하지 않습니다.\n" +
				"1. 천재지변 또는 이에 준하는 불가항력의 상태가 있는 경우\n" +
				"2. 서비스 제공을 위하여 한빛운수와 서비스 제휴계약을 체결한 제3자의 고의적인 서비스 방해가 있는 경우\n" +
				"3. 고객의 귀책사유로 서비스 이용에 장애가 있는 경우\n" +
				"4. 제1호 내지 제3호를 제외한 기타 한빛운수의 고의 과실이 없는 사유로 인한 경우\n" +
				"②한빛운수는 서비스 및 서비스에 게재된 정보, 자료, 사실의 신뢰도, 정확성 등에 대해서는 보증을 하지 않으며 이로 인해 발생한 고객의 손해에 대하여는 책임을 부담하지 아니합니다.\n" +
				"제 10 조 (규정의 준용) \n" +
				"①\t약관은 대한민국법령에 의하여 규정되고 이행됩니다.\n" +
				"②\t본 약관에 규정되지 않은 사항에 대해서는 관련법령 및 상관습에 의합니다.\n" +
				"제 11 조 (분쟁의 조정 및 기타) \n" +
				"①\t한빛운수는 위치정보와 관련된 분쟁에 대해 당사자간 협의가 이루어지지 아니하거나 협의를 할 수 없는 경우에는 전기통신사업법 제45조의 규정에 의한 방송통신위원회에 재정을 신청할 수 있습니다.\n" +
				"②\t한빛운수 또는 고객은 위치정보와 관련된 분쟁에 대해 당사자간 협의가 이루어지지 아니하거나 협의를 할 수 없는 경우에는 개인정보보호법 제43조의 규정에 의한 개인정보분쟁조정위원회에 조정을 신청할 수 있습니다.\n" +
				"제 12 조 (분쟁의 해결) 본 약관은 대한민국법령에 의하여 규정되고 이행되며, 서비스 이용과 관련하여 한빛운수와 고객간에 발생한 분쟁에 대해서는 제소 당시의 “고객”의 주소에 의하고, 주소가 없는 경우 거소를 관할하는 지방법원의 전속관할로 합니다. 단, 제소 당시 “고객”의 주소 또는 거소가 명확하지 아니한 경우의 관할법원은 민사소송법에 정합니다.\n" +
				"제 13 조 (규정의 준용) 이 약관에 명시되지 않은 사항에 대해서는 위치정보의 보호 및 이용 등에 관한 법률, 정보통신망 이용촉진 및 정보보호 등에 관한 법률, 전기통신기본법, 전기통신사업법 등 관계법령 과 한빛운수의 이용약관 및 개인정보취급방침, 한빛운수가 별도로 정한 지침에 의하고, 법에 명시되지 않은 부분에 대하여는 관습에 의합니다.\n" +
				"제 14 조 (한빛운수의 연락처) 한빛운수의 상호 및 주소 등은 다음과 같습니다.\n" +
				"1. 상 호 : 한빛운수\n" +
				"2. 대표자 : 대표자\n" +
				"3. 주 소 : \n" +
				"4. 대표전화 : 0000000000\n" +
				"부 칙\n" +
				"제1조 (시행일) 이 약관은 2019년 5월 1일부터 시행합니다.");
	}

	/**
	 * Dispatches on the view id; because the branches are checked in order, each id triggers
	 * exactly one action.
	 */
	@Override
	public void onClick(View v) {
		// Either the toggle or its label flips the flag. For example, tapping t13 twice goes false
		// → true → false, and t12's selected state follows each time.
		if( v.getId()==R.id.agT12 || v.getId()==R.id.agT13 ){
			isAgreePrivate = !isAgreePrivate;
			t12.setSelected(isAgreePrivate);
		}
		else if( v.getId()==R.id.agT32 || v.getId()==R.id.agT33 ){
			// Works like the privacy toggle, but only t32 shows the location state.
			isAgreeLoca = !isAgreeLoca;
			t32.setSelected(isAgreeLoca);
		}
		else if( v.getId()==R.id.agT51 ){
			// Cancel posts what=98 with arg1=0 to the shared handler before closing, so whatever
			// handles that message learns the terms were declined. Vars.coreHandler must be set by
			// this point.
			Vars.coreHandler.obtainMessage(98, 0, 0).sendToTarget();
			finish();
		}
		else if( v.getId()==R.id.agT52 ){

			// Privacy is checked before location, so when neither is agreed only the privacy toast
			// is shown, and the screen stays open.
			if(!isAgreePrivate) {
				Toast.makeText(Agrees.this,"개인정보이용에 동의해 주세요.", Toast.LENGTH_SHORT).show();
			}
			else if(!isAgreeLoca) {
				// Reached only when privacy is agreed and location is not; the screen stays open
				// for another try.
				Toast.makeText(Agrees.this,"위치정보이용에 동의해 주세요.", Toast.LENGTH_SHORT).show();
			}
			else{
				// The shared agree flag is set to 1 before SendData.agree() is called and the
				// screen is closed, and only when both flags are true.
				CustDto.agree = 1;
				SendData.agree();
				finish();
			}
		}
		else {
			// Any id not handled above also posts message 98, but with arg1=98, which lets the
			// receiver tell this path apart from the cancel path's arg1=0.
			Vars.coreHandler.obtainMessage(98, 98, 0).sendToTarget();
			finish();
		}
	}
	
}
