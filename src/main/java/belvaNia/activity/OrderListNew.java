/*
 * Shows the list of open orders, lets the user request one through a confirmation dialog, and
 * switches between an automatic mode and a manual mode, each with its own search radius. Orders
 * come from the shared mData.ListOrder. ListItemAdd rebuilds the whole list from it, and the
 * onRecv* callbacks add or remove single orders. InsertListItem filters each order, records
 * accepted IDs in m_Map and feeds ListItemAdapter, and UpdateListItem re-sorts the adapter. m_Map
 * and the adapter must change together, because m_Map answers duplicate checks and the delay queue
 * Temp_Map, drained by handler, only releases orders still in m_Map. onResume and onPause set the
 * flags (m_bToastView and the mApp recall flags) that the toast timer, the five-minute focus check
 * and the recall logic read.
 */
package belvaNia.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import belvaNia.manager.DataManager.ObjGu;
import belvaNia.manager.DataManager.ObjOrder;
import belvaNia.manager.Protocol;
import belvaNia.sound.SoundManager;
import belvaNia.user.QToast;
import belvaNia.util.Util;
import belvaNia.widget.QSpinner;

public class OrderListNew extends Base
        implements OnItemClickListener, OnClickListener
{
    /**
     * Milliseconds the work-in/work-out button stays disabled after a press; ClickHandler's
     * message 1 re-enables it once this delay has passed.
     */
    static final int CLICKTIME = 10000;
    /**
     * Initial capacity of m_Map only; the Hashtable still grows if more orders than this are
     * accepted.
     */
    static final int DEF_TABLE_SIZE = 500;

    /**
     * Five minutes in milliseconds; onCurrentTimeCheck only considers refocusing the screen once
     * more than this has passed since its baseline.
     */
    static final int ON_FOCUS_ACTIVITY_TIME = 300000;

    /**
     * Delay in milliseconds before m_TimerRunnable runs again after showing the alive toast; if
     * nothing new was requested by then, that run cancels the toast.
     */
    static final int TIME_ALIVE_TOASTSHOW = 500;
    /**
     * Same delay as TIME_ALIVE_TOASTSHOW, but for the location toast, so a location message stays
     * up about twice as long.
     */
    static final int TIME_LOCATE_TOASTSHOW = 1000;

    /**
     * Dialog ID passed to showDialog, onCreateDialog and onPrepareDialog for the order request
     * popup.
     */
    static final int DLG_ORDER_REQ = 1;

    ListItemAdapter m_ListAdapter;

    /**
     * Maps the ID of every order currently accepted into the list to the order. InsertListItem
     * uses it to reject duplicates, onRecvOrder uses it to tell new orders from known ones, and
     * handler drops queued orders whose IDs are no longer here. ListItemAdd and ListItemDelSingle
     * therefore clear or remove entries here together with the adapter.
     */
    Map<Integer, ObjOrder> m_Map;

    Button m_BtnLocate;
    QSpinner m_SpRadius;

    Button m_BtnRiderMoney;
    Button m_BtnRiderCaba;

    Menu m_Menu;

    TextView m_TvAlert = null;
    Button m_BtnAlertType01 = null;
    Button m_BtnAlertType02 = null;

    /**
     * Order last tapped in the list; the request dialog reads it both when it is prepared and when
     * its confirm button sends the request.
     */
    ObjOrder m_ObjOrder = null;
    TextView m_TvSMemo;
    TextView m_TvDMemo;
    TextView m_TvDistance;

    /**
     * Lets the radius spinner's onItemSelected skip its first call, which comes from SetRadius
     * restoring the saved radius and not from the user.
     */
    boolean m_bRadiusChange = false;

    Button m_BtnOrderAuto;
    boolean m_bOrderViewChange = false;

    ArrayAdapter<CharSequence> adapterRadius = null;

    /**
     * The alive toast is built once by initToastAlive and only shown and cancelled after that, so
     * its view and text stay fixed.
     */
    Toast m_ToastAlive = null;
    Toast m_ToastLocate = null;
    /**
     * Message view inside m_ToastLocate, kept so ShowToastLocate can change the text without
     * rebuilding the toast.
     */
    TextView m_TvToastLocate;

    /**
     * Pending-show requests for m_TimerRunnable; each is set by its Show method and cleared by the
     * run that shows the toast.
     */
    boolean m_TimerRunAlive = false;
    boolean m_TimerRunLocate = false;

    /**
     * True from onResume until onPause. When false, ShowToastAlive does nothing and
     * onCurrentTimeCheck may call onActivitySetFocus.
     */
    boolean m_bToastView = true;

    // 반경 스피너의 마지막 터치 동작
    int m_nEventAction = 0;

    // 액티비티 포커스 체크용 기준 시간
    long m_CurrentTime = 0;

    // 알림 최신화때 사용
    MainForm m_TabMain = null;

    // 임시 테이블
    ArrayList<ObjOrder> Temp_Map;

    /**
     * Drains Temp_Map once a second. Each queued order is moved into the adapter once its delay
     * has passed, or dropped if its ID has left m_Map in the meantime. TempItemAdd is the only
     * method shown that posts message 1 and it creates Temp_Map first, so the list exists when
     * this runs.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int i = 0;
            // Whole seconds, to match m_DelayCheckTime and m_nOrderDelay in the comparison below.
            long currentTime = System.currentTimeMillis() / 1000;

            switch (msg.what)
            {
                case 1:
                    if (Temp_Map.size() > 0)
                    {
                        i = 0;

                        for (; i < Temp_Map.size(); i++)
                        {
                            if (m_Map.containsKey(Temp_Map.get(i).m_OrderID) == true)
                            {
                                // Example: with m_nOrderDelay 5 and m_DelayCheckTime 1000, the
                                // order stays queued at 1005 (gap 5, not greater than 5) and is
                                // released at 1006.
                                if (currentTime - Temp_Map.get(i).m_DelayCheckTime > mData.DataLogin.m_nOrderDelay)
                                {
                                    m_ListAdapter._ADD(Temp_Map.get(i));
                                    // remove(i--) steps the index back so the element that slides
                                    // into slot i is not skipped when the loop increments.
                                    Temp_Map.remove(i--);
                                }
                            }
                            else
                            {
                                // An order that is no longer in m_Map was deleted or cleared while
                                // it waited, so it is discarded without being shown.
                                Temp_Map.remove(i--);
                            }
                        }
                    }
                    break;
            }

            // Keeps polling every second while anything is still queued and stops on its own once
            // Temp_Map is empty.
            if (Temp_Map.size() > 0)
            {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    // 클릭 방지 기능
    Handler ClickHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 0 disables the button at once and schedules message 1 to re-enable it
                // CLICKTIME ms later, so repeated taps during that window are ignored.
                case 0:
                    m_BtnAlertType01.setEnabled(false);
                    ClickHandler.sendEmptyMessageDelayed(1, CLICKTIME);
                    break;
                case 1:
                    m_BtnAlertType01.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Re-enables both mode-switch buttons; onClick disables them and posts this one second later,
     * so the auto/manual mode cannot be toggled twice within a second.
     */
    Handler mAutoHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            m_BtnAlertType02.setEnabled(true);
            m_BtnOrderAuto.setEnabled(true);
        }
    };

    /**
     * The order matters: the toasts must exist before any alive or locate message arrives, and
     * init must run before initRadius because SetRadius touches m_TvAlert and m_BtnAlertType02,
     * which it null-checks.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.screen_order_list_new);

        initToastAlive();
        initToastLocate();

        init();
        initRadius();
        initOrderView();
        initAutoCall();
    }

    /**
     * Finds the list and button views and wires them to this activity's click handlers. The
     * adapter is recreated on each call, while m_Map is only created if it does not exist yet.
     */
    private void init()
    {
        if (m_Map == null)
        {
            m_Map = new Hashtable<Integer, ObjOrder>(DEF_TABLE_SIZE);
        }

        ListView lv_order = (ListView) findViewById(R.id.lv_items);
        m_ListAdapter = new ListItemAdapter(this);

        lv_order.setAdapter(m_ListAdapter);
        lv_order.setTextFilterEnabled(true);
        lv_order.setOnItemClickListener(this);

        m_BtnLocate = (Button) findViewById(R.id.btn_locate_selected);
        m_BtnLocate.setOnClickListener(this);

        m_BtnRiderMoney = (Button) findViewById(R.id.btn_rider_money);
        m_BtnRiderMoney.setOnClickListener(this);
        // m_BtnRiderCaba gets the same initial background but no click listener; onUpdateTheme
        // later replaces both backgrounds with the app theme.
        m_BtnRiderMoney.setBackgroundResource(R.drawable.btn_bg_white);

        m_BtnRiderCaba = (Button) findViewById(R.id.btn_rider_caba);
        m_BtnRiderCaba.setBackgroundResource(R.drawable.btn_bg_white);

        m_TvAlert = (TextView) findViewById(R.id.tv_order_remark);
        m_BtnAlertType01 = (Button) findViewById(R.id.btn_order_type_01);
        m_BtnAlertType02 = (Button) findViewById(R.id.btn_order_type_02);

        m_BtnAlertType01.setOnClickListener(this);
        m_BtnAlertType02.setOnClickListener(this);
    }

    /**
     * Shows the rider's amount from mData.DataOCount.m_Misu, formatted by Util.formatMoney, with
     * the won suffix; onRecvOrderCount does the same when the count is updated.
     */
    private void setRiderMoney()
    {
        String szMoney = Util.formatMoney(mData.DataOCount.m_Misu) + "원";
        m_BtnRiderMoney.setText(szMoney);
    }

    /**
     * Picks the locate button's label and icon. With GPS active and in use, it shows the saved
     * place name (or a GPS label when that is empty) and a GPS or antenna icon depending on the
     * provider. Otherwise it shows the place name with the locate_on icon, or a prompt with
     * locate_off when no place is saved.
     */
    private void setLocateState()
    {
        Drawable dLocate = null;

        if ((mData.SaveGPS.m_bGPSState == true) && (mData.SaveLocate.m_bGPSUse == true))
        {
            if (mData.SaveLocate.m_LocateName.equals(""))
            {
                m_BtnLocate.setText(R.string.label_gps_selected);
            }
            else
            {
                m_BtnLocate.setText(mData.SaveLocate.m_LocateName);
            }

            if (mData.SaveGPS.m_bGPSProvider == true)
            {
                dLocate = getResources().getDrawable(R.drawable.gps_on);
            }
            else
            {
                dLocate = getResources().getDrawable(R.drawable.ic_antenna);
            }
        }
        else
        {
            if (mData.SaveLocate.m_LocateName.equals(""))
            {
                m_BtnLocate.setText(R.string.label_locate_selected);
                dLocate = getResources().getDrawable(R.drawable.locate_off);
            }
            else
            {
                m_BtnLocate.setText(mData.SaveLocate.m_LocateName);
                dLocate = getResources().getDrawable(R.drawable.locate_on);
            }
        }

        m_BtnLocate.setCompoundDrawablesWithIntrinsicBounds(dLocate, null, null, null);
    }

    private void initAutoCall()
    {
        m_BtnOrderAuto = (Button) findViewById(R.id.btn_order_auto);
        m_BtnOrderAuto.setOnClickListener(this);

        BtnAutoCallUpdate();
    }

    /**
     * Shows the current mode from mData.SaveLocate.m_bAutoCall as the auto button's background and
     * label; onClick calls it after each toggle.
     */
    private void BtnAutoCallUpdate()
    {
        if (mData.SaveLocate.m_bAutoCall == true)
        {
            m_BtnOrderAuto.setBackgroundResource(R.drawable.button_bg_auto);
            m_BtnOrderAuto.setText(R.string.label_auto);
        }
        else
        {
            m_BtnOrderAuto.setBackgroundResource(R.drawable.button_bg_sudong);
            m_BtnOrderAuto.setText(R.string.label_sudong);
        }
    }

    /**
     * Called from onCreate and again from every onResume. Each call replaces the spinner's
     * listeners and rebuilds its adapter through SetRadius.
     */
    private void initRadius()
    {
        m_SpRadius = (QSpinner) findViewById(R.id.sp_radius);
        m_SpRadius.setOnDialogDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // m_bReCallStop set by a tap means the radius dialog paused the recall; closing
                // the dialog clears the flag and restarts it with ReCallOrder(false).
                if (mApp.m_bReCallStop == true)
                {
                    mApp.m_bReCallStop = false;
                    mApp.ReCallOrder(false);
                }
            }
        });

        m_SpRadius.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A DOWN followed directly by an UP is treated as a tap that opens the spinner
                // dialog, so the recall is marked as stopped until the dialog is dismissed or the
                // item selection clears the flag.
                if ((m_nEventAction == MotionEvent.ACTION_DOWN) && (event.getAction() == MotionEvent.ACTION_UP))
                {
                    mApp.m_bReCallStop = true;
                }
                m_nEventAction = event.getAction();

                // Returning false leaves the touch to the spinner, so it still opens its dialog
                // normally.
                return false;
            }
        });

        m_SpRadius.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id)
            {
                if (mData.SaveLocate.m_bAutoCall == true)
                {
                    final int[] default_vals = getResources().
                            getIntArray(R.array.arr_auto_radius_value);

                    // pos indexes the value array that matches the text array SetRadius put in the
                    // adapter for the same mode, so both arrays must have the same length and
                    // order.
                    mData.SaveLocate.m_AutoRadius = default_vals[pos];
                }
                else
                {
                    final int[] default_vals = getResources().
                            getIntArray(R.array.arr_sudong_radius_value);

                    mData.SaveLocate.m_SuDongRadius = default_vals[pos];
                }

                // 반경 적용 최초 처리 패스
                if (m_bRadiusChange == true)
                {
                    mApp.m_bReCallStop = false;
                    UpdateLocate();
                }

                // Nothing shown resets this flag, so only the first selection event in the
                // activity's lifetime is skipped; later selections, including those caused by
                // SetRadius after a mode toggle, call UpdateLocate.
                m_bRadiusChange = true;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        SetRadius();
    }

    /**
     * Rebuilds the spinner for the current mode from matching text and value arrays, updates the
     * alert text visibility and the second button's label, then selects the entry equal to the
     * saved radius. If no value matches, setSelection is not called.
     */
    private void SetRadius()
    {
        int[] default_vals = null;

        if (mData.SaveLocate.m_bAutoCall == true)
        {
            adapterRadius = ArrayAdapter.createFromResource(
                    this, R.array.arr_auto_radius_text, R.layout.spinner_item);
            adapterRadius.setDropDownViewResource(R.layout.spinner_dropdown_item);
            m_SpRadius.setAdapter(adapterRadius);
            m_SpRadius.setPromptId(R.string.prompt_auto_radius);

            default_vals = getResources().getIntArray(R.array.arr_auto_radius_value);

            if (m_TvAlert != null)
            {
                m_TvAlert.setVisibility(View.VISIBLE);
            }

            if (m_BtnAlertType02 != null)
            {
                m_BtnAlertType02.setText("전체콜보기(수동)");
            }
        }
        else
        {
            adapterRadius = ArrayAdapter.createFromResource(
                    this, R.array.arr_sudong_radius_text, R.layout.spinner_item);
            adapterRadius.setDropDownViewResource(R.layout.spinner_dropdown_item);
            m_SpRadius.setAdapter(adapterRadius);
            m_SpRadius.setPromptId(R.string.prompt_sudong_radius);

            default_vals = getResources().getIntArray(R.array.arr_sudong_radius_value);

            if (m_TvAlert != null)
            {
                // In manual mode the alert line is hidden only while the rider is at work and has
                // not clocked out; in auto mode it is always shown.
                if ((mData.DataLogin.m_bWork == true) &&
                        (mData.DataLogin.m_bWorkOff != true))
                {
                    m_TvAlert.setVisibility(View.GONE);
                }
                else
                {
                    m_TvAlert.setVisibility(View.VISIBLE);
                }
            }

            if (m_BtnAlertType02 != null)
            {
                m_BtnAlertType02.setText("자동 전환");
            }
        }

        // 저장된 반경에 해당하는 항목 선택
        for (int i = 0, n = default_vals.length; i < n; i++)
        {
            if (mData.SaveLocate.m_bAutoCall == true)
            {
                if (default_vals[i] == mData.SaveLocate.m_AutoRadius)
                {
                    // setSelection may trigger onItemSelected, which writes the same radius back
                    // and, once m_bRadiusChange is true, calls UpdateLocate.
                    m_SpRadius.setSelection(i, true);
                    break;
                }
            }
            else
            {
                if (default_vals[i] == mData.SaveLocate.m_SuDongRadius)
                {
                    m_SpRadius.setSelection(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Builds the request dialog the first time it is shown. The framework keeps it, so the memo
     * and distance views are stored in fields for onPrepareDialog to fill on every later showing.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DLG_ORDER_REQ:
                LayoutInflater inflater = LayoutInflater.from(this);
                View OrderReqLayout = inflater.inflate(R.layout.popup_order_req, null);
                m_TvSMemo = (TextView) OrderReqLayout.findViewById(R.id.tv_order_req_smemo);
                m_TvDMemo = (TextView) OrderReqLayout.findViewById(R.id.tv_order_req_dmemo);
                m_TvDistance = (TextView) OrderReqLayout.findViewById(R.id.tv_order_req_distance);

                dialog = new AlertDialog.Builder(OrderListNew.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.label_order_dialog_title)
                        .setView(OrderReqLayout)
                        .setPositiveButton(R.string.label_order_dialog_btn_ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // Sends the request for whichever order m_ObjOrder holds
                                        // when the button is pressed, then closes the dialog.
                                        mApp.sendCmd(Protocol.CMD_REQUEST, m_ObjOrder.m_OrderID, 0);
                                        dismissDialog(DLG_ORDER_REQ);
                                    }
                                })
                        .setNegativeButton(R.string.label_order_dialog_btn_cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dismissDialog(DLG_ORDER_REQ);
                                    }
                                })
                        .create();
                break;
            default:
                return null;
        }

        return dialog;
    }

    protected void onPrepareDialog(int nID, Dialog dialog)
    {
        switch (nID)
        {
            case DLG_ORDER_REQ:
                // Without a selected order the fields keep their previous text, and the early
                // return also skips super.onPrepareDialog.
                if (m_ObjOrder == null)
                {
                    return;
                }

                m_TvSMemo.setText(m_ObjOrder.m_SMemo);
                m_TvDMemo.setText(m_ObjOrder.m_DMemo);

                String strDis = "--";

                // The distance label follows the same rules as the list rows: "(시)" for outsider
                // orders, "(전)" for free calls, a computed distance otherwise, and "--" for any
                // order whose m_bCaba is not 0.
                if (m_ObjOrder.m_bCaba == 0)
                {
                    if (m_ObjOrder.m_bOutsider == true)
                    {
                        strDis = "(시)";
                    }
                    else
                    {
                        if (m_ObjOrder.m_bFreeCall == true)
                        {
                            strDis = "(전)";
                        }
                        else
                        {
                            strDis = GetStrDistance(m_ObjOrder.m_Distance, mData.SaveLocate.m_X);
                        }
                    }
                }

                m_TvDistance.setText(String.format("거리 : %sKm", strDis));
                break;
        }

        super.onPrepareDialog(nID, dialog);
    }

    @Override
    protected void onResume()
    {
        // The theme is applied and the CMD_DONES command sent before super.onResume.
        onUpdateTheme();
        mApp.sendCmd(Protocol.CMD_DONES);
        super.onResume();

        // A pending request to return in auto mode is consumed here, before the list, buttons and
        // radius spinner are rebuilt for the current mode.
        if (mApp.m_bOrderDoneAuto == true)
        {
            mApp.m_bOrderDoneAuto = false;
            mData.SaveLocate.m_bAutoCall = true;
        }

        // Rebuilds the list in full, so any change to mData.ListOrder while the screen was hidden
        // shows up.
        ListItemAdd();
        setRiderMoney();
        setLocateState();
        onSetWorkType();
        initAutoCall();
        initRadius();

        m_bToastView = true;
        mApp.m_bReCallStop = false;
        // Resetting the baseline makes the next alive message restart the five-minute window.
        m_CurrentTime = 0;

        // Starts the recall only when it is not already running, no re-order is pending and the
        // rider is at work, passing and then clearing the reset request set by onClick.
        if (mApp.m_bReCallMode == false && mApp.m_bReCallReOrder == false)
        {
            if (mData.DataLogin.m_bWork == true)
            {
                mApp.m_bReCallMode = true;
                mApp.ReCallOrder(mApp.m_bReCallReSet);
                mApp.m_bReCallReSet = false;
            }
        }

        // Always cleared, so a re-order request only suppresses the recall start for one resume.
        mApp.m_bReCallReOrder = false;
    }

    /**
     * Sets the alert text and buttons for the work state. At work, the first button clocks out and
     * the second shows the mode switch. Otherwise it asks to clock in, or to clock in again after
     * a clock-out, and hides the second button.
     */
    private void onSetWorkType()
    {
        if (m_BtnAlertType01 == null || m_BtnAlertType02 == null || m_TvAlert == null)
        {
            return;
        }

        // 출근했을경우에
        if ((mData.DataLogin.m_bWork == true) &&
                (mData.DataLogin.m_bWorkOff != true))
        {
            m_TvAlert.setText("콜 대기중");
            m_BtnAlertType01.setText("퇴근하기");
            m_BtnAlertType02.setVisibility(View.VISIBLE);

            if (mData.SaveLocate.m_bAutoCall == true)
            {
                m_BtnAlertType02.setText("전체콜보기(수동)");
            }
            else
            {
                m_BtnAlertType02.setText("자동전환");
            }
        }
        // 출근하지 않은 경우
        else
        {
            String szWorkInfo = "출근처리 하시겠습니까?";

            if (mData.DataLogin.m_bWorkOff == true)
            {
                szWorkInfo = "다시 출근처리 하시겠습니까?";
            }

            m_TvAlert.setText(szWorkInfo);
            m_BtnAlertType01.setText("출근하기");
            m_BtnAlertType02.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the app-wide button shapes; called at the start of every onResume, so a theme change
     * made on another screen shows up on return.
     */
    public void onUpdateTheme()
    {
        m_BtnRiderMoney.setBackgroundResource(mApp.m_BtnShapeResID);
        m_BtnRiderCaba.setBackgroundResource(mApp.m_BtnShapeResID);
        m_SpRadius.setBackgroundResource(mApp.m_BtnShapeResID);
        m_BtnLocate.setBackgroundResource(mApp.m_BtnBgResID);
    }

    // 콜 유효시간 체크
    private int CheckOrderTime(String szOrderDate)
    {
        // Returns how many seconds remain of the m_nRiderGrade window since the order's timestamp
        // (yyyyMMddHHmmss), or 0 once it has passed or the timestamp cannot be parsed.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        // Formatting and re-parsing the current time drops the milliseconds, so both dates are
        // compared at second precision.
        String szCurDate = sdf.format(date);
        Date curDate = null;
        Date orderDate = null;

        int nReturnTime = 0;

        try
        {
            orderDate = sdf.parse(szOrderDate);
            curDate = sdf.parse(szCurDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();

            // An unparseable order date counts as already expired, so the caller adds the order at
            // once.
            return nReturnTime;
        }

        // 현재 시간을 구한다.
        long curDat = curDate.getTime();

        // 오더 생성시간을 구한다
        long orderDat = orderDate.getTime();

        // 두시간차이를 구한다
        long diff = (curDat - orderDat) / 1000;

        // Example: with m_nRiderGrade 30, an order from 10 seconds ago returns 20 and one from 40
        // seconds ago returns 0. A timestamp in the future gives a negative diff and a result
        // above 30.
        if (mData.DataLogin.m_nRiderGrade >= diff)
        {
            nReturnTime = mData.DataLogin.m_nRiderGrade - (int) diff;
        }

        return nReturnTime;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Remembers the tapped order before showDialog, because onPrepareDialog and the confirm
        // button both read m_ObjOrder.
        m_ObjOrder = m_ListAdapter.getItem(position);
        showDialog(DLG_ORDER_REQ);
    }

    // 콜메인에서 날라온 소켓으로 처리할부분//////////////////////////////////////////////////

    public void onRecvOrderS(Message msg)
    {
        // A full rebuild, unlike onRecvOrder, which adds a single order.
        ListItemAdd();
    }

    public void onRecvDoneS(Message msg)
    {
        super.onRecvDoneS(msg);
        // m_TabMain is assigned in ListItemAdd, which onResume calls, so this depends on that
        // having run first.
        m_TabMain.onCountReset();
    }

    public void onRecvOrderFail(Message msg)
    {
        // arg1 carries the order ID; the failed order leaves both the list and m_Map.
        ListItemDelSingle(msg.arg1);
    }

    public void onRecvOrder(Message msg)
    {
        ObjOrder order = (ObjOrder) msg.obj;

        if (order == null)
        {
            return;
        }

        // A known ID only triggers a re-sort and refresh, because the order object is already in
        // the adapter.
        if (m_Map.containsKey(order.m_OrderID) == false)
        {
            ListItemAddSingle(order);
        }
        else
        {
            UpdateListItem(false);
        }
    }

    public void onRecvReOrder(Message msg)
    {
        ListItemDelSingle(msg.arg1);
    }

    public void onRecvOrderDel(Message msg)
    {
        ListItemDelSingle(msg.arg1);
    }

    /**
     * Reacts to location events: a stay rebuilds the list; an update may toast the provider once,
     * plays the GPS sound if enabled, refreshes the locate button and recomputes distances by
     * rebuilding; mode changes toast and refresh the button; a failure raises an alert with the
     * EXIT option.
     */
    public void onRecvRiderPos(Message msg)
    {
        switch (msg.arg1)
        {
            case Protocol.GPS_LOCATE_STAY:
                ListItemAdd();
                break;
            case Protocol.GPS_LOCATE_UPDATE:
                if (mData.SaveGPS.m_bGPSView == true)
                {
                    // m_bGPSView is cleared so the provider toast appears only for the first
                    // update after it is set.
                    mData.SaveGPS.m_bGPSView = false;

                    if (mData.SaveGPS.m_bGPSProvider == true)
                    {
                        QToast.showToast(getBaseContext(), R.string.msg_alert_gps_msg);
                    }
                    else
                    {
                        QToast.showToast(getBaseContext(), R.string.msg_alert_network_msg);
                    }
                }

                if (mApp.m_bSoundGPS == true)
                {
                    onSoundPlay(SoundManager.SOUND_GPS);
                }

                setLocateState();
                ListItemAdd();
                break;
            case Protocol.GPS_MODE_UPDATE:
                QToast.showToast(getBaseContext(), R.string.msg_alert_gps_msg);

                if (mApp.m_bSoundGPS == true)
                {
                    onSoundPlay(SoundManager.SOUND_GPS);
                }

                setLocateState();
                break;

            case Protocol.NETWORK_MODE_UPDATE:
                QToast.showToast(getBaseContext(), R.string.msg_alert_network_msg);

                if (mApp.m_bSoundGPS == true)
                {
                    onSoundPlay(SoundManager.SOUND_GPS);
                }

                setLocateState();
                break;
            case Protocol.GPS_LOCATE_FAIL:
                mApp.ViewAlert("GPS 사용확인", "해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.",
                        Protocol.ALERT_OPTION.EXIT);
                break;

            default:
                break;
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////

    public void ListItemAdd()
    {
        // Clears both the map and the adapter before re-inserting, so orders removed from
        // mData.ListOrder disappear and nothing is added twice.
        m_Map.clear();
        m_ListAdapter.clear();

        // Locks the shared order list while iterating so other code synchronizing on it cannot
        // change it mid-loop.
        synchronized (mData.ListOrder)
        {
            for (ObjOrder s : mData.ListOrder)
            {
                // bChk true suppresses the new-order sound for every order re-added during a
                // rebuild.
                InsertListItem(s, true);
            }
        }

        UpdateListItem(true);
        m_TabMain = mApp.getTabMain();
        // Refreshes the order counts on the main tab after every rebuild.
        m_TabMain.onCountReset();
    }

    /**
     * Path for one live order: the sound plays (bChk false) and the list is re-sorted.
     */
    public void ListItemAddSingle(ObjOrder order)
    {
        InsertListItem(order, false);
        UpdateListItem(false);
    }

    /**
     * Accepts only orders whose m_bCaba is 1 and whose ID is not yet in m_Map. With GPS in use it
     * computes the distance from the saved position; without GPS it may reject the order by
     * region. Cancelled orders are skipped, then the order is stored in m_Map, added to the
     * adapter and, for single arrivals, announced with a sound.
     */
    public void InsertListItem(ObjOrder objStore, boolean bChk)
    {
        if (objStore.m_bCaba == 1)
        {
            if (m_Map.containsKey(objStore.m_OrderID) == false)
            {
                int nPossible = 1;

                if (mData.SaveLocate.m_bGPSUse == true)
                {
                    // m_Distance is overwritten here from the saved and order coordinates;
                    // GetStrDistance and SortDistance both read it afterwards.
                    objStore.m_Distance = Util.ComparePositionRange(mData.SaveLocate.m_X,
                            mData.SaveLocate.m_Y,
                            objStore.m_X,
                            objStore.m_Y);
                }
                else
                {
                    int nGu = mData.SaveLocate.m_Locate;
                    int nDong = mData.SaveLocate.m_Locate2;

                    if (nGu != -1)
                    {
                        // Without GPS, a saved region of -1 or a free call always passes.
                        // Otherwise the order's m_Locate must equal the saved region and the saved
                        // sub-region must equal either m_Locate or m_Locate2. Example: saved 3 and
                        // 7 accept an order with 3 and 7, but reject one with 3 and 5.
                        if (((nGu != objStore.m_Locate) || (nDong != objStore.m_Locate))
                                && ((nGu != objStore.m_Locate) || (nDong != objStore.m_Locate2))
                                && (objStore.m_bFreeCall == false))
                        {
                            nPossible = 0;
                        }
                    }
                }

                if (nPossible == 0)
                {
                    return;
                }


                // 취소콜관련 처리
                if (mApp.isDelOrder(objStore.m_OrderID) == true)
                {
                    // Orders that mApp still lists as deleted are never re-added.
                    return;
                }

                m_Map.put(objStore.m_OrderID, objStore);

                m_ListAdapter._ADD(objStore);

                // Only single arrivals (bChk false) play the manual-mode order sound.
                if (bChk == false)
                {
                    onSoundPlayOrder(mApp.m_SoundSuDongOrder);
                }
            }
        }
    }

    /**
     * Queues an order in Temp_Map, without duplicates, and posts handler's drain message after the
     * seconds CheckOrderTime reports as remaining. Example: 20 seconds left gives a first check
     * after 20000 ms, after which handler re-polls every second until the queue is empty.
     */
    public void TempItemAdd(ObjOrder order)
    {
        if (Temp_Map == null)
        {
            Temp_Map = new ArrayList<ObjOrder>();
        }

        if (Temp_Map.contains(order) == false)
        {
            Temp_Map.add(order);
        }

        int nTime = CheckOrderTime(order.m_OrderDate);
        handler.sendEmptyMessageDelayed(1, (nTime * 1000));
    }


    public void UpdateListItem(boolean bChk)
    {
        // Orders are sorted by ID first; in auto mode the distance sort follows, and because the
        // list sort is stable, orders at equal distance stay in ID order.
        m_ListAdapter.sort(SortOrderID);

        if (mData.SaveLocate.m_bAutoCall == true)
        {
            m_ListAdapter.sort(SortDistance);
        }

        m_ListAdapter.notifyDataSetChanged();
    }

    /**
     * Removes one order by ID: first from Temp_Map, with any exception, such as a missing queue,
     * swallowed, then from m_Map and the adapter. Only the first matching adapter row is removed,
     * and the list is refreshed only when a row was found.
     */
    public void ListItemDelSingle(int orderid)
    {
        synchronized (m_ListAdapter)
        {
            //콜 취소나 예약콜 자동 배정 됐을때 Temp_Table에서 제거
            try
            {
                for (int j = 0; j < Temp_Map.size(); j++)
                {
                    if (Temp_Map.size() != 0)
                    {
                        int m_OrderID = Temp_Map.get(j).m_OrderID;

                        if (m_OrderID == orderid)
                        {
                            Temp_Map.remove(j);
                            m_Map.remove(orderid);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }


            // getCount is re-read on every pass, so removing an item inside the loop cannot read
            // past the end; the loop ends at the first match anyway.
            for (int i = 0; i < m_ListAdapter.getCount(); i++)
            {
                ObjOrder obj = m_ListAdapter.getItem(i);

                if (obj == null)
                {
                    // A null item ends the scan early.
                    break;
                }

                if (obj.m_OrderID == orderid)
                {
                    m_Map.remove(orderid);
                    m_ListAdapter.remove(obj);
                    m_ListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Applies a radius change: sends the location, restarts the recall with true and shows the new
     * radius or mode in the locate toast. In manual mode the list is rebuilt as well.
     */
    private void UpdateLocate()
    {
        mApp.sendLocate();
        mApp.ReCallOrder(true);

        // getSelectedItem returns the displayed text of the chosen radius entry.
        String szLocate = m_SpRadius.getSelectedItem().toString();

        if (mData.SaveLocate.m_bAutoCall == true)
        {
            szLocate = String.format("모드 : [ 자동콜 ] 변경!\n반경 : [ %s Km ] 설정됨", szLocate);
        }
        else
        {
            ListItemAdd();
            szLocate = "모드 : [ 수동콜 ] 변경";
        }

        ShowToastLocate(szLocate);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_locate_selected:
                // The recall is stopped and its mode cleared before switching to the
                // place-selection screen, so onResume can start it again on return.
                mApp.m_bReCallStop = true;
                mApp.m_bReCallMode = false;
                mApp.onChangeNextActivity(CabaLocate.class);
                break;
            case R.id.btn_order_auto:
            case R.id.btn_order_type_02:
                // Switching modes needs a GPS position. With no coordinates or GPS unused, it
                // either refuses (no GPS signal: sound, toast, mode unchanged) or turns GPS on,
                // sends the position and asks for a recall reset on the next resume.
                if (mData.SaveLocate.m_X == 0 || mData.SaveLocate.m_Y == 0 ||
                        mData.SaveLocate.m_bGPSUse != true)
                {
                    if (mData.SaveGPS.m_bGPSState == false)
                    {
                        onSoundPlay(SoundManager.SOUND_GPS);
                        QToast.showToast(this, "GPS위치를 받은 후 설정이 가능합니다.");
                        return;
                    }

                    mData.SaveGPS.m_bGPSRecvUpdate = true;
                    mData.SaveLocate.m_bGPSUse = true;
                    mApp.mService.setLocationManager();
                    mApp.sendGPSPos();

                    mApp.m_bReCallReSet = true;
                    mApp.m_bReCallMode = false;
                    mApp.m_bReCallReOrder = false;
                }

                // The mode is flipped only after the GPS check has passed, and BtnAutoCallUpdate
                // and SetRadius then show the new mode's button and radius list.
                boolean bAutoCall = mData.SaveLocate.m_bAutoCall;
                mData.SaveLocate.m_bAutoCall = !bAutoCall;

                BtnAutoCallUpdate();
                SetRadius();

                // Both mode buttons are disabled for one second; mAutoHandler re-enables them.
                m_BtnAlertType02.setEnabled(false);
                m_BtnOrderAuto.setEnabled(false);
                mAutoHandler.sendEmptyMessageDelayed(0, 1000);
                break;
            case R.id.btn_order_type_01:
                if ((mData.DataLogin.m_bWork == true) &&
                        (mData.DataLogin.m_bWorkOff != true))
                {
                    mApp.onChangeNextActivity(RiderWorkOff.class);
                }
                else
                {
                    mApp.onChangeNextActivity(RiderAttend.class);
                }

                // Message 0 with no delay disables this button at once; ClickHandler re-enables it
                // after CLICKTIME.
                ClickHandler.sendEmptyMessageDelayed(0, 0);
                break;
        }
    }

    /**
     * Recounts orders per region. Each ListGu count is zeroed, then every non-joined order adds
     * one to the region at index m_Locate - 1 and to the total, while joined orders (m_bCaba 1)
     * only add to the joined count. A null entry ends the count. Example: m_Locate 1 counts toward
     * ListGu index 0; 0 or values above the list size count only in the total.
     */
    public void SetOrderCount()
    {
        int nSize = mData.ListGu.size();
        int nTotal = 0;
        int nCaba = 0;

        for (int i = 0; i < nSize; i++)
        {
            mData.ListGu.get(i).m_OrderCnt = 0;
        }

        int nLocate = 0;

        synchronized (mData.ListOrder)
        {
            for (ObjOrder objStore : mData.ListOrder)
            {
                if (objStore != null)
                {
                    if (objStore.m_bCaba == 1)
                    {
                        nCaba += 1;
                    }
                    else
                    {
                        nLocate = objStore.m_Locate - 1;

                        if ((nLocate > -1) && (nLocate < nSize))
                        {
                            mData.ListGu.get(nLocate).m_OrderCnt += 1;
                        }

                        nTotal += 1;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        ViewOrderCount(nTotal, nCaba);
    }

    /**
     * Shows the per-region counts and the two totals as the message of a one-button dialog built
     * fresh on each call.
     */
    public void ViewOrderCount(int nTotal, int nCaba)
    {
        String s = "";
        int nSize = mData.ListGu.size();

        for (int i = 0; i < nSize; i++)
        {
            ObjGu obj = mData.ListGu.get(i);

            // Null regions are skipped, so the text has one line per non-null region.
            if (obj == null)
            {
                continue;
            }

            s += "[ " + obj.m_Name + " ]  :  " + obj.m_OrderCnt + "건\n";
        }

        s += "\n -- 총건수 --\n[오더]  :  " + String.valueOf(nTotal) + "건,   [합류]  :  "
                + String.valueOf(nCaba) + "건";

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View textEntryView = inflater.inflate(R.layout.popup_app_exit, null);

        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle("지역별 오더 통계");
        ad.setIcon(R.drawable.ic_s_report);
        ad.setMessage(s);
        ad.setView(textEntryView);
        ad.setPositiveButton("닫 기", null);
        ad.show();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Keeps the menu reference, then inflates the main menu; returning true makes it show.
        m_Menu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_item_riderinfo:
                mApp.onChangeNextActivity(RiderInfo.class);
                break;
            case R.id.menu_item_rider_report:
                mApp.onChangeNextActivity(RiderReport.class);
                break;
            case R.id.menu_item_tongjang:
                mApp.onChangeNextActivity(TongjangList.class);
                break;
            case R.id.menu_item_caba:
                mApp.onChangeNextActivity(CabaAdd.class);
                break;
            case R.id.menu_item_option:
                mApp.onChangeNextActivity(Option.class);
                break;
            case R.id.menu_item_money:
                mApp.onChangeNextActivity(MoneyList.class);
                break;
        }

        // Always returns false, including after a handled item, so other handlers may still see
        // the selection.
        return false;
    }

    /**
     * Formats a distance for display, or "--" when the saved X is 0, when both stored temporary
     * GPS coordinates are not positive, or when the value reaches 10000.
     */
    public String GetStrDistance(int nDistance, int nX)
    {
        String strRet = "--";

        if (nX == 0)
        {
            return strRet;
        }

        // Adding 99 before dividing by 1000 rounds up to the next 0.1 for whole-number input.
        // Example: 1201 becomes 1.3, 1200 stays 1.2.
        float fDistance = (float) ((nDistance + 99) / 1000.0);

        if (mData.SaveGPS.m_TempLatitude <= 0.0 && mData.SaveGPS.m_TempLongitude <= 0.0)
        {
            return strRet;
        }

        if (fDistance < 10)
        {
            // Below 10, one decimal is kept by truncation: 1.333 gives 13 tenths and shows "1.3".
            strRet = String.format("%.1f", ((int) (fDistance * 10.0F) / 10.0));
        }
        else if (fDistance < 10000)
        {
            // From 10 up, only the whole part is shown: 15.599 shows "15".
            strRet = String.format("%d", ((int) (fDistance * 10.0F / 10.0)));
        }

        return strRet;
    }

    public void onRecvOrderCount(Message msg)
    {
        String szMoney = "";

        szMoney = Util.formatMoney(mData.DataOCount.m_Misu);
        szMoney += "원";

        // Same text as setRiderMoney, refreshed when a new count arrives.
        m_BtnRiderMoney.setText(szMoney);
    }

    public void onRecvAlive(Message msg)
    {
        // The alive toast shows only while the screen is resumed; the focus check runs on every
        // alive message.
        ShowToastAlive();

        onCurrentTimeCheck();
    }

    /**
     * Uses alive messages as a clock. The first call sets the baseline; a later call more than
     * ON_FOCUS_ACTIVITY_TIME after it moves the baseline forward and, if the screen is paused,
     * tries to bring it back.
     */
    private void onCurrentTimeCheck()
    {
        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        long interval = 0;

        if (m_CurrentTime == 0)
        {
            m_CurrentTime = time;

            return;
        }

        interval = time - m_CurrentTime;

        // 5분경과
        if (ON_FOCUS_ACTIVITY_TIME < interval)
        {
            // Moving the baseline means the next attempt comes no sooner than another five minutes
            // later.
            m_CurrentTime = time;

            if (m_bToastView == false)
            {
                onActivitySetFocus();
            }
        }
    }

    public void onRecvCabaChange(Message msg)
    {
        super.onRecvCabaChange(msg);
        // The parent handles the change first, then the list is rebuilt so the joined orders match
        // it.
        ListItemAdd();
    }

    /**
     * Looks at the package of the top activity in the most recent task and does nothing while it
     * belongs to either of the two phone-app packages, so a call in progress is not interrupted.
     * Otherwise it passes this class to onEventReceiver.
     */
    private void onActivitySetFocus()
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<RunningTaskInfo> list = activityManager.getRunningTasks(1);
        RunningTaskInfo task = list.get(0);
        String szPackage = task.topActivity.getPackageName();

        if (szPackage.indexOf("com.android.phone") != -1 ||
                szPackage.indexOf("com.sec.android.app.dialertab") != -1)
        {
            return;
        }

        onEventReceiver(OrderListNew.class);
    }

    /**
     * Row view holder stored as the row's tag, so recycled rows skip the findViewById calls.
     */
    private static class ViewItem
    {
        private LinearLayout lay_option;
        private TextView tv_text1;
        private TextView tv_text2;
        private TextView tv_text3;
        private TextView tv_text4;
        private TextView tv_text5;
    }

    /**
     * Adapter for the order list. Only _ADD and the plain add are used by the code shown; add with
     * a flag defers orders through TempItemAdd.
     */
    private class ListItemAdapter extends ArrayAdapter<ObjOrder>
    {
        private final LayoutInflater mLayoutInflater;


        ListItemAdapter(Context context)
        {
            // Resource 0 is harmless because getView is overridden and inflates its own row
            // layout.
            super(context, 0);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        public void add(ObjOrder order)
        {
            super.add(order);
        }

        /**
         * While an order is still inside the CheckOrderTime window it goes to Temp_Map instead of
         * the list; once that window is over it is added directly.
         */
        public void add(ObjOrder order, boolean bChk)
        {
            int nTime = CheckOrderTime(order.m_OrderDate);

            if (nTime > 0)
            {
                TempItemAdd(order);
            }
            else
            {
                super.add(order);
            }
        }

        /**
         * Adds and notifies in one call; handler and InsertListItem both use it so each addition
         * is shown at once.
         */
        public void _ADD(ObjOrder order)
        {
            super.add(order);
            super.notifyDataSetChanged();
        }

        /**
         * Binds one order row, reusing the recycled view and its ViewItem when one is given. Every
         * recycled row has its colors, visibility and text set again below, so no state from the
         * previous order leaks into the new one.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            String strDistance = "--";
            ViewItem viewItem = null;

            if (convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.item_order, parent, false);

                viewItem = new ViewItem();
                viewItem.tv_text1 = (TextView) convertView.findViewById(R.id.tv_item_distance);
                viewItem.tv_text2 = (TextView) convertView.findViewById(R.id.tv_item_smemo);
                viewItem.tv_text3 = (TextView) convertView.findViewById(R.id.tv_item_dmemo);
                viewItem.tv_text4 = (TextView) convertView.findViewById(R.id.tv_item_quick);
                viewItem.tv_text5 = (TextView) convertView.findViewById(R.id.tv_item_cupon);
                viewItem.lay_option = (LinearLayout) convertView.findViewById(R.id.lay_item_option);
                convertView.setTag(viewItem);
            }
            else
            {
                viewItem = (ViewItem) convertView.getTag();
            }

            // The default background comes from the main activity; joined rows replace it below
            // with alternating dark selectors.
            convertView.setBackgroundResource(mApp.mActivity.onGetListColor(position));
            ObjOrder objStore = getItem(position);

            // Non-joined rows get a distance or label with dark text and the option area; joined
            // rows show "(합)" in white on black, without options.
            if (objStore.m_bCaba == 0)
            {
                if (objStore.m_bOutsider == true)
                {
                    strDistance = "(시)";
                }
                else
                {
                    if (objStore.m_bFreeCall == true)
                    {
                        strDistance = "(전)";
                    }
                    else
                    {
                        strDistance = GetStrDistance(objStore.m_Distance, mData.SaveLocate.m_X);
                    }
                }

                viewItem.tv_text1.setTextColor(Color.parseColor("#105994"));
                viewItem.tv_text2.setTextColor(Color.parseColor("#000000"));
                viewItem.tv_text3.setTextColor(Color.parseColor("#535252"));
                viewItem.lay_option.setVisibility(View.VISIBLE);

            }
            else
            {
                strDistance = "(합)";

                // Even positions use the first dark selector and odd ones the second, giving
                // striped joined rows.
                convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.selector_item_black1 : R.drawable.selector_item_black2);

                viewItem.tv_text1.setTextColor(Color.WHITE);
                viewItem.tv_text2.setTextColor(Color.WHITE);
                viewItem.tv_text3.setTextColor(Color.WHITE);
                viewItem.lay_option.setVisibility(View.GONE);
            }

            // The distance column follows the app-wide setting and is hidden entirely when it is
            // off.
            if (mApp.m_bOrderDistanceView == true)
            {
                viewItem.tv_text1.setVisibility(View.VISIBLE);
                viewItem.tv_text1.setText(strDistance);
            }
            else
            {
                viewItem.tv_text1.setVisibility(View.GONE);
            }

            viewItem.tv_text3.setVisibility(View.VISIBLE);
            viewItem.tv_text3.setText("도착 : " + objStore.m_DMemo);
            viewItem.tv_text2.setTextSize(mApp.m_OrderTextSize);
            viewItem.tv_text2.setText(objStore.m_SMemo);

            // Cost type 2 shows two stars, 1 shows one, and 0 clears the field.
            switch (objStore.m_nCostType)
            {
                case 2:
                    viewItem.tv_text4.setText("★★");
                    break;
                case 1:
                    viewItem.tv_text4.setText("★");
                    break;
                case 0:
                    viewItem.tv_text4.setText("");
                    break;
            }

            // Only coupon type 4 shows a label; types 0 to 3 and 5 clear the field.
            switch (objStore.m_nCuponType)
            {
                case 0:
                    viewItem.tv_text5.setText("");
                    break;
                case 1:
                    viewItem.tv_text5.setText("");
                    break;
                case 2:
                    viewItem.tv_text5.setText("");
                    break;
                case 3:
                    viewItem.tv_text5.setText("");
                    break;
                case 4:
                    viewItem.tv_text5.setText("카드");
                    break;
                case 5:
                    viewItem.tv_text5.setText("");
                    break;
            }

            return convertView;
        }
    }

    /**
     * Ascending by order ID; UpdateListItem always applies it first.
     */
    private static final Comparator<ObjOrder> SortOrderID =
            new Comparator<ObjOrder>()
            {
                @Override
                public int compare(ObjOrder object1, ObjOrder object2)
                {
                    if (object1.m_OrderID == object2.m_OrderID)
                    {
                        return 0;
                    }
                    else if (object1.m_OrderID > object2.m_OrderID)
                    {
                        return 1;
                    }
                    else
                    {
                        return -1;
                    }
                }
            };

    /**
     * Orders by start memo using the default-locale Collator, so text is compared by language
     * rules, not by char codes.
     */
    public static final Comparator<ObjOrder> SortGaNaDa =
            new Comparator<ObjOrder>()
            {
                private final Collator collator = Collator.getInstance();

                @Override
                public int compare(ObjOrder object1, ObjOrder object2)
                {
                    return collator.compare(object1.m_SMemo, object2.m_SMemo);
                }
            };

    /**
     * Ascending by m_Distance, nearest first; applied after SortOrderID in auto mode.
     */
    public static final Comparator<ObjOrder> SortDistance =
            new Comparator<ObjOrder>()
            {
                @Override
                public int compare(ObjOrder object1, ObjOrder object2)
                {
                    if (object2.m_Distance == object1.m_Distance)
                    {
                        return 0;
                    }
                    else if (object2.m_Distance < object1.m_Distance)
                    {
                        return 1;
                    }
                    else
                    {
                        return -1;
                    }
                }
            };

    /**
     * Descending by m_nCostType: a higher cost type sorts earlier.
     */
    public static final Comparator<ObjOrder> SortQuickCall =
            new Comparator<ObjOrder>()
            {
                @Override
                public int compare(ObjOrder object1, ObjOrder object2)
                {
                    if (object2.m_nCostType == object1.m_nCostType)
                    {
                        return 0;
                    }
                    else if (object2.m_nCostType > object1.m_nCostType)
                    {
                        return 1;
                    }
                    else
                    {
                        return -1;
                    }
                }
            };

    /**
     * Descending by m_bCaba, so orders with 1 come before those with 0.
     */
    public static final Comparator<ObjOrder> SortCaba =
            new Comparator<ObjOrder>()
            {
                @Override
                public int compare(ObjOrder object1, ObjOrder object2)
                {
                    if (object2.m_bCaba == object1.m_bCaba)
                    {
                        return 0;
                    }
                    else if (object2.m_bCaba > object1.m_bCaba)
                    {
                        return 1;
                    }
                    else
                    {
                        return -1;
                    }
                }
            };


    /**
     * Creates the alive toast once and gives it a fresh view holding the fixed alive message.
     */
    public void initToastAlive()
    {
        if (m_ToastAlive == null)
        {
            m_ToastAlive = new Toast(this);
        }

        String szMsg = getString(R.string.msg_recv_alive);

        View layout = LayoutInflater.from(this).inflate(R.layout.toast_default, null);
        TextView msg = (TextView) layout.findViewById(R.id.tv_toast_msg);
        msg.setText(szMsg);

        m_ToastAlive.setDuration(Toast.LENGTH_SHORT);
        m_ToastAlive.setView(layout);
    }

    /**
     * Like initToastAlive but with no text; the message view is kept in m_TvToastLocate for
     * ShowToastLocate.
     */
    public void initToastLocate()
    {
        if (m_ToastLocate == null)
        {
            m_ToastLocate = new Toast(this);
        }

        View layout = LayoutInflater.from(this).inflate(R.layout.toast_default, null);
        m_TvToastLocate = (TextView) layout.findViewById(R.id.tv_toast_msg);

        m_ToastLocate.setDuration(Toast.LENGTH_SHORT);
        m_ToastLocate.setView(layout);
    }

    /**
     * Marks an alive toast as pending and runs the timer at once; nothing happens while the screen
     * is paused.
     */
    public void ShowToastAlive()
    {
        if ((m_ToastAlive == null) || (m_bToastView == false))
        {
            return;
        }

        m_TimerRunAlive = true;
        m_TimerRunnable.run();
    }

    /**
     * Sets the message first, then marks it pending and runs the timer. The text shows even while
     * paused, unlike the alive toast.
     */
    public void ShowToastLocate(String szMsg)
    {
        if (m_ToastLocate == null)
        {
            return;
        }

        m_TimerRunLocate = true;
        m_TvToastLocate.setText(szMsg);
        m_TimerRunnable.run();
    }

    private Handler m_Handler = new Handler();

    /**
     * Shows at most one toast per run and reschedules itself; a run with nothing pending cancels
     * both toasts and stops. Example: with both pending, the alive toast shows at once, the
     * location toast 500 ms later, and both are cancelled 1000 ms after that. A toast therefore
     * stays up only until the next run, not for the full LENGTH_SHORT.
     */
    private Runnable m_TimerRunnable = new Runnable()
    {
        public void run()
        {
            if ((m_TimerRunAlive == false) && (m_TimerRunLocate == false))
            {
                m_ToastAlive.cancel();
                m_ToastLocate.cancel();

                // The run has already started, so this only removes extra copies that are still
                // queued.
                m_Handler.removeCallbacks(this);
            }
            else
            {
                if (m_TimerRunAlive == true)
                {
                    m_ToastAlive.show();

                    m_TimerRunAlive = false;
                    m_Handler.postDelayed(this, TIME_ALIVE_TOASTSHOW);
                }
                else
                {
                    m_ToastLocate.show();

                    m_TimerRunLocate = false;
                    m_Handler.postDelayed(this, TIME_LOCATE_TOASTSHOW);
                }
            }
        }
    };

    protected void onPause()
    {
        // Clearing this stops alive toasts and lets the five-minute check try to refocus the
        // screen.
        m_bToastView = false;

        // A recall stopped by a spinner tap is restarted when the screen is paused, so leaving
        // with the radius dialog open does not leave the recall stopped.
        if (mApp.m_bReCallStop == true)
        {
            mApp.m_bReCallStop = false;
            mApp.ReCallOrder(false);
        }

        super.onPause();
    }

    public void onBackPressed()
    {
        // Back never closes the screen directly; it goes to the app's exit prompt.
        AlertAppExit();
    }

    private void initOrderView()
    {
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
}
