/*
 * Lists board entries of one type, 5 or 6, chosen by two tab buttons, and lets the user view, add,
 * edit and delete entries through managed dialogs. It works by request and callback: requests go
 * out through mApp.sendCmd or sendBoardAdd, and the onRecv callbacks overridden from Base redraw
 * from mData.ListBoard or open dialogs. Selecting a row requests its details, and the reply
 * handler then reads mData.DataBoard to choose between the edit dialog and a read-only view.
 * onCreateDialog builds each dialog once and caches its input fields, and onPrepareDialog refills
 * those fields each time the dialog is shown.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;
import belvaNia.user.QToast;

public class BoardList extends Base implements AdapterView.OnItemClickListener, View.OnClickListener 
{
	/**
	 * Holds only the entries whose m_Type equals m_nViewType; DrawList rebuilds it from
	 * mData.ListBoard.
	 */
	ListItemAdapter m_ListAdapter;
	Button m_BtnBoardType1;
	Button m_BtnBoardType2;
	Button m_BtnAdd;
	Button m_BtnClose;	
	
	/**
	 * Each dialog's fields are looked up in onCreateDialog and stay null until that dialog has
	 * been created once. onPrepareDialog depends on that order.
	 */
	RadioGroup m_RgAddExpiry;
	
	EditText m_EditViewTitle;
	EditText m_EditViewName;
	EditText m_EditViewBody;

	EditText m_EditAddTitle;
	EditText m_EditAddBody;

	EditText m_EditUpdateTitle;
	EditText m_EditUpdateName;
	EditText m_EditUpdateBody;
	
	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog and onPrepareDialog switch on
	 * them.
	 */
	final int DLG_PROGRESS = 1;
	final int DLG_BOARD_ADD = 2;
	final int DLG_BOARD_UPDATE = 3;
	final int DLG_BOARD_VIEW = 4;

	/**
	 * The same value is sent as the type of new and edited entries and selects the dialog titles.
	 */
	int m_nViewType = 5;			// board type shown: 5 or 6
    
	public BoardList()
	{
		
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.screen_board_list);
        init();
	}
    
    private void init()
    {
        ListView listView = (ListView) findViewById(R.id.lv_board);      
        m_ListAdapter = new ListItemAdapter(this);

        listView.setAdapter(m_ListAdapter);
        listView.setTextFilterEnabled(false);
        listView.setOnItemClickListener(this);
        
        m_BtnAdd = (Button) findViewById(R.id.btn_board_add);
        m_BtnAdd.setOnClickListener(this);
        
        m_BtnClose = (Button) findViewById(R.id.btn_board_close);
        m_BtnClose.setOnClickListener(this);

        m_BtnBoardType1 = (Button) findViewById(R.id.btn_board_type1);
        m_BtnBoardType1.setOnClickListener(this);
        
        m_BtnBoardType2 = (Button) findViewById(R.id.btn_board_type2);
        m_BtnBoardType2.setOnClickListener(this);
        
        SetBoardType();
    }
    
    /**
     * Paints the active tab in the colour for mApp.m_OrderColor and the other tab white. For
     * example, colour 2 with type 6 makes type2 green and type1 white. A colour outside 0 to 6
     * leaves resButton at 0, and setBackgroundResource(0) removes the background.
     */
    private void SetBoardType()
    {
    	int resButton = 0;
    	
    	switch ( mApp.m_OrderColor )
    	{
    		case 0:	resButton = R.drawable.button_bg_blue;		break;
    		case 1:	resButton = R.drawable.button_bg_pink;		break;
    		case 2:	resButton = R.drawable.button_bg_green;		break;
    		
    		case 3:	resButton = R.drawable.button_bg_gray;		break;
    		case 4:	resButton = R.drawable.button_bg_yellow;	break;
    		case 5: resButton = R.drawable.button_bg_purple;	break;
    		case 6:	resButton = R.drawable.button_bg_emerald;	break;
    	}
    	
    	if ( m_nViewType == 5 )
    	{
    		m_BtnBoardType1.setBackgroundResource(resButton);
    		m_BtnBoardType2.setBackgroundResource(R.drawable.button_shape_white);    		    		
    	}
    	else
    	{
    		m_BtnBoardType1.setBackgroundResource(R.drawable.button_shape_white);
    		m_BtnBoardType2.setBackgroundResource(resButton);
    	}
    }
    
    @Override
	protected void onResume() 
    {    	
    	onUpdateTheme();
    	
		super.onResume();
		
		// The flag is set before the request is sent, so a second resume before the reply does not
		// request again. Later resumes just redraw from the cached list.
		if ( mApp.m_bBoardList == false )
		{
			mApp.m_bBoardList = true;			
			showDialog(DLG_PROGRESS);
			// request the board list
    		mApp.sendCmd(Protocol.CMD_BOARD_LIST);
		}
		else
		{
			DrawList();
		}
	}

    private void onUpdateTheme()
    {
    	m_BtnAdd.setBackgroundResource(mApp.m_BtnShapeResID);
    	m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
    }
    
	/**
	 * Reply to CMD_BOARD_LIST: it redraws the list, then closes the progress dialog opened in
	 * onResume.
	 */
	@Override
	public void onRecvBoardListS(Message msg) 
	{
		DrawList();
		dismissDialog(DLG_PROGRESS);
	}
	
	/**
	 * An m_Mode of 1 opens the editable dialog, which has a delete button; any other value opens
	 * the read-only view.
	 */
	@Override
	public void onRecvBoardDetail(Message msg) 
	{		
		if ( mData.DataBoard.m_Mode == 1 )
		{
			showDialog(DLG_BOARD_UPDATE);
		}
		else
		{
			showDialog(DLG_BOARD_VIEW);
		}
	}

	@Override
	public void onRecvBoardAdd(Message msg) 
	{
		DrawList();
		// An arg1 of 0 picks the first toast and any other value picks the second. The list is
		// redrawn in both cases.
		if ( msg.arg1 == 0 )
			QToast.showToast(this, "등록되었습니다!");
		else
			QToast.showToast(this, "수정되었습니다!");		
	}
	
	@Override
	public void onRecvBoardAddFail(Message msg) 
	{
	}
	
	@Override
	public void onRecvBoardDelete(Message msg) 
	{
		// The list is redrawn only when arg1 is 0; any other value just shows the failure toast.
		if ( msg.arg1 == 0 )
		{
			DrawList();
			QToast.showToast(this, "삭제 되었습니다!");		
		}
		else
		{
			QToast.showToast(this, "삭제 실패하였습니다!");
		}
	}

	/**
	 * Redraws the list and shows a toast when a detail request is answered with failure.
	 */
	@Override
	public void onRecvBoardDetailFail(Message msg) 
	{
		DrawList();
		QToast.showToast(this, "삭제된 게시판 입니다!");
	}
	
	/**
	 * Sends id 0 together with the current tab type and the chosen expiry.
	 */
	private void onAddClick()
	{
		int nType = m_nViewType;
		int nExpiry = 0;
		
		int nRadioId = m_RgAddExpiry.getCheckedRadioButtonId();
		
		// The default label shares the first case, so with no radio button checked (id -1) the
		// expiry is 0. The third button gives 2.
		switch ( nRadioId )
		{
			default:
			case R.id.rb_board_add_expiry1:		nExpiry = 0;											break;
			case R.id.rb_board_add_expiry2:		nExpiry = 1;											break;
			case R.id.rb_board_add_expiry3:		nExpiry = 2;											break;
		}
		
		String strTitle = m_EditAddTitle.getText().toString();
		String strBody = m_EditAddBody.getText().toString();
		
		mApp.sendBoardAdd(0, nType, nExpiry, strTitle, strBody);
	}
	
	/**
	 * Reuses sendBoardAdd with the id from the last detail reply and an expiry of 0.
	 */
	private void onUpdateClick()
	{
		int nId = mData.DataBoard.m_ID;
		int nType = m_nViewType;
		
		String strTitle = m_EditUpdateTitle.getText().toString();
		String strBody = m_EditUpdateBody.getText().toString();
		
		mApp.sendBoardAdd(nId, nType, 0, strTitle, strBody);
	}
	
	/**
	 * Asks for confirmation first. The request carries the id held in mData.DataBoard when the
	 * button is pressed, and the reply arrives in onRecvBoardDelete.
	 */
	private void onDeleteClick()
	{
   		View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
   			.inflate(R.layout.popup_app_exit, null);
   		       		  		
   		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
   		dlgAlert.setTitle("게시판 삭제");
   		dlgAlert.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
   		dlgAlert.setMessage("정말 삭제하시겠습니까?");
   		dlgAlert.setView(dialogView);
   		dlgAlert.setPositiveButton("삭제하기", new DialogInterface.OnClickListener()
   		{
   			public void onClick(DialogInterface dialog, int which)
   			{
   				int nId = mData.DataBoard.m_ID;
   				// request deletion of the board entry
   				mApp.sendCmd(Protocol.CMD_BOARD_DELETE, nId);
   			}
   		});						
   		dlgAlert.setNegativeButton("삭제취소", null);    			
   		dlgAlert.show();			
	}
	
	/**
	 * This only sends the request; the dialog opens later from onRecvBoardDetail.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{		
		DataManager.ObjBoard obj = m_ListAdapter.getItem(position);
		int nId = obj.m_ID;
		// request the details of the selected entry
		mApp.sendCmd(Protocol.CMD_BOARD_DETAIL, nId);
	}
			
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
		
		switch ( id )
		{
			// The dialog is cancelable, so the user can back out while waiting. onRecvBoardListS
			// still dismisses it by id when the reply comes.
			case DLG_PROGRESS:			
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.label_data_loading));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				dlg = progress;
			break;
	
			// Built once and then reused by showDialog; onPrepareDialog clears the title, body and
			// expiry before each showing.
			case DLG_BOARD_ADD:
			{				
				View dialogView = LayoutInflater.from(getBaseContext()).
						inflate(R.layout.popup_board_add, null);
					
				m_EditAddTitle = (EditText) dialogView.findViewById(R.id.et_board_add_title);
				m_RgAddExpiry = (RadioGroup) dialogView.findViewById(R.id.rg_board_add_expiry);
				m_EditAddBody = (EditText) dialogView.findViewById(R.id.et_board_add_body);

				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setTitle(R.string.label_board_add_title);
				dlgAlert.setView(dialogView);
				dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
				dlgAlert.setPositiveButton(R.string.label_board_add_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
								
						onAddClick();
						dismissDialog(DLG_BOARD_ADD);
					}
				});
				dlgAlert.setNegativeButton(R.string.label_board_add_cancel, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dismissDialog(DLG_BOARD_ADD);
					}
				});
				// Not cancelable, so only the buttons close it and each of them dismisses it by
				// id.
				dlgAlert.setCancelable(false);
	
				dlg = dlgAlert.create(); 
			} 
			break;
			
			case DLG_BOARD_UPDATE:
			{
				View dialogView = LayoutInflater.from(getBaseContext()).
						inflate(R.layout.popup_board_update, null);
					
				m_EditUpdateTitle = (EditText) dialogView.findViewById(R.id.et_board_update_title);
				m_EditUpdateName = (EditText) dialogView.findViewById(R.id.et_board_update_name);
				m_EditUpdateBody = (EditText) dialogView.findViewById(R.id.et_board_update_body);

				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setTitle(R.string.label_board_update_title);
				dlgAlert.setView(dialogView);
				dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
				dlgAlert.setPositiveButton(R.string.label_board_update_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
								
						onUpdateClick();
						dismissDialog(DLG_BOARD_UPDATE);
					}
				});
				// The delete button opens a separate confirmation dialog and then dismisses this
				// one; the request goes out only if that confirmation is accepted.
				dlgAlert.setNeutralButton(R.string.label_board_update_delete, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						onDeleteClick();
						dismissDialog(DLG_BOARD_UPDATE);
					}
				});
				dlgAlert.setNegativeButton(R.string.label_board_update_cancel, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dismissDialog(DLG_BOARD_UPDATE);
					}
				});
				dlgAlert.setCancelable(false);	
				
				dlg = dlgAlert.create(); 	
			}			
			break;
			
			case DLG_BOARD_VIEW:
			{
				View dialogView = LayoutInflater.from(getBaseContext()).
						inflate(R.layout.popup_board_view, null);
					
				m_EditViewTitle = (EditText) dialogView.findViewById(R.id.et_board_view_title);
				m_EditViewName = (EditText) dialogView.findViewById(R.id.et_board_view_name);
				m_EditViewBody = (EditText) dialogView.findViewById(R.id.et_board_view_body);

				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setTitle(R.string.label_board_view_title);
				dlgAlert.setView(dialogView);
				dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
				dlgAlert.setPositiveButton(R.string.label_board_view_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dismissDialog(DLG_BOARD_VIEW);
					}
				});				
				dlgAlert.setCancelable(false);	
				
				dlg = dlgAlert.create(); 	
			}			
			break;

			default:	dlg = super.onCreateDialog(id);		break;
		}
		
		return dlg;
	}

	/**
	 * Runs before every display of a managed dialog, after onCreateDialog on the first display, so
	 * the cached fields are already set here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{	
		switch ( id )
		{			
			case DLG_BOARD_ADD:				
				if ( m_nViewType == 5 )
					dialog.setTitle(R.string.label_board_add_title1);
				else if ( m_nViewType == 6 )
					dialog.setTitle(R.string.label_board_add_title2);
				
				m_EditAddTitle.setText("");

				m_RgAddExpiry.check(R.id.rb_board_add_expiry1);
				m_EditAddBody.setText("");
				
				break;				
			case DLG_BOARD_UPDATE:
				if ( m_nViewType == 5 )
					dialog.setTitle(R.string.label_board_update_title1);
				else if ( m_nViewType == 6 )
					dialog.setTitle(R.string.label_board_update_title2);
				
				String strTitle = mData.DataBoard.m_Title;
				
				m_EditUpdateTitle.setText(mData.DataBoard.m_Title);
				// Places the cursor after the last character; for a 5-character title it lands at
				// index 5.
				m_EditUpdateTitle.setSelection(strTitle.length());
				
				m_EditUpdateName.setText(mData.DataBoard.m_Name);				
				m_EditUpdateBody.setText(mData.DataBoard.m_Body);
				
				break;
			case DLG_BOARD_VIEW:
				if ( m_nViewType == 5 )
					dialog.setTitle(R.string.label_board_view_title1);
				else if ( m_nViewType == 6 )
					dialog.setTitle(R.string.label_board_view_title2);
				
				m_EditViewTitle.setText(mData.DataBoard.m_Title);
				m_EditViewName.setText(mData.DataBoard.m_Name);
				m_EditViewBody.setText(mData.DataBoard.m_Body);
				
				break;
		}
		super.onPrepareDialog(id, dialog);
	}	
	
	/**
	 * Locks mData.ListBoard while copying the matching entries, so other code that synchronizes on
	 * the same list cannot change it mid-loop. ArrayAdapter.add notifies the list view by default.
	 */
	public void DrawList()
	{
		m_ListAdapter.clear();
		
		synchronized ( mData.ListBoard ) 
		{
			for ( DataManager.ObjBoard obj : mData.ListBoard  )
			{
				if ( obj.m_Type == m_nViewType )
					m_ListAdapter.add(obj);
			}
		}
	}
		
	/**
	 * Row holder kept in the row's tag so that recycled rows skip findViewById.
	 */
	private static class ViewItem 
	{
		TextView tv_text;
	}
	
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjBoard> 
	{
		private final LayoutInflater mLayoutInflater;        
	       	
        ListItemAdapter(Context context) 
        {
			// Resource 0 is passed to the parent because getView inflates item_board itself.
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewItem view;
			if (convertView == null) 
			{
				convertView = mLayoutInflater.inflate(R.layout.item_board, parent, false);
                view = new ViewItem();
                view.tv_text = (TextView) convertView.findViewById(R.id.tv_item_board);
                convertView.setTag(view);
			}
			else 
			{
				view = (ViewItem) convertView.getTag();
			}
			
			DataManager.ObjBoard obj = getItem(position); 

			int resId;
			// Mode 1 rows get the pink background. Other rows alternate by position parity, green
			// for type 5 and blue otherwise: position 0 gets green1, position 1 gets green2,
			// position 2 gets green1 again.
			if ( obj.m_Mode == 1 )
			{
				resId = R.drawable.selector_item_pink1;
			}			
			else
			{
				if ( obj.m_Type == 5 )
				{
					if ( (position & 1) == 0 )
						resId = R.drawable.selector_item_green1;
					else
						resId = R.drawable.selector_item_green2;
				}
				else
				{
					if ( (position & 1) == 0 )
						resId = R.drawable.selector_item_blue1;
					else
						resId = R.drawable.selector_item_blue2;				
				}
			}			
			convertView.setBackgroundResource(resId);		
			
			view.tv_text.setText(obj.m_Title);

			return convertView;	
		}		
	}

	@Override
	public void onClick(View v) 
	{		
		switch ( v.getId() )
		{
			case R.id.btn_board_add:
				showDialog(DLG_BOARD_ADD);
			break;

			case R.id.btn_board_close:
			{
				// Leaves this screen through mApp with the tab name "TAB_MENU".
				mApp.onChangeRestartMainActivity("TAB_MENU");
			}
			break;
			
			// Switching tabs only refilters the cached list; no request is sent.
			case R.id.btn_board_type1:
				m_nViewType = 5;
				SetBoardType();
				UpdateList();
			break;
			
			case R.id.btn_board_type2:
				m_nViewType = 6;
				SetBoardType();
				UpdateList();
			break;

			default:
			break;
		}
	}

	private void UpdateList()
	{
		DrawList();
	}
	
	@Override
	protected void onDestroy() 
	{	
		super.onDestroy();
	}
	
	public void HideKeyBoard()
	{		
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		View focus = getCurrentFocus();
		if ( focus == null )
			return;
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
