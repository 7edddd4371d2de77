/*
 * Keeps a set of orders for recall, each with a distance, and picks the next one to send. The map
 * holds every order ever seen, active, waiting or deleted, and the list holds only the sorted
 * result of the last sort. The intended cycle is to call reSet to park all active orders as
 * waiting, then call add for each order still on offer, then call sort, then call get. update and
 * delete mark entries deleted so that later cycles skip them.
 */
package belvaNia.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReCallManager 
{	
	private final int DEF_TABLE_SIZE = 1000;

	private Map<Integer, ObjReCall> m_ReCall;
	private ArrayList<ObjReCall> m_AlReCall;

	private Timer m_TimerReCall = null;

	private int m_nSendOrderID = 0;

	private static ReCallManager mThis = null;

	public ReCallManager() 
	{
		m_TimerReCall = new Timer();

		m_ReCall		= new Hashtable<Integer, ObjReCall>(DEF_TABLE_SIZE);
		m_AlReCall 		= new ArrayList<ReCallManager.ObjReCall>();
	}

	class ObjReCall
	{
		public int		nOrderID     	= 0;
		public Integer	nSortOrderID  	= 0;
		public Integer	nDistance    	= 0;
		public boolean	bDel         	= false;
		public boolean	bWait        	= false;
	};


	/**
	 * A new ID enters as active. A known ID is revived, taking the new distance, only if it is
	 * waiting and not deleted, so deleted IDs stay deleted.
	 */
	public void add(int nOrderID, int distance) 
	{
		if (!m_ReCall.containsKey(nOrderID))
		{
			ReCallManager.ObjReCall objReCall 	= new ReCallManager.ObjReCall();

			objReCall.nOrderID     	= nOrderID;
			objReCall.nSortOrderID      = nOrderID;
			objReCall.nDistance      	= distance;
			objReCall.bDel         		= false;
			objReCall.bWait         	= false;

			m_ReCall.put(nOrderID, objReCall);
		}
		else
		{
			ReCallManager.ObjReCall objReCall = m_ReCall.get(nOrderID);    	
			if (objReCall != null && !objReCall.bDel && objReCall.bWait)
			{
				objReCall.bWait         	= false;
				objReCall.nDistance = distance;
			}
		}
	}

	public void sort() 
	{
		m_AlReCall.clear();

		Iterator<Map.Entry<Integer, ObjReCall>>	Iter = m_ReCall.entrySet().iterator();

		while(Iter.hasNext())
		{
			Map.Entry<Integer, ReCallManager.ObjReCall> entry = Iter.next();

			ReCallManager.ObjReCall objReCall = entry.getValue();			

			if (objReCall != null && !objReCall.bDel && !objReCall.bWait)
			{				
				m_AlReCall.add(objReCall);
			}
		}
		
		// Collections.sort is stable, so sorting by ID first and then by distance leaves equal
		// distances in ascending ID order. For example, IDs 7 and 5 at distance 300 and ID 9 at
		// distance 100 give 9, 5, 7.
		Collections.sort( m_AlReCall, new Comparator<ObjReCall>()   //음순으로 정렬
		{
			public int compare(ObjReCall arg0, ObjReCall arg1) 
			{
				return arg0.nSortOrderID.compareTo( arg1.nSortOrderID );
			}					
		});

		Collections.sort( m_AlReCall, new Comparator<ObjReCall>()   //거리순으로 정렬
		{
			public int compare(ObjReCall arg0, ObjReCall arg1) 
			{
				return arg0.nDistance.compareTo( arg1.nDistance );
			}					
		});
	}

	/**
	 * Returns the first active entry of the last sorted list and remembers it for getId and
	 * update. It returns -1 when that list is empty or all its entries were deleted or parked
	 * since the sort.
	 */
	public int get() 
	{
		ObjReCall objReCall = null;

		int nLen = m_AlReCall.size();		

		for(int i=0; i < nLen; i++)
		{
			objReCall = m_AlReCall.get(i);

			if(objReCall  != null && !objReCall.bDel && !objReCall.bWait)
			{
				m_nSendOrderID = objReCall.nOrderID;

				return objReCall.nOrderID;
			}
		}

		return -1;
	}

	public int getId() 
	{
		return m_nSendOrderID;
	}

	/**
	 * Returns true only for the order last returned by get. An unknown ID is stored as deleted so
	 * that a later add ignores it.
	 */
	public boolean update(int nOrderID) 
	{
		ObjReCall objReCall = m_ReCall.get(nOrderID);
		if (objReCall != null)
		{
			objReCall.bDel = true;

			if(m_nSendOrderID == nOrderID)
			{
				return true;
			}
		}
		else
		{
			objReCall = new ObjReCall();

			objReCall.nOrderID     	= nOrderID;
			objReCall.nSortOrderID      = nOrderID;
			objReCall.bDel         		= true;

			m_ReCall.put(nOrderID, objReCall);
		}

		return false;
	}

	public void delete(int	nOrderID)
	{
		ObjReCall objReCall = m_ReCall.get(nOrderID);

		if ( objReCall != null)
		{
			objReCall.bDel = true;
		}			
	}

	/**
	 * Entries already deleted or waiting stay as they are.
	 */
	public void reSet() 
	{
		Iterator<Map.Entry<Integer, ObjReCall>>	Iter = m_ReCall.entrySet().iterator();

		while(Iter.hasNext())
		{
			Map.Entry<Integer, ReCallManager.ObjReCall> entry = Iter.next();

			ReCallManager.ObjReCall objReCall = entry.getValue();

			if (objReCall == null ) 
			{
				Iter.remove();
			}
			else if ( !objReCall.bDel && !objReCall.bWait) 
			{
				objReCall.bWait = true;
			}					
		}		
	}

	/**
	 * Cancelling first keeps at most one pending task. The delay is in milliseconds.
	 */
	public void send(TimerTask timerTask, int time)
	{
		if(m_TimerReCall != null)
			m_TimerReCall.cancel();

		m_TimerReCall = new Timer();
		m_TimerReCall.schedule(timerTask, time);
	}

	/******************************************************************
	 *
	 *	모두 삭제
	 *
	 *******************************************************************/
	public void clear()
	{
		// Only the map is emptied, so the sorted list keeps its entries until the next sort.
		m_ReCall.clear();
	}

	public static ReCallManager getInstance()
	{
		if(mThis == null)
			mThis = new ReCallManager();

		return mThis;
	}

}
