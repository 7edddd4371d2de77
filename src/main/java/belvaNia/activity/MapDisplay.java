/*
 * Shows a map with two points, a start location from the order detail data and the rider's
 * position decoded from saved integer coordinates, joined by a geodesic line with the
 * straight-line distance in the window title. onCreate loads the points, requests the map
 * asynchronously, wires the buttons and registers network and GPS listeners. onMapReady then adds
 * the markers and line and fits the camera. Each location fix from either provider overwrites
 * mLatLngR and refreshes the rider marker, line and title, and the camera follows while tracking
 * is on. A latitude of 0 means "no position" here, and markers, line, bounds and button states
 * skip such a point.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Vector;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;

public class MapDisplay extends FragmentActivity implements View.OnClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback
{
    AppManager mApp                 = AppManager.getInstance();
    DataManager mData               = DataManager.getInstance();
	
	/**
	 * Used only when there is no rider position, to center on the start point in defaultMapView.
	 */
	private static final int DEFAULT_ZOOM_LEVEL = 18;	//줌레벨 일정하게
    private static final int BOUNDS_PADDING     = 100;
    private static final int LINE_WIDTH         = 4;                //경로 선
    /**
     * Alpha 100 of 255 gives a semi-transparent red line.
     */
    private static final int LINE_COLOR         = Color.argb(100, 255, 0, 0);  //경로 선
    
    private static final LocationRequest REQUEST = 
            LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // 16ms = 60fps
    
    /**
     * Stays null until onMapReady runs, so every map call below checks it first.
     */
    private GoogleMap m_google_map  = null;						    // 지도 객체 
    private SupportMapFragment m_frg_map                = null;	//지도 Frame
    
    /**
     * mLatLngS is the start point and mLatLngR the rider's point; a latitude of exactly 0 marks
     * either one as absent.
     */
    LatLng mLatLngS, mLatLngR;
    String mSMemo               = "";
    String mTel                 = "";
    String mLocate              = "";
    /**
     * bGpsOn means a position is known and lets the rider button toggle tracking; bMoveOn makes
     * the camera follow each new fix.
     */
    boolean bGpsOn              = false;
    boolean bMoveOn             = false;
    /**
     * Set when initMap throws; onResume then shows the update dialog instead of applying the
     * button theme.
     */
    boolean bNeedGooglePlayServiceUpdate    = false;
    /**
     * Created lazily once the map exists and reused afterwards, so repeated calls move them
     * instead of adding duplicates.
     */
    Marker  mMarkerS, mMarkerR;
    Polyline mLine;
    
    Button m_BtnRider, m_BtnStart, m_BtnClose;
    
    LocationManager m_location;

    /**
     * Every fix moves the rider's position, marker, line and title. While bMoveOn (tracking) is
     * true, the camera follows it too.
     */
    LocationListener GPS_LocationListener	= new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            if(null != location)
            {
                // The first fix enables the rider button even if initView disabled it for lacking
                // a saved position.
                if(false == bGpsOn)
                {
                    bGpsOn = true;
		    		m_BtnRider.setText("위치추적");
		    		m_BtnRider.setEnabled(true);
                }

				// Later steps read this field rather than the Location, so it must be updated
				// first.
				mLatLngR = new LatLng(location.getLatitude(), location.getLongitude());

                //지도 객체와 위치 정보가 존재 하면 이동.
                if(null != m_google_map && true == bMoveOn)
                {
                    if(null != location)
                        m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngR));
                }
				
		        // Before the map is ready the marker and line calls change nothing on the map, but
		        // the title is still updated.
		        showMarkerR();
		    	showLine();
		    	setDistanceTitle();
            }
        }
        
        public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Same handling as the GPS listener, so whichever provider reports first enables tracking, and
     * fixes from both overwrite the same rider position.
     */
    LocationListener NETWORK_LocationListener   = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            if(null != location)
            {
                if(false == bGpsOn)
                {
                    bGpsOn = true;
		    		m_BtnRider.setText("위치추적");
		    		m_BtnRider.setEnabled(true);
                }

				mLatLngR = new LatLng(location.getLatitude(), location.getLongitude());


                if(null != m_google_map && true == bMoveOn)
                {
                    if(null != location)
                        m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngR));
                }
				
		        showMarkerR();
		    	showLine();
		    	setDistanceTitle();
            }
        }
        
        @Override
        public void onProviderDisabled(String provider){}
        
        @Override
        public void onProviderEnabled(String provider){}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_mapview);

		// initData must run before initView, which reads both points and bGpsOn to set up the
		// buttons. The listeners are registered last because they change the rider button.
		initData();
        if(!initMap())
        {
            bNeedGooglePlayServiceUpdate    = true;
        }

		initView();
        setLocationManager();
	}
	
    @Override
    protected void onResume()
    {
        super.onResume();

        // Theme is reapplied on every resume so background changes take effect when the screen
        // returns.
        if(!bNeedGooglePlayServiceUpdate)
            onUpdateTheme();
        
        if(true == bNeedGooglePlayServiceUpdate)
        {
            AlertDialog.Builder showMessage = new AlertDialog.Builder(this);
            
            showMessage.setIcon(android.R.drawable.ic_dialog_dialer);
            showMessage.setTitle("알림");
            showMessage.setMessage("Google Play Service 업데이트가 필요합니다.");
            showMessage.setNegativeButton("확인", null);
            
            showMessage.show();
        }
    }
    
    private void initData()
    {
    	// Saved integers are decoded by getLatitude and getLongitude; a value of 0 or below
    	// becomes 0.0, the "absent" marker.
    	double dLaR = getLatitude(mData.SaveLocate.m_Y)   , dLoR = getLongitude(mData.SaveLocate.m_X),
    		   dLaS = getLatitude(mData.DataODetail.m_PosY), dLoS = getLongitude(mData.DataODetail.m_PosX);

    	mLatLngR = new LatLng(dLaR, dLoR);
    	mLatLngS = new LatLng(dLaS, dLoS);
    	
    	mSMemo  = mData.DataODetail.m_SMemo;
    	mTel    = mData.DataODetail.m_CallNumCus1;
    	mLocate = mData.SaveLocate.m_LocateName;
    	// The fallback label becomes the rider marker's title when bGpsOn is false at marker
    	// creation.
    	if(mLocate.equals(""))
        {
    	    mLocate = "현재위치";
        }
        // Starts from the saved GPS state when a saved position exists. The first location fix
        // sets it to true and enables the rider button.
        bGpsOn  = mData.SaveGPS.m_bGPSState && 0 != mLatLngR.latitude;
    }
	
	/**
	 * Returns before the map exists; getMapAsync calls onMapReady later. False only if the
	 * fragment lookup or the call throws.
	 */
	private boolean initMap()
	{
	    try
		{
            m_frg_map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_def);
            m_frg_map.getMapAsync(this);
            
            return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	private void initView()
	{
		m_BtnRider = (Button) findViewById(R.id.btn_map_rider_pos);
        m_BtnStart = (Button) findViewById(R.id.btn_map_start_pos);
        m_BtnClose = (Button) findViewById(R.id.btn_map_close);

		// Each jump button is disabled when its point is absent.
		m_BtnRider.setEnabled(0 != mLatLngR.latitude);
		m_BtnStart.setEnabled(0 != mLatLngS.latitude);

		m_BtnRider.setOnClickListener(this);
		m_BtnStart.setOnClickListener(this);
        m_BtnClose.setOnClickListener(this);
        
        m_BtnRider.setText((true == bGpsOn)?"위치추적":"나의위치");
	}

	private void setDistanceTitle()
    {
		// Both latitudes must be above zero, otherwise the previous title stays. distanceBetween
		// writes meters into fResults[0], and the format keeps one decimal, so 1234.56 shows as
		// 1234.6.
		if(mLatLngS.latitude > 0.0f && mLatLngR.latitude > 0.0f)
        {
    		float[] fResults = new float[1];
    		
    		Location.distanceBetween(mLatLngS.latitude, mLatLngS.longitude, mLatLngR.latitude, mLatLngR.longitude, fResults);

    		setTitle(String.format(getString(R.string.title_map_view) + "[총 거리 : %.1f 미터]", fResults[0]));
    	}
    }
	
    /**
     * Called from onMapReady once markers and line can be created.
     */
    private void defaultMapView()
    {
        showMarkerR();
    	showMarkerS();
    	showLine();
    	
    	
    	//현재 위치가 없는 경우 출발지 좌표로 이동
    	if(null != m_google_map && 0 == mLatLngR.latitude)
        {
    		m_google_map.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLngS, DEFAULT_ZOOM_LEVEL));
    		
    		return;
    	}
    	
    	// newLatLngBounds needs the map view's size, so the fit waits for a layout pass instead of
    	// running now.
    	final View mapView = getSupportFragmentManager().findFragmentById(R.id.map_def).getView();
    	
        if (null == mapView || !mapView.getViewTreeObserver().isAlive())
        {
        	return;
        }
        
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
        	@SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                if(0 != mLatLngR.latitude)
                	builder.include(mLatLngR);	//현재 위치
                
                if(0 != mLatLngS.latitude)
                	builder.include(mLatLngS);	//출발지 위치
                
                // The rider point is always included here because the earlier return handled a
                // zero rider latitude, so build() has at least one point.
                LatLngBounds bounds	= builder.build();

                // The listener removes itself so the camera fit happens only on the first layout
                // pass.
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if(null != m_google_map )
                	m_google_map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING));
            }
        };

        mapView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Creates the start marker once but opens its info window and replays the drop animation on
     * every call, which happens on map ready and on the start button.
     */
    private void showMarkerS()
    {
    	if(0 == mLatLngS.latitude)
    		return;

        if(null != m_google_map && null == mMarkerS)
        {
        	mMarkerS = m_google_map.addMarker(
                                            new MarkerOptions().position(mLatLngS)
                                            .title("출발 : " + mSMemo)
                                            .snippet("전화 : " + mTel)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                            );
        }
        
        if(null != m_google_map)
        	mMarkerS.showInfoWindow();

    	//마커 표시시 애니메이션적용
        final Handler handler = new Handler();
        final long    start   = SystemClock.uptimeMillis();
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable()
		{
            @Override
            public void run()
			{
                // t runs from 0 to 1 over 1500 ms and the bounce curve goes from 0 to 1, so v
                // falls from 1 to 0. The anchor's y goes from 3, drawing the marker two heights
                // above the point, down to 1 with its tip on the point.
                long     elapsed  = SystemClock.uptimeMillis() - start;
                float    duration = 1500; //handler task 루핑 구간
                float    t        = elapsed / duration;
                float    v        = interpolator.getInterpolation(t);

                v = Math.max(1 - v, 0) ;

            	if(null != m_google_map)
            		mMarkerS.setAnchor( 0.5f, 1 + 2 * v);
                
                // Post again 16ms late.
                if (v > 0.0)
                    handler.postDelayed(this, 16);
            }
        });
    }
    
    /**
     * The title is chosen only when the marker is created, so a later first fix moves the marker
     * but keeps a saved place name as its title.
     */
    private void showMarkerR()
    {
    	if(0 == mLatLngR.latitude)
    		return;
    	
        if(null != m_google_map && null == mMarkerR)
        {
    		mMarkerR = m_google_map.addMarker(
                                			new MarkerOptions().position(mLatLngR)
                                			.title((true == bGpsOn)?"현재위치":mLocate)
                                			.snippet("")
                                			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                			);
	   		
	   		mMarkerR.showInfoWindow();
    	}

        if(null != m_google_map)
        	mMarkerR.setPosition(mLatLngR);
    }
    
    /**
     * Needs both points. The polyline is created once, then its two points are replaced on every
     * call so it tracks the rider.
     */
    private void showLine()
    {
    	if(0.0f == mLatLngS.latitude || 0.0f == mLatLngR.latitude)
    		return;
    	
        if(null != m_google_map && null == mLine)                   //디폴트 Line 생성.
        {
        	mLine = m_google_map.addPolyline(new PolylineOptions()
                                        	.add(mLatLngS, mLatLngR)
                                        	.width(LINE_WIDTH)
                                        	.color(LINE_COLOR)
                                        	.geodesic(true)
                                        	);
        }

    	Vector<LatLng> vLatLng = new Vector<LatLng>();
    	vLatLng.add(mLatLngS);
    	vLatLng.add(mLatLngR);

        //지도가 준비되기 전에는 선이 없음
        if(null != mLine)
            mLine.setPoints(vLatLng);
    }

    private void onUpdateTheme()
    {
        // All three buttons share the shape resource held by the app manager.
        m_BtnRider.setBackgroundResource(mApp.m_BtnShapeResID);
        m_BtnStart.setBackgroundResource(mApp.m_BtnShapeResID);
        m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
            case R.id.btn_map_start_pos:    //출발지 포지션으로 카메라 이동.
            {
                // Choosing the start point turns tracking off, so the next fix does not pull the
                // camera back to the rider.
                if(true == bGpsOn)
                {
                    bMoveOn = false;
                    m_BtnRider.setText("위치추적");
                }
                
                if(null != m_google_map)
                	m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngS));

				showMarkerS();
            } break;
            
            case R.id.btn_map_rider_pos:    //현재위치 포지션으로 카메라 이동.
            {
                if(true == bGpsOn)
                {
                    // With a known position the button toggles following, and its label names the
                    // next action. Without one it only centers once on mLatLngR.
                    bMoveOn	 = !bMoveOn;
                    m_BtnRider.setText((true == bMoveOn)?"위치고정":"위치추적");
                }

                if(null != m_google_map)
                	m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngR));
            } break;
            
            case R.id.btn_map_close:
            {
            	finish();
            } break;
            
            default: break;
		}
	}

    @Override
    public void onMapClick(LatLng latLng)
    {
    	// Recenters on the tapped point and keeps the current zoom.
    	if(null != m_google_map)
    		m_google_map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Only the start marker's snippet carries the phone prefix; the rider marker's snippet is
        // empty and fails the length check.
        String snippet = marker.getSnippet();
        String Stel = snippet.replace("전화 : ", "");
    
        // The length includes the five-character prefix, so an empty number gives 5 and shows
        // nothing, while a five-digit number gives 10 and shows the dialog.
        if(snippet.length() >= 10)
        {
            AlertDialog.Builder showMessage = new AlertDialog.Builder(this);
            
            showMessage.setIcon(android.R.drawable.ic_dialog_dialer);
            showMessage.setTitle("전화연결");
            showMessage.setMessage("["+ snippet + "] 으로 전화연결 하시겠습니까?");
            showMessage.setPositiveButton("연결하기", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface  dialog, int which)
                {
                	setCall(Stel);
                }
            });
            showMessage.setNegativeButton("닫 기", null);
            
            showMessage.show();
        }
    }

    private void setCall(String Phone)
    {
        // ACTION_CALL places the call directly, without the dialer's confirmation, and needs the
        // call-phone permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:" + Phone));
        
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        
        startActivity(intent);
    }

	@Override
	protected void onDestroy() 
	{
		// Stops both providers from delivering fixes to listeners that touch this activity's views
		// after it is gone.
		m_location.removeUpdates(GPS_LocationListener);
		m_location.removeUpdates(NETWORK_LocationListener);
		super.onDestroy();
	}

    @Override
	public void onMapReady(GoogleMap googleMap)
	{
        m_google_map = googleMap;
        
        // Turns on the map's built-in location layer, which is separate from the rider marker
        // drawn from mLatLngR.
        m_google_map.setMyLocationEnabled(true);					//나의 위치보기 Enable.
        m_google_map.setOnInfoWindowClickListener(this);			//정보창 클릭 이벤트 등록
        m_google_map.setOnMapClickListener(this);
        
        UiSettings uiSettings = m_google_map.getUiSettings();
        
        uiSettings.setZoomControlsEnabled(true);                    //줌 컨트롤 표시
        uiSettings.setCompassEnabled(true);                         //나침반보기 : 지도를 회전시키면 나타난다.  
        uiSettings.setMyLocationButtonEnabled(true);                //나의 위치로 돌아오는 버튼 표시
        uiSettings.setScrollGesturesEnabled(true);                  //드래그를 이용해서 이동 가능
        uiSettings.setZoomGesturesEnabled(true);                    //두 손가락으로 확대/축소 가능한 지도 제스처
        uiSettings.setTiltGesturesEnabled(true);                    //기울기를 가진 지도 제스처
        uiSettings.setRotateGesturesEnabled(true);                  //회전 제스처를 가진 지도. 

        // The title and camera fit run here because both need the map and the start point loaded
        // by initData.
        setDistanceTitle();
        defaultMapView();
    }
    
    private void setLocationManager()
    {
		m_location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Unregistering first keeps the GPS listener from being registered twice for this manager.
		m_location.removeUpdates(GPS_LocationListener);

		// Provider flags in the shared data are reset to false on every screen start.
		mData.SaveGPS.m_bNetworkProvider = false;
        mData.SaveGPS.m_bGPSProvider = false;
        
		Criteria cr = new Criteria();

		cr.setAccuracy(Criteria.ACCURACY_FINE);
		cr.setPowerRequirement(Criteria.POWER_LOW);
		cr.setAltitudeRequired(false);
		cr.setBearingRequired(false);
		cr.setSpeedRequired(false);
		cr.setCostAllowed(true);
		
		// Both providers report at most every 5000 ms and only after moving at least 10 meters.
		m_location.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, NETWORK_LocationListener);
		m_location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10.0f, GPS_LocationListener);
    }

	/**
	 * Stored values are millionths offset from 33; for example, 2500000 gives 2.5 + 33 = 35.5.
	 * Zero or negative input returns 0.0, meaning absent.
	 */
	public double getLatitude(int lati)
    {
		return 0 < lati ? ((lati/1000000.0) + 33) : 0.0;
    }

    /**
     * Same encoding offset from 125; for example, 1500000 gives 1.5 + 125 = 126.5.
     */
    public double getLongitude(int longi)
    {
		return 0 < longi ? ((longi/1000000.0) + 125) : 0.0;
    }
}
