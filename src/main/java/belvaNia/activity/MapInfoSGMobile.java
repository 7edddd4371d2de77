/*
 * Checks whether an external navigation app is installed. If it is, the screen launches the app
 * with a search link for the last saved position; if not, it sends the user to the store listing.
 * onResume reruns the check on every resume and shows either the launch button or the install
 * button, plus a dialog and a message when the app is missing. The launch path relies on the
 * result cached by that check.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MapInfoSGMobile extends Base implements View.OnClickListener // SGMobile 네비게이션 연동 페이지 
{
	Button  m_BtnShowMap00;
    Button  m_BtnInstallPackage;
    Button  m_BtnClose;
    TextView m_tv_map_msg_00;

    /**
     * Cached result of the last package check, read by onShowMapFindPosition instead of querying
     * again.
     */
    boolean m_IsInstalledPackage    = false;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init();
    }
	
	private void init()
	{
		setContentView(R.layout.screen_map_info_sgmobile);

        // 지도 버튼 초기화 
		m_tv_map_msg_00 = (TextView)findViewById(R.id.tv_map_msg_00);

		m_BtnShowMap00 = (Button)findViewById(R.id.btn_show_map_00);
		m_BtnShowMap00.setOnClickListener(this);
		m_BtnShowMap00.setText("SGMobile 실행");

        m_BtnInstallPackage = (Button)findViewById(R.id.btn_install_package);
        m_BtnInstallPackage.setOnClickListener(this);
        m_BtnInstallPackage.setText("SGMobile 설치하기");
        
        m_BtnClose = (Button)findViewById(R.id.btn_map_info_close);
        m_BtnClose.setOnClickListener(this);
        m_BtnClose.setText("닫 기");
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        String  strMsg      = "";
        
        // The check also updates m_IsInstalledPackage, so the branch below reads the fresh result.
        if(false == checkSGMobilePackage())
        {
            showInstallMessage();
        }
        
        if(m_IsInstalledPackage)
        {
            m_BtnShowMap00.setVisibility(View.VISIBLE);
            m_BtnInstallPackage.setVisibility(View.GONE);
        }
        else
        {
            strMsg   = "먼저 아래 설치 버튼을 눌러 네비게이션을 설치 해 주시기 바랍니다.";
            
            m_BtnShowMap00.setVisibility(View.GONE);
            m_BtnInstallPackage.setVisibility(View.VISIBLE);
        }
        
        // Empty when installed, which clears an earlier install message.
        m_tv_map_msg_00.setText(strMsg);
    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
        case R.id.btn_show_map_00:      //SGMobile 이동실행
        {
            onShowMapFindPosition();
        } break;
        
        case R.id.btn_install_package:  //SGMobile 설치하기
        {
            installMapPackage();
        } break;
        
        case R.id.btn_map_info_close:
        {
            onBackPressed();
        } break;

        default:
            break;
        }
	}

    boolean checkSGMobilePackage()
    {
        PackageManager  pm                  = getPackageManager();
        String          strPackageName      = "com.eksys.gis.sgmobile";
        
        try
        {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // how absence is detected.
            pm.getApplicationInfo(strPackageName, PackageManager.GET_META_DATA);
            
            m_IsInstalledPackage    = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            m_IsInstalledPackage    = false;
        }
        
        return m_IsInstalledPackage;
    }
    
    void onShowMapFindPosition()
    {
        if(!m_IsInstalledPackage)
        {
            showInstallMessage();
            return;
        }
        
        // Both saved coordinates must be nonzero; otherwise both lines fall back to a fixed pair.
        // Checking both keeps latitude and longitude from mixing saved and fallback values.
        String          strLatitude     = (0.0f != mData.SaveGPS.m_TempLatitude  && 0.0f != mData.SaveGPS.m_TempLongitude)?String.valueOf(mData.SaveGPS.m_TempLatitude)  : "37.566470";
        String          strLongitude    = (0.0f != mData.SaveGPS.m_TempLatitude  && 0.0f != mData.SaveGPS.m_TempLongitude)?String.valueOf(mData.SaveGPS.m_TempLongitude) : "126.977963";
        
        Intent          i               = new Intent(Intent.ACTION_VIEW);
        // Uri.Builder percent-encodes each appended value, so the Korean label is sent encoded.
        Uri.Builder     uri             = Uri.parse("sgmobile://search").buildUpon();
        
        uri.appendQueryParameter("PCTN", "현재위치");
        uri.appendQueryParameter("PLAT", strLatitude);
        uri.appendQueryParameter("PLON", strLongitude);
        uri.appendQueryParameter("PRMC", "YOUR_PARTNER_CODE");
        uri.appendQueryParameter("PRSC", "call");
        uri.appendQueryParameter("PNME", "YOUR_PARTNER_NAME");
        uri.appendQueryParameter("PCDS", "WGS84_D");
        
        i.setData(uri.build());
        
        startActivity(i);
    }

    void installMapPackage()
    {
        // finish() closes this screen once the store opens, so the user later returns to the
        // previous screen instead of here.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eksys.gis.sgmobile"));
        
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        
        startActivity(i);
        finish();
    }
    
    void showInstallMessage()
    {
        AlertDialog.Builder showMessage = new AlertDialog.Builder(this);
        
        showMessage.setTitle("설치 확인");         
        showMessage.setIcon(android.R.drawable.ic_dialog_info);
        showMessage.setMessage("SGMobile 네비게이션이 설치되어 있지 않습니다.");
        // The dialog only informs the user; its button just dismisses it.
        showMessage.setNegativeButton(R.string.close, null);
        
        showMessage.show();
    }
}
